/*
 * Wraps one TCP connection to a server that exchanges packets made of a 12-byte header, which ends
 * in a big-endian body length, followed by the body. beginSession must run first: it opens the
 * socket, creates the data streams, applies the read timeout and takes the local port as the
 * session id, and the send, receive and _direct methods all use those streams. send builds the
 * header with makeHead, adds a one-byte command prefix and writes the body; receive reads a header
 * and then exactly the announced body through readBody. The _direct methods move raw bytes with no
 * header. The session, send and receive methods report failures as negative status codes instead
 * of throwing them.
 */
package ztek.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

// 通用客户端套接字
public class ClientSock
{
    /**
     * Status codes returned by the session and send methods, or stored in Response.status: 0 for
     * success and one negative value per exception type.
     */
    public static int SUCCESS = 0;
    public static int IO_ERROR = -1;
    public static int EOF_ERROR = -2;
    public static int INTERRUPTEDIO_ERROR = -3;
    public static int PROTOCOL_ERROR = -4;
    public static int SOCKET_ERROR = -5;
    public static int SECURITY_ERROR = -6;
    public static int RESPONSE_ERROR = -7;
    public static int UNKNOWNHOST_ERROR = -8;

    private boolean syncFlag = true; //同步标识
    /**
     * Read timeout in milliseconds, passed to setSoTimeout when a session begins.
     */
    private int timeOut = 20000; //套接字超时时间(毫秒)
    private Socket socket;
    private InetAddress serverAddr;
    private int serverPort;
    private DataInputStream in;
    private DataOutputStream out;
    private int fetchTimes;
    /**
     * Local port of the socket opened by beginSession.
     */
    private int sessionID;

    private int headLen = 12;

    /**
     * Keeps the default 20000 ms timeout and the default synchronous flag.
     */
    public ClientSock(InetAddress sktAddr, int sktPort)
    {
        serverAddr = sktAddr;
        serverPort = sktPort;
    }

    public ClientSock(InetAddress sktAddr, int sktPort, int overTime, boolean synchro)
    {
        serverAddr = sktAddr; //服务器的地址
        serverPort = sktPort; //服务器的端口
        timeOut = overTime; //超时时间
        syncFlag = synchro; //是否是同步调用方式（并不是同步连接）
    }
    public final Socket getSocket(){return this.socket;}

    /**
     * The value goes unchanged to setSoTimeout, which takes milliseconds, and only at the next
     * beginSession.
     */
    public void setTimeOut(int waitSeconds) //设置socket超时时间
    {
        this.timeOut = waitSeconds;
    }

    /**
     * Opens a new connection on each call and replaces any earlier socket and streams; a refused
     * connection is a SocketException and gives SOCKET_ERROR, and any exception not listed gives
     * IO_ERROR.
     */
    public int beginSession() //和服务器建立连接
    {
        try
        {
            socket = new Socket(serverAddr, serverPort);
            in = new DataInputStream(socket.getInputStream()); //接收服务器发过来的数据
            out = new DataOutputStream(socket.getOutputStream());
            // Set after connecting, so the timeout applies to reads, not to the connect itself.
            socket.setSoTimeout(timeOut); //设置超时时间

            sessionID = socket.getLocalPort(); //取客户端连接的本地端口，作为sessionID

            return SUCCESS;
        }
        catch (Exception e)
        {
            if (e instanceof java.io.InterruptedIOException)
            {
                return INTERRUPTEDIO_ERROR;
            }
            else if (e instanceof java.io.EOFException)
            {
                return EOF_ERROR;
            }
            else if (e instanceof java.net.SocketException)
            {
                return SOCKET_ERROR;
            }
            else if (e instanceof java.net.ProtocolException)
            {
                return PROTOCOL_ERROR;
            }
            else if (e instanceof java.lang.SecurityException)
            {
                return SECURITY_ERROR;
            }
            else
            {
                return IO_ERROR;
            }
        }
    }

    /**
     * Closes the input, the output and the socket in that order; if called before beginSession,
     * the null streams throw NullPointerException, which is reported as IO_ERROR.
     */
    public int endSession() //和服务器断开连接
    {
        try
        {
            in.close();
            out.close();
            socket.close();
            return SUCCESS;
        }
        catch (Exception e)
        {
            if (e instanceof java.io.InterruptedIOException)
            {
                return INTERRUPTEDIO_ERROR;
            }
            else if (e instanceof java.io.EOFException)
            {
                return EOF_ERROR;
            }
            else if (e instanceof java.net.SocketException)
            {
                return SOCKET_ERROR;
            }
            else if (e instanceof java.net.ProtocolException)
            {
                return PROTOCOL_ERROR;
            }
            else if (e instanceof java.lang.SecurityException)
            {
                return SECURITY_ERROR;
            }
            else
            {
                return IO_ERROR;
            }
        }
    }

