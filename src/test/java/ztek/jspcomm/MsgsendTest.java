/*
 * Drives Msgsend over TCP and UDP against the NmsStandIn servers, which are started once for the
 * class. Each test checks what a server recorded by reading it through next, which waits up to ten
 * seconds. The test that stops the servers starts a new set in its finally block and replaces the
 * shared field, so later tests still find them. Counting /proc/self/fd before and after some calls
 * shows whether sockets were closed.
 */
package ztek.jspcomm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nms.NmsStandIn;
import ztek.common.Util;

/** Msgsend against the stand-in NMS servers (stubs/java/nms), found through ServerInfo in the database (db.conf). */
public class MsgsendTest {

    private static final String DEVICE = "192.0.2.10";
    private static final String IF_IN = ".1.3.6.1.2.1.2.2.1.10";
    private static final String IF_OUT = ".1.3.6.1.2.1.2.2.1.16";
    private static NmsStandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = NmsStandIn.start("stubs/nms/mib.txt");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.stop();
    }

    private static byte[] next(int serverId) throws InterruptedException {
        // The queue under each ServerID holds PDUs in arrival order, so a PDU left unread would be
        // returned to the next call for that server.
        byte[] pdu = servers.received.get(serverId).poll(10, TimeUnit.SECONDS);
        assertTrue("nothing reached server " + serverId, pdu != null);
        return pdu;
    }

    private static int openFiles() {
        return new java.io.File("/proc/self/fd").list().length;
    }

    /** Waits up to two seconds for the open files to fall back to at most this many. */
    private static void assertNoMoreOpenFilesThan(int before) throws InterruptedException {
        for (int i = 0; i < 20 && openFiles() > before; i++) {
            Thread.sleep(100);
        }
        assertTrue("sockets left open", openFiles() <= before);
    }

    /** The PDU the code built: its head and as much body as byte 11 says. */
    private static byte[] built(Msgsend msgsend) {
        byte[] pdu = msgsend.getSend();
        // NmsStandIn reads the body length big-endian from bytes 8 to 11. Only byte 11 is used
        // here, which holds while the body is under 128 bytes, since the byte is signed.
        return Arrays.copyOf(pdu, 12 + pdu[11]);
    }

    @Test
    public void sendReachesEachServerWithTheBuiltBytes() throws Exception {
        byte[] pdu = Util.makePdu((byte) 6, new byte[] {1, 2, 3});
        Msgsend msgsend = new Msgsend();
        for (int id : new int[] {1, 5, 6, 7, 8}) {
            msgsend.send(id, pdu);
            assertArrayEquals(pdu, next(id));
        }
        // ServerID 42 has no server, and the PDU is expected at server 1, as is the PDU sent with
        // no ID.
        msgsend.send(42, pdu);
        assertArrayEquals(pdu, next(1));
        msgsend.send(pdu);
        assertArrayEquals(pdu, next(1));
    }

    @Test
    public void namedSendsBuildTheirBodies() throws Exception {
        Msgsend msgsend = new Msgsend();
        String[][] names = {{"evCfgAdd", "5", "1|1"}, {"spIPAdd", "7", "51"}, {"tmCfg", "6", "\0\0\0\0"},
                {"dcGDel", "8", "131"}, {"evNoSuchName", "5", "000"}, {"xxUnknown", "5", "000"}};
        for (String[] name : names) {
            msgsend.send(name[0]);
            byte[] sent = next(1);
            assertArrayEquals(name[0], built(msgsend), sent);
            assertEquals(Integer.parseInt(name[1]), sent[4]);
            assertEquals(name[2], new String(sent, 12, name[2].length()));
        }

        msgsend.send("stop", 1, 8);
        assertArrayEquals(new byte[] {0, 0, 9, 1, 2, 1, 3, 0, 0, 0, 0, 3, 10, 1, 8}, next(1));

        msgsend.send("dcRuleAdd", "RULE-0123456789");
        byte[] rule = next(1);
        assertArrayEquals(built(msgsend), rule);
        assertEquals("21RULE-0123456789", new String(rule, 12, rule.length - 12));

        msgsend.send("mn", (byte) 7);
        assertArrayEquals(new byte[] {0, 0, 9, 1, 40, 1, 3, 0, 0, 0, 0, 4, 2, 7, 0, 0}, next(1));
    }

    @Test
    public void testMibTellsWhetherTheOidExists() {
        Msgsend msgsend = new Msgsend();
        // testMib gives 1 when the server finds the OID for this address and 0 when it does not; a
        // null community is accepted.
        assertEquals(1, msgsend.testMib(DEVICE, ".1.3.6.1.2.1.1.5.0", "public"));
        assertEquals(0, msgsend.testMib(DEVICE, ".1.3.6.1.2.1.1.6.0", null));
    }

    @Test
    public void accessByOidForATableAndOneNode() {
        Msgsend msgsend = new Msgsend();
        String[][] table = msgsend.accessToolServByOid(DEVICE, "public", IF_IN, true);
        // Each table row holds the index after the requested OID, the value and its type, as
        // listed in the MIB file.
        assertArrayEquals(new String[][] {{".1", "1000", "65"}, {".2", "2000", "65"}}, table);

        String[][] node = msgsend.accessToolServByOid(DEVICE, "", ".1.3.6.1.2.1.1.5.0", false);
        assertArrayEquals(new String[][] {{"", "router-1", "120"}}, node);

        // A table with no rows and a node that is not found each come back as one row whose third
        // cell holds the message.
        assertEquals("该项目无数据！ ", msgsend.accessToolServByOid(DEVICE, "", ".1.3.6.1.9", true)[0][2]);
        assertTrue(msgsend.accessToolServByOid(DEVICE, "", ".1.3.6.1.9.0", false)[0][2].contains("采集不到数据"));
    }

    @Test
    public void displayHintOidIsShownAsHex() {
        String[][] table = new Msgsend().accessToolServByOid(DEVICE, "public", ".1.3.6.1.2.1.2.2.1.6", true);
        assertArrayEquals(new String[][] {{".1", "41:42", "4"}}, table);
    }

    @Test
    public void mibExpressionOverATableAndOnePort() {
        Msgsend msgsend = new Msgsend();
        String sum = IF_IN + " " + IF_OUT + " + 8 *";
        // The expression is postfix for (in + out) * 8. Port .1 has in 1000, so out must be 500 to
        // give 12000. A port argument keeps only that row. The difference with an empty port takes
        // the first row: 1000 - 500 = 500.
        assertArrayEquals(new String[][] {{".1", "12000.0", "0"}, {".2", "21600.0", "0"}},
                msgsend.accessToolServByMibExpression(DEVICE, "", "public", sum));
        assertArrayEquals(new String[][] {{".2", "21600.0", "0"}},
                msgsend.accessToolServByMibExpression(DEVICE, ".2", "public", sum));

        String difference = IF_IN + " " + IF_OUT + " -";
        assertEquals("1300.0", msgsend.accessToolServByMibExpression(DEVICE, ".2", "public", difference)[0][1]);
        assertEquals("500.0", msgsend.accessToolServByMibExpression(DEVICE, "", "public", difference)[0][1]);
        assertEquals("error", msgsend.accessToolServByMibExpression(DEVICE, "", "public", IF_IN + " .1.3.6.1.9 +")[0][0]);
    }

    @Test
    public void extSendReadsTheAnswer() throws Exception {
        byte[] pdu = Util.makePdu((byte) 6, "topo".getBytes());
        Msgsend msgsend = new Msgsend();
        int before = openFiles();

        // Servers other than tools answer with their own head and the request's body, so extSend
        // returns the body it sent. Head byte 2 carries the answering ServerID.
        assertArrayEquals("topo".getBytes(), msgsend.extSend(6, pdu).body);
        assertArrayEquals(pdu, next(6));
        assertNoMoreOpenFilesThan(before);
        ztek.jspcomm.Response answer = msgsend.extSend(8, pdu, 1);
        assertArrayEquals("topo".getBytes(), answer.body);
        assertEquals(8, answer.head[2]);
        assertArrayEquals(pdu, next(8));
    }

    @Test
    public void alarmsAndRequestsGoOverUdp() throws Exception {
        int before = openFiles();
        new Msgsend().sendMamualAlarm("R12");
        // The alarm name goes out as a datagram with a trailing zero byte to the event port, 3010
        // + 5. sendRequest returns the OK that the server sends back.
        assertArrayEquals(new byte[] {'R', '1', '2', 0}, next(NmsStandIn.DATAGRAMS));
        assertEquals("OK", Msgsend.sendRequest("status?", "127.0.0.1", 3015));
        assertArrayEquals("status?".getBytes(), next(NmsStandIn.DATAGRAMS));
        Msgsend.sendMessage("hello", "127.0.0.1", 3015);
        assertArrayEquals("hello".getBytes(), next(NmsStandIn.DATAGRAMS));
        assertNoMoreOpenFilesThan(before);
    }

    @Test
    public void serverNotListening() throws Exception {
        // With nothing listening, queries give an error row and testMib gives 2.
        servers.stop();
        try {
            Msgsend msgsend = new Msgsend();
            String[][] row = msgsend.accessToolServByOid(DEVICE, "public", IF_IN, true);
            assertEquals("error", row[0][0]);
            assertTrue(row[0][2].startsWith("[ZTEK]:connect to ToolsServer error"));
            assertEquals(2, msgsend.testMib(DEVICE, IF_IN, "public"));
        } finally {
            servers = NmsStandIn.start("stubs/nms/mib.txt");
        }
    }

    @Test
    public void analyzersRefuseErrorAndShortReplies() {
        Msgsend msgsend = new Msgsend();
        byte[] error = {0, 0, 11, 1, 9, 1, 1, 0, 0, 0, 0, 3, 6, -5, 0};
        // A reply carrying error code -5 must give a row quoting that code. The two malformed
        // replies must give the single error row instead of throwing.
        assertTrue(msgsend.analyzeMibPdu(error, IF_IN)[0][2].contains("错误码：-5"));
        assertTrue(msgsend.analyzeMonitorPdu(error, IF_IN)[0][2].contains("错误码：-5"));

        byte[] table = {2, 0, 11, 1, 9, 1, 1, 0, 0, 0, 0, 11, 7, 4, 0, 1, 0, 2, '.', '1', 65, 4, '1'};
        assertArrayEquals(new String[] {"error", "error", "接收MIB变量查询的返回数据时出错（返回数据包有误码）"},
                msgsend.analyzeMibPdu(table, IF_IN)[0]);
        byte[] node = {13, 0, 11, 1, 9, 1, 1, 0, 0, 0, 0, 10, 7, 6, 1, (byte) 192, 0, 2, 10, 0, 1, 5};
        assertArrayEquals(new String[] {"error", "error", "接收MIB变量查询的返回数据时出错（返回数据包有误码）"},
                msgsend.analyzeMonitorPdu(node, IF_IN)[0]);
    }
}
