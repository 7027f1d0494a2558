/*
 * Serves one client database request per HTTP exchange: init connects through DbAccess when no
 * connection is open and has SqlParam parse the request body, then one of the _exec methods runs
 * the SQL over JDBC and answers through send. Every reply is built by makePdu from a status byte,
 * a message and optionally a result set's column descriptions and rows, then spread by
 * doEnCryptPacket into 7-bit bytes and written as the whole response body. The connection, current
 * statements, last result set, response and font_code are shared instance state, so init has to
 * run before the _exec methods and close releases everything afterwards. execUpdateOnly,
 * execQueryOnly and execQueryX hand results back to Java callers instead of writing a reply.
 */
package ztek.appletdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletResponse;

import ztek.dbbean.DbAccess;
import ztek.dbbean.ZtekResultSet;

public class DbBean {
	/**
	 * Copied from param.sqlID each time init parses a request body.
	 */
	public int sqlID = 0;
	public final static boolean DEBUG = true;
	/**
	 * conn survives between calls and stops the DbAccess connect overloads from reconnecting;
	 * pstmt, stmt and rs hold only the most recent statement and query result, and close()
	 * releases whatever they still hold.
	 */
	private Connection conn = null;
	private PreparedStatement pstmt = null;
	private Statement stmt = null;
	public ResultSet rs = null;
	private InputStream in=null;
	/**
	 * Set by send to the response stream it wrote, so close() can close it again if still
	 * non-null.
	 */
	private OutputStream out=null;
	private HttpServletResponse response;
	/**
	 * Stays -1 until init runs SqlParam.parseParam; any value other than 0 makes the
	 * parameter-driven _exec methods reply with a parse error instead of running SQL.
	 */
	private int parseParamFlag = -1;
	SqlParam param = new SqlParam();
	String message = null;
	/**
	 * After a connect it decides SQL recoding and column label encoding; the DbAccess overloads
	 * leave only gb2312 or 8859_1 here, while connect(boolean) copies the configured value
	 * unchanged.
	 */
	String font_code = "gb2312";
	/**
	 * Raw database encoding from DbAccess or DbConf, passed to every ZtekResultSet wrapper.
	 */
	String DB_WRITE_ENCODING = null;
	String DB_TYPE = null;

	DbConf dbConf = new DbConf();
	private DbAccess dbAccess = new DbAccess();

	/**
	 * Log prefix built from this instance's hash code, e.g. "DbBean[12345]".
	 */
	private String thisObject = null;

	/**
	 * Leaves in and response null, so init has to supply them before anything that sends a reply.
	 */
	public DbBean() {
		thisObject = "DbBean["+this.hashCode()+"]";
	}

	public DbBean(InputStream inStream,HttpServletResponse HttpResponse){
		thisObject = "DbBean["+this.hashCode()+"]";
		in=inStream;
		response=HttpResponse;
	}

	/**
	 * Connects first because the connect overloads set font_code, which parseParam then uses to
	 * decode the request body; a failed connect has already sent its error packet, yet parsing
	 * still runs.
	 */
	public void init(InputStream inStream,HttpServletResponse HttpResponse) {
		this.in=inStream;
		this.response=HttpResponse;

		if(conn == null) {
			this.connect() ;
		}
		parseParamFlag = param.parseParam(in,font_code);
		sqlID = param.sqlID;
	}


	/**
	 * Sends only a status and message; with no result set makeBody appends three zero bytes for
	 * zero rows and zero columns.
	 */
	public int notifyClient(int resultflag, String noteMsg) {
		int sendFlag = -1;
		byte[] pdu = makePdu(resultflag, noteMsg, null, 0, 0);
		sendFlag = send(response, pdu);
		return sendFlag;
	}


	/**
	 * Non-numeric or null counts fall back to 0, and a needRows of 0 means no limit; e.g. "5" and
	 * "10" send rows 6 to 15 of the rs field, which has to be scrollable because makeBody jumps to
	 * its last row and back.
	 */
	public int notifyClient(int resultflag, String noteMsg, String startRow,String needRows) {
		int sendFlag = -1;
		int start_row=0;
		int need_rows=0;
		try {
			start_row = Integer.parseInt(startRow);
		}
		catch(Exception e) {
			start_row = 0;
		}
		try {
			need_rows = Integer.parseInt(needRows);
		}
		catch(Exception e) {
			need_rows = 0;
		}

		byte[] pdu = makePdu(resultflag, noteMsg, rs, start_row, need_rows);
		sendFlag = send(response, pdu);
		return sendFlag;
	}

	/**
	 * Returns the parameter rows from the last parseParam call, as held by param.
	 */
	public String[][] getParamArray() {
		String[][] paramarray;
		paramarray = param.getAllSqlParam();
		return paramarray;
	}

	public String getAlarmConFlag() {
		// Returns dbConf's field as it stands, without reading any file itself.
		return dbConf.alarmDispatchFlag;
	}

	/**
	 * Returns 0 only when readAlarmConfFile reports 0; every other status collapses to -1.
	 */
	public int getAlarmConfig() {
		int result = -1;

		int readStatus = dbConf.readAlarmConfFile();
		if (readStatus == 0) {
			result = readStatus;
			System.out.println(" 结果="+ result +"告警配置文件存在，配置标志=" + dbConf.alarmDispatchFlag);
		}
		return result;
	}