    /**
     * Example: a bodyLen of 21 puts 00 00 00 15 in bytes 8 to 11; the other bytes are fixed
     * values, with GlobleVar.NMS_LOCAL in bytes 3 and 5.
     */
    private byte[] makeHead(byte did, byte cmd_type, byte appletID, int bodyLen) //生成packet的头部
    {
        byte SID = 9;
        byte RESERVED = 0x00;
        byte[] head =
                {
                RESERVED, RESERVED, SID, GlobleVar.NMS_LOCAL,
                3, GlobleVar.NMS_LOCAL, 1, RESERVED,
                RESERVED, RESERVED, RESERVED, RESERVED};

         head[8] = (byte) ((bodyLen >> 24 )&0xff); //H8(high byte of body length)

         head[9] = (byte) ((bodyLen >> 16)&0xff); //(bit16-23)

         head[10] = (byte) ((bodyLen >> 8)&0xff); //(bit8-15)

         head[11] = (byte) (bodyLen&0xff); //(low byte of body length)

        return head;
    }

    /**
     * Stores fetchTimes and then writes the packet; unlike the four-argument send, it does not
     * drain unread input first.
     */
    public int send(byte did, byte cmdType, byte appletID, byte[] body, int fetchTimes) //把packet发送出去
    {
        // The announced length counts this prefix byte, so a 20-byte body is sent with length 21;
        // a null body sends only the header, with length 0 and no prefix.
        byte[] bodyhead = new byte[1]; //帧头检验码(1字节)
        bodyhead[0] = cmdType;  //填入cmd_type
        this.fetchTimes = fetchTimes; //记录fetchTimes

        try
        {
            if (body == null)
            {
                out.write(makeHead(did, cmdType,appletID, 0));
            }
            else
            {
                out.write(makeHead(did,cmdType, appletID, bodyhead.length + body.length)); //向服务器发送头,尺寸为12个字节
                out.write(bodyhead); //向服务器发送帧头检验码（1字节）
                out.write(body); //向服务器发送数据内容
            }
            out.flush(); //马上把数据发往服务器
            return SUCCESS;
        }
        catch (Exception e)
        {
            if (e instanceof java.io.InterruptedIOException)
            {
                return INTERRUPTEDIO_ERROR;
            }
            else if (e instanceof java.io.EOFException)
            {
                return EOF_ERROR;
            }
            else if (e instanceof java.net.SocketException)
            {
                return SOCKET_ERROR;
            }
            else if (e instanceof java.net.ProtocolException)
            {
                return PROTOCOL_ERROR;
            }
            else if (e instanceof java.lang.SecurityException)
            {
                return SECURITY_ERROR;
            }
            else
            {
                return IO_ERROR;
            }
        }
    }

    public int send(byte did, byte cmdType, byte appletID, byte[] body) //把packet发送出去
    {
        byte[] bodyhead = new byte[1]; //帧头检验码(1字节)
        bodyhead[0] = cmdType;  //填入cmd_type

        try
        {
            // Reading and discarding whatever is already buffered stops leftover bytes from an
            // earlier reply being taken as the answer to this request.
            int remain = in.available(); //in中可读的数据量
            if (remain > 0) //in中有残留数据，先读走
            {
                byte[] buffer = new byte[remain];
                in.readFully(buffer);
            }

            if (body == null)
            {
                out.write(makeHead(did, cmdType, appletID, 0));
            }
            else
            {
                out.write(makeHead(did,cmdType, appletID, bodyhead.length + body.length)); //向服务器发送头,尺寸为12个字节
                out.write(bodyhead); //向服务器发送帧头检验码（1字节）
                out.write(body); //向服务器发送数据内容
            }
            out.flush(); //马上把数据发往服务器
            return SUCCESS;
        }
        catch (Exception e)
        {
            if (e instanceof java.io.InterruptedIOException)
            {
                return INTERRUPTEDIO_ERROR;
            }
            else if (e instanceof java.io.EOFException)
            {
                return EOF_ERROR;
            }
            else if (e instanceof java.net.SocketException)
            {
                return SOCKET_ERROR;
            }
            else if (e instanceof java.net.ProtocolException)
            {
                return PROTOCOL_ERROR;
            }
            else if (e instanceof java.lang.SecurityException)
            {
                return SECURITY_ERROR;
            }
            else
            {
                return IO_ERROR;
            }
        }
    }


