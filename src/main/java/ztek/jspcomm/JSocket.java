/*
 * Wraps one blocking TCP client connection that exchanges length-prefixed packets and reports
 * failures as the negative codes below. A caller constructs it with an address and port and calls
 * connect to open the socket and its data streams. It then pairs send with receive or
 * receive_direct, and ends with disConnect. All three exchange methods use the streams that
 * connect created, so calling one first ends in IO_ERROR. send, receive, receive_direct and
 * disConnect also catch every Throwable, and a non-Exception one leaves their initial -10.
 */
package ztek.jspcomm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

// -------------------------------------------------------------------------------------------
//  CLASS: 		ztek.jspcomm.JSocket
//  DECR:	    基于TCP的Socket连接
// -------------------------------------------------------------------------------------------

public class JSocket {


	// 常量定义区////////////////////////////////////////////////////////////////////////////

	public static final int SUCCESS        =  0;	//成功
	public static final int IO_ERROR    = -1;	//普通I/O 错误通常是建立socket失败
	public static final int EOF_ERROR    = -2;	//在I/O操作中遇到了文件尾
	public static final int INTERRUPTEDIO_ERROR    = -3;	//中断了IO操作
	public static final int BIND_ERROR    = -4;	//绑定错误
	public static final int CONNECT_ERROR    = -5;	//不能和服务器建立连接
	public static final int NOROUTETOHOST_ERROR    = -6;	//不能到达指定的主机
	public static final int SECURITY_ERROR    = -7;	//安全管理器不允许该操作
	public static final int UNKNOWNHOST_ERROR    = -8;	//主机地址错误
	public static final int RESPONSE_ERROR = -9;	//S端应答包错误



	/**
	 * Entries follow the codes in order, so the text for code c is STATE[-c]. The -10 start value
	 * has no entry.
	 */
	public static final String[] STATE = {
        "成功",
        "I/O错误",
        "流/文件尾错误",
		"被中断I/O操作",
		"端口绑定错误",
		"不能和服务器建立连接",
		"远程主机不可达",
		"安全错误",
		"主机地址错误",
		"Server响应错误"
	};

	// 公共变量区////////////////////////////////////////////////////////////////////////////
	
	private int timeOut = 30000; 		//超时时间，单位：毫秒
	/**
	 * receive reads this many header bytes and takes the body length from the last four.
	 */
	private int headLen = 12;	//包头长

	private int serverPort;	            // 服务器端口号
	private Socket socket = null;		// 连接套接字
	private InetAddress serverAddr; 	// 服务器地址
	private DataInputStream in;		// 输入流
	private DataOutputStream out;		// 输出流

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	JSocket
	//  INPUT: 		sktAddr -- 服务器地址, sktPort -- 服务器端口 
	//  DEST: 		构造函数
	// -------------------------------------------------------------------------------------------

	public JSocket(InetAddress sktAddr, int sktPort){
		serverAddr  = sktAddr;   	// 设置服务器地址
		serverPort  = sktPort;		// 设置服务器端口
	}

	public JSocket(InetAddress sktAddr, int sktPort,int overTime){
		serverAddr  = sktAddr;   	// 设置服务器地址
		serverPort  = sktPort;		// 设置服务器端口
		timeOut  = overTime ;		// 设置超时时间
	}


	// -------------------------------------------------------------------------------------------
	//  METHOD: 	getSocket
	//  RETN:       套接字
	//  DEST: 		取套接字
	// -------------------------------------------------------------------------------------------                                                   
	