	/**
	 * Returns 0 at once if a connection is already open. Otherwise -1 means DbAccess.connect
	 * returned false and -3 means it threw; on either a failure packet goes out right away through
	 * the response field, and in the -1 case message may still be null, which makeBody replaces
	 * with its default text. The return inside finally also discards anything the catch does not
	 * handle.
	 */
	public int connect() {
		int result = -1;

		if (conn != null) {
			return 0;
		}
		try {
			if (dbAccess.connect()) {
				result = 0;
				conn = dbAccess.getConn();
				font_code=dbAccess.getDBEncoding();
				DB_WRITE_ENCODING = dbAccess.getDBEncoding();
				DB_TYPE = dbAccess.getDBType();
				// Maps the driver encoding to a Java charset name: null or blank gives gb2312,
				// GB-ISO gives 8859_1, and any other value also gives gb2312.
				if ((font_code==null)||(font_code.trim().equalsIgnoreCase(""))) {
					font_code = "gb2312";
				}
				else {
					font_code = font_code.trim();
					if (font_code.equalsIgnoreCase("GB-ISO"))
						font_code = "8859_1";
					else
						font_code = "gb2312";
				}

				System.out.println(thisObject+".connect(): dbAccess.getConn() success."+"["+DB_TYPE+"/"+DB_WRITE_ENCODING+"]");
			}
			else {
				result = -1;
			}
		} catch (Exception e) {
			result = -3;
			message = "无法连接到指定的数据库(异常信息:"+e.toString()+")";
			e.printStackTrace();
		}
		finally {
			if (result<0) {
				byte[] pdu = makePdu(result, message, null, 0, 0);
				send(response,pdu);
			}
			return result;
		}
	}

	/**
	 * Same as connect() but asks DbAccess for the named logical database; because of the early
	 * return the name is ignored while a connection is open.
	 */
	public int connect(String dbLogicName) {
		int result = -1;

		if (conn != null) {
			return 0;
		}
		try {
			if (dbAccess.connect(dbLogicName)) {
				result = 0;
				conn = dbAccess.getConn();
				font_code=dbAccess.getDBEncoding();
				DB_WRITE_ENCODING = dbAccess.getDBEncoding();
				DB_TYPE = dbAccess.getDBType();
				if ((font_code==null)||(font_code.trim().equalsIgnoreCase(""))) {
					font_code = "gb2312";
				}
				else {
					font_code = font_code.trim();
					if (font_code.equalsIgnoreCase("GB-ISO"))
						font_code = "8859_1";
					else
						font_code = "gb2312";
				}

				System.out.println(thisObject+".connect("+dbLogicName+"): dbAccess.getConn() success."+"["+DB_TYPE+"/"+DB_WRITE_ENCODING+"]");
			}
			else {
				result = -1;
			}
		} catch (Exception e) {
			result = -3;
			message = "无法连接到指定的数据库(异常信息:"+e.toString()+")";
			e.printStackTrace();
		}
		finally {
			if (result<0) {
				byte[] pdu = makePdu(result, message, null, 0, 0);
				send(response,pdu);
			}
			return result;
		}
	}

	/**
	 * Reads settings from DbConf and opens the connection through DriverManager; unlike the other
	 * overloads it does not look for an open connection and simply replaces conn. Codes are -1
	 * when the config read fails, -2 when the driver class is missing and -3 when the connection
	 * is refused, each followed by a failure packet.
	 */
	public int connect(boolean connectOtherDB) {

		int result = -1;

		int readStatus = -1;
		try {
			readStatus = dbConf.readConf(connectOtherDB);
			if (readStatus == 0) {

				// font_code is taken from the config as is, without the GB-ISO mapping the other
				// overloads apply.
				font_code = dbConf.font_code;
				DB_WRITE_ENCODING = dbConf.DB_WRITE_ENCODING;
				DB_TYPE = dbConf.type;
				// Loading the driver class lets it register with DriverManager before
				// getConnection looks it up.
				Class.forName(dbConf.driver);
				conn = DriverManager.getConnection(dbConf.url,dbConf.userName,dbConf.password);
				result = 0;
			}
			else {
				result = -1;
				message = "读访问数据库配置文件时错(返回码:"+readStatus+")";

				System.out.println(message);
			}
		} catch (ClassNotFoundException classE) {
			result = -2;
			message = "无法加载指定的数据库驱动程序(异常信息:"+classE.toString()+")";

			System.out.println(message);
		} catch (SQLException sqlE) {
			result = -3;
			message = "无法连接到指定的数据库(异常信息:"+sqlE.toString()+")";

			System.out.println(message);
		} finally {
			if (result<0) {
				byte[] pdu = makePdu(result, message, null, 0, 0);
				send(response,pdu);
			}
			return result;
		}

	}

