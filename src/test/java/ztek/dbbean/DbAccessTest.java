/*
 * Runs DbAccess and MySQLConvert against a live database, covering password hashing, reversible
 * encryption, updates, scrollable queries, inlined subqueries, chart data, dates and IP wildcards.
 * The tests share the database, and later assertions expect the ObjName that
 * connectsThroughDbConfAndRunsSql writes for ObjID 1. Failures come back as false or null, with
 * getError holding the database's message.
 */
package ztek.dbbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

/** DbAccess outside a container: the database through /emv/conf/db.conf (db/setup.sh). */
public class DbAccessTest {

    @Test
    public void userPasswordEncryptKeepsTwelveHexDigitsOfMd5() {
        // MD5("abc") = 900150983CD24FB0D6963F7D28E17F72
        assertEquals("900150983CD2", DbAccess.UserPasswordEncrypt("abc"));
    }

    @Test
    public void doEncryptRoundTrips() {
        String stored = DbAccess.DoEncrypt("emv密码");
        // The stored form must differ from the input, yet DoDecrypt must restore it exactly,
        // Chinese characters included.
        assertNotEquals("emv密码", stored);
        assertEquals("emv密码", DbAccess.DoDecrypt(stored));
    }

    @Test
    public void connectsThroughDbConfAndRunsSql() throws Exception {
        DbAccess db = new DbAccess();
        assertTrue(db.connect());
        assertEquals("mysql", db.getDBType());

        assertTrue(db.execUpdate("update ManagedObj_old set ObjName = '你好吗？' where ObjID = 1"));
        ResultSet rs = db.execQuery("select ObjID, ObjName from ManagedObj_old where ObjID <= 2 order by ObjID");
        // The query result is a ZtekResultSet that can scroll: last then getRow counts the two
        // rows before first goes back.
        assertTrue(rs instanceof ZtekResultSet);
        assertTrue(rs.last());
        assertEquals(2, rs.getRow());
        rs.first();
        assertEquals("你好吗？", rs.getString("ObjName"));

        // A failing statement does not throw: execUpdate gives false, execQuery gives null, and
        // getError names the missing table.
        assertFalse(db.execUpdate("update NoSuchTable set a = 1"));
        assertTrue(db.getError().contains("NoSuchTable"));
        assertNull(db.execQuery("select * from NoSuchTable"));
        db.close();
    }

    /** The server's connections of user emv, waiting up to two seconds for closed ones to go. */
    private static int connections(DbAccess db, int atMost) throws Exception {
        int count = Integer.MAX_VALUE;
        // The sleep sits in the update clause, so it runs after each query, before the loop checks
        // the count again.
        for (int i = 0; i < 20 && count > atMost; i++, Thread.sleep(100)) {
            ResultSet rs = db.execQuery("select count(*) from information_schema.processlist where user = 'emv'");
            rs.next();
            count = rs.getInt(1);
        }
        return count;
    }

