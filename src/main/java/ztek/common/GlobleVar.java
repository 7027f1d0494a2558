/*
 * Static state shared across the application: packet header constants, process and module codes,
 * login and user details, server page paths, frames and the applet. Most fields have no
 * initializer and must be assigned before code that reads them runs. DataBaseAccess and
 * ExportToExcel build their request URLs from codeBase, and ExportToExcel opens its page through
 * eMasterView.
 */
package ztek.common;

import java.awt.Frame;

import javax.swing.JApplet;

public class GlobleVar 
{
	public static int treeViewIndex;

//     网管服务请求包主处理进程标志  
      public static final byte HEADLEN = 12;       
      /**
       * Fill byte for every header byte that execute does not set. HEADLEN, 12, is the header
       * length; its last four bytes carry the body length.
       */
      public static final byte RESERVED = 0x00;
      public static final byte REQUEST = 0x00;
      public static final byte RESPONSE = 0x01;
      public static final byte NOTIFY = 0x02;

      public static final byte PROCESS_CSS = 0x01;
      public static final byte PROCESS_SMS = 0x02;
      public static final byte PROCESS_AMS = 0x03;
      public static final byte PROCESS_AS = 0x04;
      public static final byte PROCESS_EMS = 0x05;
      public static final byte PROCESS_TMS = 0x06;
      public static final byte PROCESS_SPS = 0x07;
      public static final byte PROCESS_DCS = 0x08;
      public static final byte PROCESS_BROWSER = 0x09;
      public static final byte PROCESS_DELAY = 0x14;	
      public static final byte PROCESS_CFLOWD = 0x15;

      public static final byte MODULE_FINDNODE	= 0x01;
      public static final byte MODULE_ADDNODE	= 0x02;
      public static final byte MODULE_DELNODE	= 0x03;
      public static final byte MODULE_USER	= 0x04;
      public static final byte MODULE_NetPerform	= 0x05;
      public static final byte MODULE_MONITOR = 0x06;
      public static final byte MODULE_ALARM = 0x07;
      public static final byte MODULE_ALARMQUERY = 0x08;

      /**
       * Every page path is appended directly, as in codeBase + "ztek/userlog/userlog.jsp", so
       * codeBase must end with a separator.
       */
      public static String codeBase;
      /**
       * Sent as the first value of each user log row.
       */
      public static String userID = "001";
	  public static String userGroupID;
      public static String userPasswd;
      public static int xor = 0xaa;
      public static String userGroupName;
      public static String groupRolePolicy;
      public static String groupIsPower;
      public static String userRole;

      public static int DEBUG = 1;     //debug 标志

      public static Frame parentFrame;

      public static Frame ntFrame;

      public static String toolsServeletFile;
      public static String sessionServeletFile;

/**登录模块使用的servelet*/
      public static String loginServeletFile = null;

      //网络配置相关文件
      public static String NetConfigQueryJspFile;
      public static String NetConfigProcessJspFile;
      public static String mibQueryJspFile;
      public static String mibProcessJspFile;
      public static String topoJspPath;
      public static String topoPicPath;
      //权限认证相关文件
      public static String checkRightJspFile;
      public static String telnetJspFile;
      //告警相关jsp文件
      public static String specialAlarmQueryJspFile="./ztek/alarm/jsp/AlarmQuery.jsp";
      public static String alarmQueryJspFile;
      public static String alarmProcessJspFile;
      public static String alarmSummaryJspFile;
      //用户管理相关jsp文件
      public static String userInsJspFile;
      public static String userServJspFile;
      public static String userServGroupJspFile;
      public static String userServiceJspFile;
      //用户管理相关文件路径
      public static String userPicPath;

      /**
       * export() calls getAppletContext on this field, so it must be set before any export.
       */
      public static JApplet eMasterView;
      
      public static int productID=0;
      public static int needExcelAdapter=0;
      public static int serviceMgrInstalled=0;
      /**
       * Sent as the last value of each user log row.
       */
      public static String localHostIP = "127.0.0.1";
      public static String DBType="mysql";
      
  	  public static byte NMS_LOCAL = 0x01;

}