	public final Socket getSocket(){

		return socket;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	setTimeOut
	//  INPUT: 		waitSeconds -- 超时时间，原样作为timeOut（毫秒）使用
	//  DEST: 		设置超时时间
	// -------------------------------------------------------------------------------------------                                                   
	
	public void setTimeOut(int waitSeconds){

		// The value is used directly as milliseconds. It reaches the socket only on the next
		// connect, because setSoTimeout is applied there.
		timeOut = waitSeconds;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	connect
	//  RETN:       JSocket.SUCCESS -- 成功 
	//			JSocket.IO_ERROR -- 普通I/O错误通常是建立socket失败 
	//				JSocket.INTERRUPTEDIO_ERROR -- 中断了IO操作 
	// 			JSocket.BIND_ERROR -- 绑定错误 
	// 			JSocket.CONNECT_ERROR -- 不能和服务器建立连接 
	// 			JSocket.NOROUTETOHOST_ERROR -- 不能到达指定的主机 	
	//  DEST: 		建立连接
	// -------------------------------------------------------------------------------------------

	public int connect(){

		int result = -10;
		try{
			// This constructor sets no connect timeout; timeOut below limits only later reads.
			socket = new Socket(serverAddr, serverPort);

			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			
			socket.setSoTimeout(timeOut);
			result = SUCCESS;
		}
		catch(Exception e){
      			// Clearing socket makes a later disConnect a no-op that returns SUCCESS. The type
      			// checks below are independent ifs, and the last match wins. ConnectException and
      			// NoRouteToHostException each get their own code, and other I/O failures stay
      			// IO_ERROR.
      			socket = null;

			result = IO_ERROR;
			if (e instanceof java.io.InterruptedIOException)
				result = INTERRUPTEDIO_ERROR;
			if (e instanceof java.io.EOFException)
				result = EOF_ERROR;
			if (e instanceof java.net.BindException)
				result = BIND_ERROR;
			if (e instanceof java.net.ConnectException)
				result = CONNECT_ERROR;
			if (e instanceof java.net.NoRouteToHostException)
				result = NOROUTETOHOST_ERROR;

			if (e instanceof java.lang.SecurityException)
				result = SECURITY_ERROR;

			if (e instanceof UnknownHostException)
				result = UNKNOWNHOST_ERROR;
			
		}

		return result;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	send
	//  INPUT: 		pdu -- 数据包
	//  RETN:       JSocket.SUCCESS -- 成功 
	//			JSocket.IO_ERROR -- 普通I/O 错误通常是建立socket失败 
	//			JSocket.INTERRUPTEDIO_ERROR -- 中断了IO操作 
	// 			JSocket.BIND_ERROR -- 绑定错误 
	// 			JSocket.CONNECT_ERROR -- 不能和服务器建立连接 
	// 			JSocket.NOROUTETOHOST_ERROR -- 不能到达指定的主机 	
	//  DEST: 		发送一个请求包，并清空输入流中的数据。
	// -------------------------------------------------------------------------------------------

	public int send(byte[] pdu)
	{
        int result = -10;

        try{
		try
		{
			// Reads and discards the bytes already buffered, such as an unread earlier reply, so
			// the next receive starts at data that follows this request. Bytes still in transit
			// are not covered.
			int remain = in.available();

			if ( remain > 0 ){
				
				byte[] buffer = new byte[remain];
				in.readFully(buffer);
			}

			// A null pdu only drains the input and still returns SUCCESS.
			if ( pdu != null ){

				out.write(pdu);
				out.flush();
			}
		}
		catch(Exception e)
		{
			result = IO_ERROR;
			if (e instanceof InterruptedIOException)
				result = INTERRUPTEDIO_ERROR;
			if (e instanceof EOFException)
				result = EOF_ERROR;

			if (e instanceof BindException)
				result = BIND_ERROR;

			if (e instanceof ConnectException)
				result = CONNECT_ERROR;

			if (e instanceof NoRouteToHostException)
				result = NOROUTETOHOST_ERROR;

			System.out.println("[ZTEK]Socket Send Error:"+e.toString());
			


			return result;
		}		
		result = SUCCESS;
	    }
		catch(Throwable thre){
		return result;
		}
		return result;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	receive
	//  RETN:       socket data {head, body, status} 
	//                JSocket.SUCCESS -- 成功 
	//			JSocket.IO_ERROR -- 普通I/O 错误通常是建立socket失败 
	//			JSocket.INTERRUPTEDIO_ERROR -- 中断了IO操作 
	// 			JSocket.BIND_ERROR -- 绑定错误 
	// 			JSocket.RESPONSE_ERROR -- S端应答包错误 
	// 			JSocket.EOF_ERROR -- 在I/O操作中遇到了文件尾错误 	
	//  DEST: 		以超时的方式从套接字读入返回包
	// -------------------------------------------------------------------------------------------

	public Response receive()
	{
        Response response=new Response();
		response.status = -10;

		try{
		try
		{
				int bodyLen ;

				//包头第8~11字节为包体长度
				response.head = new byte[headLen];
				// readFully blocks until all header bytes arrive or the read timeout fires. A
				// timeout is an InterruptedIOException and gives INTERRUPTEDIO_ERROR without
				// printing.
				in.readFully(response.head);
				// Bytes 8 to 11 form a big-endian length, so 00 00 01 2C gives 300. A first byte
				// of 0x80 or more yields a negative int, which the check below treats like zero.
				bodyLen = ((response.head[8] & 0xff) << 24) | ((response.head[9] & 0xff) << 16) | ((response.head[10] & 0xff) << 8)| (response.head[11] & 0xff);
				
				if (bodyLen > 0)
			{
				response.body = readBody(in, bodyLen);
				response.status = SUCCESS;
			}
			else
			{
				// A zero or negative length counts as a bad reply, and head and body are cleared
				// so no partial packet is returned.
				response.head = null;
				response.body = null;
					response.status = RESPONSE_ERROR;
				System.out.println("[ZTEK]Receve Error:The body len less 1");
				return response;
			}
		}
		catch(Exception e)
		{
			
				response.status = IO_ERROR;
				if (e instanceof InterruptedIOException)
					response.status = INTERRUPTEDIO_ERROR;
				else{
					System.out.println("[ZTEK]Receve Error:Exception:"+e.toString());
				}

				if (e instanceof EOFException)
					response.status = EOF_ERROR;
			
				if (e instanceof BindException)
					response.status = BIND_ERROR;
				
				if (e instanceof ConnectException)
					response.status = CONNECT_ERROR;
				
				if (e instanceof NoRouteToHostException)
					response.status = NOROUTETOHOST_ERROR;
				
			return response;
		}
    	}
		catch(Throwable thre){
			return response;
		}
		return response;
	}

	// 读满len字节, EOF时抛出EOFException (Msgsend也用)
	static byte[] readBody(InputStream in, int len) throws IOException
	{
		// Reads in chunks of at most 8192 bytes into a growing buffer, so memory follows the bytes
		// actually received rather than the declared length. For len 20000, full reads take 8192,
		// 8192 and 3616 bytes. Shorter reads just repeat the loop, and a len of 0 returns an empty
		// array.
		int chunkLen = Math.min(len, 8192);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkLen);
		byte[] chunk = new byte[chunkLen];
		int remain = len;
		while (remain > 0) {
			int n = in.read(chunk, 0, Math.min(remain, chunkLen));
			if (n < 0)
				throw new EOFException();
			buf.write(chunk, 0, n);
			remain -= n;
		}
		return buf.toByteArray();
	}


		// -------------------------------------------------------------------------------------------
	//  METHOD: 	receive_direct
	//  RETN:       socket data {head, body, status} 
	//                JSocket.SUCCESS -- 成功 
	//			JSocket.IO_ERROR -- 普通I/O 错误通常是建立socket失败 
	//			JSocket.INTERRUPTEDIO_ERROR -- 中断了IO操作 
	// 			JSocket.BIND_ERROR -- 绑定错误 
	// 			JSocket.RESPONSE_ERROR -- S端应答包错误 
	// 			JSocket.EOF_ERROR -- 在I/O操作中遇到了文件尾错误 	
	//  DEST: 		以超时的方式从直连的套接字（调系统用户）读入返回包
	// -------------------------------------------------------------------------------------------

	public Response receive_direct()
	{
		// The direct packet has no length field: after a 3-byte sync word, the rest is whatever
		// available() reports at that moment. Bytes that arrive later are not counted.
		int bodyLen ;
        byte[] body=null; 
        byte[] sync=new byte[3]; 

        Response response=new Response();
		response.status = -10;

		try{
        try
		{
				//读出同步字
				in.readFully(sync);

				//获得剩余的数目
				bodyLen=in.available();
				//加上刚才读取的同步字的才是所有包头和包体
				bodyLen=bodyLen+3;

				
				// Builds a header in the 12-byte layout that receive decodes, with bytes 8 to 11
				// holding bodyLen big-endian. For example, 10 buffered bytes give bodyLen 13, so
				// byte 11 is 13.
				response.head = new byte[headLen];
                //构造与receive相同格式的包头
				response.head[0]=0;
				response.head[1]=0;
				response.head[2]=0x03;
				response.head[3]=0;
				response.head[4]=(byte) 0x9;
				response.head[5]=0;
				response.head[6]=(byte) 0x2;
				response.head[7]=0;
				//设置设置bodyLen的字节
				response.head[8]=(byte)((bodyLen>>24)& 0xFF);
				response.head[9]=(byte)((bodyLen>>16)& 0xFF);
				response.head[10]=(byte)((bodyLen>>8)& 0xFF);
				response.head[11]=(byte)((bodyLen)& 0xFF);
				


			// With nothing buffered, bodyLen is 3, body stays null and the copy loop touches only
			// the sync bytes.
			if (bodyLen >3)
			{
				body = new byte[(bodyLen-3)];
				in.readFully(body);
			}
				//对于bodyLen<=3,则模拟剩余的为空
				response.body = new byte[bodyLen];
                // The body is the sync word followed by the rest, so its length equals the value
                // in the header.
                for(int i=0;i<bodyLen;i++){
					if(i<3)
						response.body[i]=sync[i];
					else
						response.body[i]=body[i-3];
				}
				response.status = SUCCESS;
		}
		catch(Exception e)
		{
			
				System.out.println("[ZTEK]Direct Receve Error:Exception:"+e.toString());
				response.status = IO_ERROR;
				if (e instanceof InterruptedIOException)
					response.status = INTERRUPTEDIO_ERROR;

				if (e instanceof java.io.EOFException)
					response.status = EOF_ERROR;

				if (e instanceof java.net.BindException)
					response.status = BIND_ERROR;

				if (e instanceof java.net.ConnectException)
					response.status = CONNECT_ERROR;

				if (e instanceof java.net.NoRouteToHostException)
					response.status = NOROUTETOHOST_ERROR;

				
			return response;
		}
	    }
		catch(Throwable thre){
		return response;
		}
		return response;
	}


	// -------------------------------------------------------------------------------------------
	//  METHOD: 	disConnect
	//  RETN:       JSocket.SUCCESS -- 成功 
	//			JSocket.IO_ERROR -- 普通I/O 错误通常是建立socket失败 
	//				JSocket.INTERRUPTEDIO_ERROR --  中断了IO操作 
	// 			JSocket.BIND_ERROR -- 绑定错误 
	// 			JSocket.CONNECT_ERROR -- 不能和服务器建立连接 
	// 			JSocket.NOROUTETOHOST_ERROR -- 不能到达指定的主机 
	//  DEST: 		断开连接，释放资源
	// -------------------------------------------------------------------------------------------

	public int disConnect(){

		int result = -10;
		try{
		try
		{

			// A socket that was never opened, or was cleared by a failed connect, makes this call
			// a no-op that returns SUCCESS.
			if(socket != null) {
			    in.close();
				out.close();
				socket.close();
			}
		}
		catch(Exception e){
			result = IO_ERROR;
			if (e instanceof InterruptedIOException)
				result = INTERRUPTEDIO_ERROR;

			if (e instanceof java.io.EOFException)
				result = EOF_ERROR;

			if (e instanceof java.net.BindException)
				result = BIND_ERROR;

			if (e instanceof java.net.ConnectException)
				result = CONNECT_ERROR;

			if (e instanceof java.net.NoRouteToHostException)
				result = NOROUTETOHOST_ERROR;

		
			return result;
		}
		result = SUCCESS;
	    }
		catch(Throwable thre){
		return result;
		}
		return result;
	}
}