	/**
	 * Each resource is closed in its own try, so one failure still lets the rest close and makes
	 * the result -3, while an IOException from out gives -2. Fields are nulled, so a second call
	 * finds nothing to close and returns 0.
	 */
	public int close() {
		int result = 0;

		try {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {
					result = -3;
				}
				rs = null;
			}

			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception e) {
					result = -3;
				}
				stmt = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (Exception e) {
					result = -3;
				}
				pstmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
					System.out.println(thisObject+".close(): conn["+conn.hashCode()+"] closed.");
				}
				catch (Exception e) {
					e.printStackTrace();
					result = -3;
				}
				conn = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
			System.gc();
		} catch (IOException ioE) {
			result = -2;
			message = "关闭数据库时出错(异常信息:"+ioE.toString()+")";

			System.out.println(message);
		} catch (Exception sqlE) {
			result = -1;
			message = "关闭数据库时出错(异常信息:"+sqlE.toString()+")";

			System.out.println(message);
		}
		finally {
			return result;
		}
	}

	/**
	 * Runs a parameterised query with the first parameter row and sends the rows in one reply. The
	 * int returned is send's result (0 or -1); the query status travels inside the packet as -1
	 * for a parse error, 0 for success or -2 for failure.
	 */
	public int _execQuery(String sql) {
		ZtekResultSet result = null;
		int operationFlag = -1;
		String[] sqlParams = null;
		String sql1 = sql;
		byte[] pdu;

		if (parseParamFlag != 0) {
			operationFlag = -1;
			message = "解析参数时出错(返回码:"+parseParamFlag+")";
			System.out.println(message);
			pdu = makePdu(operationFlag, message, rs, 0, 0);
			return send(response,pdu);
		}

		// With a latin-1 connection the SQL is encoded as gb2312 bytes and each byte read back as
		// one ISO-8859-1 char, so a driver writing latin-1 sends the original gb2312 bytes; one
		// Chinese character becomes two chars. If that encoding is unavailable the text is left as
		// given.
		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}

		try {
			// Scroll-insensitive, read-only results are needed because makeBody jumps to the last
			// row to count rows and then rewinds with beforeFirst.
			pstmt = conn.prepareStatement(sql1,
										  ResultSet.TYPE_SCROLL_INSENSITIVE,
										  ResultSet.CONCUR_READ_ONLY
										  );
			int sqlType = -1;
			// Only row 0 of the parsed parameters is bound; value i goes to placeholder i+1 with
			// the type SqlParam reports for position i.
			sqlParams = param.getSqlParam(0);
			if (sqlParams != null) {
				for (int i = 0; i < sqlParams.length; i++) {
					sqlType = param.getParamType(i);
					switch (sqlType) {
					case java.sql.Types.INTEGER:
						// Conversion failures, such as a non-number for INTEGER or a date not in
						// yyyy-mm-dd form, fall into the catch below as status -2.
						int tempInt = Integer.parseInt(sqlParams[i]);
						pstmt.setInt (i + 1,tempInt);
						break;
					case java.sql.Types.DATE:
						Date tempDate = Date.valueOf(sqlParams[i]);
						pstmt.setDate(i + 1,tempDate);
						break;
					case java.sql.Types.TIMESTAMP:
						Timestamp tempTimestamp = Timestamp.valueOf(sqlParams[i]);
						pstmt.setTimestamp(i + 1,tempTimestamp);
						break;
					case java.sql.Types.FLOAT:
						float tempFloat = Float.parseFloat(sqlParams[i]);
						pstmt.setFloat (i + 1,tempFloat);
						break;
					case java.sql.Types.DOUBLE:
						double tempDouble = Double.parseDouble(sqlParams[i]);
						pstmt.setDouble (i + 1,tempDouble);
						break;
					default:
						// The scale argument of 2 applies to DECIMAL and NUMERIC and is ignored by
						// JDBC for most other types.
						pstmt.setObject(i + 1,sqlParams[i],sqlType, 2);
					}

				}
			}
			rs = pstmt.executeQuery();
			operationFlag = 0;
			message = "执行SQL查询成功";

		}
		catch (Exception sqlE) {
			operationFlag = -2;
			rs = null;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";
			System.out.println(message);
		} finally {
			// On success the result set is wrapped with the database write encoding before
			// makeBody reads it; on failure result stays null and only the status and message are
			// sent.
			if (rs != null) {

				result = new ZtekResultSet(rs, DB_WRITE_ENCODING);
			}
			pdu = makePdu(operationFlag, message, result, 0, 0);

			return send(response,pdu);
		}
	}


	/**
	 * Runs the same SQL once per parameter row, for param.execTimes rows, preparing and closing a
	 * statement each time. The first failure stops the loop and reports -2, so rows before it have
	 * already run; an execTimes of 0 runs nothing yet reports success.
	 */
	public int _execUpdate(String sql) {
		// This local message hides the field, so the field keeps its earlier text.
		String message = null;
		int operationFlag = -1;
		byte[] pdu;
		String[] sqlParams = null;
		String sql1 = sql;


		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}


		if (parseParamFlag != 0) {
			operationFlag = -1;
			message = "解析参数时出错(返回码:"+parseParamFlag+")";
			System.out.println(message);
			pdu = makePdu(operationFlag, message, null, 0, 0);
			return send(response,pdu);
		}

		try {

			for (int j=0;j<param.execTimes;j++) {
				pstmt = conn.prepareStatement(sql1,
											  ResultSet.TYPE_SCROLL_SENSITIVE,
											  ResultSet.CONCUR_UPDATABLE
											  );

				int sqlType = -1;
				sqlParams = param.getSqlParam(j);
				if (sqlParams != null) {
					for (int i = 0; i < sqlParams.length; i++) {
						// Types come from position i regardless of row j, so every row is bound
						// with the same types.
						sqlType = param.getParamType(i);
						switch (sqlType) {
						case java.sql.Types.INTEGER:
							int tempInt = Integer.parseInt(sqlParams[i]);
							pstmt.setInt(i + 1,tempInt);
							break;
						case java.sql.Types.DATE:
							Date tempDate = Date.valueOf(sqlParams[i]);
							pstmt.setDate(i + 1,tempDate);
							break;
						case java.sql.Types.TIMESTAMP:
							Timestamp tempTimestamp = Timestamp.valueOf(sqlParams[i]);
							pstmt.setTimestamp(i + 1,tempTimestamp);
							break;
						case java.sql.Types.FLOAT:
							float tempFloat = Float.parseFloat(sqlParams[i]);
							pstmt.setFloat(i + 1,tempFloat);
							break;
						case java.sql.Types.DOUBLE:
							double tempDouble = Double.parseDouble(sqlParams[i]);
							pstmt.setDouble(i + 1,tempDouble);
							break;
						default:
							pstmt.setObject(i + 1,sqlParams[i], sqlType, 2);
						}

					}
				}

				pstmt.executeUpdate();

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}

			message = "SQL命令执行成功";
			operationFlag = 0;

		} catch (Exception sqlE) {
			operationFlag = -2;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";
			System.out.println(message);
		} finally {
			pdu = makePdu(operationFlag, message, null, 0, 0);
			return send(response,pdu);
		}
	}

	/**
	 * Executes the caller's SQL on a plain Statement without consulting parseParamFlag, after
	 * latin-1 recoding and, when DB_TYPE is mysql, MySQLConvert; only a status and message are
	 * sent back.
	 */
	public int _execUpdateDirectlyForJsp(String sql) {
		String message = null;
		int operationFlag = -1;
		byte[] pdu;
		String sql1 = sql;

		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}

		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}

		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
			stmt.executeUpdate(sql1);

			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			message = "SQL命令执行成功";
			operationFlag = 0;
		}
		catch (Exception sqlE) {
			operationFlag = -2;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";
			System.out.println(message);
		} finally {
			pdu = makePdu(operationFlag, message, null, 0, 0);

			return send(response,pdu);
		}
	}

	/**
	 * Returns 0 for null; otherwise the number of '?' characters, e.g. 2 for "a=? and b=?".
	 */
	private int parseSqlParams(String sql) {
		int result = 0;
		if (sql == null) {
			return result;
		}
		for (int i=0;i<sql.getBytes().length;i++) {
			if (sql.charAt(i)=='?') {
				result++;
			}
		}
		return result;
	}

	/**
	 * Builds the body first because the header carries its length; the packet is the 12 header
	 * bytes followed by the body, so a 40-byte body gives 52 bytes.
	 */
	private byte[] makePdu(int operStatus, String mesg, ResultSet rs1 , int startRow, int needRows) {
		byte[] result = null;

		byte[] body = makeBody(operStatus, mesg, rs1, startRow, needRows);
		byte[] head = makeHead(body.length);

		result = new byte[head.length + body.length];
		for (int i = 0; i <= result.length - 1; i++) {
			if (i < head.length)
				result[i] = head[i];
			else
				result[i] = body[i - head.length];
		}

		return result;
	}


	/**
	 * The content length is the packed size, not the PDU size: a 52-byte PDU pads to 56 bytes, 8
	 * groups, and goes out as 10 + 64 = 74 bytes. The no-store, no-cache and expired headers keep
	 * the reply from being cached, and the stream is closed after its single write.
	 */
	private int send(HttpServletResponse response,byte[] sendPdu) {
		int result = -1;
		byte[] sendBytes = doEnCryptPacket(sendPdu);

		response.setContentType("application/octet-stream;charset=gb2312");
		response.setHeader("Cache-Control", "no-store");
        response.setHeader ("Pragma", "no-cache");
        response.setDateHeader ("Expires", 0);
		response.setContentLength(sendBytes.length);

		try {
			out = response.getOutputStream();
			out.write(sendBytes);
			out.flush();
			out.close();
			result = 0;
		} catch (Exception ioE) {
			result = -1;
			System.out.print("发送数据到客户端时出错(异常信息:"+ioE.toString()+")");
		}
		finally {
			return result;
		}
	}

	// 12-byte header: ids, response type and the big-endian body length
	private byte[] makeHead(int bodyLen) {
		byte[] result = null;

		byte RESERVED = 0;
		byte JSP_ID = 8;
		byte APPLET_MODULE = 9;
		byte RESPONSE_TYPE = 1;
		byte HEAD_LEN = 12;
		byte destNMS_ID = 1;
		byte sourceNMS_ID = 1;
		byte sourceID = 9;
		result = new byte[HEAD_LEN];
		result[0] = RESERVED;
		result[1] = RESERVED;
		result[2] = JSP_ID;
		result[3] = destNMS_ID;
		result[4] = sourceID;
		result[5] = sourceNMS_ID;
		result[6] = RESPONSE_TYPE;
		result[7] = RESERVED;

		// Big-endian body length; e.g. 300 (0x12C) is written as 0, 0, 1, 44.
		result[8] = (byte) ((bodyLen >> 24) & 0xff);
		result[9] = (byte) ((bodyLen >> 16) & 0xff);
		result[10] = (byte) ((bodyLen >> 8) & 0xff);
		result[11] = (byte) (bodyLen & 0xff);


		return result;
	}

	/**
	 * Layout: status byte, message length byte and gb2312 message, then a two-byte row count, a
	 * one-byte column count, per column a length-prefixed label and a type byte, then per cell a
	 * two-byte length and gb2312 value bytes. Single-byte fields use write(int), which keeps only
	 * the low 8 bits, so status -2 goes out as 0xFE.
	 */
	private byte[] makeBody(int operStatus, String mesg, ResultSet rs2
		, int startRow,int needRows
		) {

		byte[] result = null;
		String returnMsg = "";
		boolean errFlag = true;
		int rows = 0;
		int sendRows = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] tempByte;
		int bytepos;
		try {
			os.write(operStatus);
			sendRows = 0;
			if (rs2 != null) {
				// A non-empty result is counted by jumping to its last row, and the message is
				// replaced by that count, e.g. "37"; an empty result is then treated like no
				// result set.
				if (rs2.next()) {
					if (rs2.last()) {
						sendRows = rs2.getRow();
						mesg = String.valueOf(sendRows);
					}
				} else  {
					rs2 = null;
				}
			}
			if ((mesg==null)||(mesg.trim().equalsIgnoreCase(""))) {
				mesg = "数据库执行失败（提示信息为空）";
			}
			// 提示信息的长度只占一个字节: 截到255字节以内
			while (mesg.getBytes("gb2312").length > 255) mesg = mesg.substring(0, mesg.length() - 1);
			os.write(mesg.getBytes("gb2312").length);
			os.write(mesg.getBytes("gb2312"));



			if (rs2!=null) {
				// Counts rows after the first startRow, capped by needRows when positive and by
				// 65535 for the two-byte field; e.g. 50 rows, startRow 10 and needRows 20 give 20.
				sendRows = sendRows - startRow;
				if ((needRows>0)&&(sendRows>needRows)) {
					sendRows = needRows;
				}

				if (sendRows > 65535)sendRows = 65535;
				os.write((sendRows>>8)&0xff);
				os.write(sendRows&0xff);

				ResultSetMetaData meta = rs2.getMetaData();

				os.write(meta.getColumnCount());

				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String colName = meta.getColumnLabel(i);
					// Labels are encoded with font_code while cell values always use gb2312.
					os.write(colName.getBytes(font_code).length);
					os.write(colName.getBytes(font_code));
					// getColumnType returns a java.sql.Types code and only its low byte is
					// written, so BIGINT (-5) appears as 0xFB.
					os.write(meta.getColumnType(i));
				}

				// Rewinds after the counting jump; rows up to startRow are skipped and reading
				// stops once row startRow + sendRows has been written.
				rs2.beforeFirst();
				rows = 0;
				while (rs2.next()) {
					rows++;
					if (rows <= startRow) {
						continue;
					}
					if (rows > (sendRows + startRow)) {
						break;
					}

					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// A null cell is written as a zero length, the same bytes as an empty
						// string.
						if (rs2.getString(i) == null) {
							byte[] val =  new byte[1];
							val[0] = 0;
							os.write(val);
							os.write(val);
						}
						else {
							byte[] val = rs2.getString(i).getBytes("gb2312");
							int value_length = val.length;
							// Values longer than 65535 bytes are cut to their first 65535 bytes to
							// fit the length field.
							if (value_length>65535)value_length = 65535;
							os.write((value_length>>8)&0xff);
							os.write(value_length&0xff);
							if (val.length>value_length) {
								byte[] partVal = new byte[value_length];
								for (int pi=0;pi<value_length;pi++) {
									partVal[pi] = val[pi];
								}
								os.write(partVal);
							}
							else {
								os.write(val);
							}
						}
					}

				}
				errFlag = false;
			} else {
				// No result set: a zero row count and a zero column count.
				tempByte = new byte[3];
				tempByte[0] = 0;
				tempByte[1] = 0;
				tempByte[2] = 0;
				os.write(tempByte);
				errFlag = false;
			}

			result = os.toByteArray();

			os.close();
		} catch (Exception ioE) {
			errFlag = true;
			returnMsg = "在函数makeBody()中产生异常信息:"+ioE.toString();

			System.out.println(returnMsg);
		}
		finally {
			// After any exception the partly built body is discarded and replaced by status -1
			// (0xFF), the exception text cut to 255 gb2312 bytes with a one-byte length, and the
			// same three zero bytes.
			if (errFlag) {
				try {
					while (returnMsg.getBytes("gb2312").length > 255) returnMsg = returnMsg.substring(0, returnMsg.length() - 1);
					tempByte = returnMsg.getBytes("gb2312");
				}
				catch (Exception codeE) {
					tempByte = returnMsg.getBytes();
				}
				result = new byte[tempByte.length + 5];
				result[0] = -1;
				result[1] = (byte) tempByte.length;
				for (bytepos = 0; bytepos < tempByte.length; bytepos++) {
					result[bytepos + 2] = tempByte[bytepos];
				}
				result[bytepos + 2] = 0;
				result[bytepos + 3] = 0;
				result[bytepos + 4] = 0;
			}
			return result;
		}
	}

	/**
	 * XORs each char with 0x0a and then 0x01, a net XOR with 0x0b, so running the result through
	 * DoDecrypt, or DoEncrypt again, restores it; e.g. 'A' (0x41) becomes 'J' (0x4A).
	 */
	public static String DoEncrypt(String str){
	   String strEn="";
	   for(int i=0;i<str.length();i++){
	   int tmpch=str.charAt(i);
	   tmpch^=0x0a;
	   tmpch^=0x01;
	   strEn +=(char)(tmpch);
	}
	return strEn;
   }
   /**
    * Applies the same two XORs in reverse order, which gives the same net XOR with 0x0b.
    */
   public static String DoDecrypt(String str){
	   String strEn="";
	   for(int i=0;i<str.length();i++){
	   int tmpch=str.charAt(i);
	   tmpch^=0x01;
	   tmpch^=0x0a;
	   strEn +=(char)(tmpch);
	}
	return strEn;
   }

