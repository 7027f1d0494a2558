/*
 * Formats the current or shifted date as unpadded year-month-day text, re-decodes ISO-8859-1 text
 * as GB2312, builds a byte message with a 12-byte header, and splits a dotted IPv4 string into
 * four bytes. The methods share no state and work only on their arguments or a Calendar.
 */
package ztek.common;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class Util{

    /**
     * 获得系统当前日期和时间
     *
     * @return 日期&时间: yyyy-mm-dd hh:mm
     */
    public String getDate() {
        Calendar todayCal = Calendar.getInstance();
        // Calendar months start at zero, hence the +1; no field is zero-padded, so hour 9 and
        // minute 5 print as "9:5".
        String currTime = new StringBuffer()
                .append(todayCal.get(Calendar.YEAR))
                .append("-")
                .append( (todayCal.get(Calendar.MONTH) + 1))
                .append("-")
                .append(todayCal.get(Calendar.DAY_OF_MONTH))
                .append(" ")
                .append(todayCal.get(Calendar.HOUR_OF_DAY))
                .append(":")
                .append(todayCal.get(Calendar.MINUTE)).
                toString();
        return currTime;
    }


    /**
     * 对给定的时间进行增量计算(包括日期和时间)即求新日期
     *
     * @param time   时间的初始值，如果为空则表示当前系统时间
     * @param part   正整数0-4代表的时间分辨率登记,0->年,1->月,2->日,3->时,4->分
     * @param offset 时间增量,可正可负
     * @return 增量以后的日期&时间: yyyy-mm-dd hh:mm
     */
    public String dateTimeDiff(Calendar time, int part, int offset) {
        //默认为当前系统时间
        Calendar t = time == null ? Calendar.getInstance() : time;

        //时间分辨率登记不合法时按日计算
        int p = part;
        // Parts outside 0-4 fall back to days; within range the switch maps each code to a
        // Calendar field, so its default branch is never reached.
        if (p > 4 || p < 0){
            p = Calendar.DATE;
        }else
        {
            switch(part)
            {
                case 0: {
                    p = Calendar.YEAR;break;
                }
                case 1: {
                    p = Calendar.MONTH;break;
                }
                case 2: {
                    p = Calendar.DATE;break;
                }
                case 3: {
                    p = Calendar.HOUR_OF_DAY;break;
                }
                case 4: {
                    p = Calendar.MINUTE;break;
                }default:break;
            }
        }

        //根据增量计算新时间
        t.set(p, t.get(p) + offset);

        //生成字符形式的新时间
        StringBuffer buffer = new StringBuffer();
        // The set above changes the caller's Calendar in place when one is passed. With a lenient
        // Calendar, such as getInstance returns, overflow rolls into higher fields: day 31 of a
        // 31-day month plus 1 becomes day 1 of the next month.
        String bufTime = buffer
                .append(t.get(Calendar.YEAR))
                .append("-")
                .append( (t.get(Calendar.MONTH) + 1))
                .append("-")
                .append(t.get(Calendar.DAY_OF_MONTH))
                .append(" ")
                .append(t.get(Calendar.HOUR_OF_DAY))
                .append(":")
                .append(t.get(Calendar.MINUTE))
                .toString();
        return bufTime;
    }

    /**
     * 对给定的日期进行增量计算(仅日期无时间)即求新日期
     *
     * @param time   时间初始值，如果为空则表示当前系统时间
     * @param part   正整数0-4代表的时间分辨率登记,0->年,1->月,2->日,3->时,4->分
     * @param offset 时间增量,可正可负
     * @return 增量以后的日期: yyyy-mm-dd
     */
    public String dateDiff(Calendar time, int part, int offset) {
        //默认为当前系统时间
        Calendar t = time == null ? Calendar.getInstance() : time;

        //分辨率登记不合法时按日计算
        int p = part;
        if (p > 4 || p < 0){
            p = Calendar.DATE;
        }else
        {
            switch(part)
            {
                case 0: {
                    p = Calendar.YEAR;break;
                }
                case 1: {
                    p = Calendar.MONTH;break;
                }
                case 2: {
                    p = Calendar.DATE;break;
                }
                case 3: {
                    p = Calendar.HOUR_OF_DAY;break;
                }
                case 4: {
                    p = Calendar.MINUTE;break;
                }default:break;
            }
        }

        //根据增量计算新日期
        t.set(p, t.get(p) + offset);

        //生成字符形式的新日期
        StringBuffer buffer = new StringBuffer();
        // Only the date is printed, yet parts 3 and 4 still shift hours or minutes, which shows
        // only when the shift crosses midnight.
        String bufTime = buffer
                .append(t.get(Calendar.YEAR))
                .append("-")
                .append( (t.get(Calendar.MONTH) + 1))
                .append("-")
                .append(t.get(Calendar.DAY_OF_MONTH))
                .toString();
        return bufTime;
    }

    /**
     * 将用ISO8859_1字符集表示的字符串转换成GB2312字符集表示的字符串
     *
     * @param input 输入字符串
     * @return 转换后的字符串, 输入为空或字符集不支持时为null
     */
    public String toNative(String input) {
        String result = null;
        byte[] bytes = null;
        if (input != null) {
            try {
                // Each char up to U+00FF becomes one byte, restoring the bytes of text that was
                // decoded as ISO-8859-1 so they can be read as GB2312.
                bytes = input.getBytes("8859_1");
                result = new String(bytes, "gb2312");
            } catch (UnsupportedEncodingException encodeE) {
                System.out.println("不支持的字符集:" + encodeE.toString());
            }
        }
        // Null both for null input and for an unsupported charset.
        return result;
    }

/**
 * 产生PDU
 * @param destID Destination ID
 * @param body PDU Body
 * @return PDU数组
 */
public static byte[] makePdu(byte destID, byte[] body)
{
    int bodyLen=body.length;
    // The 12-byte header precedes the body; a null body throws NullPointerException at the length
    // read above.
    byte[] pdu=new byte[bodyLen+12];
    int i;
    //生成PDU头
    pdu[0]=(byte) 0;
    pdu[1]=(byte) 0;
    pdu[2]=(byte) 9;
    pdu[3]=GlobleVar.NMS_LOCAL; //Source ID
    pdu[4]=destID; //Destination ID
    pdu[5]=GlobleVar.NMS_LOCAL;
    pdu[6]=(byte) 0;
    pdu[7]=(byte) 0;
    // Body length is stored big-endian: 300 gives bytes 0, 0, 1, 44.
    pdu[8]=(byte) ((bodyLen >>24) & 0xff); //Body Length
    pdu[9]=(byte) ((bodyLen >>16) & 0xff); //Body Length
    pdu[10]=(byte) ((bodyLen >>8) & 0xff); //Body Length
    pdu[11]=(byte) (bodyLen & 0xff);
    //set PDU Body
    for(i=0;i<bodyLen;i++){
        pdu[12+i]=body[i];
    }
    return pdu;
}


/**
 * 解析IP地址的每一段
 * @param aIP IP
 * @return IP地址的每一段
 */
public static byte[] parseIP(String aIP)
{
    // The trailing dot gives the last segment a terminator for indexOf.
    String ip=aIP+".";
    byte result[]=new byte[4];
    int fromPos=0;
    int toPos=ip.indexOf(".");
    for(int i=0;i<=3;i++)
    {
        // Values over 127 wrap in the byte cast, so 192 is stored as -64. With fewer than four
        // segments toPos becomes -1 and substring throws, non-numeric text throws
        // NumberFormatException, and segments past the fourth are ignored.
        result[i]=(byte) Integer.parseInt(ip.substring(fromPos,toPos));
        fromPos=toPos+1;
        toPos=ip.indexOf(".",fromPos);
    }
    return result;
}
}
