// Stand-in for the NMS daemons that ztek.jspcomm.Msgsend reaches through the ServerInfo table
// (session 1, tools 3, event 5, topo 6, status polling 7, data collect 8), which are not part of
// this code. One program listens on 127.0.0.1, TCP port 3010 + ServerID, and UDP on the event
// port. It prints every PDU and datagram it gets in hex. The tools server answers MIB requests
// from a small data file (stubs/nms/mib.txt); the others answer each PDU with a head and the
// request's body. Start: mvn -q exec:java -Dexec.mainClass=nms.NmsStandIn [-Dexec.args=mib.txt]
package nms;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class NmsStandIn {
    public static final int[] SERVER_IDS = {1, 3, 5, 6, 7, 8};
    public static final int TOOLS = 3;
    public static final int EVENT = 5;
    public static final int BASE_PORT = 3010;
    /** Key of the datagrams in {@link #received}. */
    public static final int DATAGRAMS = 0;

    /** Every PDU each server got (by ServerID) and every datagram (under DATAGRAMS), in order. */
    public final Map<Integer, BlockingQueue<byte[]>> received = new ConcurrentHashMap<Integer, BlockingQueue<byte[]>>();
    private final List<String[]> mibs = new ArrayList<String[]>();
    private final List<Closeable> sockets = new ArrayList<Closeable>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/nms/mib.txt");
        new CountDownLatch(1).await();
    }

    /** Reads the MIB file and starts every server. */
    public static NmsStandIn start(String mibFile) throws IOException {
        NmsStandIn standIn = new NmsStandIn();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mibFile), "UTF-8"));
        for (String line; (line = reader.readLine()) != null;) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                standIn.mibs.add(line.trim().split("\\s+", 4)); // address, OID, type, value
            }
        }
        reader.close();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (final int id : SERVER_IDS) {
            standIn.received.put(id, new LinkedBlockingQueue<byte[]>());
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(loopback, BASE_PORT + id));
            standIn.sockets.add(server);
            standIn.daemon(() -> {
                while (true) {
                    final Socket client = server.accept();
                    standIn.daemon(() -> standIn.serve(id, client));
                }
            });
        }
        standIn.received.put(DATAGRAMS, new LinkedBlockingQueue<byte[]>());
        final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, BASE_PORT + EVENT));
        standIn.sockets.add(udp);
        standIn.daemon(() -> {
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                System.out.println("event server (udp) <- " + hex(data));
                standIn.received.get(DATAGRAMS).add(data);
                byte[] reply = "OK".getBytes();
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        });
        System.out.println("NMS stand-in listening on 127.0.0.1, ports " + (BASE_PORT + 1) + "-" + (BASE_PORT + 8));
        return standIn;
    }

    /** Closes every socket. */
    public void stop() throws IOException {
        for (Closeable socket : sockets) {
            socket.close();
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private void daemon(final Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception closed) {
                // the socket was closed, by the client or by stop()
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads PDUs until the client closes, and answers each one. */
    private void serve(int id, Socket client) throws IOException {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                byte[] head = new byte[12];
                try {
                    in.readFully(head);
                } catch (EOFException end) {
                    return;
                }
                byte[] body = new byte[((head[8] & 0xff) << 24) | ((head[9] & 0xff) << 16) | ((head[10] & 0xff) << 8) | (head[11] & 0xff)];
                in.readFully(body);
                byte[] pdu = concat(head, body);
                System.out.println("server " + id + " <- " + hex(pdu));
                received.get(id).add(pdu);
                if (id != TOOLS) {
                    out.write(pdu(id, body));
                } else if (body.length == 2 && body[0] == 6) {
                    continue; // the ask that comes before each tools request
                } else {
                    out.write(pdu(id, answerTools(body)));
                }
                out.flush();
            }
        } finally {
            client.close();
        }
    }

    /** A request body: 7, subtype 4 (a MIB table) or 6 (one node, or testMib's ask when byte 6 is not 126). */
    private byte[] answerTools(byte[] request) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (request[1] == 4) {
            String address = address(request, 2);
            String oid = varString(request, 8 + request[7]);
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] mib : mibs) {
                if (mib[0].equals(address) && mib[1].startsWith(oid + ".")) {
                    rows.add(mib);
                }
            }
            // the request less its last byte, 0, the row count, then a row per OID under the one asked
            answer.write(request, 0, request.length - 1);
            answer.write(0);
            answer.write(rows.size());
            for (String[] row : rows) {
                answer.write(0);
                writeVarString(answer, row[1].substring(oid.length()).getBytes());
                answer.write(Integer.parseInt(row[2]));
                writeVarString(answer, row[3].getBytes());
            }
            return answer.toByteArray();
        }
        String address = address(request, 9);
        String oid = varString(request, 16 + request[14]);
        String[] found = null;
        for (String[] mib : mibs) {
            if (mib[0].equals(address) && mib[1].equals(oid)) {
                found = mib;
            }
        }
        answer.write(7);
        answer.write(6);
        if (request[6] != 126) {
            // testMib: byte 7 tells whether the OID exists
            answer.write(request, 9, 4);
            answer.write(0);
            answer.write(found == null ? 0 : 1);
            return answer.toByteArray();
        }
        // one node: its address, a return flag (0 with data), the variable count, then each variable
        answer.write(1);
        answer.write(request, 9, 4);
        if (found == null) {
            answer.write(1);
            return answer.toByteArray();
        }
        answer.write(0);
        answer.write(1);
        writeVarString(answer, found[1].getBytes());
        answer.write(Integer.parseInt(found[2]));
        writeVarString(answer, found[3].getBytes());
        return answer.toByteArray();
    }

    private static String address(byte[] b, int at) {
        return (b[at] & 0xff) + "." + (b[at + 1] & 0xff) + "." + (b[at + 2] & 0xff) + "." + (b[at + 3] & 0xff);
    }

    private static String varString(byte[] b, int at) {
        return new String(b, at + 1, b[at] & 0xff);
    }

    private static void writeVarString(ByteArrayOutputStream out, byte[] text) {
        out.write(text.length);
        out.write(text, 0, text.length);
    }

    /** A 12-byte head (this server to the browser, a response, the body length) and the body. */
    private static byte[] pdu(int id, byte[] body) {
        int len = body.length;
        byte[] head = {0, 0, (byte) id, 1, 9, 1, 1, 0, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len};
        return concat(head, body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x ", b & 0xff));
        }
        return text.toString().trim();
    }
}