    @Test
    public void mySQLConvertInlinesSubqueries() throws Exception {
        DbAccess db = new DbAccess();
        assertTrue(db.connect());
        int before = connections(db, Integer.MAX_VALUE);
        String numbers = "select ObjName from ManagedObj_old where ObjID IN (select ObjID from ManagedObj_old where ObjID <= 2)";
        String text = "select ObjID from ManagedObj_old where ObjName in (select ObjName from ManagedObj_old where ObjID = 2)";
        String none = "select ObjID from ManagedObj_old where ObjID IN (select ObjID from ManagedObj_old where ObjID > 99)";

        // Each subquery runs first and its result is inlined: numbers bare and comma-separated,
        // text in single quotes, an empty result as null. A list with no subquery passes through
        // unchanged.
        assertEquals("select ObjName from ManagedObj_old where ObjID IN (1,2)", MySQLConvert.convert(numbers));
        assertEquals("select ObjID from ManagedObj_old where ObjName in ('router-1')", MySQLConvert.convert(text));
        assertEquals("select ObjID from ManagedObj_old where ObjID IN (null)", MySQLConvert.convert(none));
        assertEquals("select 1 from t where a IN (3,4)", MySQLConvert.convert("select 1 from t where a IN (3,4)"));

        assertEquals(MySQLConvert.convert(numbers), ztek.appletdb.MySQLConvert.convert(numbers));
        assertEquals(MySQLConvert.convert(text), ztek.appletdb.MySQLConvert.convert(text));
        assertEquals(MySQLConvert.convert(none), ztek.appletdb.MySQLConvert.convert(none));

        db.execUpdate("delete from UserLog where UserID = 'it''s'");
        assertTrue(db.execUpdate("insert into UserLog (UserID) values ('it''s')"));
        String quoted = "select LogID from UserLog where UserID in (select UserID from UserLog where UserID = 'it''s')";
        // A quote inside a fetched value is doubled again when inlined, so the row inserted just
        // before must come back as 'it''s'.
        assertEquals("select LogID from UserLog where UserID in ('it''s')", MySQLConvert.convert(quoted));
        db.execUpdate("delete from UserLog where UserID = 'it''s'");

        String failing = "select ObjID from ManagedObj_old where ObjID IN (select NoSuchColumn from ManagedObj_old)";
        // When the subquery fails, both converters return the statement unchanged, so running it
        // reports the database's own error.
        assertEquals(failing, MySQLConvert.convert(failing));
        assertEquals(failing, ztek.appletdb.MySQLConvert.convert(failing));
        assertNull(db.execQuery(failing));
        assertTrue(db.getError().contains("NoSuchColumn"));

        assertTrue("subquery connections left open", connections(db, before) <= before);
        db.close();
    }

    @Test
    public void otherDatabaseAndChartData() throws Exception {
        DbAccess db = new DbAccess();
        assertTrue(db.connect(true));
        ResultSet rs = db.execQuery("select ObjID, null, ObjName from ManagedObj_old where ObjID <= 2 order by ObjID");
        rs.next();

        String[] chart = db.getChartData(rs, 2);

        assertArrayEquals(new String[] {"你好吗？|router-1|", "1|2|#0.0|0.0|#"}, chart);
        db.close();
    }

    @Test
    public void datesFollowTheConnectionsType() throws Exception {
        DbAccess db = new DbAccess();
        assertTrue(db.connect());
        // Style 0 leaves values as given: a date becomes a quoted literal and a column name passes
        // through unchanged.
        assertEquals("'2024-01-02'", db.toDate("2024-01-02", 0));
        assertEquals("LogTime", db.toChar("LogTime", 0));
        // Read from the three results: toChar style 2 cuts to minutes, style 4 to year and month,
        // and style 1 keeps seconds. So 03:04, parsed with style 2, prints as 03:04:00.
        ResultSet rs = db.execQuery("select " + db.toChar(db.toDate("2024-01-02 03:04:05", 1), 2) + ", "
                + db.toChar(db.toDate("2024-01-02", 3), 4) + ", " + db.toChar(db.toDate("2024-01-02 03:04", 2), 1));
        assertTrue(rs.next());
        assertEquals("2024-01-02 03:04", rs.getString(1));
        assertEquals("2024-01", rs.getString(2));
        assertEquals("2024-01-02 03:04:00", rs.getString(3));
        db.close();
    }

    @Test
    public void isAllowedIPMatchesWildcards() {
        DbAccess db = new DbAccess();
        // Each of the four parts must be equal or a star, and spaces around the address are
        // ignored. A pattern with fewer parts, or an empty one, matches nothing.
        assertTrue(db.IsAllowedIP("192.168.*.*", "192.168.3.4"));
        assertTrue(db.IsAllowedIP("*.*.*.5", " 10.1.2.5 "));
        assertFalse(db.IsAllowedIP("192.168.*.*", "192.169.3.4"));
        assertFalse(db.IsAllowedIP("10.1.2.*", "10.1.3.4"));
        assertFalse(db.IsAllowedIP("10.1.2.5", "10.1.2.6"));
        assertFalse(db.IsAllowedIP("10.1", "10.1.2.6"));
        assertFalse(db.IsAllowedIP("", "10.1.2.6"));
    }
}
