/*
 * Plain holder for a reply, with public head and body bytes and an integer status, all left unset
 * by the constructor.
 */
package ztek.common;

public class Response
{
    public byte[] head;
    public byte[] body;
    public int status;

    public Response()
    {
    }
}
