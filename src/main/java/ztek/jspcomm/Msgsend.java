package ztek.jspcomm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import ztek.dbbean.DbAccess;

public class Msgsend{

        //服务器类型定义
        private final String sessionSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 1 and a.ServerID = 1 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	/**
	 * Each server query selects the same eight columns for one ServerID and ServerPortType on the
	 * platform whose IsLocal is '1'; callers read only ServerIP, ServerPort and PlatformID, and
	 * only from the first row returned.
	 */
	private final String toolsSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 1 and a.ServerID = 3 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	private final String eventSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 2 and a.ServerID = 5 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	private final String topoSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 2 and a.ServerID = 6 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	private final String statusPollingSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 2 and a.ServerID = 7 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	private final String dataCollectSqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 2 and a.ServerID = 8 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
        //结束


	private final String sqlStr = "select a.PlatformID,a.ServerID,a.ServerName,a.ServerChnName,a.ServerIP,a.ServerPortType,a.ServerPort,a.StartCommand from ServerInfo a,PlatformInfo b where a.ServerPortType = 1 and a.ServerID = 1 and a.PlatformID = b.PlatformID and b.IsLocal = '1'";
	
/**
 * Filled by getCurrentServerInfo and read by send(int, byte[]), accessToolServByOid and both
 * extSend methods; currentPlatID also feeds bytes 3 and 5 of every header built by makePduHead.
 */
private String currentServerIP = "";
private int currentServerPort = 0;
private int currentPlatID = 1;//协议头中的域号

/**
 * Filled by getServerInfo (session server) and by sendMamualAlarm (event server), so whichever ran
 * last decides where the next string-based send goes.
 */
private String ServerIP = "";
private int ServerPort = 0;
private int PlatID = 1;

	/**
	 * Reused for every string-based message: builders overwrite only the bytes they need, so bytes
	 * not written by the current builder keep the values of the previous message on this instance.
	 */
	private byte[] pdu = new byte[25];

  public Msgsend() {
  }

  /**
   * Runs the given query and copies the first row into the current* fields; when the query returns
   * no row or fails, the fields keep their earlier values and the caller connects to whatever they
   * held.
   */
  private void getCurrentServerInfo(String querySqlStr) throws Exception {
    DbAccess db = new DbAccess();
    try{
		if (db.connect()) {
			String sql = querySqlStr;
		    ResultSet rs = db.execQuery(sql);
		    if (rs.next()) {
                currentServerIP = rs.getString("ServerIP");
                currentServerPort = rs.getInt("ServerPort");
                currentPlatID = rs.getInt("PlatformID");
            }
            rs.close();
            db.close();	
		}
      db.close();	
    }catch (Exception e) {
	  // The failure is printed and swallowed, so callers get no exception from a database error
	  // and continue with stale or initial connection data.
	  db.close();	
      System.out.println("取服务器的信息出错!");
    }
  }

/**
 * Looks up the session server (sqlStr) for the string-based send overloads and stores it in
 * ServerIP, ServerPort and PlatID.
 */
private void getServerInfo() throws Exception {
    DbAccess db = new DbAccess();
    try{
      if (db.connect()) {
        String sql = sqlStr;
        ResultSet rs = db.execQuery(sql);
        if (rs.next()) {
          ServerIP = rs.getString("ServerIP");
          ServerPort = rs.getInt("ServerPort");
          PlatID = rs.getInt("PlatformID");
          // Copying the platform number into currentPlatID is what lets makePduHead stamp the
          // session server's platform into the header, which is why every caller runs this lookup
          // before building its pdu.
          currentPlatID = PlatID;
        }
        rs.close();
        db.close();
      }
      db.close();
    }catch (Exception e) {
      db.close();
      System.out.println("取会话服务器的信息出错!");
    }
  }

/**
 * Sends caller-built bytes to the server picked by serverid: the id selects a query, the query
 * fills the current* fields, and a fresh socket carries the bytes.
 */
public void send(int serverid,byte[] sendpdu) throws Exception {
	  String queryString = "";
	  //确定连接Server的信息
	   switch(serverid){
		   case 1:
		   	queryString = sessionSqlStr;
		   	break;
		   case 3:
		   	queryString = toolsSqlStr;
		   	break;
		   case 5:
		   	queryString = eventSqlStr;
		   	break;
		   case 6:
		   	queryString = topoSqlStr;
		   	break;
		   case 7:
		   	queryString = statusPollingSqlStr;
		   	break;
		   case 8:
		   	queryString = dataCollectSqlStr;
		   	break;
		   // The default query has the same text as sessionSqlStr, so ids other than 3, 5, 6, 7
		   // and 8 (for example 2 or 4) reach the session server just like 1.
		   default:
		   	queryString = sqlStr;
		   	break;	   	
	   }
	   
	   // Must run before the socket is created, because the socket takes its host and port from
	   // the fields this lookup fills.
	   getCurrentServerInfo(queryString);
	   
	   Socket clientSocket = new Socket(currentServerIP, currentServerPort);
	   DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
	   // The bytes go out as given, with no length prefix added, and the connection is closed
	   // without waiting for any answer.
	   out.write(sendpdu);
	   out.flush();
	   out.close();
	   clientSocket.close();
  }
    
  public void send(byte[] sendpdu) throws Exception {
		send(1,sendpdu);
  }

  //发送含一条指令的消息
  public void send(String Param) throws Exception {
	   // The lookup comes first so that makePdu below sees the session server's platform number in
	   // currentPlatID.
	   getServerInfo();
	   Socket clientSocket = new Socket(ServerIP, ServerPort);
	   DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
	   // Param needs at least two characters, because makePdu reads its first two to pick the body
	   // builder; a shorter string throws after the socket is open.
	   makePdu(Param);
	   // The entire array is written, normally 25 bytes, including any trailing bytes left over
	   // from an earlier message on this instance.
	   out.write(pdu);
	   out.flush();
	   out.close();
	   clientSocket.close();
  }
    
  //发送含一条指令的消息
  public void send(String Operate, int NMSID, int ServerID) throws Exception {
	   // Sends a start or stop request; NMSID and ServerID travel as single bytes in the body.
	   getServerInfo();
	   Socket clientSocket = new Socket(ServerIP, ServerPort);
	   DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
	   makePdu(Operate, NMSID, ServerID);
	   out.write(pdu);
	   out.flush();
	   out.close();
	   clientSocket.close();
  }
    
  //发送含一条指令的消息
  public void send(String Param, String RuleID) throws Exception {
	   // Sends a dc rule command carrying RuleID; a RuleID longer than 11 characters replaces the
	   // pdu field with a larger array that this instance keeps for all later sends.
	   getServerInfo();
	   Socket clientSocket = new Socket(ServerIP, ServerPort);
	   DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
	   makePdu(Param, RuleID);
	   out.write(pdu);
	   out.flush();
	   out.close();
	   clientSocket.close();
  }
    
  /**
   * Expects RuleID to fit in bytes 14 to 24 of the 25-byte pdu, that is at most 11 bytes, since
   * this builder does not enlarge the array.
   */
  private void makeALBody(String RuleID) {
	   pdu[4] = (byte)0x08;
	   // The length byte counts the two command digits plus the RuleID bytes, so "R12" gives 5.
	   pdu[11] = (byte)(RuleID.getBytes().length+2);
	   pdu[12] = (byte)'2';
	   pdu[13] = (byte)'1';
	   
	   for(int i = 0;i<RuleID.getBytes().length;i++){
	   		pdu[14+i] = (byte)RuleID.charAt(i);
	   }
   }

    /**
     * Wraps a string into a UDP packet for the given address and port; the buffer is one byte
     * longer than the string, so the packet ends with a zero byte.
     */
    public static DatagramPacket toDatagram(String s, InetAddress destIA, int destPort) {
        byte[] buf = new byte[s.length() + 1];
        // This overload of getBytes keeps only the low 8 bits of each char, so characters above
        // 255 are cut rather than encoded.
        s.getBytes(0, s.length(), buf, 0);
        return new DatagramPacket(buf, buf.length, destIA, destPort);
    }
    
    /**
     * Looks up the event server (ServerID 5, port type 2) and sends RuleID to it as one UDP
     * datagram built by toDatagram.
     */
    public void sendMamualAlarm(String RuleID) throws Exception {
      DbAccess db = new DbAccess();
      try{
        if (db.connect()) {
          String sql = eventSqlStr;
          ResultSet rs = db.execQuery(sql);
          if (rs.next()) {
             ServerIP = rs.getString("ServerIP");
             ServerPort = rs.getInt("ServerPort");
             // PlatID is not read by this query, so currentPlatID takes whatever PlatID the last
             // getServerInfo call left, or its initial 1.
             currentPlatID = PlatID;
          }
          rs.close();
          db.close();
        }
        db.close();
      }catch (Exception e) {
        db.close();
        System.out.println("取事件服务器的信息出错!");
      }
      // If the lookup found nothing, ServerIP and ServerPort still hold values from an earlier
      // lookup on this instance, and the datagram goes there.
      try (DatagramSocket s = new DatagramSocket()) {
        InetAddress ip = InetAddress.getByName(ServerIP);
        s.send( toDatagram(RuleID, ip, ServerPort) );
      }
    }
    
