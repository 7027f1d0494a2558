/*
 * Tests the ClientSock and JSocket socket clients, and HttpConnect, against servers started inside
 * the test. answer runs a one-shot server thread that reads a 12-byte head whose last four bytes
 * give the body length, keeps head and body for the assertions, then replies. The reply carries a
 * 20000-byte body, sent in three writes with pauses so that the client has to build it from
 * several reads. The HTTP test streams its reply in two parts in the same way.
 */
package ztek.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ztek.jspcomm.JSocket;

/** ClientSock, JSocket and HttpConnect against a server the test opens. */
public class ClientSockTest {

    /** Reads one request of 12 + bodyLen bytes, then answers in three writes, the first inside the head. */
    private static Thread answer(final ServerSocket server, final byte[][] request, final byte[] body) {
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[12];
                in.readFully(head);
                // Bytes 8 to 11 form a big-endian length. & 0xff stops sign extension, so a byte
                // -1 counts as 255.
                int len = ((head[8] & 0xff) << 24) | ((head[9] & 0xff) << 16) | ((head[10] & 0xff) << 8) | (head[11] & 0xff);
                byte[] rest = new byte[len];
                in.readFully(rest);
                request[0] = head;
                request[1] = rest;
                OutputStream out = s.getOutputStream();
                // makePdu adds a 12-byte head, which makes 20012 bytes. The writes cover bytes 0-5
                // (inside the head), 6-4999 and 5000 to the end.
                byte[] reply = Util.makePdu((byte) 1, body);
                out.write(reply, 0, 6);
                out.flush();
                // The pauses make each part arrive on its own.
                Thread.sleep(50);
                out.write(reply, 6, 4994);
                out.flush();
                Thread.sleep(50);
                out.write(reply, 5000, reply.length - 5000);
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    private static byte[] bigBody() {
        // Bytes cycle through every value, so any chunk that arrives out of place changes the
        // compared array.
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        return body;
    }

    @Test
    public void clientSockSendsHeadAndCommandAndReceivesLongBody() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            byte[][] request = new byte[2][];
            byte[] body = bigBody();
            Thread t = answer(server, request, body);
            ClientSock sock = new ClientSock(InetAddress.getLoopbackAddress(), server.getLocalPort());
            assertEquals(ClientSock.SUCCESS, sock.beginSession());

            assertEquals(ClientSock.SUCCESS, sock.send((byte) 3, (byte) 7, (byte) 9, new byte[] {1, 2}));
            Response response = sock.receive();
            t.join();

            // The head carries send's first argument (3) at byte 4 and its third (9) at byte 2.
            // The body is the second argument (7) followed by the data, so the length is 1 + 2 =
            // 3.
            assertArrayEquals(new byte[] {0, 0, 9, 1, 3, 1, 1, 0, 0, 0, 0, 3}, request[0]);
            assertArrayEquals(new byte[] {7, 1, 2}, request[1]);
            assertEquals(ClientSock.SUCCESS, response.status);
            assertArrayEquals(body, response.body);
            assertEquals(ClientSock.SUCCESS, sock.endSession());
        }
    }

    @Test
    public void jSocketSendsPduAndReceivesLongBody() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            byte[][] request = new byte[2][];
            byte[] body = bigBody();
            Thread t = answer(server, request, body);
            JSocket sock = new JSocket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            assertEquals(JSocket.SUCCESS, sock.connect());
            byte[] pdu = Util.makePdu((byte) 5, new byte[] {4, 5, 6});

            assertEquals(JSocket.SUCCESS, sock.send(pdu));
            ztek.jspcomm.Response response = sock.receive();
            t.join();

            // JSocket sends the PDU unchanged, so the server's head equals the PDU's first 12
            // bytes.
            assertArrayEquals(Arrays.copyOf(pdu, 12), request[0]);
            assertArrayEquals(new byte[] {4, 5, 6}, request[1]);
            assertEquals(JSocket.SUCCESS, response.status);
            assertArrayEquals(body, response.body);
        }
    }

    @Test
    public void httpConnectFlushesAndReadsTheWholeDirectReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Length 0 makes the reply chunked, so receive_direct has to read on past the pause to get
        // both parts.
        server.createContext("/direct", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("first,".getBytes());
                out.flush();
                Thread.sleep(200);
                out.write("second".getBytes());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        try {
            HttpConnect http = new HttpConnect();
            assertEquals(HttpConnect.SUCCESS, http.connect("http://127.0.0.1:" + server.getAddress().getPort() + "/direct"));
            assertEquals(HttpConnect.SUCCESS, http.send(new byte[] {1, 2, 3}));
            assertEquals(HttpConnect.SUCCESS, http.flushStream());
            Response reply = http.receive_direct();
            assertEquals(HttpConnect.SUCCESS, reply.status);
            assertEquals("first,second", new String(reply.body));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnections() throws Exception {
        int port;
        // A port taken from a socket that is then closed has no listener, so connections to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Each client reports the refusal with its own error code.
        assertEquals(ClientSock.SOCKET_ERROR, new ClientSock(InetAddress.getLoopbackAddress(), port).beginSession());
        assertEquals(JSocket.CONNECT_ERROR, new JSocket(InetAddress.getLoopbackAddress(), port).connect());
    }
}
