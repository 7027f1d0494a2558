/*
 * Exchanges binary packets with a host over a URLConnection, using a 7-to-8-bit packing scheme for
 * both directions. The intended call order is connect (which only parses the URL), then send
 * (which opens a fresh connection and writes the encoded packet), then receive or receive_direct
 * (which read the reply), and finally closeStream. The connection and its streams live in the
 * fields connect, in and out, shared by all instance methods. Errors are never thrown to the
 * caller; they surface as the negative status constants, either as a return value or in
 * Response.status.
 */
package ztek.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Http通信处理类
 *
 * <p>
 * Title: HttpConnect
 * </p>
 * <p>
 * Description: 用于同host通信的的接收发送
 * </p>
 */
public class HttpConnect {
    /** Returned when no error occurs, otherwise returns error code */
    public static final int SUCCESS = 0;

    /** This return code specifies that an I/O exception occurred. */
    public static final int IO_ERROR = -1;

    /** This return code specifies that an end-of-file exception occurred. */
    public static final int EOF_ERROR = -2;

    /** This return code specifies that an interrupted i/o exception occurred. */
    public static final int INTERRUPTEDIO_ERROR = -3;

    /** This return code specifies that a protocol error occurred. */
    public static final int PROTOCOL_ERROR = -4;

    /** This return code specifies that a socket error occurred. */
    public static final int SOCKET_ERROR = -5;

    /** This return code specifies that a security violation occurred. */
    public static final int SECURITY_ERROR = -6;

    /** This return code specifies that a response error occurred. */
    public static final int RESPONSE_ERROR = -7;

    /** This return code specifies that a unknow host error occurred. */
    public static final int UNKNOWNHOST_ERROR = -8;

    /** This return code specifies that a malformed url error occurred. */
    public static final int MALFORMEDURL_ERROR = -9;

    /** This return code specifies that can not connect to the server */
    public static final int NOCONNECT_ERROR = -10;

    /** 不能获取urlConnection的输入流 */
    public static final int NORETURNSTREAM_ERROR = -11;

    /**
     * Status used by receive when the reply's length prefix announces zero body bytes.
     */
    public static final int NODATA_ERROR = -12;

    /** 定义的url连接 */
    private URL url = null;

    /** The URL connection */
    private URLConnection connect;

    /** The data input stream used to receive from host. */
    private DataInputStream in;

    /** The data output stream used to send to host. */
    private DataOutputStream out;

    /** The length of the header */
    private final int headLen = 12;

    public HttpConnect() {
    }