    /**
     * Reads one reply: status is SUCCESS with the body, RESPONSE_ERROR with a null body when the
     * header announces 0 or less, or an error code taken from the exception.
     */
    public Response receive()
    {
        Response response = new Response();

        try
        {
            response.head = new byte[headLen];
            in.readFully(response.head); //接收服务器发过来的头，尺寸为12个字节
            // Big-endian decode matching makeHead, so bytes 00 00 01 04 give 260; masking each
            // byte keeps sign extension out of the result.
            int  bodyLen = ((response.head[8]&0xff)<<24) |((response.head[9]&0xff)<<16)|((response.head[10]&0xff)<<8 )|(response.head[11]&0xff);
            if (bodyLen > 0)
            {
                response.body = readBody(in, bodyLen); //接收服务器发过来的数据，直到所有的都收到，尺寸为bodyLen个字节
                response.status = SUCCESS;
            }
            else
            {
                response.body = null;
                response.status = RESPONSE_ERROR;
            }
            return response;
        }
        catch (Exception e)
        {
            response.status = IO_ERROR;
            // These checks are separate ifs, but none of the listed exception types subclasses
            // another, so at most one of them replaces the IO_ERROR default.
            if (e instanceof java.io.InterruptedIOException)
            {
                response.status = INTERRUPTEDIO_ERROR;
            }

            if (e instanceof java.io.EOFException)
            {
                response.status = EOF_ERROR;
            }

            if (e instanceof java.net.SocketException)
            {
                response.status = SOCKET_ERROR;
            }

            if (e instanceof java.net.ProtocolException)
            {
                response.status = PROTOCOL_ERROR;
            }
            if (e instanceof java.lang.SecurityException)
            {
                response.status = SECURITY_ERROR;
            }
            return response;
        }
    }

    // 读取指定长度的包体, 缓冲区随实际收到的数据增长 (HttpConnect也用)
    static byte[] readBody(InputStream inStream, int bodyLen) throws IOException
    {
        // Reads exactly bodyLen bytes in chunks of up to 8192 and grows the buffer only as data
        // arrives, so a large announced length is not preallocated; throws EOFException if the
        // stream ends early.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(bodyLen, 8192));
        byte[] chunk = new byte[Math.min(bodyLen, 8192)];
        int factLen = 0;
        while (factLen < bodyLen)
        {
            int haveLen = inStream.read(chunk, 0, Math.min(chunk.length, bodyLen - factLen));
            if (haveLen < 0)
            {
                throw new EOFException();
            }
            buffer.write(chunk, 0, haveLen);
            factLen += haveLen;
        }
        return buffer.toByteArray();
    }

    /**
     * Writes the bytes as given, with no header or prefix; a null body only flushes.
     */
    public int send_direct(byte[] body) //发送body信息到服务器
    {
        try
        {

            if (body != null)
            {
                out.write(body); //向服务器发送数据内容
            }
            out.flush(); //马上把数据发往服务器
            return SUCCESS;
        }
        catch (Exception e)
        {
            System.out.println("同步send()中，出现异常。"+e);
            if (e instanceof java.io.InterruptedIOException)
            {
                return INTERRUPTEDIO_ERROR;
            }
            else if (e instanceof java.io.EOFException)
            {
                return EOF_ERROR;
            }
            else if (e instanceof java.net.SocketException)
            {
                return SOCKET_ERROR;
            }
            else if (e instanceof java.net.ProtocolException)
            {
                return PROTOCOL_ERROR;
            }
            else if (e instanceof java.lang.SecurityException)
            {
                return SECURITY_ERROR;
            }
            else
            {
                return IO_ERROR;
            }
        }
    }

    /**
     * Reads only what is already buffered; when nothing is available it returns null instead of a
     * Response, so callers must check for null.
     */
    public Response receive_direct() //接收body信息
    {
        Response response = new Response();
        int bodyLen = 0;
        try
        {
            bodyLen = in.available();
            if (bodyLen > 0)
            {

                response.body = new byte[bodyLen];
                in.read(response.body);
                response.status = SUCCESS;
            }
            else return null;
            return response;
        }
        catch (Exception e)
        {
            response.status = IO_ERROR;
            if (e instanceof java.io.InterruptedIOException)
            {
                response.status = INTERRUPTEDIO_ERROR;
            }

            if (e instanceof java.io.EOFException)
            {
                response.status = EOF_ERROR;
            }

            if (e instanceof java.net.SocketException)
            {
                response.status = SOCKET_ERROR;
            }

            if (e instanceof java.net.ProtocolException)
            {
                response.status = PROTOCOL_ERROR;
            }
            if (e instanceof java.lang.SecurityException)
            {
                response.status = SECURITY_ERROR;
            }
            return response;
        }
    }
}