// Output: 9 ASCII digits of the packed length, one pad-count byte,
// then every 7 source bytes spread over 8 bytes of 7 bits each.
public static byte[] doEnCryptPacket(byte[] srcBytes ){
	int srcLen = srcBytes.length;
	byte[] srcSendBytes = null;
	byte[] dstSendBytes = null;

	// Pads with zeros to the next multiple of 7, always adding at least one byte: 10 bytes become
	// 14 with pad count 4, 7 become 14 with pad count 7. An empty input gives a 10-byte output of
	// nine '0' chars and pad count 7.
	if (srcLen > 0){
	   srcSendBytes = new byte [((srcLen / 7) + 1)*7];
	}else {
	   srcSendBytes = new byte [srcLen ];
	}

	dstSendBytes = new byte [ 10 + (( srcSendBytes.length / 7 )*8)];

	int  fillDataLen  = 7 - (srcLen % 7);
	// The ASCII length counts only the packed groups; e.g. 10 input bytes give 16, written
	// right-aligned as "000000016" in a 26-byte output.
	byte[] desDataLen = String.valueOf (dstSendBytes.length - 10).getBytes();

	for (int i=0 ;i < 9;i++ )
	{
	   dstSendBytes[i] = '0';
	}
	for (int i=0;i < desDataLen.length;i++ ){
	   dstSendBytes [9-desDataLen.length + i] = desDataLen[i ];
	}
	dstSendBytes [9] = (byte ) fillDataLen ;


	for (int i=0;i < srcLen ;i++ ){
	   srcSendBytes[i] = srcBytes [i ];
	}

	for (int i=0 ;i < srcSendBytes.length / 7;i++ ){


		int doffset = i*8;
		int soffset = i*7;

		// Every output byte carries 7 bits with the top bit clear; the masks drop the sign
		// extension that >> gives negative bytes, e.g. 0x80 >> 7 is -1 but & 0x001 keeps 1.
		dstSendBytes[doffset + 0 + 10 ] = (byte )( (srcSendBytes[soffset + 0] >> 1  ) & 0x7F) ;
		dstSendBytes[doffset + 1 + 10 ] = (byte )( ((srcSendBytes[soffset + 0] << 6 ) & 0x040) + ((srcSendBytes[soffset + 1] >> 2  ) & 0x03F) ) ;
		dstSendBytes[doffset + 2 + 10 ] = (byte )( ((srcSendBytes[soffset + 1] << 5 ) & 0x060) + ((srcSendBytes[soffset + 2] >> 3  ) & 0x01F) ) ;
		dstSendBytes[doffset + 3 + 10 ] = (byte )( ((srcSendBytes[soffset + 2] << 4 ) & 0x070) + ((srcSendBytes[soffset + 3] >> 4  ) & 0x00F) ) ;
		dstSendBytes[doffset + 4 + 10 ] = (byte )( ((srcSendBytes[soffset + 3] << 3 ) & 0x078) + ((srcSendBytes[soffset + 4] >> 5  ) & 0x007) ) ;
		dstSendBytes[doffset + 5 + 10 ] = (byte )( ((srcSendBytes[soffset + 4] << 2 ) & 0x07C) + ((srcSendBytes[soffset + 5] >> 6  ) & 0x003) ) ;
		dstSendBytes[doffset + 6 + 10 ] = (byte )( ((srcSendBytes[soffset + 5] << 1  ) & 0x07E) + ((srcSendBytes[soffset + 6] >> 7  ) & 0x001) ) ;
		dstSendBytes[doffset + 7 + 10 ] = (byte )( (srcSendBytes[soffset + 6] ) & 0x07F ) ;
	}
	return dstSendBytes;

}