    /**
     * 建立与指定目标url的连接
     * 
     * @param path
     *            the target host url
     */
    public int connect(String path) {
        // Parsing the URL opens no network connection; that happens later in send.
        int result = SUCCESS;
        try {
            try {

                url = new URL(path);
            } catch (MalformedURLException MalE) {
                // The failed constructor never assigns url, so any URL set by an earlier
                // successful call stays in place.
                result = MALFORMEDURL_ERROR;
                Debug.out(MalE.toString());
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 向指定的目标url发送数据
     * 
     * @param pdu
     *            want to send to host的数据
     */
    public int send(byte[] pdu) {
        // The packet is encoded before any connection is opened, so Content-Length below gives the
        // encoded size: 10 header bytes plus 8 bytes per 7-byte group.
        byte[] sendPdu = doEnCryptPacket(pdu);
        int result = SUCCESS;
        try {
            try {
                if (url != null) {
                    // Each send opens a new connection object and replaces the one in connect, so
                    // a reply must be read before the next send.
                    connect = url.openConnection();
                    if (connect == null) {
                        Debug.out("connect is null:");
                    }
                    // Both input and output are enabled because the reply is read later from this
                    // same connection.
                    connect.setRequestProperty("Content-type", "application/octet-stream;charset=gb2312");
                    connect.setRequestProperty("Content-Length", "" + sendPdu.length);
                    connect.setUseCaches(false);
                    connect.setDoInput(true);
                    connect.setDoOutput(true);
                }
                out = new DataOutputStream(connect.getOutputStream());
                out.write(sendPdu);
                out.flush();
            } catch (Exception e) {
                // IO_ERROR is the default; each later check replaces it when the exception has a
                // more specific type, so the last matching check decides the code.
                result = IO_ERROR;
                if (e instanceof InterruptedIOException) {
                    result = INTERRUPTEDIO_ERROR;
                }
                if (e instanceof EOFException) {
                    result = EOF_ERROR;
                }
                if (e instanceof SocketException) {
                    result = SOCKET_ERROR;
                }
                if (e instanceof ProtocolException) {
                    result = PROTOCOL_ERROR;
                }
                if (e instanceof SecurityException) {
                    result = SECURITY_ERROR;
                }

                Debug.out("Send Request Error:" + e.toString());
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 由指定的目标url接收返回数据
     * 
     * @return 指定的目标url返回数据
     */
    public Response receive() {
        // The reply begins with a 10-byte prefix: nine ASCII digits giving the encoded body
        // length, then one byte giving the padding count. This matches what doEnCryptPacket
        // writes.
        Response response = null;
        int errFlag = 0;
        response = new Response();
        int i;
        // Without a prior send there is no connection, so a fixed error reply is built. Its header
        // is 12 zero bytes except head[11], which is set to 3, the same as the body length. Its
        // body is {1, status code as a byte, 0}.
        if (connect == null) {
            response.head = new byte[headLen];
            response.body = new byte[3];
            response.status = NOCONNECT_ERROR;
            for (i = 0; i < headLen; i++) {
                response.head[i] = (byte) 0;
            }
            response.head[11] = 3;
            response.body[0] = 1;
            response.body[1] = (byte) NOCONNECT_ERROR;
            response.body[2] = 0;
            return response;
        }

        // The input stream is opened only when in is null. A stream already opened by flushStream
        // or an earlier receive is reused as is.
        if (in == null) {
            try {
                in = new DataInputStream(connect.getInputStream());
            } catch (IOException e) {
                Debug.out("recev:IOexcption :");
                Debug.out("recev:IOexcption :" + e.toString());
                in = null;
                errFlag = 1;
            } catch (Exception ee) {
                Debug.out("excption :");
                Debug.out("excption :" + ee.toString());
                in = null;
                errFlag = 1;
            }

            finally {
                // Runs after either catch as well as after success, so any failure to get the
                // stream ends in the NORETURNSTREAM_ERROR reply.
                if (in == null) {
                    errFlag = 1;
                }
                if (errFlag == 1) {
                    response.head = new byte[headLen];
                    response.body = new byte[3];
                    response.status = NORETURNSTREAM_ERROR;
                    for (i = 0; i < headLen; i++) {
                        response.head[i] = (byte) 0;
                    }
                    response.head[11] = 3;
                    response.body[0] = 1;
                    response.body[1] = (byte) (NORETURNSTREAM_ERROR);
                    response.body[2] = 0;
                    Debug.out("不能获取urlConnection的输入流!");
                    return response;
                }
            }
        }
        try {
            byte[] headBytes = new byte[10];
            in.readFully(headBytes);
            // A prefix that is not nine decimal digits throws NumberFormatException, which the
            // catch below turns into IO_ERROR.
            int bodyBytesLen = Integer.parseInt((new String(headBytes, 0, 9)));
            int addLength = headBytes[9] & 0x00ff;
            if (bodyBytesLen > 0) {
                // Only the announced number of encoded bytes is read. Decoding then yields 7 bytes
                // for every full 8; a trailing partial group is dropped.
                byte[] bodyBytes = ClientSock.readBody(in, bodyBytesLen);
                byte[] realPacket = doDeCryptPacket(bodyBytes);

                response.head = new byte[headLen];
                // The decoded data is the 12-byte header, then the body, then addLength padding
                // bytes. For example, 32 encoded bytes decode to 28; with addLength 4 the body is
                // 28 - 4 - 12 = 12 bytes. A result below zero throws NegativeArraySizeException,
                // which is reported as IO_ERROR.
                int bodyLen = realPacket.length - addLength - headLen;
                response.body = new byte[bodyLen];
                int theNumber = bodyLen + headLen;
                // Copies the first headLen bytes into head and the next bodyLen bytes into body,
                // leaving the padding behind.
                for (int jj = 0; jj < theNumber; jj++) {
                    if (jj < headLen) {
                        response.head[jj] = realPacket[jj];
                    } else {
                        response.body[jj - headLen] = realPacket[jj];
                    }
                }
                response.status = SUCCESS;
                return response;
            } else {
                // A zero or negative length prefix gives a synthetic reply shaped like the
                // no-connection case, with NODATA_ERROR as its status.
                response.head = new byte[headLen];
                response.body = new byte[3];
                response.status = NODATA_ERROR;
                for (i = 0; i < headLen; i++) {
                    response.head[i] = (byte) 0;
                }
                response.head[11] = 3;
                response.body[0] = 1;
                response.body[1] = (byte) (NODATA_ERROR);
                response.body[2] = 0;
                return response;
            }
        } catch (Exception e) {
            Debug.out("recv:Excetpion:" + e.toString());
            // Status follows the same default-then-override mapping as in send. The synthetic body
            // still carries NODATA_ERROR in body[1], whatever the status is.
            response.status = IO_ERROR;
            if (e instanceof InterruptedIOException) {
                response.status = INTERRUPTEDIO_ERROR;
            }
            if (e instanceof EOFException) {
                response.status = EOF_ERROR;
            }
            if (e instanceof SocketException) {
                response.status = SOCKET_ERROR;
            }
            if (e instanceof ProtocolException) {
                response.status = PROTOCOL_ERROR;
            }
            if (e instanceof SecurityException) {
                response.status = SECURITY_ERROR;
            }
            response.head = new byte[headLen];
            response.body = new byte[3];
            for (i = 0; i < headLen; i++) {
                response.head[i] = (byte) 0;
            }
            response.head[11] = 3;
            response.body[0] = 1;
            response.body[1] = (byte) (NODATA_ERROR);
            response.body[2] = 0;
            return response;
        } catch (Throwable t) {
        }
        return response;
    }


    /**
     * 接收返回值
     * 
     * @return 接收的返回数据
     */
    public Response receive_direct() {
        // Opens the input stream only when a connection exists and no stream is open yet. If
        // opening fails, in stays null and the method returns null.
        if (connect != null && in == null) {
            try {
                in = new DataInputStream(connect.getInputStream());
            } catch (IOException e) {
                in = null;
                Debug.out("不能获取urlConnection的输入流!");
            }
        }
        Response response = null;
        int bodyLen = 0;
        if (in != null) {
            // This variant reads the raw reply as is, with no length prefix and no decoding, and
            // it leaves head unset.
            response = new Response();
            try {
                // 读到应答结束(输入流尾)，不只是已经到达的部分
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // Reads until the stream reports end of input (-1), so the whole reply is
                // collected even when it arrives in several pieces.
                for (int n; (n = in.read(chunk)) != -1;) {
                    buf.write(chunk, 0, n);
                }
                bodyLen = buf.size();
                if (bodyLen > 0) {
                    response.body = buf.toByteArray();
                    response.status = SUCCESS;
                } else {
                    // An empty reply gives a null body with RESPONSE_ERROR.
                    response.body = null;
                    response.status = RESPONSE_ERROR;
                }
            } catch (Exception e) {
                response.status = IO_ERROR;
                if (e instanceof InterruptedIOException) {
                    response.status = INTERRUPTEDIO_ERROR;
                }
                if (e instanceof EOFException) {
                    response.status = EOF_ERROR;
                }
                if (e instanceof SocketException) {
                    response.status = SOCKET_ERROR;
                }
                if (e instanceof ProtocolException) {
                    response.status = PROTOCOL_ERROR;
                }
                if (e instanceof SecurityException) {
                    response.status = SECURITY_ERROR;
                }
            }
        }
        return response;
    }

    /**
     * 把output stream中的数据强制从cache/buffer中输出(即清空输出流中的数据)
     * 
     * @return 从cache/buffer中输出的状态值
     */
    public int flushStream() {
        // Starts at IO_ERROR so that an exception of an unlisted type is reported as IO_ERROR.
        // With no output stream, the result is SUCCESS.
        int result = IO_ERROR;
        try {
            if (out != null) {
                out.flush();
            }
            result = SUCCESS;
        } catch (Exception e) {
            Debug.out("flush output stream error:" + e.toString());
            if (e instanceof InterruptedIOException) {
                result = INTERRUPTEDIO_ERROR;
            }
            if (e instanceof EOFException) {
                result = EOF_ERROR;
            }
            if (e instanceof SocketException) {
                result = SOCKET_ERROR;
            }
            if (e instanceof ProtocolException) {
                result = PROTOCOL_ERROR;
            }
            if (e instanceof SecurityException) {
                result = SECURITY_ERROR;
            }
        }

        // Opens the reply stream whether or not the flush succeeded, so a following receive or
        // receive_direct reads it without opening it again.
        try {
            in = new DataInputStream(connect.getInputStream());
        } catch (IOException e) {
            in = null;
            Debug.out("不能获取urlConnection的输入流!");
        }

        return result;
    }

    /**
     * 关闭输入输出流
     * 
     * @return result the status of the operation(if succeed,return 0;if failure, return<0)
     */
    public int closeStream() {
        // The three fields are cleared only after both closes succeed. If a close throws, connect,
        // in and out keep their old values, and a later receive would reuse that input stream.
        int result = IO_ERROR;
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // Clearing connect makes receive return NOCONNECT_ERROR until the next send.
            connect = null;
            in = null;
            out = null;
            System.runFinalization();
            result = SUCCESS;
        } catch (Exception e) {
            Debug.out("close input/output stream error:" + e.toString());
            if (e instanceof InterruptedIOException) {
                result = INTERRUPTEDIO_ERROR;
            }
            if (e instanceof EOFException) {
                result = EOF_ERROR;
            }
            if (e instanceof SocketException) {
                result = SOCKET_ERROR;
            }
            if (e instanceof ProtocolException) {
                result = PROTOCOL_ERROR;
            }
            if (e instanceof SecurityException) {
                result = SECURITY_ERROR;
            }
        }
        return result;
    }

    /**
     * 获得当前的目标url
     * 
     * @return URL 当前的目标url
     */
    public final URL getURL() {
        return url;
    }

    /**
     * 把向后台发送的数据加密
     * 
     * @param srcBytes
     *            原始的数据
     * @return 加密后的数据
     */
    public static byte[] doEnCryptPacket(byte[] srcBytes) {
        // Input is zero-padded to whole 7-byte groups, with always at least one byte of padding.
        // For 10 bytes the padded length is 14, giving 2 groups and 10 + 16 = 26 output bytes with
        // padding count 4. For 14 bytes it becomes 21, with padding count 7. An empty input
        // produces only the 10-byte header.
        int srcLen = srcBytes.length;
        byte[] srcSendBytes = null;
        byte[] dstSendBytes = null;

        if (srcLen > 0) {
            srcSendBytes = new byte[(srcLen / 7 + 1) * 7];
        } else {
            srcSendBytes = new byte[srcLen];
        }

        dstSendBytes = new byte[10 + (srcSendBytes.length / 7) * 8];

        // 构造发送的数据
        // 构造包头部分
        int fillDataLen = 7 - srcLen % 7;
        // The encoded body length, written as decimal digits right-aligned in bytes 0 to 8 and
        // padded on the left with '0'. For 16 it gives "000000016"; byte 9 then holds the padding
        // count.
        byte[] desDataLen = String.valueOf(dstSendBytes.length - 10).getBytes();
        for (int i = 0; i < 9; i++) {
            dstSendBytes[i] = '0';
        }
        for (int i = 0; i < desDataLen.length; i++) {
            dstSendBytes[9 - desDataLen.length + i] = desDataLen[i];
        }
        dstSendBytes[9] = (byte) fillDataLen;

        // Copies the source into the padded buffer; the tail stays zero from array creation.
        for (int i = 0; i < srcLen; i++) {
            srcSendBytes[i] = srcBytes[i];
        }
        // 加密
        for (int i = 0; i < srcSendBytes.length / 7; i++) {
            int doffset = i * 8;
            int soffset = i * 7;
            // The & 0x7F removes the sign extension that >> applies to negative bytes, leaving
            // bits 7 to 1 of the first source byte.
            dstSendBytes[10 + doffset + 0] = (byte) ((srcSendBytes[soffset + 0] >> 1) & 0x7F);
            dstSendBytes[10 + doffset + 1] = (byte) (((srcSendBytes[soffset + 0] << 6) & 0x40) + ((srcSendBytes[soffset + 1] >> 2) & 0x3F));
            dstSendBytes[10 + doffset + 2] = (byte) (((srcSendBytes[soffset + 1] << 5) & 0x60) + ((srcSendBytes[soffset + 2] >> 3) & 0x1F));
            dstSendBytes[10 + doffset + 3] = (byte) (((srcSendBytes[soffset + 2] << 4) & 0x70) + ((srcSendBytes[soffset + 3] >> 4) & 0x0F));
            dstSendBytes[10 + doffset + 4] = (byte) (((srcSendBytes[soffset + 3] << 3) & 0x78) + ((srcSendBytes[soffset + 4] >> 5) & 0x07));
            dstSendBytes[10 + doffset + 5] = (byte) (((srcSendBytes[soffset + 4] << 2) & 0x7C) + ((srcSendBytes[soffset + 5] >> 6) & 0x03));
            dstSendBytes[10 + doffset + 6] = (byte) (((srcSendBytes[soffset + 5] << 1) & 0x7E) + ((srcSendBytes[soffset + 6] >> 7) & 0x01));
            dstSendBytes[10 + doffset + 7] = (byte) (srcSendBytes[soffset + 6] & 0x7F);
        }
        return dstSendBytes;
    }

    /**
     * 把从后台接收的数据解密
     * 
     * @param srcBytes
     *            接收的数据
     * @return 解密后的数据
     */
    public static byte[] doDeCryptPacket(byte[] srcBytes) {
        // Reverses doEnCryptPacket group by group: each 8 input bytes give 7 output bytes, and a
        // trailing partial group is ignored. The 10-byte length prefix must already be removed, as
        // receive does.
        byte[] dstBytes = new byte[(srcBytes.length / 8 * 7)];
        for (int i = 0; i < dstBytes.length / 7; i++) {
            // Each output byte joins the low bits of one 7-bit value with the high bits of the
            // next. The masks discard any top bit set in the input.
            dstBytes[i * 7 + 0] = (byte) (((srcBytes[i * 8 + 0] << 1) & 0xFE) + ((srcBytes[i * 8 + 1] >> 6) & 0x01));
            dstBytes[i * 7 + 1] = (byte) (((srcBytes[i * 8 + 1] << 2) & 0xFC) + ((srcBytes[i * 8 + 2] >> 5) & 0x03));
            dstBytes[i * 7 + 2] = (byte) (((srcBytes[i * 8 + 2] << 3) & 0xF8) + ((srcBytes[i * 8 + 3] >> 4) & 0x07));
            dstBytes[i * 7 + 3] = (byte) (((srcBytes[i * 8 + 3] << 4) & 0xF0) + ((srcBytes[i * 8 + 4] >> 3) & 0x0F));
            dstBytes[i * 7 + 4] = (byte) (((srcBytes[i * 8 + 4] << 5) & 0xE0) + ((srcBytes[i * 8 + 5] >> 2) & 0x1F));
            dstBytes[i * 7 + 5] = (byte) (((srcBytes[i * 8 + 5] << 6) & 0xC0) + ((srcBytes[i * 8 + 6] >> 1) & 0x3F));
            dstBytes[i * 7 + 6] = (byte) (((srcBytes[i * 8 + 6] << 7) & 0x80) + (srcBytes[i * 8 + 7] & 0x7F));
        }
        return dstBytes;
    }
}