     //send mn request
  public void send(String Param, byte cfgtype) throws Exception {
	   // Sends an "mn" configuration request whose single parameter is cfgtype; any other Param
	   // leaves the body untouched, so only the header is refreshed.
	   getServerInfo();
	   Socket clientSocket = new Socket(ServerIP, ServerPort);
	   DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
	   makePdu(Param, cfgtype);
	   out.write(pdu);
	   out.flush();
	   out.close();
	   clientSocket.close();
      
  }

  /**
   * Chooses the body builder from the first two letters, compared without case, after writing the
   * header; the full Param is then matched exactly inside the builder.
   */
  private void makePdu(String Param) {
	    //组包初始化
	   makePduHead();
	   
	   // A Param shorter than two characters makes substring throw
	   // StringIndexOutOfBoundsException.
	   String headParam = Param.substring(0,2);
	   if(headParam.equalsIgnoreCase("ev")){
		   makeevBody(Param);
	   }else if(headParam.equalsIgnoreCase("sp")){
		   makespBody(Param);
	   }else if(headParam.equalsIgnoreCase("tm")){
		   maketmBody(Param);
	   }else if(headParam.equalsIgnoreCase("dc")){
		   makedcBody(Param);		   
	   }else{
		   //其他暂缺
		   System.out.println("no makeBody exucute else");
	   }		   
  }
  
  /**
   * Sizes the pdu for the RuleID, writes the header and fills a body only for the "dc" prefix;
   * with any other prefix, byte 4 and the body stay as the previous message left them.
   */
  private void makePdu(String Param, String RuleID) {
    //组包初始化
   
    if(RuleID.length()>11){
	  // Fourteen bytes cover the 12-byte header plus the two command digits, so a 20-character
	  // RuleID gives a 34-byte array; up to 11 characters fit in the default 25.
	  pdu = new byte[RuleID.length()+14];
    }
    
    makePduHead();
	   
	String headParam = Param.substring(0,2);

	// Unlike makePdu(String), the prefix here must be "dc" and no other builder is tried.
	if(headParam.equalsIgnoreCase("dc")){
	   makedcBody(Param,RuleID);
	}

  }
  
  /**
   * Fills a three-byte body: command code, NMSID, ServerID, with byte 4 set to 2.
   */
  private void makePdu(String Operate, int NMSID, int ServerID) {
	   makePduHead();
	   pdu[4] = (byte)2;
	   pdu[11] = (byte)3;
	   // Only "start", in any case, gives code 9; every other Operate value, including an empty
	   // string, gives the stop code 10.
	   if(Operate.equalsIgnoreCase("start")){
	   		pdu[12] = (byte)9;
	   }else{
	   		pdu[12] = (byte)10;
	   }
	   // The casts keep the low 8 bits, so an NMSID of 257 arrives as 1.
	   pdu[13] = (byte)NMSID;
	   pdu[14] = (byte)ServerID;
 }
  
  //send mn request
  private void makePdu(String Param, byte cfgtype) {
	   // The match is exact and case-sensitive, unlike the prefix test in makePdu(String).
	   makePduHead();
	   if(Param.equals("mn")){
	   		makemnBody(cfgtype);
	   }
	  
 } 
  
  /**
   * Writes the fixed header bytes 0-3 and 5-10; byte 4 and everything from byte 11 on are left to
   * the body builder, which writes byte 11 as the body length and the body from byte 12.
   */
  private void makePduHead() {
	   pdu[0] = (byte)0;
	   pdu[1] = (byte)0;
	   pdu[2] = (byte)9;//all msg send by browser
	   // Bytes 3 and 5 hold the same platform number, matching the source and destination platform
	   // slots that setErrPdu labels in its own header.
	   pdu[3] = (byte)currentPlatID;
	   pdu[5] = (byte)currentPlatID;
	   pdu[6] = (byte)3;
	   pdu[7] = (byte)0;
	   pdu[8] = (byte)0;
	   pdu[9] = (byte)0;
	   pdu[10] = (byte)0;
  }

  /**
   * Sets byte 4 to 5, the same number as the event server's ServerID in eventSqlStr, and writes
   * three ASCII bytes: a category digit, '|' and an action digit where '1' adds, '2' modifies and
   * '3' deletes, so "evCfgModify" becomes '1','|','2'.
   */
  private void makeevBody(String Param) {
	   pdu[4] = (byte)5;
	   pdu[11] = (byte)3;
	   if(Param.equals("evCModule")){
		   //切换告警业务模块
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("evCfgAdd")){
		  //告警配置增加
		  pdu[12] = (byte)'1';
		  pdu[13] = (byte)'|';
		  pdu[14] = (byte)'1';
	   }else if(Param.equals("evCfgModify")){
		   //告警配置修改
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2';
	   }else if(Param.equals("evCfgDel")){
		   //告警配置删除
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'3';
	   }else if(Param.equals("evNodeAdd")){
		   //设备自定义级别增加
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'1';  
	   }else if(Param.equals("evNodeModify")){
		   //设备自定义级别修改
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("evNodeDel")){
		   //设备自定义级别删除
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'3';
	   }else if(Param.equals("evGradeAdd")){
		   //设备级别增加
		   pdu[12] = (byte)'3';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'1';  
	   }else if(Param.equals("evGradeModify")){
		   //设备级别修改
		   pdu[12] = (byte)'3';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2';
	   }else if(Param.equals("evGradeDel")){
		   //设备级别删除
		   pdu[12] = (byte)'3';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'3';
	   }else if(Param.equals("evTypeAdd")){
		   //告警级别增加
		   pdu[12] = (byte)'4';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'1';  
	   }else if(Param.equals("evTypeModify")){
		   //告警级别修改
		   pdu[12] = (byte)'4';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2';
	   }else if(Param.equals("evTypeDel")){
		   //告警级别删除
		   pdu[12] = (byte)'4';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'3';
	   }else if(Param.equals("evMtAdd")){
		   //告警类型增加
		   pdu[12] = (byte)'5';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'1';  
	   }else if(Param.equals("evMtModify")){
		   //告警类型修改
		   pdu[12] = (byte)'5';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'2';
	   }else if(Param.equals("evMtDel")){
		   //告警类型删除
		   pdu[12] = (byte)'5';
		   pdu[13] = (byte)'|';
		   pdu[14] = (byte)'3';
	   }
        else if(Param.equals("evAcAdd")){
            //动作增加
            pdu[12] = (byte)'7';
            pdu[13] = (byte)'|';
            pdu[14] = (byte)'1';
        }else if(Param.equals("evAcModify")){
            //动作修改
            pdu[12] = (byte)'7';
            pdu[13] = (byte)'|';
            pdu[14] = (byte)'2';
        }else if(Param.equals("evAcDel")){
            //动作删除
            pdu[12] = (byte)'7';
            pdu[13] = (byte)'|';
            pdu[14] = (byte)'3';
        }
		 else{
		   //其他暂缺
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'0';
		   pdu[14] = (byte)'0'; 
		   System.out.println("makeevBody exucute else");
	   }		   
      
  }

  /**
   * Sets byte 4 to 6 and byte 11 to 5; "tmCfg" writes binary zeros to bytes 12 to 15, while other
   * names write three ASCII '0' bytes and leave byte 15 as it was.
   */
  private void maketmBody(String Param) {
	   pdu[4] = (byte)6;
	   pdu[11] = (byte)5;
	   if(Param.equals("tmCfg")){
		   //拓扑发现
		   pdu[12] = (byte)0;
		   pdu[13] = (byte)0;
		   pdu[14] = (byte)0; 
		   pdu[15] = (byte)0; 
	   }else{
		   //其他暂缺
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'0';
		   pdu[14] = (byte)'0'; 
		   System.out.println("maketmBody exucute else");
	   }		   
      
  }

  /**
   * Sets byte 4 to 7 and sends two ASCII digits; all three known commands start with '5', and the
   * second digit separates the polling interval change ('4') from IP filter add ('1') and delete
   * ('3').
   */
  private void makespBody(String Param) {
	   pdu[4] = (byte)7;
	   pdu[11] = (byte)2;
	   if(Param.equals("spParamModify")){
		   //轮询间隔修改
		   pdu[12] = (byte)'5';
		   pdu[13] = (byte)'4'; 
	   }else if(Param.equals("spIPAdd")){
		  //过滤IP地址段增加
		  pdu[12] = (byte)'5';
		  pdu[13] = (byte)'1';
	   }else if(Param.equals("spIPDel")){
		   //过滤IP地址删除
		   pdu[12] = (byte)'5';
		   pdu[13] = (byte)'3';
	   }else{
		   //其他暂缺
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'0';
		   System.out.println("makespBody exucute else");
	   }		   
      
  }

