package ztek.appletdb;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 执行MySQL子查询并把结果拼成字符串
 */
public class MySQLSubquery extends DbBean {
	/** 
	 * 返回子字符的查询结果 
	 * @param String sql 子查询语句
	 * @return String 子查询结果
	 * @throws SQLException 子查询失败时, MySQLConvert保留原子查询
	 */ 
	static String getResultStr(String sql) throws SQLException {
		String resultStr = null;
		ResultSet rs = null;
		rs = excuteSql(sql);
		resultStr =  makeUp(rs);
		// 关闭子查询的连接
		if (rs != null) rs.getStatement().getConnection().close();
		if (resultStr == null && sql.indexOf("select ") > -1) throw new SQLException("子查询执行失败: " + sql);
		// An empty result, or a list that is not a query, becomes the string "null", which
		// _convert treats as no rows or keeps as written.
		return ((resultStr != null) && !resultStr.equals("")) ? resultStr : "null";
	}

	/** 
	 * excuteSql(String query)获取子查询结果集
	 * @param String query 子查询语句
	 * @return ResultSet 子查询返回结果集
	 */ 
    private static ResultSet excuteSql(String query) {
		// Every subquery opens its own DbBean connection, closed here when the query fails. Any
		// failure yields a null ResultSet, which makeUp turns into null.
		DbBean con = new DbBean();
		ResultSet rs = null;
		try {
			con.connect();
			rs = con.execQueryX(query);
			if (rs == null) con.close();
			return rs;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将结果集中的结果用','隔开
	 * @param ResultSet rs 查询结果
	 * @return String 按指定格式返回字符串结果
	 */
	private static String makeUp(ResultSet rs) {
		int type = 0;
		String recordValue = "";
		try {
			// Only the first column is used, and its type decides quoting for every row.
			type = rs.getMetaData().getColumnType(1);
			while (rs.next()) {
				String colValue = ecapsulation(type, rs.getString(1));
				recordValue = recordValue + colValue + ",";
			}
		} catch (Exception e) {
			return null;
		}
		if(recordValue.length()>0) {
		    // Removes the trailing comma: "1,2," becomes "1,2".
		    recordValue = recordValue.substring(0,recordValue.length() - 1);
		}
		return recordValue;
	}

	/**
	 * 处理查询结果中的数字和非数字类型
	 * @param int colType 查询时列的数据类型
	 * @param String value 查询结果
	 * @return String 处理后的查询结果
	 */
	private static String ecapsulation(int colType, String value) {
		String resStr = value;
		// Only these numeric types, and SQL NULL, are emitted bare. Other types, including BIGINT
		// and TINYINT, are quoted, e.g. it's becomes 'it''s'.
		switch (colType) {
		case java.sql.Types.REAL:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.SMALLINT:
			break;
		default:
			if (value == null) break;
			resStr = "'" + escapeLiteral(value) + "'";
			//非数字
		}

		return resStr;
	}

	/**
	 * 转义字符串常量中的单引号和反斜杠
	 * @param String value 查询结果
	 * @return String 转义后的字符串
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				buf.append("''");
			} else if (c == '\\') {
				// Doubles backslashes because MySQL treats a backslash in a string literal as an
				// escape by default.
				buf.append("\\\\");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
