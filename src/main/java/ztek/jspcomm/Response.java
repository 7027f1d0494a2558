/*
 * Plain holder for one reply read by JSocket: the header bytes, the body bytes and a JSocket
 * status code.
 */
package ztek.jspcomm;

// -------------------------------------------------------------------------------------------
//  CLASS:      Response
//  DECR:       Socket请求的响应信息
// -------------------------------------------------------------------------------------------
public class Response
{
    public byte[] head;//socket返回的包头
	public byte[] body;//socket返回的包体
	public int status; //状态信息
}
