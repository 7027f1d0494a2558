/*
 * Runs SQL against a database chosen by logic name and packs the outcome into a
 * DatabaseAccessResult. Each public method parses the info map into parameter lists, opens a
 * connection through DbAccess and executes. It copies column labels into head and cell strings
 * into body, then closes the result set, statement and connection in finally. Connection,
 * statements, parameter lists, head, body and result are instance fields that no method clears, so
 * each call on one instance adds to what earlier calls left there.
 */
package ztek.webservice;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ztek.dbbean.DbAccess;

public class DatabaseAccess {
	private static Log log = LogFactory.getLog(DatabaseAccess.class);
	/**
	 * Row cap for the two query methods: the loop counts rows and stops when the counter passes
	 * this value, so at most 1000 rows reach body.
	 */
	public static final short MAX_RETURN_RECORDS = 1000;
	/**
	 * Keys read from the info map by parseAccessInfo. The two parameter keys map to
	 * comma-separated lists of index|value|sqlType|format entries.
	 */
	public static final String INFO_KEY_DBLogicName="DBLogicName";
	public static final String INFO_KEY_InputParameters="InputParameters";
	public static final String INFO_KEY_OutputParameters="OutputParameters";
	String dbLogicName=null;
	/**
	 * Filled by parseSqlParameter in the order entries appear in the string. setupInputParameter,
	 * registerOutParameter and processOutParameter walk them in that order.
	 */
	Vector inputSqlParamList = new Vector();
	Vector outputSqlParamList = new Vector();

	/**
	 * Supplies the connection, and the procStrGotoDB and procStrFromDB passes applied to SQL text,
	 * bound strings and fetched strings.
	 */
	DbAccess dbConn = new DbAccess();
	Connection conn=null;
	Statement stmt=null;
	PreparedStatement pstmt=null;
	CallableStatement cstmt=null;
	ResultSet rs=null;
	SimpleDateFormat dataFormat=null;
	
	/**
	 * head holds column labels. body holds every cell as a string, row after row, so with 3 labels
	 * the cell at row r, column c sits at index r*3+c. Updates and calls put their results in body
	 * and leave head empty.
	 */
	Vector head = new Vector();
	Vector body = new Vector();
	DatabaseAccessResult result = new DatabaseAccessResult();
	
