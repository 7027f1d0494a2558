/*
 * Wraps a JDBC result set so that both getString overloads pass each value through a charset
 * conversion chosen by the encoding string given at construction. Every other call goes to the
 * wrapped set through DefaultResultSet.
 */
package ztek.dbbean;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jooq.tools.jdbc.DefaultResultSet;

// -------------------------------------------------------------------------------------------
//  CLASS:	ztek.dbbean.ZtekResultSet
//  DECR:	包装数据库返回的记录集，读字符串时按DB_WRITE_ENCODING转换中文编码
//		(passes every call through to rs; getString converts as DbAccess.procStrFromDB does)
// -------------------------------------------------------------------------------------------
public class ZtekResultSet extends DefaultResultSet {

    private String encoding;

    public ZtekResultSet(ResultSet rs, String encoding) {
        super(rs);
        this.encoding = encoding;
    }

    public String getString(int columnIndex) throws SQLException {
        return procStrFromDB(super.getString(columnIndex));
    }

    public String getString(String columnLabel) throws SQLException {
        return procStrFromDB(super.getString(columnLabel));
    }

    // 从数据库读时的中文编码，ISO-GB or GB-ISO；其他不转换
    private String procStrFromDB(String value) {
        try {
            // "ISO-GB" turns the text into gb2312 bytes and reads them back as Latin-1, and
            // "GB-ISO" does the reverse. Names match without regard to case. Null values, and any
            // other encoding including null, come back unchanged.
            if (value != null && "ISO-GB".equalsIgnoreCase(encoding)) {
                return new String(value.getBytes("gb2312"), "8859_1");
            } else if (value != null && "GB-ISO".equalsIgnoreCase(encoding)) {
                return new String(value.getBytes("8859_1"), "gb2312");
            }
        } catch (UnsupportedEncodingException fontE) {
        }
        return value;
    }
}