  /**
   * Sets byte 4 to 8 and sends three ASCII digits: '1', then the action ('1' add, '2' modify, '3'
   * delete, '4' suspend, '5' resume), then the object kind ('0' for the S commands, '2' for MIB
   * expressions, '1' for group strategies); "dcGDel" becomes '1','3','1'.
   */
  private void makedcBody(String Param) {
	   pdu[4] = (byte)8;
	   pdu[11] = (byte)3;
	   if(Param.equals("dcSAdd")){
		   //实时数据获取服务增加
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'1'; 
		   pdu[14] = (byte)'0'; 
	   }else if(Param.equals("dcSModify")){
		  //实时数据获取修改
		  pdu[12] = (byte)'1';
		  pdu[13] = (byte)'2';
		  pdu[14] = (byte)'0'; 
	   }else if(Param.equals("dcSDel")){
		   //实时数据获取删除
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'3';
		   pdu[14] = (byte)'0'; 
	   }else if(Param.equals("dcSSupend")){
		   //实时数据获取暂停
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'4';
		   pdu[14] = (byte)'0'; 
	   }else if(Param.equals("dcSResume")){
		   //实时数据获取恢复
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'5';
		   pdu[14] = (byte)'0'; 
	   }else if(Param.equals("dcMIBExprCfgAdd")){
		   //MIB表达式实时数据获取服务增加
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'1'; 
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("dcMIBExprCfgModify")){
		   //MIB表达式实时数据获取修改
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'2'; 
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("dcMIBExprCfgDel")){
		   //MIB表达式实时数据获取删除
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'3'; 
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("dcMIBExprCfgSupend")){
		   //MIB表达式实时数据获取暂停
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'4'; 
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("dcMIBExprCfgResume")){
		   //MIB表达式实时数据获取恢复
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'5'; 
		   pdu[14] = (byte)'2'; 
	   }else if(Param.equals("dcGAdd")){
		   //组监控策略增加
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'1'; 
		   pdu[14] = (byte)'1'; 
	   }else if(Param.equals("dcGModify")){
		   //组监控策略修改
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'2'; 
		   pdu[14] = (byte)'1'; 
	   }else if(Param.equals("dcGDel")){
		   //组监控策略删除
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'3'; 
		   pdu[14] = (byte)'1'; 
	   }else if(Param.equals("dcGSupend")){
		   //组监控策略暂停
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'4'; 
		   pdu[14] = (byte)'1'; 
	   }else if(Param.equals("dcGResume")){
		   //组监控策略恢复
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'5'; 
		   pdu[14] = (byte)'1'; 
	   }else{
		   //其他暂缺
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'0';
		   pdu[14] = (byte)'0'; 
		   System.out.println("makedcBody exucute else");
	   }		   
      
  }

  /**
   * Writes two command digits and then each RuleID character from byte 14, so "dcRuleAdd" with
   * "R12" fills bytes 12 to 16 with '2','1','R','1','2'.
   */
  private void makedcBody(String Param, String RuleID) {
	   pdu[4] = (byte)8;
	   pdu[11] = (byte)(RuleID.getBytes().length+2);
	   if(Param.equals("dcRuleAdd")){
		   //规则类显示增加
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'1'; 
		   
		   for(int i = 0;i<RuleID.getBytes().length;i++){
			   pdu[14+i] = (byte)RuleID.charAt(i);
		   }
	   }else if(Param.equals("dcRuleModify")){
		   //规则类修改
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'2'; 
		   for(int i = 0;i<RuleID.getBytes().length;i++){
			   pdu[14+i] = (byte)RuleID.charAt(i);
		   }
	   }else if(Param.equals("dcRuleDel")){
		   //规则类删除
		   pdu[12] = (byte)'2';
		   pdu[13] = (byte)'3'; 
		   for(int i = 0;i<RuleID.getBytes().length;i++){
			   pdu[14+i] = (byte)RuleID.charAt(i);
		   }
	   }else if(Param.equals("dcIPListDel")){
		   //ip地址注册删除
		   pdu[12] = (byte)'1';
		   pdu[13] = (byte)'6'; 
		   for(int i = 0;i<RuleID.getBytes().length;i++){
			   pdu[14+i] = (byte)RuleID.charAt(i);
		   }
	   }else{
		   //其他暂缺
		   pdu[12] = (byte)'0';
		   pdu[13] = (byte)'0';
		   // An unknown name still keeps the length that RuleID set in byte 11, but fills the
		   // RuleID positions with ASCII '0' bytes.
		   for(int i = 0;i<RuleID.getBytes().length;i++){
			   pdu[14+i] = (byte)'0';
		   }
		   System.out.println("makedcBody exucute else");
	   }		   
      
  }
   //send mn request
  private void makemnBody(byte cfgtype) {
	   // Unlike the other builders, the body here is binary: 2, then cfgtype, then two zeros, with
	   // byte 4 set to 40.
	   pdu[4] = (byte)40;
	   pdu[11] = (byte)4;
	   
	   pdu[12] = (byte)2;
	   pdu[13] = (byte)cfgtype; 
	   pdu[14] = (byte)0; 
	   pdu[15] = (byte)0; 
	   
  }

/**
 * Returns the field itself, not a copy, holding the last message built on this instance.
 */
public byte[] getSend(){
	return pdu;
}

  /**
   * Produces a 12-byte header: eight fixed bytes (source 9, platform 1, destination 3, platform 1)
   * followed by bodylength as a 4-byte big-endian integer.
   */
  private static byte[] makeHead(int bodylength) {
	  //head(12) = [ head(8) ];[ length(4) ]
	  ByteArrayOutputStream head = new ByteArrayOutputStream();
	  byte[] oneByteArray = new byte[1];
	  try {
		head.write(0);
		head.write(0);
	  	head.write(9);
	  	head.write(1);
	  	head.write(3); //网管服务器
	  	head.write(1);
	  	head.write(0);
		head.write(0);

		// Big-endian order: a body length of 300 (0x12C) is written as 0, 0, 1, 44.
		oneByteArray[0] = (byte) ((bodylength >> 24) & 0xff);
		head.write(oneByteArray);
		oneByteArray[0] = (byte) ((bodylength >> 16) & 0xff);
		head.write(oneByteArray);
		oneByteArray[0] = (byte) ((bodylength >> 8) & 0xff);
		head.write(oneByteArray);
		oneByteArray[0] = (byte) (bodylength & 0xff);
		head.write(oneByteArray);
	  }catch(Exception e) {
	  }

	  return head.toByteArray();
  }


  /**
   * Builds a 14-byte ask message: a makeHead header announcing a 2-byte body, then the bytes 6 and
   * 6.
   */
  private static byte[] makeRealAskPdu() {
	byte C_TOOL = 6;
	byte REAL = 6;
	byte[] askBody = new byte[2]; 
	askBody[0] = C_TOOL;
	askBody[1] = REAL;

	int bodylength = askBody.length;
	byte[] askHead = makeHead(bodylength);

	ByteArrayOutputStream bao = new ByteArrayOutputStream();
	try {
		bao.write(askHead);
		bao.write(askBody);
	}catch(Exception e) {
	}

	return bao.toByteArray();
  }

  /**
   * Turns a dotted IPv4 string into four bytes; the added dot lets each of the four parts end at a
   * dot.
   */
  private static byte[] parseIP(String aIP) {
	      	  
	  String ip = aIP + ".";
	  byte[] result = new byte[4];
	  int fromPos = 0;
	  int toPos = ip.indexOf(".");

	  for(int i=0; i<=3; i++)
	  {
		 result[i] = (byte)(Integer.parseInt(ip.substring(fromPos, toPos)));
		 fromPos = toPos + 1;
		 toPos = ip.indexOf(".", fromPos); 
	  }
	  
	  return result;
  }  
      
  /**
   * Builds the body of a threshold test request: fixed flag bytes, a 4-byte interval of 1, the '>'
   * change flag, the target IP, and length-prefixed community and oid.
   */
  private byte[] makeRealBody(String ip, String oid, String community) {
	 String readCommunity = community;
	 // A null community or a single space falls back to "public"; an empty string is sent as is
	 // with length 0.
	 if( (community == null) || (community.equals(" ")) ) {
		 readCommunity = "public";
	 }

	 ByteArrayOutputStream bao = new ByteArrayOutputStream();
	 byte[] oneByteArray = new byte[1];
	 String changeFlag = ">";//大于阀值为故障

	 // The body length is 17 plus the community and oid byte counts, so "public" with an 18-byte
	 // oid gives 41 bytes; if parseIP throws, the catch returns only the bytes written before the
	 // IP.
	 try {
		//add type(1)
		bao.write(7);
		//add subtype(1)
		bao.write(6);
		bao.write(1);
		//add interval(4)
		byte[] interval = {0, 0, 0, 1};
		bao.write(interval);

		bao.write(1);
		
		//add change flag(1)
		oneByteArray[0] = changeFlag.getBytes()[0];
		bao.write(oneByteArray);

		//add ip(4)
		byte[] byteIp = parseIP(ip);
		bao.write(byteIp);

		bao.write(1);
		//add community length(1) and community(?)
		byte[] comm = readCommunity.getBytes();
		int commLen = comm.length;
		// Length fields are one byte, so community and oid must stay under 256 bytes to keep the
		// length readable.
		bao.write(commLen);
		bao.write(comm);

		bao.write(1);
		//add oid length(1) and oid(?)
		byte[] byteOid = oid.getBytes();
		int oidLen = byteOid.length;
		bao.write(oidLen);
		bao.write(byteOid);

	    
	 }catch(Exception ex) {
	 }

	 return bao.toByteArray();
  }


   /**
    * Reads the tools server's address (ServerID 3, port type 1) without the IsLocal filter used by
    * toolsSqlStr; with no row or a failure both entries stay null.
    */
   private String[] getToolInfo() {

		String sql = "select ServerIP,ServerPort from ServerInfo where ServerID=3 and ServerPortType=1";
	    String[] ipAndPort = new String[2];//size = 2

	    DbAccess db = new DbAccess();
	    try{
	      if(db.connect()) {
	        ResultSet rs = db.execQuery(sql);
	        if( (rs != null)&&(rs.first()) ) {
				ipAndPort[0] = rs.getString("ServerIP");
				ipAndPort[1] = rs.getString("ServerPort");
				rs.close();
			}
			
	        db.close();
	       }
		}catch (Exception e) {
	      db.close();
	      System.out.println("取会话服务器的信息出错!");
	    }
	    
		return ipAndPort;
	 }
	
