/*
 * Sends parameterised database requests to a server page through HttpConnect as binary packets,
 * shows a warning dialog when connecting or transferring fails, and builds one such request to
 * record user actions. execute connects once, splits the rows into batches of at most
 * maxExecuteRows, and writes each batch as a header, one type byte per parameter and then every
 * value as a length-prefixed gb2312 string. It stops at the first failed transfer or nonzero
 * status byte. UserLogSave sends a single row of seven parameters and takes its timestamp from
 * getNowTime.
 */
package ztek.common;

import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DataBaseAccess extends JFrame
{
	/**
	 * Batch size for execute; each batch's row count is written into a single header byte.
	 */
	public static int maxExecuteRows = 253;

	/**
	 * paramArray[i][0] holds the numeric java.sql.Types code of parameter i, and paramArray[i][r]
	 * holds its value for row r, with r running from 1 to executeTimes. Returns the last reply
	 * read: either the final batch's reply or the first one with a nonzero status byte. Returns
	 * null when connecting, sending or receiving fails, or when executeTimes is 0, since then no
	 * batch is sent.
	 */
	public static Response execute(String queryUrl,int sqlID,int executeTimes,String[][] paramArray, String executeName)
	{
		byte[] queryParmByte;
		Response responseQuery=null;
		int i =0;
		int j =0;
		int k =0;
		int currentExecuteRows = 0;
		int theNumber;
		int connectStatus;
		int executeNums = 0;
		HttpConnect httpConnect = new HttpConnect();
		connectStatus = httpConnect.connect(queryUrl);
		if ( connectStatus !=0)
		{
			JOptionPane.showMessageDialog(null, "通讯连接时错误（返回码："+connectStatus +",Url:"+queryUrl +"）",
				                  "提示信息", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		ByteArray queryPdu = new ByteArray();
		// Ceiling of executeTimes / maxExecuteRows: 600 rows gives 600/253+1 = 3 batches of 253,
		// 253 and 94 rows; 506 gives 3, minus one for the zero remainder, so 2.
		executeNums = executeTimes/maxExecuteRows+1;
		if (executeTimes%maxExecuteRows==0) executeNums--;

		for (k=0;k<executeNums;k++)	{

			queryPdu.clear();
			queryParmByte = new byte[GlobleVar.HEADLEN+3];			
			for (i=0;i<GlobleVar.HEADLEN+3;i++) queryParmByte[i]=GlobleVar.RESERVED;
			queryParmByte[GlobleVar.HEADLEN] = (byte)sqlID;
			
	// 有参数个数>=1时
			if (paramArray!=null)
			{
				if (k==executeNums-1) currentExecuteRows = executeTimes - k*maxExecuteRows;
				else currentExecuteRows = maxExecuteRows;

				queryParmByte[GlobleVar.HEADLEN+1] = (byte)currentExecuteRows;
				queryParmByte[GlobleVar.HEADLEN+2] = (byte)paramArray.length;
				queryPdu.Append(queryParmByte);	
			//发送参数数据类型
				for (i=0;i<paramArray.length;i++)
				{
					try {
						// A type code that is not a number is sent as Types.VARCHAR.
						theNumber = Integer.parseInt(paramArray[i][0]);
					} catch (Exception ee) {
						theNumber = Types.VARCHAR;
					}
					queryPdu.Append((byte)theNumber);
				}
			//发送参数值
				for (j=0;j<currentExecuteRows;j++)
				{
					for (i=0;i<paramArray.length;i++)
					{
						// Column 0 holds the type, so row j of batch k reads column j + k*253 + 1;
						// batch 1, row 0 reads column 254.
						String theString =paramArray[i][j+k*maxExecuteRows+1];
						if (theString==null) theString="";
						// Each value is prefixed by its gb2312 byte length in two bytes,
						// high byte first, as SqlParam.parseParam(in, contentLength,
						// fontCode) reads it. A null value goes out with length zero.
						byte[] theBytes = theString.getBytes(Charset.forName("gb2312"));
						theNumber = theBytes.length;
						queryPdu.Append((byte)(theNumber >> 8));
						queryPdu.Append((byte)theNumber);
						queryPdu.Append(theBytes);
					}
				}			

				queryParmByte = queryPdu.getBytes();
				// The length counts every byte after the header, including its three trailing
				// bytes, and is written high byte first into header bytes HEADLEN-4 to HEADLEN-1.
				// For one parameter with value "ab": 15 + 1 type byte + 2 length bytes + 2 data
				// bytes = 20, so 8 is written.
				theNumber = queryParmByte.length-GlobleVar.HEADLEN;
				queryParmByte[GlobleVar.HEADLEN-4] =(byte)((theNumber >>24) & 0x000000FF);
				queryParmByte[GlobleVar.HEADLEN-3] =(byte)((theNumber >>16) & 0x000000FF);
				queryParmByte[GlobleVar.HEADLEN-2] =(byte)((theNumber >>8) & 0x000000FF);
				queryParmByte[GlobleVar.HEADLEN-1] =(byte)(theNumber & 0x000000FF);
			}
			else
			{
				//没有参数个数的操作
				queryParmByte[GlobleVar.HEADLEN-1] =(byte)0x03;
				// Without parameters only the bare header is sent: body length 3 in its last
				// length byte, a row count of 1, and the parameter count left RESERVED.
				queryParmByte[GlobleVar.HEADLEN+1] =(byte)1;
			}

			responseQuery = null;

			if (httpConnect.send(queryParmByte)!=0) {
				JOptionPane.showMessageDialog(null,executeName+"时错误(发送数据库操作请求时出错)",
				                "提示信息", JOptionPane.WARNING_MESSAGE);
			return null;
			}
			responseQuery = httpConnect.receive();
			if (responseQuery==null)	{
				JOptionPane.showMessageDialog(null,executeName+"时错误(接收数据库操作结果时出错！)",
				                "提示信息", JOptionPane.WARNING_MESSAGE);
				httpConnect.closeStream();
				return responseQuery;
			}
			// The first body byte is the status, and 0 means success. On any other value the
			// request and the raw reply, decoded as ISO-8859-1, go to Debug, and the remaining
			// batches are not sent.
			theNumber = responseQuery.body[0]&0xff;
			if (theNumber!=0)	{
				Debug.out("execute error:"+queryUrl+"]["+sqlID+"]["+executeName);
				try{ Debug.out(new String(responseQuery.body,0,responseQuery.body.length,"8859_1"));}  catch(Exception exe02){}
				httpConnect.closeStream();
				return responseQuery;
			}
			httpConnect.closeStream();
		}
		return responseQuery;
	}
	
	//保存操作日志
	public static boolean UserLogSave(String logType, String logCmd, String logContent, String logResult) {
		// Sends request 1 with one row whose values are, in order: user id, timestamp, type,
		// command, content, result and local IP. Returns true only when a reply arrives with
		// status byte 0.
		String queryUrl = GlobleVar.codeBase + "ztek/userlog/userlog.jsp";
		int sqlID = 1;
		int executeTimes = 1;
		String executeName = "添加用户操作日志";
		String[][] paramArray = new String[7][2];
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.TIMESTAMP);
		paramArray[2][0] = String.valueOf(Types.VARCHAR);
		paramArray[3][0] = String.valueOf(Types.VARCHAR);
		paramArray[4][0] = String.valueOf(Types.VARCHAR);
		paramArray[5][0] = String.valueOf(Types.VARCHAR);
		paramArray[6][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = GlobleVar.userID;
		paramArray[1][1] = getNowTime();
		paramArray[2][1] = logType;
		paramArray[3][1] = logCmd;
		paramArray[4][1] = logContent;
		paramArray[5][1] = logResult;
		paramArray[6][1] = GlobleVar.localHostIP;
		Response responseQuery = execute(queryUrl, sqlID, executeTimes, paramArray, executeName);
		if (responseQuery == null)
			return false;
		else if ((responseQuery.body[0]&0xff) != 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" from the current local time, zero-padding each field.
	 * Calendar.MONTH counts from 0, so index 8 becomes "-09" and index 9 becomes "-10".
	 */
	public static String getNowTime(){
		String nowTime = "";
		//取得当前年月日
		Calendar rightNow   = Calendar.getInstance();
		int currYear   = rightNow.get(Calendar.YEAR);
		int currMonth  = rightNow.get(Calendar.MONTH);
		int currDay    = rightNow.get(Calendar.DATE);
		int currHour   = rightNow.get(Calendar.HOUR_OF_DAY);
		int currMinute = rightNow.get(Calendar.MINUTE);
		int currSecond = rightNow.get(Calendar.SECOND);

		//计算当前时间
		if (currMonth < 9) nowTime = String.valueOf(currYear)+"-0"+String.valueOf(currMonth+1);
		else nowTime = String.valueOf(currYear)+"-"+String.valueOf(currMonth+1);

		if (currDay < 10) nowTime = nowTime + "-0" + String.valueOf(currDay);
		else nowTime = nowTime + "-" + String.valueOf(currDay);

		if (currHour < 10) nowTime = nowTime+" 0" + String.valueOf(currHour);
		else nowTime = nowTime+" " + String.valueOf(currHour);

		if (currMinute < 10) nowTime=nowTime+":0" + String.valueOf(currMinute);
		else nowTime=nowTime+":" + String.valueOf(currMinute);

		if (currSecond < 10) nowTime=nowTime+":0" + String.valueOf(currSecond);
		else nowTime=nowTime+":" + String.valueOf(currSecond);
		return nowTime;
	}
}
