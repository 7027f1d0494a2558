/*
 * Runs one query on a new DbAccess connection and turns the first column of its rows into a
 * comma-separated list of SQL literals. In getResultStr, excuteSql connects and queries, makeUp
 * walks the rows and formats each value with ecapsulation, and the connection is then closed
 * through the result set's statement. An empty result becomes the text null.
 */
package ztek.dbbean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

// -------------------------------------------------------------------------------------------
//  CLASS:      ztek.dbbean.MySQLSubquery
//  DECR:       MySQL数据库内的查询（子查询）类
// -------------------------------------------------------------------------------------------

public class MySQLSubquery extends DbAccess {

	// -------------------------------------------------------------------------------------------
	//  METHOD:     getResultStr
	//  INPUT:      sql  -- SQL语句
	//  RETN:       resultStr -- 查询结果字符串
	//  DEST:       返回输入SQL语句的查询结果字符串; 子查询失败时抛出SQLException
	// -------------------------------------------------------------------------------------------

	static String getResultStr(String sql) throws SQLException {

		String resultStr = null;
		ResultSet rs = null;

		rs = excuteSql(sql);
		resultStr = makeUp(rs);
		// 关闭子查询的连接
		if (rs != null)
			rs.getStatement().getConnection().close();
		// 子查询执行失败时不当作无结果, 由MySQLConvert保留原子查询
		if (resultStr == null && sql.indexOf("select ") > -1)
			throw new SQLException("子查询执行失败: " + sql);
		
		// Zero rows give an empty string from makeUp, reported as null. A failed text without
		// "select " is reported as null as well.
		if (resultStr == null || resultStr.equals(""))
			return "null";
		else
			return resultStr;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     excuteSql
	//  INPUT:      sql  -- SQL语句
	//  RETN:       rs   -- ResultSet对象
	//  DEST:       查询输入SQL语句的查询结果
	// -------------------------------------------------------------------------------------------
	
	private static ResultSet excuteSql(String query){
		
		DbAccess con = new DbAccess();
		ResultSet rs = null;
		
		try{
			con.connect();
			rs = con.execQueryX(query);
			// The connection is closed here only when no result set came back; otherwise
			// getResultStr closes it after reading.
			if (rs == null)
				con.close();
			return rs;
		}catch(Exception e){

			return null;
		}

	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     makeUp
	//  INPUT:      rs  -- ResultSet对象
	//  RETN:       resultStr -- 查询结果字符串
	//  DEST:       封装查询结果成合适的字符串
	// -------------------------------------------------------------------------------------------

	private static String makeUp(ResultSet rs){
		
		int type=0;
		String recordValue="";
		// Only column 1 is read, and its type decides the quoting for every row. A null rs throws
		// inside the try, and makeUp returns null.
		try{
			//获取字段的数据类型
			type = rs.getMetaData().getColumnType(1);
			while (rs.next()){
				//非数值类型的字段值用单引号括起来
				String colValue = ecapsulation(type,rs.getString(1));
				
				// value1，value2,……,
				recordValue = recordValue + colValue + ","; 
			}
		}catch(Exception e){
	
			return null;
		}

		// Removes the trailing comma: rows 1 and 2 of an INTEGER column give 1,2, and rows a and b
		// of a text column give 'a','b'.
		if (recordValue.length()>0)
			recordValue = recordValue.substring(0, recordValue.length()-1);

		return recordValue;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     ecapsulation
	//  INPUT:      colType--字段的数据类型
	//              value   --字段的值
	//  RETN:       resStr   -- 封装后的查询结果字符串
	//  DEST:       封装查询结果成合适的字符串
	// -------------------------------------------------------------------------------------------
	private static String ecapsulation(int colType,String value){
		
		String resStr   =value;

		// The listed numeric types are inserted bare. Any other type, BIGINT included, is quoted
		// with backslashes and single quotes doubled, so O'Brien becomes 'O''Brien'. A null value
		// stays null and enters the list as the text null.
		switch(colType){
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
				break;
		
			default:
				// 单引号和反斜杠转义; 空值保持为 null
				if (value != null)
					resStr  = ("'" + value.replace("\\", "\\\\").replace("'", "''") + "'");
		}
		return resStr;
	}
}