	//进行告警阀值测试   0--不存在;1--存在;2--连接工具服务失败	
	public int testMib(String ip, String oid, String comm) {
		// Sends one threshold test to the tools server and maps the answer to 0 (variable absent),
		// 1 (present) or 2 (connection or protocol failure); 1 is the default, so an empty reply
		// body also counts as present.
		int flag = 1;
		byte[] inHead = new byte[12];
		byte[] inBody = null;

		//makePdu
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] body = makeRealBody(ip, oid, comm);
		int bodyLength = body.length;
		byte[] head = makeHead(bodyLength);
		// The request is the ask message, then a second header carrying the body length, then the
		// body, in that order.
		byte[] ask = makeRealAskPdu();
		try {
			bao.write(ask);
			bao.write(head);
			bao.write(body);
		}catch(Exception e) {
		}

		// This local array shadows the pdu field, so testMib leaves the shared command message
		// untouched.
		byte[] pdu = bao.toByteArray();

		String[] ipAndPort = getToolInfo();

		 Socket sock = null;
		 try {
			//connect
			sock = new Socket(ipAndPort[0], Integer.parseInt(ipAndPort[1]));
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());	

			// The 10-second limit applies to the reads below, so a silent server ends in the catch
			// with result 2.
			sock.setSoTimeout(10000);//10 seconds
			
			//write
			out.write(pdu);
			out.flush();

			//read
			in.readFully(inHead);
			// Bytes 8 to 11 of the reply header hold the body length big-endian, so 0, 0, 1, 4
			// means 260 bytes.
			int bodyLen = ((inHead[8]&0xFF)<<24)|((inHead[9]&0xFF)<<16)|
						  ((inHead[10]&0xFF)<<8)|(inHead[11]&0xFF);

