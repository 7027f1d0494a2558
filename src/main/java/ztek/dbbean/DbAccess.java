/*
 * Wraps JDBC access to one logical database. A connection comes from a container DataSource found
 * through JNDI (connect, connect(String)), or, when that fails, straight from DriverManager using
 * settings read by DbConf (connectNoPool). The instance keeps one Connection, Statement and
 * ResultSet in fields: execUpdate and execQuery fill them lazily through getConn, and close
 * releases them. Callers therefore connect, run statements, read results and then call close.
 * Every SQL string first passes through procStrGotoDB for the configured Chinese encoding swap
 * and, for MySQL, through MySQLConvert; other helpers build vendor-specific date SQL fragments,
 * match IP patterns and transform strings.
 */
package ztek.dbbean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbAccess {

    /**
     * Shared logger; messages from instance methods are prefixed with thisObject so lines from
     * different instances can be told apart.
     */
    private static Log log = LogFactory.getLog(DbAccess.class);

    /**
     * DataSource found by connect(String). It is non-null only after a successful lookup, and
     * together with dbLogicName it lets a repeat call for the same name skip the lookup.
     */
    private DataSource ds = null;
    /**
     * Logical name of the current database. The constructor sets it from JNDI or
     * DEFAULT_DBLOGICNAME, and connect(String) replaces it only after its DataSource lookup
     * succeeds.
     */
    private String dbLogicName = null;
    /**
     * Connection reused by execUpdate and execQuery until close() nulls it; in no-pool mode it is
     * also what getConn returns.
     */
    private Connection conn = null;
    /**
     * Statement that execQuery leaves open so the ResultSet it returns stays usable; close()
     * releases it.
     */
    private Statement stmt = null;
    /**
     * Only read and cleared by close(); execQuery keeps its result in a local variable instead.
     */
    private ResultSet rs = null;
    /**
     * Last error text, set by the connect, exec and helper methods and returned by getError; in
     * no-pool mode getConn uses it as the SQLException message.
     */
    private String errMsg;

    // 向数据库写时的中文编码，可选参数:
    // --- ISO-GB: 把ISO8859_1编码转换成gb2312编码再写入；
    // --- GB-ISO: 把gb2312编码转换成ISO8859_1编码再写入；
    private String DB_WRITE_ENCODING = "";

    // 数据库类型，可选参数有:
    // --- mysql: MySQL数据库
    // --- oracle: Oracle数据库
    // --- sybase: Sybase数据库
    private String DB_TYPE = "";

    // 得到数据库连接的参数:
    // --- driver: 数据库驱动程序
    // --- url: 数据库连接url
    // --- username: 连接数据库的用户名
    // --- password: 数据库口令或密码
    DbConf dbConf = null;

    // 获取数据库连接名称的Context Key变量:
    // --- "java:/comp/env" --- "emvDB.defaultDBName"
    // --- 将从数据库连接池中获取由 dbLogicName 表示的数据库连接。
    public final static String DEFAULT_DBLOGICNAME = "emvDBOracle";
    /**
     * JNDI entry under java:/comp/env whose value names the default logical database.
     */
    public final static String JNDI_ENV_VAR_DEFAULTDBNAME = "emvDB.defaultDBName";

    /**
     * Log prefix of the form DbAccess[hashCode], built once in the constructor.
     */
    private String thisObject = null;
    /**
     * Only gates the console success message printed by connectNoPool.
     */
    private boolean doDebug = false;
    // 是否采用不使用连接池连接数据库
    private boolean isConnectNoPool = false;
    // 返回的日期格式: 1,yyyy-MM-dd hh24:mi:ss; 2,yyyy-MM-dd hh24:mi; 3,yyyy-MM-dd; 4,yyyy-MM
    public static final int YYYY_MM_DD__HH24_MI_SS = 1;
    /**
     * Together with YYYY_MM_DD__HH24_MI_SS these codes choose the pattern in toDate and toChar;
     * any other int falls to their default branch.
     */
    public static final int YYYY_MM_DD__HH24_MI = 2;
    public static final int YYYY_MM_DD = 3;
    public static final int YYYY_MM = 4;
    /**
     * Both contexts are set in the constructor. If a lookup there fails, the context left null
     * makes connect(String) return false at once.
     */
    Context initContext = null;
    Context envContext = null;

    /**
     * Constructor(缺省)
     */
    public DbAccess() {
        // The constructor resolves the default logical name. A NamingException from any of the
        // three lookups falls back to DEFAULT_DBLOGICNAME, and only the contexts whose lookups
        // succeeded stay set.
        thisObject = "DbAccess[" + hashCode() + "]";

        try {
            initContext = new InitialContext();
            envContext = (Context) initContext.lookup("java:/comp/env");
            dbLogicName = (String) envContext
                    .lookup(JNDI_ENV_VAR_DEFAULTDBNAME);
            log.debug(new StringBuffer().append(thisObject)
                    .append(".DbAccess(): lookup ").append(JNDI_ENV_VAR_DEFAULTDBNAME)
                    .append("=[").append(dbLogicName).append("] success.").toString());
        } catch (NamingException nameE) {
            log.warn(new StringBuffer().append(thisObject)
                    .append(".DbAccess(): lookup ").append(JNDI_ENV_VAR_DEFAULTDBNAME)
                    .append("=[").append(dbLogicName).append("] error.").toString());
            log.warn(new StringBuffer().append(thisObject)
                    .append(".DbAccess(): ").append("所以，将使用默认值[")
                    .append(DEFAULT_DBLOGICNAME).append("]").toString());
            // The fallback also applies when the initial or env context lookup failed; in that
            // case connect(String) fails later and connect() moves on to connectNoPool.
            dbLogicName = DEFAULT_DBLOGICNAME;
        }

    }

    public void setDoDebug(boolean debug) {
        this.doDebug = debug;
    }

    /**
     * 先采用连接池连接数据库，失败时改用非连接池方式
     * @return success if return true
     */
    public boolean connect() {
        // Tries the pooled DataSource under the current name first. Only if that returns false
        // does it open a direct connection, which also switches getConn into no-pool mode.
        if (connect (dbLogicName)) return true;

        return connectNoPool();
    }

    /**
     * 将采用连接池连接数据库
     * @param dbLogicName String 数据库连接名称
     * @return success if return true
     */
    public boolean connect(String dbLogicName) {
        // Only resolves the DataSource and the per-database settings; no Connection is opened
        // here, getConn does that on first use.
        String thisFunction = new StringBuffer().append(thisObject)
                .append(".connect(): ").toString();
        boolean result = true;

        // Without the JNDI contexts from the constructor no lookup is possible.
        if (initContext == null || envContext == null) {
            return false;
        }

        // A null or empty argument means "reuse the current name", which together with a non-null
        // ds makes the next check return true.
        if (dbLogicName == null || dbLogicName.length() == 0) {
            dbLogicName = this.dbLogicName;
            log.warn (new StringBuffer()
                      .append (thisFunction)
                      .append ("传入的dbLogicName为空，")
                      .append ("用当前值[")
                      .append (this.dbLogicName)
                      .append ("]代替.").toString ());
        }

        // ----------
        // 如果没有变化，不用重新采用DataSource.lookup了
        // ----------
        if (ds != null && this.dbLogicName != null && this.dbLogicName.equals (dbLogicName)) {
            // Same name and a DataSource already in hand: returns without a lookup and keeps
            // DB_TYPE and DB_WRITE_ENCODING as they are.
            return true;
        }

        // For the name emvDBOracle this yields jdbc/emvDBOracle, emvDBOracle.DB_TYPE and
        // emvDBOracle.DB_WRITE_ENCODING, all looked up under java:/comp/env.
        String dsObjectName = new StringBuffer().append ("jdbc/")
                .append (dbLogicName).toString ();
        String dbTypeObjectName = new StringBuffer().append (dbLogicName)
                .append (".DB_TYPE").toString ();
        String dbEncodingObjectName = new StringBuffer().append (dbLogicName)
                .append (".DB_WRITE_ENCODING").toString ();
        try {
            // ---------------------------
            // 建立数据源
            // ---------------------------
            ds = (DataSource) envContext.lookup (dsObjectName);
            log.debug (new StringBuffer().append (thisFunction)
                       .append ("lookup DataSource[").append (dsObjectName)
                       .append ("] success.").toString ());

            // ---------------------------
            // 获得DB_TYPE
            // ---------------------------
            try {
                DB_TYPE = (String) envContext.lookup (dbTypeObjectName);
                log.debug (new StringBuffer().append (thisFunction)
                          .append ("lookup ").append (dbTypeObjectName)
                          .append ("=[").append (DB_TYPE)
                          .append ("] success.").toString ());
            } catch (NamingException nameE) {
                // A missing DB_TYPE entry is not fatal: it becomes an empty string. Then toDate
                // and toChar return null for known formats, and the exec methods skip the MySQL
                // rewrite.
                DB_TYPE = "";
                log.error (new StringBuffer().append (thisFunction)
                           .append ("lookup ").append (dbTypeObjectName)
                           .append (" error.").toString ());
            }

            // ---------------------------
            // 获得DB_WRITE_ENCODING
            // ---------------------------
            try {
                DB_WRITE_ENCODING = (String) envContext.lookup (dbEncodingObjectName);
                log.debug (new StringBuffer().append (thisFunction)
                          .append ("lookup ").append (dbEncodingObjectName)
                          .append ("=[").append (DB_WRITE_ENCODING)
                          .append ("] success.").toString ());
            } catch (NamingException nameE) {
                // A missing encoding entry becomes an empty string, so procStrGotoDB and
                // procStrFromDB pass values through unconverted.
                DB_WRITE_ENCODING = "";
                log.error (new StringBuffer().append (thisFunction)
                           .append ("lookup ").append (dbEncodingObjectName)
                           .append (" error.").toString ());
            }

            // ---------------------------
            // 在此设定数据库连接名的原因是
            // 在本函数之前已经检查连接变化情况
            // ---------------------------
            this.dbLogicName = dbLogicName;
        } catch (NamingException nameE) {
            // Only a failed DataSource lookup makes this method return false. ds is cleared so a
            // later call cannot take the early return with a stale source, while this.dbLogicName
            // keeps its previous value.
            ds = null;
            result = false;
            log.error (new StringBuffer().append (thisFunction)
                       .append ("lookup DataSource[").append (dsObjectName)
                       .append ("] error!!!").toString ());
        }

        return result;
    }

    /**
     * Opens one direct JDBC connection from DbConf settings and stores it in conn; DB_TYPE and
     * DB_WRITE_ENCODING come from the same settings instead of from JNDI.
     */
    public boolean connectNoPool() {
        boolean result = false;
        try {
            dbConf = new DbConf();
            int readStatus = dbConf.readConf();

            // A nonzero readConf status returns false without setting errMsg, so getError may
            // still show an older message.
            if (readStatus == 0) {
                // Loads the driver class named in the settings before DriverManager is asked for a
                // connection.
                Class.forName(dbConf.driver);

                DB_TYPE = dbConf.type;
                DB_WRITE_ENCODING = dbConf.DB_WRITE_ENCODING;
                conn = DriverManager.getConnection(dbConf.url, dbConf.userName, dbConf.password);
                result = true;
            }
        } catch (ClassNotFoundException classE) {
            errMsg = "--------------不能加载指定的驱动程序:" + classE.toString();

            System.out.println (errMsg);
            result = false;
        } catch (Exception sqlE) {
            errMsg = "**************不能和指定的数据库建立连接:" + sqlE.toString();

            System.out.println (errMsg);
            result = false;
        }

        if (result) {
            if (doDebug) {
                System.out.println("---------------- 非连接池的数据库连接成功! -----------------");
            }

            // The flag is never cleared afterwards, so every later getConn uses the direct
            // connection and reopens it through this method when it is null or closed.
            isConnectNoPool = true;
        }

        return result;
    }

    /**
     * In no-pool mode returns the shared conn field, reopening it if it is null or closed.
     * Otherwise it returns a new connection from ds on each call, and only callers that store it
     * in the field have it released by close().
     */
    public Connection getConn() throws SQLException {
        String thisFunction = new StringBuffer().append (thisObject)
                .append (".getConn(): ").toString ();

        if (isConnectNoPool) {
            if (conn == null || conn.isClosed()) {
                connectNoPool();
            }
            // A reconnect that leaves conn null is reported with the last errMsg.
            if (conn == null) {
                throw new SQLException (errMsg);
            }

            return conn;
        }

        if (ds == null) {
            throw new SQLException ("dataSource == null.");
        }

        // This local conn shadows the field; execUpdate and execQuery assign the result to the
        // field themselves.
        Connection conn = ds.getConnection ();
        log.debug (new StringBuffer().append (thisFunction)
                   .append ("conn[").append (conn.hashCode ())
                   .append ("] getted.").toString ());
        return conn;
    }

    /**
     * @param connectOtherDB boolean
     * @return boolean
     */
    public boolean connect(boolean connectOtherDB) {
        // Same direct-connection steps as connectNoPool, but the flag is passed to DbConf.readConf
        // and isConnectNoPool is left as it was. A later getConn on a closed conn therefore still
        // takes the DataSource path unless no-pool mode was already on.
        boolean result = false;
        try {
            dbConf = new DbConf();

            int readStatus = dbConf.readConf(connectOtherDB);

            if (readStatus == 0) {
                Class.forName(dbConf.driver);

                DB_TYPE = dbConf.type;
                DB_WRITE_ENCODING = dbConf.DB_WRITE_ENCODING;
                conn = DriverManager.getConnection(dbConf.url, dbConf.userName, dbConf.password);
                result = true;
            }
        } catch (ClassNotFoundException classE) {
            errMsg = "不能加载指定的驱动程序:" + classE.toString();

            System.out.println(errMsg);
            result = false;
        } catch (Exception sqlE) {
            errMsg = "不能和指定的数据库建立连接:" + sqlE.toString();

            System.out.println(errMsg);
            result = false;
        }

        return result;
    }

    /**
     * Runs one statement that returns no rows and reports only true or false, with the failure
     * text in errMsg. The connection stays open in conn for reuse until close().
     */
    public boolean execUpdate(String sql) {
        // Local Statement, distinct from the field, so it can be closed in finally without
        // touching a statement execQuery left open for its ResultSet.
        Statement stmt = null;
        boolean result = true;
        String sqlString = sql;

        // 处理中文乱码问题
        sqlString = procStrGotoDB(sql);

        // The encoding swap has already been applied when MySQLConvert rewrites the text; DB_TYPE
        // is matched case-insensitively here.
        if (DB_TYPE.equalsIgnoreCase("mysql")) {
            // 转换为 MySQL 可执行的语句
            sqlString = MySQLConvert.convert(sqlString);
        }

        try {
            // Lazily acquires a connection on first use or after close(); in pool mode the fresh
            // pooled connection is kept in the field from then on.
            if (conn == null || conn.isClosed()) {
                conn = getConn();
            }

            stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
                                        java.sql.ResultSet.CONCUR_UPDATABLE);
            stmt.executeUpdate(sqlString);
        } catch (SQLException ex) {
            result = false;
            errMsg = "执行execUpdate操作出错:" + ex.getMessage();

            System.out.println (errMsg);
            ex.printStackTrace ();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}

                stmt = null;
            }
        }

        return result;
    }

    /**
     * Returns the query result wrapped in ZtekResultSet with the current DB_WRITE_ENCODING, or
     * null on any SQLException. Callers must test for null and call close() when done, because the
     * Statement and the connection stay open.
     */
    public ResultSet execQuery(String sql) {
        ResultSet rs = null;
        String sqlString = sql;

        // 处理中文乱码问题
        sqlString = procStrGotoDB(sql);

        if (DB_TYPE.equalsIgnoreCase("mysql")) {
            // 转换为 MySQL 可执行的语句
            sqlString = MySQLConvert.convert(sqlString);
        }

        try {
            if (conn == null || conn.isClosed()) {
                conn = getConn();
            }

            // Scrollable, read-only statement kept in the field. Scrolling is what lets
            // getChartData call first() on the result.
            stmt = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
                                        java.sql.ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sqlString);
            // The driver's result set is wrapped only after executeQuery succeeds; reads through
            // the wrapper use the same encoding setting as writes.
            rs = new ZtekResultSet(rs, DB_WRITE_ENCODING);
        } catch (SQLException ex) {
            // On error the partly built result and this statement are closed and null is returned,
            // while the connection stays open for the next call.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}

                rs = null;
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}

                stmt = null;
            }

            rs = null;
            errMsg = "执行execQuery操作出错:" + ex.getMessage();

            System.out.println (errMsg);
            ex.printStackTrace ();
        }

        return rs;
    }

    /**
     * Delegates to execQuery with the same argument and returns its result.
     */
    public ResultSet execQueryX (String sql) {
        return execQuery (sql);
    }

    /**
     * Releases resources in dependency order: result set, statement, then connection. A failure at
     * one step sets the return value to false but does not stop the later steps.
     */
    public boolean close() {
        String thisFunction = new StringBuffer().append (thisObject)
                .append (".close(): ").toString ();
        boolean result = true;

        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
                result = false;
            }

            // Each field is nulled even when its close threw, so the next exec call gets a new
            // connection through getConn.
            rs = null;
        }

        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                result = false;
            }

            stmt = null;
        }

        if (conn != null) {
            try {
                conn.close();
                log.debug (new StringBuffer().append (thisFunction)
                          .append ("conn[").append (conn.hashCode ())
                          .append ("] closed.").toString ());
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            conn = null;
        }

        return result;
    }

    /**
     * Stays null until some operation records a failure.
     */
    public String getError() {
        return errMsg;
    }

    /**
     * Reads Rs from its current row, so the caller must already have moved it onto the first row.
     * For each row, columns 1 to cols are appended to one series string each, and column cols+1 is
     * appended to the time string; every value is followed by "|".
     */
    public String[] getChartData(ResultSet Rs, int cols) {
        String timeStr = new String();
        String[] str = new String[cols];
        String[] returnData = new String[2];
        String chartStr = new String();

        int i;

        for (i = 0; i < cols; i++) {
            str[i] = new String();
        }

        try {
            while (true) {
                for (i = 1; i <= cols; i++) {
                    if (Rs.getString(i) != null) {
                        str[i - 1] = str[i - 1] + Rs.getString(i) + "|";
                    } else {
                        // A SQL NULL is charted as 0.0.
                        str[i - 1] = str[i - 1] + "0.0|";
                    }

                    if (i == cols) {
                        // Runs once per row, after the last series column, and reads the label
                        // column that follows the series.
                        timeStr = timeStr + Rs.getString(i + 1) + "|";
                    }
                }

                if (Rs.next() == false) {
                    // After the last row the cursor is rewound to the first row, which needs a
                    // scrollable result such as the ones execQuery creates.
                    Rs.first();

                    break;
                }
            }
        } catch (Exception ex) {
            // Any exception ends the loop and keeps the values gathered so far.
            errMsg = "get chart data: " + ex.getMessage();
        }

        for (i = 0; i < cols; i++) {
            chartStr = chartStr + str[i] + "#";
        }

        // Example with cols=2 and rows (1, 2, t1) and (3, NULL, t2): returnData[0] is t1|t2| and
        // returnData[1] is 1|3|#2|0.0|#.
        returnData[0] = timeStr;
        returnData[1] = chartStr;

        return returnData;
    }

    /**
     * Turns each char into its ISO8859_1 byte and decodes those bytes with the platform default
     * charset. On failure it returns the four-letter string null, not a null reference, and sets
     * errMsg.
     */
    public String getStr(String str) {
        try {
            String tmpstr = str;
            byte[] tmpbyte = tmpstr.getBytes("ISO8859_1");

            tmpstr = new String(tmpbyte);

            return tmpstr;
        } catch (Exception e) {
            errMsg = "String Change: " + e.getMessage();

            return "null";
        }
    }

    /**
     * XORs every char with 0x0a and then with 0x01, a net XOR with 0x0b; for example A (0x41)
     * becomes J (0x4A). The length of the string does not change.
     */
    public static String DoEncrypt(String str) {
        String strEn = "";

        for (int i = 0; i < str.length(); i++) {
            int tmpch = str.charAt(i);

            tmpch ^= 0x0a;
            tmpch ^= 0x01;
            strEn = strEn + (char) tmpch;
        }

        return strEn;
    }

    /**
     * Applies the same two XORs in the other order; since XOR undoes itself,
     * DoDecrypt(DoEncrypt(s)) returns s.
     */
    public static String DoDecrypt(String str) {
        String strEn = "";

        for (int i = 0; i < str.length(); i++) {
            int tmpch = str.charAt(i);

            tmpch ^= 0x01;
            tmpch ^= 0x0a;
            strEn = strEn + (char) tmpch;
        }

        return strEn;
    }

    /**
     * Keeps at most the first 12 characters of the MD5 helper's output; shorter output is returned
     * as it is.
     */
    public static String UserPasswordEncrypt(String str) {
        MD5 md5encrypt = new MD5();
        String pass_word = md5encrypt.getMD5ofStr(str);

        if (pass_word.length() > 12) {
            pass_word = pass_word.substring(0, 12);
        }

        return pass_word;
    }

    /**
     * @param allowedip String
     * @param remoteip String
     * @return boolean
     */
    public boolean IsAllowedIP(String allowedip, String remoteip) {
        String aIP = allowedip.trim();
        String rIP = remoteip.trim();

        if ((aIP == null) || aIP.equalsIgnoreCase("")) {
            return false;
        }

        if ((rIP == null) || rIP.equalsIgnoreCase("")) {
            return false;
        }

        /* check IP */
        int i = aIP.indexOf('.');
        int j = rIP.indexOf('.');

        if ((i < 0) || (j < 0)) {
            return false;
        }

        if (!aIP.substring(0, i).equalsIgnoreCase("*") && !aIP.substring(0, i).equalsIgnoreCase(rIP.substring(0, j))) {
            return false;
        }

        // Both sides move past the matched part, and an empty remainder on either side refuses the
        // address.
        aIP = aIP.substring(i + 1).trim();
        rIP = rIP.substring(j + 1).trim();

        if (aIP.equalsIgnoreCase("") || rIP.equalsIgnoreCase("")) {
            return false;
        }

        i = aIP.indexOf('.');
        j = rIP.indexOf('.');

        if ((i < 0) || (j < 0)) {
            return false;
        }

        if (!aIP.substring(0, i).equalsIgnoreCase("*") && !aIP.substring(0, i).equalsIgnoreCase(rIP.substring(0, j))) {
            return false;
        }

        aIP = aIP.substring(i + 1).trim();
        rIP = rIP.substring(j + 1).trim();

        if (aIP.equalsIgnoreCase("") || rIP.equalsIgnoreCase("")) {
            return false;
        }

        i = aIP.indexOf('.');
        j = rIP.indexOf('.');

        if ((i < 0) || (j < 0)) {
            return false;
        }

        if (!aIP.substring(0, i).equalsIgnoreCase("*") && !aIP.substring(0, i).equalsIgnoreCase(rIP.substring(0, j))) {
            return false;
        }

        aIP = aIP.substring(i + 1).trim();
        rIP = rIP.substring(j + 1).trim();

        if (aIP.equalsIgnoreCase("") || rIP.equalsIgnoreCase("")) {
            return false;
        }

        // The last part is everything after the third dot, so a * here accepts any non-empty
        // remote remainder.
        if (!aIP.equalsIgnoreCase("*") && !aIP.equalsIgnoreCase(rIP)) {
            return false;
        }

        return true;
    }

    /**
     * @param value String
     * @return String
     */
    public String procStrGotoDB(String value) {
        // Prepares a value for writing. GB-ISO encodes it to gb2312 bytes and reads each byte back
        // as one ISO-8859-1 char, so a two-byte Chinese character becomes two chars; ISO-GB does
        // the reverse. Any other setting returns a copy, null returns null, and an encoding error
        // returns the input unchanged.
        String result = null;
        byte[] bytes = null;

        if (value != null) {
            // ----------------------------------------
            // 向数据库写时的中文编码，ISO-GB or GB-ISO
            // ----------------------------------------
            if (DB_WRITE_ENCODING.equalsIgnoreCase("GB-ISO")) {
                try {
                    bytes = value.getBytes("gb2312");
                    result = new String(bytes, 0, bytes.length, "8859_1");
                } catch (Exception fontE) {
                    result = value;
                }
            } else if (DB_WRITE_ENCODING.equalsIgnoreCase("ISO-GB")) {
                try {
                    bytes = value.getBytes("8859_1");
                    result = new String(bytes, 0, bytes.length, "gb2312");
                } catch (Exception fontE) {
                    result = value;
                }
            } else {
                result = new String(value);
            }
        }

        return result;
    }

    /**
     * @param value String
     * @return String
     */
    public String procStrFromDB(String value) {
        // Mirror of procStrGotoDB: each setting takes the opposite branch, so a string converted
        // for writing is restored when it is read back under the same DB_WRITE_ENCODING.
        String result = null;
        byte[] bytes = null;

        if (value != null) {
            // ----------------------------------------
            // 从数据库读时的中文编码，ISO-GB or GB-ISO
            // ----------------------------------------
            if (DB_WRITE_ENCODING.equalsIgnoreCase("ISO-GB")) {
                try {
                    bytes = value.getBytes("gb2312");
                    result = new String(bytes, 0, bytes.length, "8859_1");
                } catch (Exception fontE) {
                    result = value;
                }
            } else if (DB_WRITE_ENCODING.equalsIgnoreCase("GB-ISO")) {
                try {
                    bytes = value.getBytes("8859_1");
                    result = new String(bytes, 0, bytes.length, "gb2312");
                } catch (Exception fontE) {
                    result = value;
                }
            } else {
                result = new String(value);
            }
        }

        return result;
    }

    /**
     * 获得数据库类型
     * @return String 数据库类型
     */
    public String getDBType () {
        // Empty until a connect path sets it; toDate and toChar compare it to oracle, sybase or
        // mysql, and the exec methods check it for mysql.
        return DB_TYPE;
    }

    /**
     * 获得数据库编码
     * @return String 数据库编码
     */
    public String getDBEncoding () {
        // The conversion branches react to GB-ISO or ISO-GB, and execQuery also hands this value
        // to ZtekResultSet.
        return DB_WRITE_ENCODING;
    }

    /**
     * 把时间串转换成指定格式的日期串
     * @param strDate 日期字符串
     * @param format 日期格式 1: yyyy-MM-dd hh24:mi:ss; 2: yyyy-MM-dd hh24:mi; 3: yyyy-MM-dd; 4: yyyy-MM
     * @return 日期sql命令片段串
     */
    public String toDate (String strDate, int format) {
        // Builds an SQL expression that turns the literal strDate into a date: TO_DATE for oracle,
        // STR_TO_DATE for mysql and a plain quoted string for sybase. oracle and sybase are
        // matched case-sensitively, mysql case-insensitively. A known format with any other type
        // yields null, and an unknown format yields the quoted string. For oracle and format 3, S
        // becomes TO_DATE('S', 'yyyy-mm-dd'); strDate is placed between the quotes as given.
        String dateSql = null;
        String dbmsType = getDBType ();

        switch (format) {
        case YYYY_MM_DD__HH24_MI_SS:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_DATE('")
                          .append (strDate)
                          .append ("', 'yyyy-mm-dd hh24:mi:ss')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer ()
                          .append ("'")
                          .append (strDate)
                          .append ("'")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "STR_TO_DATE('" + strDate + "', '%Y-%m-%d %H:%i:%s')";
            }
            break;

        case YYYY_MM_DD__HH24_MI:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_DATE('")
                          .append (strDate)
                          .append ("', 'yyyy-mm-dd hh24:mi')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer ()
                          .append ("'")
                          .append (strDate)
                          .append ("'")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "STR_TO_DATE('" + strDate + "', '%Y-%m-%d %H:%i')";
            }
            break;

        case YYYY_MM_DD:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_DATE('")
                          .append (strDate)
                          .append ("', 'yyyy-mm-dd')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer ()
                          .append ("'")
                          .append (strDate)
                          .append ("'")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "STR_TO_DATE('" + strDate + "', '%Y-%m-%d')";
            }
            break;

        case YYYY_MM:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_DATE('")
                          .append (strDate)
                          .append ("', 'yyyy-mm')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer ()
                          .append ("'")
                          .append (strDate)
                          .append ("'")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "STR_TO_DATE('" + strDate + "', '%Y-%m')";
            }
            break;

        default:
            dateSql = new StringBuffer ()
                      .append ("'")
                      .append (strDate)
                      .append ("'")
                      .toString ();
            break;
        }

        return dateSql;
    }

    /**
     * 把日期字段转换成指定格式的日期串
     * @param timeFieldName 时间字段名
     * @param format 日期格式 1: yyyy-MM-dd hh24:mi:ss; 2: yyyy-MM-dd hh24:mi; 3: yyyy-MM-dd; 4: yyyy-MM
     * @return 日期sql命令片段串
     */
    public String toChar (String timeFieldName, int format) {
        // Builds an SQL expression that renders the column timeFieldName as text: TO_CHAR for
        // oracle, DATE_FORMAT for mysql, and for sybase a + concatenation of date parts. Type
        // matching and the null result for other types work as in toDate, while an unknown format
        // returns the field name alone.
        String dateSql = null;
        String dbmsType = getDBType ();

        switch (format) {
        case YYYY_MM_DD__HH24_MI_SS:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_CHAR(")
                          .append (timeFieldName)
                          .append (", 'yyyy-mm-dd hh24:mi:ss')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                // The month is taken with datepart and converted to varchar(2), so it is a number,
                // while the other parts use datename; each shorter format drops parts from the end
                // of the same chain.
                dateSql = new StringBuffer()
                          .append ("datename(yy,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + '-' + ")
                          .append ("convert(varchar(2),datepart(mm,")
                          .append (timeFieldName)
                          .append ("))")
                          .append (" + '-' + ")
                          .append ("datename(dd,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + ' ' + datename(hh,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + ':' + datename(mi,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + ':' + datename(ss,")
                          .append (timeFieldName)
                          .append (")")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "DATE_FORMAT(" + timeFieldName + ", '%Y-%m-%d %H:%i:%s')";
            }
            break;

        case YYYY_MM_DD__HH24_MI:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_CHAR(")
                          .append (timeFieldName)
                          .append (", 'yyyy-mm-dd hh24:mi')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("datename(yy,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + '-' + ")
                          .append ("convert(varchar(2),datepart(mm,")
                          .append (timeFieldName)
                          .append ("))")
                          .append (" + '-' + ")
                          .append ("datename(dd,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + ' ' + datename(hh,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + ':' + datename(mi,")
                          .append (timeFieldName)
                          .append (")")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "DATE_FORMAT(" + timeFieldName + ", '%Y-%m-%d %H:%i')";
            }
            break;

        case YYYY_MM_DD:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_CHAR(")
                          .append (timeFieldName)
                          .append (", 'yyyy-mm-dd')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("datename(yy,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + '-' + ")
                          .append ("convert(varchar(2),datepart(mm,")
                          .append (timeFieldName)
                          .append ("))")
                          .append (" + '-' + ")
                          .append ("datename(dd,")
                          .append (timeFieldName)
                          .append (")")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "DATE_FORMAT(" + timeFieldName + ", '%Y-%m-%d')";
            }
            break;

        case YYYY_MM:
            if ("oracle".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("TO_CHAR(")
                          .append (timeFieldName)
                          .append (", 'yyyy-mm')")
                          .toString ();
            } else if ("sybase".equals (dbmsType)) {
                dateSql = new StringBuffer()
                          .append ("datename(yy,")
                          .append (timeFieldName)
                          .append (")")
                          .append (" + '-' + ")
                          .append ("convert(varchar(2),datepart(mm,")
                          .append (timeFieldName)
                          .append ("))")
                          .toString ();
            } else if ("mysql".equalsIgnoreCase (dbmsType)) {
                dateSql = "DATE_FORMAT(" + timeFieldName + ", '%Y-%m')";
            }
            break;

        default:
            // Unknown formats leave the column expression untouched.
            dateSql = timeFieldName;
            break;
        }

        return dateSql;
    }
}