// Joins every 8 bytes of 7 bits each back into 7 bytes.
public static byte[] doDeCryptPacket(byte[] srcBytes ){
	// Reads from index 0, so the 10-byte prefix doEnCryptPacket writes has to be stripped first,
	// and the zero padding it counted is still in the output; trailing bytes short of a group of 8
	// are ignored.
	byte[] dstBytes = new byte [ (srcBytes.length / 8)*7 ];

	for (int i=0 ;i < dstBytes.length / 7;i++ ){
		// Each output byte takes the remaining low bits of one 7-bit byte shifted up and the top
		// bits of the next, e.g. byte 0 is all 7 bits of input 0 plus bit 6 of input 1.
		dstBytes[i*7 + 0 ] = (byte )( ((srcBytes[i*8 + 0] << 1 ) & 0x0FE) + ((srcBytes[i*8 + 1] >> 6  ) & 0x001) ) ;
		dstBytes[i*7 + 1 ] = (byte )( ((srcBytes[i*8 + 1] << 2 ) & 0x0FC) + ((srcBytes[i*8 + 2] >> 5  ) & 0x003) ) ;
		dstBytes[i*7 + 2 ] = (byte )( ((srcBytes[i*8 + 2] << 3 ) & 0x0F8) + ((srcBytes[i*8 + 3] >> 4  ) & 0x007) ) ;
		dstBytes[i*7 + 3 ] = (byte )( ((srcBytes[i*8 + 3] << 4 ) & 0x0F0) + ((srcBytes[i*8 + 4] >> 3  ) & 0x00F) ) ;
		dstBytes[i*7 + 4 ] = (byte )( ((srcBytes[i*8 + 4] << 5 ) & 0x0E0) + ((srcBytes[i*8 + 5] >> 2  ) & 0x01F) ) ;
		dstBytes[i*7 + 5 ] = (byte )( ((srcBytes[i*8 + 5] << 6 ) & 0x0C0) + ((srcBytes[i*8 + 6] >> 1  ) & 0x03F) ) ;
		dstBytes[i*7 + 6 ] = (byte )( ((srcBytes[i*8 + 6] << 7 ) & 0x080) + ((srcBytes[i*8 + 7] ) & 0x07F) ) ;
	}
	return dstBytes;
}


	/**
	 * Takes the whole SQL from the first value of parameter row 0 and executes it without binding
	 * or latin-1 recoding, converting it first when DB_TYPE is mysql. Only SQLException is caught,
	 * and since finally returns, any other exception is dropped and the packet carries status -1
	 * with makeBody's default message.
	 */
	public int _execUpdateDirectly() {
		String message = null;
		int operationFlag = -1;
		byte[] pdu;
		String[] sqlParams = param.getSqlParam(0);
		String sql = sqlParams[0];


		if (parseParamFlag != 0) {
			operationFlag = -1;
			message = "解析参数时出错(返回码:"+parseParamFlag+")";
			pdu = makePdu(operationFlag, message, null, 0, 0);
			return send(response,pdu);
		}

		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql = MySQLConvert.convert(sql);
		}


		try {

				pstmt = conn.prepareStatement(sql,
											  ResultSet.TYPE_SCROLL_SENSITIVE,
											  ResultSet.CONCUR_UPDATABLE
											  );

				pstmt.executeUpdate();

			message = "SQL命令执行成功";
			operationFlag = 0;

		} catch (SQLException sqlE) {
			operationFlag = -2;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";
		} finally {
			System.out.println(message);
			pdu = makePdu(operationFlag, message, null, 0, 0);
			return send(response,pdu);
		}
	}


	/**
	 * Joins every value of parameter row 0 in order into one SQL string, e.g. "select * from t "
	 * and "where id=1" make one query, then runs it without binding; on failure the message also
	 * carries the joined SQL.
	 */
	public int _execLongQueryDirectly() {
		ZtekResultSet result = null;
		int operationFlag = -1;
		String[] sqlParams = null;
		byte[] pdu;

		sqlParams = param.getSqlParam(0);

		String sql = "";
		for (int i = 0; i < sqlParams.length; i++) {
			sql = sql + sqlParams[i];
		}

		if (parseParamFlag != 0) {
			operationFlag = -1;
			message = "解析参数时出错(返回码:"+parseParamFlag+")";
			System.out.println(message);
			pdu = makePdu(operationFlag, message, rs, 0, 0);
			return send(response,pdu);
		}

		String sql1 = sql;
		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}

		try {
			pstmt = conn.prepareStatement(sql1,
										  ResultSet.TYPE_SCROLL_INSENSITIVE,
										  ResultSet.CONCUR_READ_ONLY
										  );

			rs = pstmt.executeQuery();
			operationFlag = 0;
			message = "ExecSqlOK!";

		}
		catch (SQLException sqlE) {
			operationFlag = -2;
			rs = null;
			message = "ExecSqlError!(reason:"+sqlE.toString()+")\nsql:"+sql;
			System.out.println(message);
		} finally {
			if (rs != null) {

				result = new ZtekResultSet(rs, DB_WRITE_ENCODING);
			}
			pdu = makePdu(operationFlag, message, result, 0, 0);

			return send(response,pdu);
		}
	}

	/**
	 * Same flow as _execLongQueryDirectly, but only the first value of row 0 is taken as the SQL.
	 */
	public int _execQueryDirectly() {
		ZtekResultSet result = null;
		int operationFlag = -1;
		byte[] pdu;
		String[] sqlParams = null;

		sqlParams = param.getSqlParam(0);
		String sql = sqlParams[0];


		if (parseParamFlag != 0) {
			operationFlag = -1;
			message = "解析参数时出错(返回码:"+parseParamFlag+")";
			System.out.println(message);
			pdu = makePdu(operationFlag, message, rs, 0, 0);
			return send(response, pdu);
		}

		String sql1 = sql;
		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}

		try {
			pstmt = conn.prepareStatement(sql1,
										  ResultSet.TYPE_SCROLL_INSENSITIVE,
										  ResultSet.CONCUR_READ_ONLY
										  );

			rs = pstmt.executeQuery();
			operationFlag = 0;
			message = "执行SQL查询成功";

		} catch (SQLException sqlE) {
			operationFlag = -2;
			rs = null;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";
			System.out.println(message);
		} finally {
			if (rs != null) {

				result = new ZtekResultSet(rs, DB_WRITE_ENCODING);
			}
			pdu = makePdu(operationFlag, message, result, 0, 0);

			return send(response,pdu);
		}
	}

	/**
	 * Runs the caller's SQL on a scroll-insensitive Statement, which makeBody's row counting
	 * needs, after latin-1 recoding and MySQLConvert; it does not check parseParamFlag.
	 */
	public int _execQueryDirectlyForJsp(String sql) {

		ZtekResultSet result = null;
		int operationFlag = -1;
		String sql1 = sql;
		byte[] pdu;

		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}

		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}


		try {
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(sql1);
			operationFlag = 0;
			message = "执行SQL查询成功";

		} catch (Exception sqlE) {
			operationFlag = -2;
			rs = null;
			message = "SQL语句执行失败(原因:"+sqlE.toString()+")";

			System.out.println(message);
		} finally {
			if (rs != null) {

				result = new ZtekResultSet(rs, DB_WRITE_ENCODING);
			}
			pdu = makePdu(operationFlag, message, result, 0, 0);


			return send(response,pdu);
		}
	}

	public String getDBType() {
		return DB_TYPE;
	}

	public String get_font_code() {
		return this.font_code;
	}

	/**
	 * Runs the SQL after the same recoding and conversion but sends nothing: true on success,
	 * false after logging the error. The statement stays in stmt until close().
	 */
	public boolean execUpdateOnly(String sql) {
		boolean result = false;
		String sql1 = sql;

		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}

		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}


		try {
			stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
											 ResultSet.CONCUR_UPDATABLE);
			stmt.executeUpdate(sql1);
			result = true;
		}
		catch (Exception ex) {
			System.out.println("执行Sql DDL操作出错(in function execUpdateOnly):" + ex.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Returns the rows wrapped in ZtekResultSet, or null if the query failed, without sending a
	 * reply; it recodes for latin-1 but never applies MySQLConvert. The statement is left open in
	 * stmt because closing a Statement closes the result set it produced.
	 */
	public ResultSet execQueryX(String sql) {
		ZtekResultSet result = null;
		ResultSet localRS = null;
		String sql1 = sql;

		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}


		try {
			stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
											 ResultSet.CONCUR_READ_ONLY);
			localRS = stmt.executeQuery(sql1);
		}
		catch (Exception ex) {
			System.out.println("执行Sql查询出错(in func execQueryOnly):" + ex.getMessage());
			localRS = null;
		}
		if (localRS != null) {

			result = new ZtekResultSet(localRS, DB_WRITE_ENCODING);
		}
		return result;
	}

	/**
	 * Same as execQueryX, plus MySQLConvert when DB_TYPE is mysql.
	 */
	public ResultSet execQueryOnly(String sql) {
		ZtekResultSet result = null;
		ResultSet localRS = null;
		String sql1 = sql;

		if (font_code.equalsIgnoreCase("8859_1")) {
			try {
				sql1 = new String(sql.getBytes("gb2312"), 0, sql.getBytes("gb2312").length, "8859_1");
			}
			catch (Exception fontE) {
				sql1 = sql;
			}
		}

		if (DB_TYPE.equalsIgnoreCase("mysql")) {
			sql1 = MySQLConvert.convert(sql1);
		}

		try {
			stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
											 ResultSet.CONCUR_READ_ONLY);
			localRS = stmt.executeQuery(sql1);
		}
		catch (Exception ex) {
			System.out.println("执行Sql查询出错(in func execQueryOnly):" + ex.getMessage());
			localRS = null;
		}
		if (localRS != null) {

			result = new ZtekResultSet(localRS, DB_WRITE_ENCODING);
		}
		return result;
	}

	public Statement getStmt() {
		return stmt;
	}

	public Connection getConn() {
		return conn;
	}

    /**
     * Same order as the other init, but hands the declared content length to parseParam as well.
     */
    public void init(InputStream inStream,int ContentLength, HttpServletResponse httpResponse) {
        this.in=inStream;
        this.response=httpResponse;
        if(conn==null){
                this.connect();
        }
        parseParamFlag = param.parseParam(in,ContentLength,font_code);
        sqlID=param.sqlID;
    }
}