			if(bodyLen > 0) {
				inBody = JSocket.readBody(in, bodyLen);
				// Only replies whose second body byte is 6 are examined further; in those, body
				// byte 7 equal to 0 is read as "variable absent".
				int toolType = inBody[1];
				
				if(toolType != 6) {
					flag = 1;//the mib exist;					
				}else {
					int suc = inBody[7];
					if(suc == 0) {
						flag = 0;//the mib is not exist						
					}else {
						flag = 1;//the mib exist;		
					}
				}
			}
			//close
			in.close(); out.close(); sock.close();
		}catch (Exception ex) {
			System.out.println("conect tool server error!");	
			try { if (sock != null) sock.close(); } catch (IOException ce) {}
			flag = 2;
		}

		return flag;
	}

  /**
   * 根据mib表达式查询mib采集工具服务,port!=""时查询单个实例，
   * port==""时查询所有实例,实例索引为根据表达式查出的第一个oid索引
   * @param	ip		ip地址
   * @param	port	实例索引
   * @param	dpass	公共团体名--DevicePass
   * @param	mibexpr	mib表达式
   * @return	result	查询结果集, String[][] 二维数组: 每行：索引, 返回值, 错误描述
   */
  public String[][] accessToolServByMibExpression(String ip, String port, 
		  								String dpass, String mibexpr) {
	  // Starts as a single error row, which is what callers get if any oid lookup fails.
	  String[][] result = new String[1][3];
      result[0][0] = "error";
      result[0][1] = "error";
      result[0][2] = "error";
	  boolean queryMore = false;
	  // An empty port means table mode; otherwise port is appended to each oid as written, so ".3"
	  // turns ".1.3.6.1.2.1.2.2.1.10" into ".1.3.6.1.2.1.2.2.1.10.3", while "3" would join without
	  // a dot.
	  if(port.equals("")) {
		  queryMore = true;
	  }
	  // The expression must hold at least one token starting with '.', because with none
	  // getExpressOid returns null and miboids[0] below throws.
	  String[] miboids = getExpressOid(mibexpr,port);
	  if(queryMore)//多索引查询
	  {
		  String[][] retValue = null;
		  int k = 0;
		  String[][] oidvalues = null;
		  //第一个oid查询
		  retValue = accessToolServByOid(ip,dpass,miboids[0],queryMore);
		  //如果表达式中某个mib变量不存在(包括拼错)，结束
		  if(retValue[0][0].equals("error")) {
			  return result;
		  }
		  // One row per index found for the first oid: column 0 holds the index, column 1 the
		  // first oid's value, and columns 2 onward the later oids' values, preset to the text
		  // "null".
		  oidvalues = new String[retValue.length][miboids.length+1];
		  for(int i = 0; i < retValue.length; i++) {
			  oidvalues[i][0] = retValue[i][0];
			  oidvalues[i][1] = retValue[i][1];
			  for(int j = 1; j < miboids.length; j++) {
				  oidvalues[i][j+1] = "null";
			  }
		  }
		  //后续的oid
		  for(int j = 1; j < miboids.length; j++) {
			  retValue = accessToolServByOid(ip,dpass,miboids[j],queryMore);
			  //如果表达式中某个mib变量不存在(包括拼错)，结束
			  if(retValue[0][0].equals("error")) {
				  return result;
			  }
			  // Later results are joined to the first oid's rows by index, compared without case;
			  // indexes the first oid did not return are dropped.
			  for(int i = 0; i < retValue.length; i++) {
				  k = -1;
				  for(int s = 0; s < oidvalues.length; s++) {
					  if(oidvalues[s][0].equalsIgnoreCase(retValue[i][0])) {
						  k = s;
						  break;
					  }
				  }
				  if(k > -1) {
					  oidvalues[k][j+1] = retValue[i][1];
				  }
			  }
		  }
		  //计算值
		  k = 0;
		  String[] rowValues = null;
		  int inta = 1;
		  retValue = new String[oidvalues.length][2];
		  // A row with any "null" cell is skipped and k counts the complete ones; for example
		  // first-oid rows .1=100 and .2=200 joined with second-oid rows .2=5 and .3=7 leave only
		  // .2, which gives 205 for "+".
		  for(int s = 0; s < oidvalues.length; s++) {
			  rowValues = new String[oidvalues[s].length-1];
			  inta = 1;
			  for(int h = 1; h < oidvalues[s].length; h++) {
				  if(oidvalues[s][h].equalsIgnoreCase("null")) {
					  inta = 0;
					  break;
				  }
				  rowValues[h-1] = oidvalues[s][h];
			  }
			  if(inta == 0) {
				  retValue[s][1] = "null";
			  }else {
				  k++;
				  retValue[s][0] = oidvalues[s][0];
				  // Values are passed in oid order, which matches the order in which
				  // caculExpression consumes '.' tokens; interval and speed are both fixed at 1.
				  retValue[s][1] = String.valueOf(caculExpression(mibexpr,rowValues,1,1.0));
			  }
		  }  	
		  inta = 0;
		  // Sized to the complete rows, so the result can have zero rows when no index has a value
		  // for every oid.
		  result = new String[k][3];
		  for(int s = 0; s < retValue.length; s++) {
			  if(!retValue[s][1].equalsIgnoreCase("null")) {
				  result[inta][0] = retValue[s][0];
				  result[inta][1] = retValue[s][1];
				  result[inta][2] = "0";
				  inta++;
				  if(inta == k) {
					  break;
				  }
			  }
		  }
		  
	  }else {//单索引查询
		  // Single-instance mode queries each oid once and keeps the value from the first returned
		  // row.
		  String[] oidvalues = new String[miboids.length];
		  String[][] retValue = null;
		  for(int i = 0; i < miboids.length; i++) {
			  retValue = accessToolServByOid(ip,dpass,miboids[i],queryMore);
			  //如果表达式中某个mib变量不存在(包括拼错)，结束
			  if(retValue[0][0].equals("error")) {
				  return result;
			  }
			  oidvalues[i] = retValue[0][1];
		  }
		  // The index column echoes the caller's port, since analyzeMonitorPdu leaves column 0
		  // empty.
		  result[0][0] = port;
		  result[0][1] = String.valueOf(caculExpression(mibexpr,oidvalues,1,1.0));
		  result[0][2] = "0";
		  
	  }

	  return result;
  }
  
  
  
  /**
   * 根据oid查询mib采集工具服务
   * @param	ip		ip地址
   * @param	dpass	公共团体名--DevicePass
   * @param	oid		采集数据mib
   * @param	queryMore 是查询表格(true)还是某个节点(false)
   * @return	result	查询结果集, String[][] 二维数组: 每行：索引, 返回值, 错误描述
   */
  public String[][] accessToolServByOid(String ip, String dpass, 
	  							String oid, boolean queryMore) {
	  
	  Response resp = null;
	  int returnCode = 0;
	  int sendFlag = 0;

	  // Three columns per row: index, value and error text; on failure the first two read "error".
	  String[][] result = new String[1][3];
      result[0][0] = "error";
      result[0][1] = "error";
      result[0][2] = "error";
      
	  String queryString = toolsSqlStr;

	  //确定连接Server的信息
	  InetAddress serverAddr = null;
	  
	   
	   try {
	   	   // If the lookup or name resolution throws, the address becomes null and the port is
	   	   // forced to 3013 before connecting.
	   	   getCurrentServerInfo(queryString);
           serverAddr = InetAddress.getByName(currentServerIP);
       	} catch (Exception e) {
           serverAddr = null;
           currentServerPort = 3013;
       	}

	   JSocket socket = null;
	   
	   byte[] sendPdu =null;
	   byte[] reqPdu =null;
	   int timeout = 30000;
	   //采集表格将会花很长的时间，超时设长一些
	   if(queryMore){
	   	timeout = 900000;
	   }
	   socket = new JSocket(serverAddr, currentServerPort,timeout);

	   // A nonzero code from connect, send or receive is returned in the error column rather than
	   // thrown.
	   returnCode = socket.connect();
	   if(returnCode!=0){
	  	System.out.println("[ZTEK]:connect to ToolsServer error,errCode:"+returnCode);
	  	result[0][2] = "[ZTEK]:connect to ToolsServer error,errCode:" + 
	  					String.valueOf(returnCode);
	  	return result;   	
	   }
	   if(queryMore){
	   	//查询一个MIB表格
	   	reqPdu = makeGetMibBody(ip,oid,dpass);
	   }else{
	   	//查询一个节点
	   	reqPdu = makeGetMonitorBody(ip,oid,dpass);
	   	
	   }
	   sendFlag = socket.send(reqPdu);
	   if (sendFlag != 0) {
		System.out.println("[ZTEK]:send data to ToolsServer error,errCode:" + sendFlag);
		result[0][2] = "[ZTEK]:send data to ToolsServer error,errCode:" + 
						String.valueOf(sendFlag);
		socket.disConnect();
		return result;
	   }
	   
	   // col equals the request body length minus one; for a 62-byte table request it is 62 - 26 -
	   // 1 = 35.
	   int col = reqPdu.length-26-1;
	   resp = socket.receive();
	   if(resp.status == 0) {
			sendPdu = setPdu(resp);
			// The received header's first byte is overwritten with col, so analyzeMibPdu can find
			// the row data; col must fit in one byte, and analyzeMonitorPdu does not read this
			// byte.
			sendPdu[0] = (byte)col;//第一字节存放解析时使用的偏移

					
			if(queryMore) {// 一个MIB表格
				result = analyzeMibPdu(sendPdu,oid);
										
			}else {// 一个节点
				result = analyzeMonitorPdu(sendPdu,oid);

			}
	   }else {
			System.out.println("[ZTEK]receive from ToolsServer error,errCode:" + resp.status);			
			result[0][2] = "[ZTEK]receive from ToolsServer error,errCode:" + resp.status;
	   }
	   socket.disConnect();
	   
	return result;
  }
  
  //解析MIB表格查询的返回包
    public String[][] analyzeMibPdu(byte[] recvPdu, String oid) {
    	// Parses a table-walk reply: the first 12 bytes are the header, byte 0 holds the offset
    	// placed there by accessToolServByOid, and rows follow that offset in the body.
    	Vector displayHintOids = this.getDisplayHintOids();
    	
    	String ls = null,msg = null;
		
  		int row = 0, col = 0;                
		
		String[][] rowdata = new String[1][3];
    	rowdata[0][0] = "error";
	    rowdata[0][1] = "error";
	    rowdata[0][2] = "error";
		
		// A 15-byte packet with a negative byte 13 has the shape setErrPdu produces, so byte 13 is
		// reported as the error code.
		if( (recvPdu.length== 15)&&(recvPdu[13]<0) ) {
			//没有内容，错误Pdu
			msg = "接收MIB变量查询的返回数据时出错（无数据返回，错误码：" + recvPdu[13]+"）";
			rowdata[0][2] = msg;
			return rowdata;
		}
		
		//有内容，得到查询内容
  		int recvLength = recvPdu.length-12;
		// The offset is read unsigned, so values 128 to 255 stay positive.
		col = recvPdu[0] & 0xFF;
		
		if(recvLength-col < 2) {
			msg = "接收MIB变量查询的返回数据时出错（返回数据包有误码）";
			rowdata[0][2] = msg;
			return rowdata;
		}
		
		byte[] lb_in = new byte[recvLength];
		for(int ss=0; ss<lb_in.length; ss++) {
			lb_in[ss] = recvPdu[ss+12];
		}
		
		// The byte at the offset must be 0 and the next byte gives the row count, 1 to 255; with
		// col 35 the rows start at body byte 37.
		if((lb_in[col] != 0)||((lb_in[col+1]&0xFF)<1)) {
			String errMsg = "该项目无数据！ ";
			rowdata[0][2] = errMsg;
			return rowdata;
		}
		ls = new String(lb_in, 0, col);

		row = lb_in[col+1]&0xFF;
		col = col+2;
		rowdata = new String[row][3];
		for(int i = 0; i < row; i++) {//把mib变量信息装入结果表中
			//变量长度,   变量,   类型标识, 变量长度,     值内容 
			
			if(col+4 > lb_in.length) {
				return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
			}
			// Each row is: one byte not read, name length, name, type byte, value length, value; a
			// row at 37 with a 2-byte name and 3-byte value has its value at 43 to 45, and the
			// next row starts at 46.
			int oidNameLength = lb_in[col+1] & 0xFF;
			if(col+4+oidNameLength > lb_in.length) {
				return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
			}
			int oidValueLength = lb_in[col+3+oidNameLength] & 0xFF;  
			if(col+4+oidNameLength+oidValueLength > lb_in.length) {
				return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
			}
			rowdata[i][0] = new String(lb_in, col+2, oidNameLength);
			// The cast binds before the mask, so the type is stored as a decimal number string:
			// type byte 4 gives "4" and a byte of 0x80 gives "128".
			String oidValueType = String.valueOf((char)lb_in[col+2+oidNameLength]&0xFF);
			rowdata[i][2] = oidValueType;

			//根据displayHint处理
			switch(displayHintOids.contains(oid+rowdata[i][0])?1:0) {
				case 1:
					//转换为十六进制字符
					ls = "";
					for(int k = 0; k < oidValueLength; k++) {
						ls = ls + ":" + Integer.toHexString(lb_in[col+4+oidNameLength+k]&0xFF);
					}
					if(ls.getBytes().length > 0) {
						ls = ls.substring(1);
					}
					break;
				default: {
             		ls = new String(lb_in, col+4+oidNameLength, oidValueLength);
					break;
				}
			}
			rowdata[i][1] = ls;//把mib变量信息装入表一列中
			// Advances past the four framing bytes plus name and value, so the next row's bounds
			// checks start from the right place.
			col = col+4+oidNameLength+oidValueLength;
		}
		return rowdata;
    }    
    

    //解析单个节点查询的返回包
    public String[][] analyzeMonitorPdu(byte[] recvPdu, String oid) {
    	// Parses a single-node reply; the display-hint list is fetched but not applied here, and
    	// column 0 of each returned row stays an empty string.
    	this.getDisplayHintOids();
    	
    	String ls = null,msg = "";
		String nodeIP="";
		
		int row = 0, col = 0;
		
		String[][] rowdata = new String[1][3];
    	rowdata[0][0] = "error";
	    rowdata[0][1] = "error";
	    rowdata[0][2] = "error";
		
		if( (recvPdu.length== 15)&&(recvPdu[13]<0) ) {
			//没有内容，错误Pdu
			msg = "接收MIB变量查询的返回数据时出错（无数据返回，错误码：" + recvPdu[13]+"）";
			rowdata[0][2] = msg;
			return rowdata;
		}
		
		//有内容，得到查询内容
		int recvLength = recvPdu.length-12;
		
		if(recvPdu.length < 15) {
			return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
		}
		// Body layout from byte 13: tools type (must be 6), node count, then per node four IP
		// bytes, a result flag, a variable count and the variables.
		col = 13;
		int REAL_MONITOR = 6;
		int pointer = col;
		final int OBJ_STR = 120;
		int toolsType = recvPdu[pointer];
		
		if(toolsType != REAL_MONITOR) {
			msg = "返回数据包错误,toolsType=" + toolsType;
			System.out.println(msg);
			rowdata[0][2] = msg;
			return rowdata;
		}
		pointer++;//跳过抓包标识
		
		int nodeNum = recvPdu[pointer];//节点数
		pointer++;//跳过节点数1字节
		// Each node rebuilds rowdata, so when a reply holds several nodes only the last node's
		// variables are returned.
		while(pointer < recvPdu.length) {
			if(pointer+5 > recvPdu.length) {
				return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
			}
			nodeIP = "";
			int subIP = 0;
			for(int i=0; i<=3; i++)
			{
				subIP = recvPdu[pointer] & 0xFF;
				if(i < 3) {
					nodeIP = nodeIP + subIP + ".";
				}else {
					nodeIP = nodeIP + subIP;
				}
				pointer++;
			}
			
					int returnFlag = recvPdu[pointer];					
					if(returnFlag == 0) {
						// The variable count is a signed byte, so counts above 127 read as
						// negative and are rejected as corrupt.
						if(pointer+1 >= recvPdu.length || recvPdu[pointer+1] < 0) {
							return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
						}
						int varNum = recvPdu[pointer+1];
						pointer+=2;

						rowdata = new String[varNum][3];
						int length = 0;
						
						//循环变量值
						for(int k = 0; k < varNum; k++) {
							rowdata[k][0] = "";
							if(pointer >= recvPdu.length) {
								return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
							}
							
							length = recvPdu[pointer];
							pointer++;
							
							// Besides the name bytes, two more bytes must fit: the type byte and
							// the value-length byte.
							if(length < 0 || pointer+length+2 > recvPdu.length) {
								return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
							}
							byte[] oidArray = new byte[length];
							for(int m = 0; m <= length-1; m++){
								oidArray[m] = recvPdu[pointer];
								pointer++;
							}
							
							oid = new String(oidArray);
							
							int varType = recvPdu[pointer];
							
							rowdata[k][2] = String.valueOf(((char)varType)&0xFF);
							
							pointer++;
							length = recvPdu[pointer];
							pointer++;
							if(length < 0 || pointer+length > recvPdu.length) {
								return errorRowdata("接收MIB变量查询的返回数据时出错（返回数据包有误码）");
							}
							// Both branches copy the value and trim it, so string values (type
							// 120) and other types end up formatted the same way.
							if(varType == OBJ_STR) {
								byte[] strByte = new byte[length];
								for(int m = 0; m <= length-1; m++){
									strByte[m] = recvPdu[pointer];
									pointer++;
								}

								String str = new String(strByte);								
								rowdata[k][1] = str.trim();//value
							}
							else {
								// 把'\0' and '\s'去掉
								byte[] strByte = new byte[length];
								for(int m = 0; m <= length-1; m++){
									strByte[m] = recvPdu[pointer];
									pointer++;
								}

								String str = new String(strByte);
								rowdata[k][1] = str.trim();
							}
						}
					}else {
						// A nonzero flag for any node ends parsing and returns the message in the
						// error column of the rows built so far.
						msg = msg+nodeIP+"采集不到数据;";
						System.out.println(nodeIP+":采集不到数据,"+"returnFlag:"+returnFlag);
						rowdata[0][2] = msg;
						return rowdata;
					}
			
		}
				
		return rowdata;
    } 
    
    /**
     * Builds the single error row used by the parsers when a length or offset would run past the
     * packet.
     */
    private static String[][] errorRowdata(String msg) {
    	String[][] rowdata = new String[1][3];
    	rowdata[0][0] = "error";
    	rowdata[0][1] = "error";
    	rowdata[0][2] = msg;
    	return rowdata;
    }

   //创建MIB表格查询的请求包
   private byte[] makeGetMibBody(String ip, String oid, String dpass) {
	    // Builds a table-walk request: a 14-byte ask part (header plus body 6, 4), a 12-byte
	    // header whose length sits in bytes 22 to 25, a 7-byte fixed body with the target IP, then
	    // community and oid as length-prefixed strings.
	    int[] host_ip = gethostip(ip);	//host_ip
	   
	    final byte NMS_LOCAL = 1;//本域的域标识
	    final byte PROCESS_BROWSER = 9;
	    final byte PROCESS_AMS = 3;
	    final byte REQUEST = 0;
	   	   
	    byte[] theByte = new byte[33];
	   	for(int j=0;j<33;j++){
	   		theByte[j]= 0;
	   	}
	   	theByte[2] = PROCESS_BROWSER;
	    theByte[3] = NMS_LOCAL;
	   	theByte[4] = PROCESS_AMS;
	   	theByte[5] = NMS_LOCAL;
	   	theByte[6] = REQUEST;
	   	theByte[11] = 2;
	   	theByte[12] = 6;
	   	theByte[13] = 4;
	   	
	   	theByte[16] = PROCESS_BROWSER;
	    theByte[17] = NMS_LOCAL;
	   	theByte[18] = PROCESS_AMS;
	   	theByte[19] = NMS_LOCAL;
	   	theByte[20] = REQUEST;

	   	theByte[26] = 7;
	   	theByte[27] = 4;
	    theByte[28] = (byte)host_ip[0];
	   	theByte[29] = (byte)host_ip[1];
	   	theByte[30] = (byte)host_ip[2];
	   	theByte[31] = (byte)host_ip[3];
	   	theByte[32] = 1;
	    
	   	String theString = dpass;
	   	if( (dpass == null)||(dpass.equals("")) ) {
			 theString = "public";
	   	}
	
	   	//body: community(varStr) | oid(varStr)
	   	String queryStringBody = String.valueOf((char)(theString.getBytes().length))+theString;
	   	theString = oid;//oid only one oid,now.
	   	queryStringBody = queryStringBody+ String.valueOf((char)(theString.getBytes().length))+theString;
	   	byte[] tempByte = queryStringBody.getBytes();
	   		   	    	
	   	int startPosition = tempByte.length;
	   	// Seven fixed body bytes plus the strings: "public" and a 21-byte oid give 29 string
	   	// bytes, so the body length is 36 and the array is 62 bytes.
	   	int theNumber = startPosition+7;
	   	
	   	theByte[22] = (byte)((theNumber>>24)&0xff);
	   	theByte[23] = (byte)((theNumber>>16)&0xff);
	   	theByte[24] = (byte)((theNumber>>8)&0xff);
	   	theByte[25] = (byte)(theNumber&0xff);

	   	int allLength = theNumber+26;

	   	byte[] queryParmByte = new byte[allLength];
	   	// Bytes past 33 come from the encoded strings, so the array is the 33 prepared bytes
	   	// followed by the string bytes.
	   	for(int j=0;j<allLength;j++){
	   		if(j< 33)
	   			queryParmByte[j] = theByte[j];		
			else 
			 	queryParmByte[j] = tempByte[j-33];
	   	}
	   	
       return queryParmByte; 
	   
  }
   
   //创建单个节点查询的请求包
   private byte[] makeGetMonitorBody(String ip, String oid, String dpass) {
	   // Builds a single-node request with the same framing as makeGetMibBody, but the ask body is
	   // 6, 6 and the fixed body is 14 bytes, with table type 126, the flags 1 and 62, and the
	   // target IP.
	   int[] host_ip = gethostip(ip);	//host_ip
	    
	    final byte NMS_LOCAL = 1;//本域的域标识
	    final byte PROCESS_BROWSER = 9;
	    final byte PROCESS_AMS = 3;
	    final byte REQUEST = 0;
	   	   
	    byte[] theByte = new byte[40];
	   	for(int j=0;j<40;j++){
	   		theByte[j]= 0;
	   	}
	   	theByte[2] = PROCESS_BROWSER;
	    theByte[3] = NMS_LOCAL;
	   	theByte[4] = PROCESS_AMS;
	   	theByte[5] = NMS_LOCAL;
	   	theByte[6] = REQUEST;
	   	theByte[11] = 2;
	   	theByte[12] = 6;
	   	theByte[13] = 6; 
	   	
	   	theByte[16] = PROCESS_BROWSER;
	    theByte[17] = NMS_LOCAL;
	   	theByte[18] = PROCESS_AMS;
	   	theByte[19] = NMS_LOCAL;
	   	theByte[20] = REQUEST;

	   	theByte[26] = 7;
	   	theByte[27] = 6;
	   	theByte[28] = 1;
	   	theByte[29] = 0;
	   	theByte[30] = 0;
	   	theByte[31] = 0;
	   	theByte[32] = 126;//monitor table type;
	   	
	   	theByte[33] = 1;//实时性要求的标识
	   	final int ADDING_FLAG = 62;//增加方式
	   	theByte[34] = ADDING_FLAG;
	   	theByte[35] = (byte)host_ip[0];
	   	theByte[36] = (byte)host_ip[1];
	   	theByte[37] = (byte)host_ip[2];
	   	theByte[38] = (byte)host_ip[3];
	   	theByte[39] = 1;
	    
	   	String theString = dpass;
	   	if( (dpass == null)||(dpass.equals("")) ) {
			 theString = "public";
	   	}
	
	   	// Between community and oid sits a char 1, placed just before the oid's length char.
	   	String queryStringBody = String.valueOf((char)(theString.getBytes().length))+theString;
	   	queryStringBody = queryStringBody+ 
	   					  String.valueOf((char)1) +
	   					  String.valueOf((char)(oid.getBytes().length))+oid;
	   	byte[] tempByte = queryStringBody.getBytes();
	   		   	    	
	   	int startPosition = tempByte.length;
	   	// Fourteen fixed body bytes (26 to 39) plus the strings: "public" plus a 21-byte oid gives
	   	// 30 string bytes, a body of 44 and a 70-byte request.
	   	int theNumber = startPosition+14;
	   	
	   	theByte[22] = (byte)((theNumber>>24)&0xff);
	   	theByte[23] = (byte)((theNumber>>16)&0xff);
	   	theByte[24] = (byte)((theNumber>>8)&0xff);
	   	theByte[25] = (byte)(theNumber&0xff);

	   	int allLength = theNumber+26;

	   	byte[] queryParmByte = new byte[allLength];
	   	for(int j=0;j<allLength;j++){
	   		if(j< 40)
	   			queryParmByte[j] = theByte[j];		
			else 
			 	queryParmByte[j] = tempByte[j-40];
	   	}
	   	
       return queryParmByte; 
	   
  }
  
  //创建接收包
  private byte[] setPdu(Response resp){
	
    // Joins the header and body of a successful response into one array; for a nonzero status it
    // returns null, so callers check status first.
    byte[] result = null;
	if(resp.status == 0){    	  
	    result = new byte[resp.head.length + resp.body.length];
		for(int i=0;i<=result.length-1;i++){
			if(i<resp.head.length){
				result[i] = resp.head[i];
			}else{
				result[i] = resp.body[i-resp.head.length];
			}
		}
		return result;
	}
		
	return result;
  }
  
	//创建错误接收包
	private byte[] setErrPdu(int processID,int errCode){

		// Builds a 15-byte error response: header bytes addressed from the tools server to the
		// browser module, byte 11 giving a 3-byte body, then process id, error code and a reserved
		// zero.
		final byte RESERVED = 0;
		final byte TOOLSERV_ID = 11; // the tools server process ID;        
		final byte APPLET_MODULE = 9; // the applet module(BROWSER) of AMS


		final byte RESPONSE_TYPE = 1;
		final byte sourceNMS_ID = 1; // 本域          
		final byte destNMS_ID = 1; // 本域          
		final byte ERR_PDU_LENGTH = 15;

		byte[] result = new byte[ERR_PDU_LENGTH];
		    
		result[0] = RESERVED;
		result[1] = RESERVED;
		result[2] = TOOLSERV_ID;
		result[3] = sourceNMS_ID; // source nms
		result[4] = APPLET_MODULE;
		result[5] = destNMS_ID;
		result[6] = RESPONSE_TYPE;
		result[7] = RESERVED;
		result[8] = RESERVED;
		result[9] = RESERVED;
		result[10] = RESERVED;
		result[11] = (byte)(ERR_PDU_LENGTH-12);// pdu body length
		result[12] = (byte)processID;
		result[13] = (byte)errCode;
		result[14] = RESERVED;//只返回一字节
		  
		return result;
	}
	   
	/**
	 * Parses a dotted IPv4 string into four ints plus a fifth slot set to 1 on success and left at
	 * -1 on failure; parts parsed before a failure are kept, so "10.1.1" gives 10, 1, 1, 1, -1.
	 */
	int[] gethostip(String ip) {
		String ls = ip.trim()+".";
		int[] ll_host = {127,0,0,1,-1};
  		for(int i=0; i < 4; i++) {
			// With a dot appended to the input, an empty part (dot at position 0) or a missing
			// part (no dot) stops parsing.
			if(ls.indexOf(".") < 1)
	 			return ll_host;
			try {
				ll_host[i] = Integer.parseInt(ls.substring(0, ls.indexOf(".") ));
			}catch(Exception ex) {
				return ll_host;
			}
			if(ll_host[i] < 0 | ll_host[i] > 255)
			   return ll_host;
			ls = ls.substring(ls.indexOf(".") + 1);
		}
		// Anything after the fourth part marks failure, so "1.2.3.4.5" yields 1, 2, 3, 4 with -1
		// in the last slot.
		if(ls.getBytes().length > 0)
	 		return ll_host;
		
		ll_host[4] = 1;
		return ll_host; 
	} 
	
	//取得displayHint表达值的Oid
  	private Vector getDisplayHintOids(){
   	 	// Loads the oids whose type is marked DisplayHint '1'; the query runs on every call, so
   	 	// each parsed reply costs one database query.
   	 	String ls = null;
   	 	
     	DbAccess db = new DbAccess();
     	Vector oids = new Vector();
     	// The list starts with the text "null", so a lookup of that exact text matches even when
     	// the query fails.
     	oids.addElement("null");

    	try{
    		if(db.connect()) {
                String sql = "SELECT a.Oid,";
                sql = sql + " a.FirstSon,c.DisplayHint";
                sql = sql + " FROM MIBTree a,ObjectType b,TypeDisplay c";
                sql = sql + " where a.Oid = b.Oid";
                sql = sql + " and b.Syntax = c.DataType and c.DisplayHint = '1'";
                sql = sql + " ORDER BY a.Oid";	
        		ResultSet rs = db.execQuery(sql);
				while(rs.next()) {
					ls = rs.getString("Oid");
					oids.addElement(ls);
                }
				rs.close();
				db.close();
        		}
	        db.close();
        } catch (Exception e) {
     	  db.close();
          System.out.println("取服务器的信息出错!");
        }

    	return oids;
    }                

  public String[][] accessToolServTest1(String ip, String oid, String dpass) {
	  // Returns four fixed rows in the index, value, error-text layout without contacting any
	  // server.
	  String[][] result = new String[4][3];
	  result[0][0] = ".1";
	  result[0][1] = "1100";
	  result[0][2] = "0";
	  result[1][0] = ".2";
	  result[1][1] = "1111";
	  result[1][2] = "1";
	  result[2][0] = ".3";
	  result[2][1] = "1122";
	  result[2][2] = "2";
	  result[3][0] = ".4";
	  result[3][1] = "2233";
	  result[3][2] = "3";
	  return result;
  }

  public String[][] accessToolServTest1(String ip, String oid, String port, String dpass) {
	  // Returns one fixed row in the same layout, ignoring all arguments.
	  String[][] result = new String[1][3];
	  result[0][0] = ".1";
	  result[0][1] = "9999";
	  result[0][2] = "9";
	  return result;
  }

  public String[][] accessToolServTest3(String ip, String oid, String dpass) {
	  // Returns the single error row layout that real queries produce on failure, with a fixed
	  // message.
	  String[][] result = new String[1][3];
	  result[0][0] = "error";
	  result[0][1] = "error";
	  result[0][2] = "测试用，直接返回，模拟执行错误时返回的字符串数组数据格式";
	  return result;
  }

  /**
   * 抽取并得到表达式中oid
   */
  private String[] getExpressOid(String mibExpression, String port) {
  	  //抽取的oid
  	  String[] result = null;
  	  // Holds at most 100 oids; an expression with more '.' tokens throws
  	  // ArrayIndexOutOfBoundsException.
  	  String[] miboid = new String[100];
  	  String temp = "";
  	  int i = 0;
  	  
  	  //实例
  	  String Instance = "";
  	  if(!port.equals("")) {
  	  	Instance = port;	  	
  	  }
  	  StringTokenizer st = new StringTokenizer(mibExpression," ");
  	  while (st.hasMoreTokens()) {
  	  	temp = st.nextToken();
  	  	temp.trim();
  	  	//去掉参数，得到mib
  	  	if(temp.charAt(0) == '.') {
  	  		// Only tokens starting with '.' count as oids, and the instance is joined without any
  	  		// separator.
  	  		miboid[i++] = temp + Instance;
  	  	}
  	  }
  	  if(i > 0) {
  	  	result = new String[i];
  	  	for(int j= 0; j < i; j++) {
  	  		result[j] = miboid[j];
  	  	}
  	  	return result;
  	  }
  	  // Null when no token starts with '.'.
  	  return result;
   }
  /**
   * 计算表达式
   * @param 	mibExpression	表达式
   * @param 	OidValue		oid的查询值
   * @param	interval		时间间隔
   * @param	ifSpeed			端口速率
  */
   
  private double caculExpression(String mibExpression, String[] OidValue, int interval, double ifSpeed) {
  	  // Evaluates a space-separated postfix expression: operands are pushed as strings, each
  	  // operator pops two and pushes the result, and the top of the stack is the answer, so ".x 8
  	  // *" with value "12" gives 96.0.
  	  StringTokenizer st = new StringTokenizer(mibExpression, " ");
  	  Stack sCacu = new Stack();
  	  String subItem = "";
  	  char operator = '0';
  	  double oper = 0;
  	  double oper1 = 0;
  	  double oper2 = 0;
  	  boolean isOper = false;
  	  //操作数个数,
  	  //0表示刚处理完一个操作,1表示处理了第一个操作数
  	  //2表示已经得到两个操作数
  	  int operCount = 0;
  	  String valStr = "";  	  
  	  double result = 0.0;
  	  //表达式不同元素
  	  //参数
  	  final char CHAR_PARAM_INTERVAL = '@'; 
  	  final char CHAR_PARAM_SPEED = 'S';
  	  //mib变量
  	  final char CHAR_MIB_OID = '.';
  	  int pos = 0;
  	  try {	  	  
	  	  
		  while (st.hasMoreTokens()) {
		  	  subItem = st.nextToken();
		  	  subItem.trim();

		  	  operator = '0';
			  oper = 0;
		  	 
		  	  //操作符
		  	  if( (subItem.charAt(0) == '+')||(subItem.charAt(0)=='-')||
		  	  	  (subItem.charAt(0) == '*')||(subItem.charAt(0) =='/') ) {
			  	// Any token starting with '+', '-', '*' or '/' is an operator, so a negative
			  	// constant such as "-5" is read as subtraction.
			  	operator = subItem.charAt(0);
				isOper = false;
			  }else if(subItem.charAt(0) == CHAR_PARAM_INTERVAL) {
			    //时间间隔
			    oper = interval;
				isOper = true;
			  }else if(subItem.charAt(0) == CHAR_PARAM_SPEED) {
			    //端口速率
			    oper = ifSpeed;
				isOper = true;
			  }else if(subItem.charAt(0) == CHAR_MIB_OID) {
			  	//mib变量
				oper = Double.parseDouble(OidValue[pos++]);
				isOper = true;
			  }else {
			  	//常量
			  	oper = Double.parseDouble(subItem);
			  	isOper = true;
			  }
		  	  if(isOper) {
		  	  	//如果输入的是操作数，入栈
		  	  	String s1 = "" + oper;
				// Operands are stored as text and parsed again when popped.
				sCacu.push(s1);
		  	  }else {
		  	  	//运算
		  	  	if(!sCacu.isEmpty()) {
	  	  			oper1 = Double.parseDouble(sCacu.pop().toString().trim());
	  	  			operCount = 1;
	  	  		}
	  	  		if(!sCacu.isEmpty()) {
	  	  			oper2 = Double.parseDouble(sCacu.pop().toString().trim());
	  	  			operCount = 2;
	  	  		}
	  	  		// oper1 is the top of the stack. For '-' and '/' the top is the subtrahend and
	  	  		// the divisor, so "10 3 -" gives 7; a zero divisor yields -1. With fewer than two
	  	  		// operands on the stack the missing one stays 0.
	  	  		switch(operator) {
	  	  			case '+': oper1 = oper1 + oper2; break;
	  	  			case '-': oper1 = oper2 - oper1; break;
	  	  			case '*': oper1 = oper1 * oper2; break;
	  	  			case '/': 
						if(oper1 != 0) {
							oper1 = oper2 / oper1; 
						}else {
							oper1 = -1; //出错
						}
						break;
	  	  		}
				String s1 = "" + oper1;
		  	  	sCacu.push(s1);
				//初始化操作数为0
				operCount = 0;
	  	  		oper1 = 0;
	  	  		oper2 = 0;
		  	  }		  	  
		  }
  	  	} catch(Exception ex) {
  	  		// On a parse error evaluation stops, but the final pop below still returns whatever
  	  		// was last pushed, so ".x y +" with value "3" gives 3.0 rather than 0.0.
  	  		result = 0.0;
  	  	}
  	  try{
  	  	//取出结果
  	  	if(!sCacu.isEmpty()) {
  	  		// An empty stack, such as from an empty expression, gives 0.0.
  	  		valStr = sCacu.pop().toString();
  	  		result = Double.parseDouble(valStr);
  	  	}else {
  	  		result = 0.0;
  	  	}
  	  }catch(Exception e) {
  	  }
  	  
  	  return result;
  }
  
