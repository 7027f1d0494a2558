/*
 * Integration tests that reach the user-log and Excel export pages the way the applet does,
 * against the running web application named by GlobleVar.codeBase. setUp gives an eMasterView
 * proxy stub and context objects whose showDocument stores the URL it is asked to show. The export
 * tests then fetch that URL themselves and check the HTML table in the reply. The user-log tests
 * read the stored row back over JDBC, or check the refusal status in the reply.
 */
package ztek.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/** userlog.jsp and the Excel export pages, reached as the applet reaches them, against jetty:start. */
public class AppletPagesIT {

    /**
     * Set by the context proxy's showDocument and read by fetchShown.
     */
    private URL shown;

    @Before
    public void setUp() {
        GlobleVar.codeBase = "http://localhost:8080/emvnms/";
        // The default cookie handler lets URL connections keep cookies and send them back on later
        // requests.
        CookieHandler.setDefault(new CookieManager());
        eMasterView applet = new eMasterView();
        // Only showDocument does anything here; every other context method returns null.
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        shown = (URL) args[0];
                    }
                    return null;
                });
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AppletStub.class},
                (proxy, method, args) -> method.getName().equals("getAppletContext") ? context : null));
        GlobleVar.eMasterView = applet;
    }

    @Test
    public void userLogSaveStoresRow() throws Exception {
        GlobleVar.userID = "it-user";
        // 400 Chinese characters: 800 bytes, more than one byte can count
        String content = String.join("", Collections.nCopies(100, "端口告警")) + System.nanoTime();

        assertTrue(DataBaseAccess.UserLogSave("login", "logon", content, "ok"));

        try (Connection conn = DriverManager.getConnection(
                "jdbc:mysql://localhost:3306/emv?useSSL=false&useUnicode=true&characterEncoding=UTF-8", "emv", "emv");
             PreparedStatement pstmt = conn.prepareStatement(
                     "select UserID, LogType, LogCmd, LogResult, ClientIP, LogTime from UserLog where LogContent = ?")) {
            pstmt.setString(1, content);
            ResultSet rs = pstmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("it-user", rs.getString(1));
            assertEquals("login", rs.getString(2));
            assertEquals("logon", rs.getString(3));
            assertEquals("ok", rs.getString(4));
            assertEquals("127.0.0.1", rs.getString(5));
            assertTrue(rs.getTimestamp(6) != null);
        }
    }

    @Test
    public void userLogRefusals() throws Exception {
        // A request the page does not serve returns status -1, with its length byte and gb2312
        // message after it.
        Response reply = DataBaseAccess.execute(GlobleVar.codeBase + "ztek/userlog/userlog.jsp", 7, 1, null, "test");
        assertEquals(-1, reply.body[0]);
        assertEquals("未知的sqlID: 7", new String(reply.body, 2, reply.body[1] & 0xff, "gb2312"));

        // With a path that has no pages, UserLogSave returns false instead of throwing.
        GlobleVar.codeBase = "http://localhost:8080/emvnms/nosuch/";
        assertFalse(DataBaseAccess.UserLogSave("login", "logon", "lost", "ok"));
    }

    @Test
    public void exportFromDataShowsTable() throws Exception {
        // Forty Chinese characters a name, so each 127-character piece holds over 85 of them.
        String name = String.join("", Collections.nCopies(10, "核心端口"));
        // The data is one pipe-separated list. With "3" as the column count, the first three
        // fields are headers and each following group of three is a row: 30 long rows, then row
        // 31.
        StringBuffer data = new StringBuffer("No|Name|Count");
        for (int i = 1; i <= 30; i++) {
            data.append("|").append(i).append("|").append(name).append(i).append("|").append(i * 10);
        }
        data.append("|31|端口<eth0>故障 & 恢复|310");

        new ExportToExcel("alarms", "3", data.toString());

        String page = fetchShown("alarms.xls");
        assertTrue(page, page.contains("<tr><th>No</th><th>Name</th><th>Count</th></tr>"));
        assertTrue(page, page.contains("<tr><td>30</td><td>" + name + "30</td><td>300</td></tr>"));
        // The <, > and & in the last row must reach the page escaped.
        assertTrue(page, page.contains("<tr><td>31</td><td>端口&lt;eth0&gt;故障 &amp; 恢复</td><td>310</td></tr>"));
    }

    @Test
    public void exportFromTableShowsDisplayValues() throws Exception {
        // The second row's "b" cell is empty.
        JTable table = new JTable(new Object[][] {{"r1", "2"}, {"r2", ""}}, new Object[] {"a", "b"});

        new ExportToExcel("levels", new String[] {"Node", "告警级别"}, table);

        String page = fetchShown("levels.xls");
        assertTrue(page, page.contains("<tr><th>Node</th><th>告警级别</th></tr>"));
        // Under 告警级别 the stored "2" is shown as 严重, and the empty cell becomes three spaces.
        assertTrue(page, page.contains("<tr><td>r1</td><td>严重</td></tr>"));
        assertTrue(page, page.contains("<tr><td>r2</td><td>   </td></tr>"));
    }

    private String fetchShown(String fileName) throws Exception {
        // Both exports are expected to show the same display page, with the file name passed in
        // the Content-Disposition header.
        assertEquals(new URL("http://localhost:8080/emvnms/ztek/common/jsp/ExportToExcelDisplay.jsp"), shown);
        URLConnection connection = shown.openConnection();
        assertTrue(connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(connection.getHeaderField("Content-Disposition").endsWith("filename=" + fileName));
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns no more bytes, then decodes the whole page as UTF-8.
            for (int n; (n = in.read(buf)) > 0;) {
                page.write(buf, 0, n);
            }
        }
        return page.toString("UTF-8");
    }
}