	public DatabaseAccess(){
		// Starts the message empty so that appendMsg never concatenates onto a null message.
		result.setMsg("");		
	}
	/**
	 * 直接的查询
	 */
	public DatabaseAccessResult directQuery(String sql, Map info) {
		// Any failure in parsing, connecting or executing lands in the catch. It returns the
		// result with success still false and head and body unset, and finally closes resources
		// before that return completes.
		try{
	 		//解析并记录参数
			parseAccessInfo(info);
			openConnect();
			
	 		stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
	 		log.debug("exec sql: "+sql);
	 		// The SQL text goes through procStrGotoDB before execution, as do string parameters in
	 		// the prepared variants.
	 		sql = dbConn.procStrGotoDB(sql);
			rs = stmt.executeQuery(sql);
			log.debug("exec success.");
			
			ResultSetMetaData rsMeta = rs.getMetaData();
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				head.add(rsMeta.getColumnLabel(i));
			}
			
			short rowCounter=0;
			String strFromDB=null;
			String processedStrFromDB=null;
			while(rs.next()){
				rowCounter++;
				// The 1001st row trips this: a notice is appended and the loop ends before that
				// row is read, so rows 1 to 1000 are kept.
				if(rowCounter>MAX_RETURN_RECORDS){
					result.appendMsg("结果集记录数超过 "+MAX_RETURN_RECORDS+"， 多余的将被略去.");
					break;
				}
				for(int i=1;i<=rsMeta.getColumnCount();i++){
					// Every column is read as a string whatever its SQL type. A SQL NULL arrives
					// here as null before procStrFromDB sees it.
					strFromDB=rs.getString(i);
					processedStrFromDB=dbConn.procStrFromDB(strFromDB);
					body.add(processedStrFromDB);					
				}
			}
			
		}catch(Exception e){
			log.error("directQuery出现异常.",e);
			result.appendMsg("directQuery出现异常: " + e);
			return result;
		}finally{
			// Closing order is result set, statement, connection. Each field is nulled afterwards,
			// and close failures on the first two are ignored.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
				stmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("conn closed error:", e);
				}
				conn = null;
			}
		}
		// Reached only when the try finished without an exception.
		result.appendMsg("数据库存取成功！");
		result.setSuccess(true);
		result.setHead(head);
		result.setBody(body);
		return result;
	}
	/**
	 * 直接的插入更新
	 */
	public DatabaseAccessResult directUpdate(String sql, Map info) {
		try{
	 		//解析并记录参数
			parseAccessInfo(info);
			openConnect();
			
	 		stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
	 		log.debug("exec sql: "+sql);
	 		sql = dbConn.procStrGotoDB(sql);
			// executeUpdate returns the affected-row count, stored in body as its single string,
			// e.g. "3".
			int rowCount=stmt.executeUpdate(sql);
			log.debug("exec success.");
			body.add(rowCount+"");
			
		}catch(Exception e){
			log.error("directUpdate出现异常.",e);
			result.appendMsg("directUpdate出现异常: " + e);
			return result;
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
				stmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("conn closed error:", e);
				}
				conn = null;
			}
		}
		result.appendMsg("数据库存取成功！");
		result.setSuccess(true);
		result.setHead(head);
		result.setBody(body);
		return result;
	}
	/**
	 * 准备查询语句
	 */
	public DatabaseAccessResult preparedQuery(String sql, Map info) {
		try{
	 		//解析并记录参数 
			parseAccessInfo(info);
			openConnect();
			
	 		log.debug("preparedQuery sql: "+sql);
	 		sql = dbConn.procStrGotoDB(sql);
	 		// Placeholders in this statement are filled by setupInputParameter, so each input
	 		// entry's index must match a placeholder position.
	 		pstmt=conn.prepareStatement(sql);
	 		
	 		//开始设置输入的值
	 		setupInputParameter(pstmt);
	 		
	 		log.debug("exec preparedQuery... ");
			rs = pstmt.executeQuery();
			log.debug("exec success.");
			
			ResultSetMetaData rsMeta = rs.getMetaData();
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				head.add(rsMeta.getColumnLabel(i));
			}
			
			short rowCounter=0;
			String strFromDB=null;
			String processedStrFromDB=null;
			while(rs.next()){
				rowCounter++;
				// Same 1000-row cap as directQuery.
				if(rowCounter>MAX_RETURN_RECORDS){
					result.appendMsg("结果集记录数超过 "+MAX_RETURN_RECORDS+"， 多余的将被略去.");
					break;
				}
				for(int i=1;i<=rsMeta.getColumnCount();i++){
					strFromDB=rs.getString(i);
					processedStrFromDB=dbConn.procStrFromDB(strFromDB);
					body.add(processedStrFromDB);					
				}
			}
			
		}catch(Exception e){
			log.error("preparedQuery出现异常.",e);
			result.appendMsg("preparedQuery出现异常: " + e);
			return result;
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception ignore) {
				}
				pstmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("conn closed error:", e);
				}
				conn = null;
			}
		}
		result.appendMsg("数据库存取成功！");
		result.setSuccess(true);
		result.setHead(head);
		result.setBody(body);
		return result;
	}
	/**
	 * 准备更新语句
	 */
	public DatabaseAccessResult preparedUpdate(String sql, Map info) {
		try{
	 		//解析并记录参数
			parseAccessInfo(info);
			openConnect();
			
	 		log.debug("preparedUpdate sql: "+sql);
	 		sql = dbConn.procStrGotoDB(sql);
	 		pstmt=conn.prepareStatement(sql);
	 		
	 		//开始设置输入的值
	 		setupInputParameter(pstmt);
	 		
	 		log.debug("exec preparedUpdate... ");
			int rowCount=pstmt.executeUpdate();
			log.debug("exec success.");
			// Body receives only the affected-row count as text.
			body.add(rowCount+"");
			
		}catch(Exception e){
			log.error("preparedUpdate出现异常.",e);
			result.appendMsg("preparedUpdate出现异常: " + e);
			return result;
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception ignore) {
				}
				pstmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("conn closed error:", e);
				}
				conn = null;
			}
		}
		result.appendMsg("数据库存取成功！");
		result.setSuccess(true);
		result.setHead(head);
		result.setBody(body);
		return result;
	}
	/**
	 * 准备调用语句
	 */
	public DatabaseAccessResult preparedCall(String sql, Map info) {
		try{
	 		//解析并记录参数 
			parseAccessInfo(info);		
			openConnect();
			
	 		log.debug("prepareCall sql: "+sql);
	 		sql = dbConn.procStrGotoDB(sql);
	 		cstmt=conn.prepareCall(sql);
	 		
	 		//开始设置输入的值
	 		setupInputParameter(cstmt);
	 		//开始设置输出的值
	 		registerOutParameter(cstmt);
	 		
	 		log.debug("exec prepareCall... ");
			// Inputs were bound and outputs registered above because JDBC requires out parameters
			// to be registered before execution. Any result set the call returns is not read, and
			// processOutParameter then appends one string per registered output.
			cstmt.execute();
			log.debug("exec success.");
			//开始处理输出的值
			processOutParameter(cstmt);
			
		}catch(Exception e){
			log.error("preparedCall出现异常:",e);
			result.appendMsg("preparedCall出现异常: " + e);
			return result;
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
				rs = null;
			}
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (Exception ignore) {
				}
				cstmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("conn closed error:", e);
				}
				conn = null;
			}
		}
		result.appendMsg("数据库存取成功！");
		result.setSuccess(true);
		result.setHead(head);
		result.setBody(body);
		return result;
	}
	/**
	 * Splits params on commas, then each entry on '|', and requires exactly four tokens: index,
	 * value, java.sql.Types code, format. For "1|abc|12|x,2|5|4|x" the first becomes a VARCHAR at
	 * position 1 and the second an INTEGER at position 2. StringTokenizer drops empty tokens, so
	 * "1||12|x" yields three tokens and is skipped with a warning. No value can contain ',' or
	 * '|'.
	 */
	private void parseSqlParameter(String params,String direction){
		if("in".equals(direction)){
			log.debug("InputParameters="+params);
		}else if("out".equals(direction)){
			log.debug("OutputParameters="+params);
		}

		StringTokenizer allParamTokens = new StringTokenizer(params,",");
 		while(allParamTokens.hasMoreTokens()){
 			String oneParam = allParamTokens.nextToken();
 			StringTokenizer oneParamTokens = new StringTokenizer(oneParam,"|");
 			if(oneParamTokens.countTokens()!=4){
 				String msg = "参数["+oneParam+"] 不符合格式"+"[paramIndex|paramValue|paramSqlType|paramFormat], so, ignore.";
 				log.warn(msg);
 		 		result.appendMsg(msg);
 				continue;
 			}
 			SqlParameter sqlParameter=new SqlParameter();
 			// A non-numeric index or type code throws NumberFormatException, which aborts the
 			// whole request through the public method's catch.
 			sqlParameter.paramIndex = Integer.parseInt(oneParamTokens.nextToken());
 			sqlParameter.paramValue = oneParamTokens.nextToken();
 			sqlParameter.paramSqlType = Integer.parseInt(oneParamTokens.nextToken());
 			sqlParameter.paramFormat = oneParamTokens.nextToken();
 			log.debug(sqlParameter);
 			if("in".equals(direction)){
 				inputSqlParamList.add(sqlParameter);
 			}else if("out".equals(direction)){
 				outputSqlParamList.add(sqlParameter);
 			}
 		}
	}
	/**
	 * A null map, or a non-String value under one of the keys, throws and is caught by the public
	 * method. A missing DBLogicName leaves dbLogicName null, and missing parameter keys add no
	 * parameters.
	 */
	private void parseAccessInfo(Map info){
 		dbLogicName=(String) info.get(INFO_KEY_DBLogicName);
 		log.debug("DBLogicName="+dbLogicName);
 		
 		String tempParams=(String)info.get(INFO_KEY_InputParameters);
 		if(tempParams!=null){
 			parseSqlParameter(tempParams,"in");
 		}
 		tempParams=(String)info.get(INFO_KEY_OutputParameters);
 		if(tempParams!=null){
 			parseSqlParameter(tempParams,"out");
 		}
	}
	/**
	 * With no logic name it only warns and still passes null to DbAccess.connect. The connection
	 * taken from dbConn is closed by the calling method's finally.
	 */
	private void openConnect() throws SQLException{
 		if(dbLogicName==null){
 			log.warn("DBLogicName 参数没有指定, 将使用本地配置的默认数据库名.");
 		}
		dbConn.connect(dbLogicName);
		conn=dbConn.getConn();
	}
	/**
	 * Binds each input at its paramIndex by converting paramValue according to paramSqlType.
	 * Number or date parse errors propagate and fail the request. String types and unknown codes
	 * go through procStrGotoDB and setString.
	 */
	private void setupInputParameter(PreparedStatement pstmt) throws ParseException, SQLException {
		for(int i=0;i<inputSqlParamList.size();i++){
			SqlParameter sqlParameter = (SqlParameter) inputSqlParamList.get(i);
			Date tmpDate;
			java.sql.Date tmpSqlDae;
			Timestamp tmpTimestamp;
			int tempInt;
			BigDecimal tempDecimal;
			float tempFloat;
			double tempDouble;
			switch(sqlParameter.paramSqlType){
				case Types.CHAR:
				case Types.VARCHAR:
					pstmt.setString(sqlParameter.paramIndex,dbConn.procStrGotoDB(sqlParameter.paramValue));
		 			log.debug("pstmt.setString("+sqlParameter.paramIndex+","+sqlParameter.paramValue+")");
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					// BigDecimal keeps the decimal text exactly, e.g. "12.50" keeps scale 2
					// instead of becoming a binary float.
					tempDecimal = new BigDecimal(sqlParameter.paramValue);
					pstmt.setBigDecimal(sqlParameter.paramIndex,tempDecimal);
		 			log.debug("pstmt.setBigDecimal("+sqlParameter.paramIndex+","+tempDecimal+")");
					break;
				case Types.INTEGER:
					tempInt = Integer.parseInt(sqlParameter.paramValue);
					pstmt.setInt(sqlParameter.paramIndex,tempInt);
		 			log.debug("pstmt.setInt("+sqlParameter.paramIndex+","+tempInt+")");
					break;
				case Types.FLOAT:
					tempFloat = Float.parseFloat(sqlParameter.paramValue);
					pstmt.setFloat(sqlParameter.paramIndex,tempFloat);
		 			log.debug("pstmt.setFloat("+sqlParameter.paramIndex+","+tempFloat+")");
					break;
				case Types.DOUBLE:
					tempDouble = Double.parseDouble(sqlParameter.paramValue);
					pstmt.setDouble(sqlParameter.paramIndex,tempDouble);
		 			log.debug("pstmt.setDouble("+sqlParameter.paramIndex+","+tempDouble+")");
					break;
				case Types.DATE:
					// DATE and TIMESTAMP use paramFormat as a SimpleDateFormat pattern, falling
					// back to yyyy-MM-dd HH:mm:ss when it is null or empty. The parsed
					// milliseconds become a java.sql.Date or Timestamp, and text not matching the
					// pattern throws ParseException.
					if(sqlParameter.paramFormat != null && sqlParameter.paramFormat.length()>0){
						dataFormat = new SimpleDateFormat(sqlParameter.paramFormat);
					}
					else{
						dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					}
					tmpDate = dataFormat.parse(sqlParameter.paramValue);
					tmpSqlDae=new java.sql.Date(tmpDate.getTime());
		 			pstmt.setDate(sqlParameter.paramIndex,tmpSqlDae);
		 			log.debug("pstmt.setDate("+sqlParameter.paramIndex+","+tmpSqlDae+")");
					break;
				case Types.TIMESTAMP:
					if(sqlParameter.paramFormat != null && sqlParameter.paramFormat.length()>0){
						dataFormat = new SimpleDateFormat(sqlParameter.paramFormat);
					}
					else{
						dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					}
					tmpDate = dataFormat.parse(sqlParameter.paramValue);
					tmpTimestamp=new Timestamp(tmpDate.getTime());
		 			pstmt.setTimestamp(sqlParameter.paramIndex,tmpTimestamp);
		 			log.debug("pstmt.setTimestamp("+sqlParameter.paramIndex+","+tmpTimestamp+")");
					break;
				default:
					pstmt.setString(sqlParameter.paramIndex,dbConn.procStrGotoDB(sqlParameter.paramValue));
		 			log.debug("default: pstmt.setString("+sqlParameter.paramIndex+","+sqlParameter.paramValue+")");
			}
		}		
	}

	/**
	 * Registers each output index with its Types code. It must run before execute, and it
	 * registers nothing when OutputParameters was absent.
	 */
	private void registerOutParameter(CallableStatement cstmt) throws SQLException {
		for(int i=0;i<outputSqlParamList.size();i++){
			SqlParameter sqlParameter = (SqlParameter) outputSqlParamList.get(i);
	 		cstmt.registerOutParameter(sqlParameter.paramIndex, sqlParameter.paramSqlType);
	 		log.debug("cstmt.registerOutParameter("+sqlParameter.paramIndex+","+sqlParameter.paramSqlType+")");
		}

	}
	/**
	 * Reads outputs in list order and appends each as a string, so body index i matches the i-th
	 * output entry. Numbers and dates become text by string concatenation, so a NULL decimal, date
	 * or timestamp becomes "null", while getInt, getFloat and getDouble give 0 for NULL.
	 */
	private void processOutParameter(CallableStatement cstmt) throws ParseException, SQLException {

		String tmpString;
		java.sql.Date tmpSqlDate;
		Timestamp tmpTimestamp;
		int tmpInt;
		BigDecimal tmpDecimal;
		float tmpFloat;
		double tmpDouble;
		for(int i=0;i<outputSqlParamList.size();i++){
			SqlParameter sqlParameter = (SqlParameter) outputSqlParamList.get(i);
			switch(sqlParameter.paramSqlType){
				case Types.CHAR:
				case Types.VARCHAR:
					// String outputs pass through procStrFromDB, like cells read by the query
					// methods.
					body.add(dbConn.procStrFromDB(cstmt.getString(sqlParameter.paramIndex)));
		 			log.debug("cstmt.getString("+sqlParameter.paramIndex+")");
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					tmpDecimal = cstmt.getBigDecimal(sqlParameter.paramIndex);
		 			log.debug("cstmt.getBigDecimal("+sqlParameter.paramIndex+")");
		 			body.add(tmpDecimal+"");
					break;
				case Types.INTEGER:
					tmpInt = cstmt.getInt(sqlParameter.paramIndex);	 			
		 			log.debug("cstmt.getInt("+sqlParameter.paramIndex+")");
		 			body.add(tmpInt+"");
					break;
				case Types.FLOAT:
					tmpFloat = cstmt.getFloat(sqlParameter.paramIndex);	 			
		 			log.debug("cstmt.getFloat("+sqlParameter.paramIndex+")");
		 			body.add(tmpFloat+"");
					break;
				case Types.DOUBLE:
					tmpDouble = cstmt.getDouble(sqlParameter.paramIndex);		 			
		 			log.debug("cstmt.getDouble("+sqlParameter.paramIndex+")");
		 			body.add(tmpDouble+"");
					break;
				case Types.DATE:
					tmpSqlDate=cstmt.getDate(sqlParameter.paramIndex);	 			
		 			log.debug("cstmt.getDate("+sqlParameter.paramIndex+")");
		 			body.add(tmpSqlDate+"");
					break;
				case Types.TIMESTAMP:
					tmpTimestamp=cstmt.getTimestamp(sqlParameter.paramIndex);	 			
		 			log.debug("cstmt.getTimestamp("+sqlParameter.paramIndex+")");
		 			body.add(tmpTimestamp+"");
					break;
				default:
					tmpString=cstmt.getString(sqlParameter.paramIndex);
					body.add(dbConn.procStrFromDB(tmpString));
		 			log.debug("default: cstmt.getString("+sqlParameter.paramIndex+")");
			}
		}		
	}	
	/**
	 * Holds one parsed parameter entry. parseSqlParameter sets all four fields, and toString feeds
	 * the debug log.
	 */
	class SqlParameter{
		int paramIndex = 0;
		String paramValue = null;
		int paramSqlType = 0;
		String paramFormat = null;
		public String toString(){
			return "Sql参数-"+paramIndex+"[值="+paramValue+", SqlType="+paramSqlType+", 格式="+paramFormat+"]"; 
		}
	}

}