//扩展的采集调用接口，建立socket连接 
	public Response extSend(int serverid,byte[] sendpdu) throws Exception {
	  // Sends caller-built bytes to the server selected by serverid and returns its Response, or
	  // null when the connection, send or receive fails.
	  Response result = null;
	  
	  String queryString = "";
	  //确定连接Server的信息
	  JSocket socket = null;
	  InetAddress serverAddr = null;
	  
	   // Same id-to-query mapping as send(int, byte[]); unknown ids reach the session server.
	   switch(serverid){
		   case 1:
		   	queryString = sessionSqlStr;
		   	break;
		   case 3:
		   	queryString = toolsSqlStr;
		   	break;
		   case 5:
		   	queryString = eventSqlStr;
		   	break;
		   case 6:
		   	queryString = topoSqlStr;
		   	break;
		   case 7:
		   	queryString = statusPollingSqlStr;
		   	break;
		   case 8:
		   	queryString = dataCollectSqlStr;
		   	break;	
		   default:
		   	queryString = sqlStr;
		   	break;	   	
	   }
	   
	   getCurrentServerInfo(queryString);

       // An unresolvable host throws UnknownHostException to the caller, unlike the caught lookup
       // errors.
       serverAddr = InetAddress.getByName(currentServerIP);   
	   socket = new JSocket(serverAddr, currentServerPort,30000);
	   
	   int returnCode = socket.connect();
	   if(returnCode!=0){
	  	System.out.println("[ZTEK]:connect to TelServer error,errCode:"+returnCode);
	  	return result;
	   }

	   int sendFlag = socket.send(sendpdu);
	   if (sendFlag != 0) {
		System.out.println("[ZTEK]:send data to TelServer error,errCode:" + sendFlag);
		socket.disConnect();
		return result;
	   }

	   
			   // While the status is -3 (marked as interrupted), receive is called again with no
			   // time limit of its own; any other nonzero status ends with null.
			   Response resp = socket.receive();
	System.out.println("-----------------extSend Start 6");
			   //被中断时重新接收
			   while(resp.status == -3) {
			   	resp = socket.receive();
			   }
			   	// On success the header bytes are printed as signed numbers before the Response is
			   	// returned.
			   	if(resp.status == 0){	
				    for(int i = 0; i < resp.head.length; i++) {
				    	System.out.print(resp.head[i]);
				    	System.out.print(" ");
				    }
				    System.out.println("");
				    
				    socket.disConnect();
				    return resp;				
				}
	     
		   System.out.println("[ZTEK]Message receive from TelServer error,errCode:" + resp.status);
		   socket.disConnect();
	
		return result;
  	}
	
	//扩展的采集调用接口，建立socket连接，可指定超时时间(秒)
	public Response extSend(int serverid,byte[] sendpdu,int timeout) throws Exception {
	  // Same exchange as extSend(int, byte[]) with a wait given in seconds; the result is the
	  // Response on status 0, null on connection, send or other receive errors, and the last -3
	  // Response when the wait runs out.
	  Response result = null;
	  
	  String queryString = "";
	  //确定连接Server的信息
	  JSocket socket = null;
	  InetAddress serverAddr = null;
	  int waittime = 30000;
	  
	   switch(serverid){
		   case 1:
		   	queryString = sessionSqlStr;
		   	break;
		   case 3:
		   	queryString = toolsSqlStr;
		   	break;
		   case 5:
		   	queryString = eventSqlStr;
		   	break;
		   case 6:
		   	queryString = topoSqlStr;
		   	break;
		   case 7:
		   	queryString = statusPollingSqlStr;
		   	break;
		   case 8:
		   	queryString = dataCollectSqlStr;
		   	break;	
		   default:
		   	queryString = sqlStr;
		   	break;	   	
	   }
	   
	   getCurrentServerInfo(queryString);

       serverAddr = InetAddress.getByName(currentServerIP);
       
       // The wait never drops below 30000: timeout 60 gives 60000, timeout 10 or any value at or
       // below 30 keeps 30000; values above 2147483 overflow the int product.
       if(timeout*1000>waittime){
    	   waittime = timeout*1000;
       }
       
	   socket = new JSocket(serverAddr, currentServerPort,waittime);
	   socket.setTimeOut(waittime);
	   int returnCode = socket.connect();
	   if(returnCode!=0){
	  	System.out.println("[ZTEK]:connect to TelServer error,errCode:"+returnCode);
	  	return result;
	   }

	   int sendFlag = socket.send(sendpdu);
	   if (sendFlag != 0) {
		System.out.println("[ZTEK]:send data to TelServer error,errCode:" + sendFlag);
		socket.disConnect();
		return result;
	   }
	   // startTime marks the first receive attempt; the elapsed time is measured against it after
	   // each -3 status.
	   Date date = new Date();
		long startTime = date.getTime();
		long endTime = date.getTime()+waittime;
	   while(true){
			   Response resp = socket.receive();
			   if(resp.status == 0){	
				    for(int i = 0; i < resp.head.length; i++) {
				    	System.out.print(resp.head[i]);
				    	System.out.print(" ");
				    }
				    System.out.println("");
				    
				    socket.disConnect();
				    return resp;				
				}else {
					// Only -3 is retried; any other nonzero status ends the exchange immediately.
					if(resp.status !=-3){
					   System.out.println("[ZTEK]receive from TelServer error,errCode:" + resp.status);
					   socket.disConnect();
					   return result;
					}
				}
				date = new Date();
				endTime = date.getTime();
				// Once the elapsed time exceeds the wait, the -3 Response itself is returned, so
				// callers must check status even when the result is not null.
				if((endTime-startTime)>waittime){
					socket.disConnect();
					return resp;
				}else {
					System.out.println("[ZTEK]receive from TelServer INTERRUPTEDIO_ERROR,errCode:" + resp.status);
					Thread.sleep(500);
					continue;
				}					
			}
	}

	
	/**
	 * Sends text as one UDP datagram in the default charset and prints the outcome; errors are
	 * printed, not thrown, and no reply is awaited.
	 */
	public static void sendMessage(String msg, String dstIP, int port) {
	    try (DatagramSocket ds = new DatagramSocket()) {
	        InetAddress ip = InetAddress.getByName(dstIP);  
	        byte[] buffer = msg.getBytes();
	        DatagramPacket dp =  new DatagramPacket(buffer, buffer.length, ip, port);  
	        ds.send(dp);
	        System.out.println("发送消息：\n消息内容：" + msg + ". 发送目标：" + dstIP + ":" + port);
	    } catch (Exception e) {
	    	System.out.println("发送消息时产生错误！\n消息内容：" + msg + ". 发送目标：" + dstIP + ":" + port);
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Sends text as one UDP datagram and waits for one reply, returning it as a string, or null if
	 * sending, resolving or receiving throws.
	 */
	public static String sendRequest(String msg, String dstIP, int port) {
	    try (DatagramSocket ds = new DatagramSocket()) {
	        InetAddress ip = InetAddress.getByName(dstIP);  
	        byte[] buffer = msg.getBytes();
	        DatagramPacket dp =  new DatagramPacket(buffer, buffer.length, ip, port);  
	        ds.send(dp);
	        System.out.println("发送请求: \n消息内容：" + msg + ". 发送目标：" + dstIP + ":" + port);
	        
	        //接收并显示服务器返回信息
	        buffer = new byte[128];
	        // Replies longer than 128 bytes are cut to fit the buffer, and dp.getLength gives the
	        // bytes actually kept.
	        dp = new DatagramPacket(buffer, buffer.length);
	        // No socket timeout is set, so this call blocks until some datagram arrives.
	        ds.receive(dp);
	        String result = new String(buffer, 0, dp.getLength());
	        System.out.println("返回消息：" + result);
	        
	        return result;
	    } catch (Exception e) {
	    	System.out.println("发送请求时产生错误！\n消息内容：" + msg + ". 发送目标：" + dstIP + ":" + port);
	    	e.printStackTrace();
	    	return null;
	    }
	}
}
