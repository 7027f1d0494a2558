/*
 * Calls the DatabaseAccess web service through the generated client and checks each result's
 * success flag, message, head and body. Parameters travel in a HashMap under InputParameters and
 * OutputParameters. Each entry is written index|value|SQL type|space, with entries joined by
 * commas. The tests change shared rows and create stored procedures, and some expectations rest on
 * rows already in the database.
 */
package ztek.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import ztek.webservice.generated.DatabaseAccessResult;
import ztek.webservice.generated.DatabaseAccessServiceLocator;
import ztek.webservice.generated.DatabaseAccess_PortType;

/** The five operations through the generated Axis client against the web app that jetty:start runs. */
public class DatabaseAccessIT {

    private static DatabaseAccess_PortType service;

    @BeforeClass
    public static void locate() throws Exception {
        service = new DatabaseAccessServiceLocator().getDatabaseAccess(
                new URL("http://localhost:8080/emvnms/services/DatabaseAccess"));
    }

    private static HashMap info(String key, String params) {
        HashMap info = new HashMap();
        info.put(key, params);
        return info;
    }

    @Test
    public void directQueryReturnsHeadAndRows() throws Exception {
        DatabaseAccessResult result = service.directQuery(
                "select ObjID, ObjName from ManagedObj_old where ObjID <= 2 order by ObjID", new HashMap());

        assertTrue(result.getMsg(), result.isSuccess());
        assertEquals(Arrays.asList("ObjID", "ObjName"), result.getHead());
        // The body lists the rows one after another, each row's columns in order, all as text.
        assertEquals(Arrays.asList("1", "你好吗？", "2", "router-1"), result.getBody());
    }

    @Test
    public void directUpdateReturnsRowCount() throws Exception {
        DatabaseAccessResult result = service.directUpdate(
                "update ManagedObj_old set ObjName = ObjName where ObjID <= 2", new HashMap());

        assertTrue(result.getMsg(), result.isSuccess());
        // An update gives its affected row count as the only body element.
        assertEquals(Arrays.asList("2"), result.getBody());
    }

    @Test
    public void preparedQueryBindsInputParameters() throws Exception {
        DatabaseAccessResult result = service.preparedQuery("select ObjID from ManagedObj_old where ObjName = ?",
                info("InputParameters", "1|你好吗？|" + Types.VARCHAR + "| "));

        assertTrue(result.getMsg(), result.isSuccess());
        assertEquals(Arrays.asList("1"), result.getBody());
    }

    @Test
    public void preparedUpdateBindsTextAndNumber() throws Exception {
        // Two entries joined by a comma: index 1 binds text and index 2 binds the number 3. So
        // exactly one row changes, and the follow-up query reads the new name.
        DatabaseAccessResult result = service.preparedUpdate("update ManagedObj_old set ObjName = ? where ObjID = ?",
                info("InputParameters", "1|交换机|" + Types.VARCHAR + "| ,2|3|" + Types.INTEGER + "| "));

        assertTrue(result.getMsg(), result.isSuccess());
        assertEquals(Arrays.asList("1"), result.getBody());
        assertEquals(Arrays.asList("交换机"),
                service.directQuery("select ObjName from ManagedObj_old where ObjID = 3", new HashMap()).getBody());
    }

    @Test
    public void preparedCallReturnsOutParameter() throws Exception {
        // Dropping the procedure first lets the test run again on the same database.
        service.directUpdate("drop procedure if exists ObjNameOf", new HashMap());
        assertTrue(service.directUpdate("create procedure ObjNameOf(IN id INT, OUT name VARCHAR(64)) "
                + "select ObjName into name from ManagedObj_old where ObjID = id", new HashMap()).isSuccess());
        HashMap info = info("InputParameters", "1|2|" + Types.INTEGER + "| ");
        // The output entry has a space as its value, and the value it holds after the call becomes
        // the body.
        info.put("OutputParameters", "2| |" + Types.VARCHAR + "| ");

        DatabaseAccessResult result = service.preparedCall("{call ObjNameOf(?,?)}", info);

        assertTrue(result.getMsg(), result.isSuccess());
        assertEquals(Arrays.asList("router-1"), result.getBody());

        service.directUpdate("drop procedure if exists AddAmounts", new HashMap());
        assertTrue(service.directUpdate("create procedure AddAmounts(IN a DECIMAL(12,2), IN b DECIMAL(12,2), "
                + "OUT s DECIMAL(12,2)) select a + b into s", new HashMap()).isSuccess());
        info = info("InputParameters", "1|12345678.91|" + Types.NUMERIC + "| ,2|0.5|" + Types.DECIMAL + "| ");
        info.put("OutputParameters", "3| |" + Types.DECIMAL + "| ");
        result = service.preparedCall("{call AddAmounts(?,?,?)}", info);
        assertTrue(result.getMsg(), result.isSuccess());
        // The sum must stay exact through NUMERIC and DECIMAL binding: 12345678.91 + 0.5 =
        // 12345679.41, with two decimal places.
        assertEquals(Arrays.asList("12345679.41"), result.getBody());
    }

    @Test
    public void malformedParameterIsIgnoredWithMessage() throws Exception {
        // Types.VARCHAR is 12, so the entry reads 1|12 with no type field. It is skipped with a
        // message naming it, and the query still runs, counting three rows.
        DatabaseAccessResult result = service.preparedQuery("select count(*) from ManagedObj_old",
                info("InputParameters", "1|" + Types.VARCHAR));

        assertTrue(result.getMsg(), result.isSuccess());
        assertTrue(result.getMsg(), result.getMsg().contains("[1|12] 不符合格式"));
        assertEquals(Arrays.asList("3"), result.getBody());
    }

    @Test
    public void failingSqlReportsException() throws Exception {
        DatabaseAccessResult result = service.directQuery("select * from NoSuchTable", new HashMap());

        assertFalse(result.isSuccess());
        // A failing statement gives success false and a message naming the operation and the
        // database's error.
        assertTrue(result.getMsg(), result.getMsg().contains("directQuery出现异常") && result.getMsg().contains("NoSuchTable"));
    }
}
