/*
 * Tests DbBean end to end through a local HttpServer at /page.jsp. For each request the server
 * builds a DbBean from the body and its Content-Length, runs the current test's page callback,
 * closes the bean and returns the bytes it wrote. A test sets that callback and sends its
 * parameters through DataBaseAccess.execute, then decodes the reply with IfDB or reads its status
 * bytes. Because the callback is one shared static, requests must go one at a time, and ask has to
 * set it before it sends.
 */
package ztek.appletdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ztek.common.DataBaseAccess;
import ztek.common.IfDB;
import ztek.common.Response;

/**
 * DbBean fed as a page feeds it: the request comes from DataBaseAccess.execute over HTTP, the
 * page below calls init with a servlet response it reads back, and the reply is read with IfDB.
 * The database is reached through /emv/conf/db.conf (db/setup.sh).
 */
public class DbBeanTest {

    private static HttpServer server;
    /**
     * Volatile so that the server's handler thread sees the callback the test thread stored just
     * before the request.
     */
    private static volatile Consumer<DbBean> page;

    /** A servlet response that keeps what DbBean writes. */
    private static HttpServletResponse response(final ByteArrayOutputStream written) {
        // Keeps every byte in the given buffer. isReady always answers true and the listener is
        // ignored because writes here complete at once.
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                written.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // The proxy answers getOutputStream and returns null for every other method, which the
        // proxy machinery turns into a NullPointerException for any method with a primitive return
        // type.
        return (HttpServletResponse) Proxy.newProxyInstance(DbBeanTest.class.getClassLoader(),
                new Class[] {HttpServletResponse.class},
                (proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
    }

    @BeforeClass
    public static void startPage() throws IOException {
        // Port 0 lets the system pick a free port, and ask reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page.jsp", exchange -> {
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            DbBean dbBean = new DbBean();
            // A request without a Content-Length header would reach parseInt with null and fail
            // with NumberFormatException.
            dbBean.init(exchange.getRequestBody(),
                    Integer.parseInt(exchange.getRequestHeaders().getFirst("Content-Length")), response(written));
            page.accept(dbBean);
            // The bean is closed before headers go out so that written.size() is final and can be
            // sent as the fixed reply length.
            dbBean.close();
            exchange.sendResponseHeaders(200, written.size());
            try (OutputStream out = exchange.getResponseBody()) {
                written.writeTo(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopPage() {
        server.stop(0);
    }

    private static Response ask(String[][] params, int rows, Consumer<DbBean> thePage) {
        page = thePage;
        // rows is the number of values each parameter row carries. The 7 and "test" are passed as
        // they stand.
        return DataBaseAccess.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/page.jsp",
                7, rows, params, "test");
    }

    private static IfDB query(String[][] params, Consumer<DbBean> thePage) {
        IfDB db = new IfDB();
        // dataProcess must return 0, so a reply that cannot be decoded fails the test here.
        assertEquals(0, db.dataProcess(ask(params, 1, thePage).body));
        return db;
    }

    private static String[][] sqlParam(String sql) {
        // A parameter row holds a java.sql.Types code as text, followed by its values.
        return new String[][] {{String.valueOf(Types.VARCHAR), sql}};
    }

    @Test
    public void execQueryBindsTypedParameters() {
        // The two rows bind in order to the two placeholders: INTEGER 2 for ObjID, then VARCHAR
        // "x" for ObjName.
        IfDB db = query(new String[][] {{String.valueOf(Types.INTEGER), "2"}, {String.valueOf(Types.VARCHAR), "x"}},
                b -> b._execQuery("select ObjID, ObjName 名称 from ManagedObj_old where ObjID <= ? and ObjName <> ? order by ObjID"));

        assertEquals(2, db.getRecNum());
        // Field names keep the query's alias 名称, and the next line shows that getColumn matches
        // "objid" against "ObjID" whatever its case.
        assertArrayEquals(new String[] {"ObjID", "名称"}, db.getFieldNames());
        assertArrayEquals(new String[] {"1", "2"}, db.getColumn("objid"));
        assertArrayEquals(new String[] {"你好吗？", "router-1"}, db.getColumn("名称"));
        assertEquals(Types.INTEGER, db.getFieldType(0));
    }

    @Test
    public void execUpdateRunsEveryRowOfTheRequest() {
        // Each parameter has one type and three values, and ask passes rows = 3, so the insert
        // runs once for each of the three value pairs.
        String[][] rows = {{String.valueOf(Types.VARCHAR), "bean-a", "bean-b", "bean-c"},
                {String.valueOf(Types.TIMESTAMP), "2024-01-02 03:04:05", "2024-01-02 03:04:06", "2024-01-02 03:04:07"}};
        // Rows from earlier runs are deleted first so that the test can be repeated.
        query(sqlParam("delete from UserLog where UserID like 'bean-%'"), b -> b._execUpdateDirectly());

        Response reply = ask(rows, 3, b -> b._execUpdate("insert into UserLog (UserID, LogTime) values (?, ?)"));
        assertEquals(0, reply.body[0]);

        IfDB db = query(sqlParam("select UserID, LogTime from UserLog where UserID like 'bean-%' order by UserID"),
                b -> b._execQueryDirectly());
        assertArrayEquals(new String[] {"bean-a", "bean-b", "bean-c"}, db.getColumn(0));
        // The time comes back in Timestamp text form, with a trailing ".0" fraction.
        assertEquals("2024-01-02 03:04:07.0", db.getRecordValue("UserID", "bean-c", "LogTime"));
    }

    @Test
    public void longQueryJoinsItsPieces() {
        // 12 is the code of Types.VARCHAR. The pieces are joined as they are, so the trailing
        // space in the first one keeps "ManagedObj_old" apart from "where".
        IfDB db = query(new String[][] {{"12", "select ObjName from ManagedObj_old "}, {"12", "where ObjID = 2"}},
                b -> b._execLongQueryDirectly());
        assertArrayEquals(new String[] {"router-1"}, db.getColumn(0));
    }

    @Test
    public void jspKindsTakeTheirSqlFromThePage() {
        // With null parameters the SQL comes only from the page. This update also puts back the
        // name that other tests expect.
        query(null, b -> b._execUpdateDirectlyForJsp("update ManagedObj_old set ObjName = 'router-1' where ObjID = 2"));
        IfDB db = query(null, b -> b._execQueryDirectlyForJsp(
                "select ObjName from ManagedObj_old where ObjID IN (select ObjID from ManagedObj_old where ObjID <= 2)"));
        assertEquals(2, db.getRecNum());
        db.first();
        db.next();
        assertEquals("router-1", db.fieldByIndex(0));
    }

    @Test
    public void notifyClientSendsTheRowsAskedFor() {
        // After rs is set directly, notifyClient with "1", "1" replies with one row, which the
        // assertion shows is the second ObjID in order.
        IfDB db = query(null, b -> {
            assertTrue(b.execUpdateOnly("update ManagedObj_old set ObjName = ObjName where ObjID = 1"));
            assertNotNull(b.execQueryX("select 1"));
            b.rs = b.execQueryOnly("select ObjID from ManagedObj_old where ObjID IN (select ObjID from ManagedObj_old) order by ObjID");
            b.notifyClient(0, "", "1", "1");
        });
        assertArrayEquals(new String[] {"2"}, db.getColumn(0));
    }

    @Test
    public void failuresComeBackAsStatus() throws Exception {
        // An SQL failure returns status -2. Byte 1 holds the message length, read unsigned, and
        // the gb2312 message starts at byte 2.
        Response reply = ask(sqlParam("select * from NoSuchTable"), 1, b -> b._execQueryDirectly());
        assertEquals(-2, reply.body[0]);
        assertTrue(new String(reply.body, 2, reply.body[1] & 0xff, "gb2312").startsWith("SQL语句执行失败"));

        // a message over 255 bytes is cut to fit its one-byte length
        String longSql = "select NoSuchColumn from ManagedObj_old where ObjName <> '"
                + String.join("", Collections.nCopies(60, "端口")) + "'";
        reply = ask(sqlParam(longSql), 1, b -> b._execLongQueryDirectly());
        assertEquals(-2, reply.body[0]);
        // The reply is the status byte, the length byte, the cut message and three further bytes,
        // which makes up the 5.
        assertEquals(reply.body.length, (reply.body[1] & 0xff) + 5);
        assertTrue(new String(reply.body, 2, reply.body[1] & 0xff, "gb2312").startsWith("ExecSqlError!"));

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        DbBean dbBean = new DbBean();
        // "garbage" cannot be parsed as a request, yet a reply is still written to the response.
        dbBean.init(new ByteArrayInputStream("garbage".getBytes()), response(written));
        dbBean._execQuery("select 1");
        dbBean.close();
        byte[] packed = written.toByteArray();
        // The first 10 bytes of the packed output are its length header. After unpacking, a
        // 12-byte PDU head comes first, so the status is at byte 12, the length at 13 and the text
        // from 14.
        byte[] body = ztek.common.HttpConnect.doDeCryptPacket(Arrays.copyOfRange(packed, 10, packed.length));
        assertEquals(-1, body[12]);
        assertTrue(new String(body, 14, body[13] & 0xff, "gb2312").startsWith("解析参数时出错"));
    }

    @Test
    public void alarmConfigAndOtherDatabase() throws Exception {
        DbBean dbBean = new DbBean();
        // Alarm settings are read without any page request.
        assertEquals(0, dbBean.getAlarmConfig());
        assertEquals("1", dbBean.getAlarmConFlag());

        // connect(true) returns 0 and opens a second connection, through which the Chinese name
        // reads back intact.
        assertEquals(0, dbBean.connect(true));
        ResultSet rs = dbBean.execQueryOnly("select ObjName from ManagedObj_old where ObjID = 1");
        assertTrue(rs.next());
        assertEquals("你好吗？", rs.getString(1));
        dbBean.close();
    }

    @Test
    public void ifDBNavigatesLocatesAndAdds() {
        IfDB db = query(null, b -> b._execQueryDirectlyForJsp(
                "select ObjID, ObjName, ObjID mod 2 Odd from ManagedObj_old where ObjID <= 3 order by ObjID"));
        // Record numbers start at 1. prior on the first record stays at 1, and next past the third
        // and last row stays at 3.
        db.first();
        db.prior();
        assertEquals(1, db.getRecordNO());
        db.next();
        db.next();
        db.next();
        assertEquals(3, db.getRecordNO());
        db.prior();
        assertEquals("2", db.fieldByName("ObjID"));

        assertEquals(2, db.locate("ObjName", "router-1"));
        assertEquals(-1, db.locate("ObjName", "none"));
        // With two field/value pairs, both must match. The result is the 1-based record number,
        // and -1 means no match.
        assertEquals(3, db.locate("Odd", "1", "ObjID", "3"));
        assertEquals("router-1", db.getRecordValue("Odd", "0", "ObjID", "2", "ObjName"));
        // An unknown field gives null. So does a value no record holds, and so does a column index
        // past the field count.
        assertNull(db.getRecordValue("NoSuchField", "1", "ObjName"));
        assertEquals(2, db.getRecordSetByColumnValue("Odd", "1").length);
        assertNull(db.getRecordSetByColumnValue("Odd", "7"));
        assertNull(db.getColumn(5));

        // An IfDB built from names and types starts empty. addOneRecord returns 0 when it adds a
        // row, -2 when the width is wrong and -1 for null, and getRecord counts from 1.
        IfDB built = new IfDB(new String[] {"a", "b"}, new int[] {Types.VARCHAR, Types.INTEGER});
        assertEquals(0, built.addOneRecord(new String[] {"x", "1"}));
        assertEquals(-2, built.addOneRecord(new String[] {"x"}));
        assertEquals(-1, built.addOneRecord(null));
        assertArrayEquals(new String[] {"x", "1"}, built.getRecord(1));
        assertEquals(1, built.getRecNum());
    }

    @Test
    public void ifDBRefusesReplyCutShort() {
        Response reply = ask(null, 1, b -> b._execQueryDirectlyForJsp("select ObjID, ObjName from ManagedObj_old"));
        IfDB db = new IfDB();
        // A reply cut 4 bytes short returns -3 and leaves no records. A 3-byte buffer is refused
        // the same way.
        assertEquals(-3, db.dataProcess(Arrays.copyOf(reply.body, reply.body.length - 4)));
        assertEquals(0, db.getRecNum());
        assertEquals(-3, db.dataProcess(new byte[] {0, 5, 1}));
    }
}
