/*
 * Reads one framed, encrypted parameter packet from a stream and unpacks it into strings per
 * parameter and per execution, for a batch of SQL runs. parseParam calls readBin, which reads a
 * 10-byte length header, reads the body through readBody, passes it to DbBean.doDeCryptPacket, and
 * trims a 12-byte prefix and a padding tail. parseParam then reads the SQL id, the execution
 * count, the parameter count, one type byte per parameter and the length-prefixed values, and
 * fills paramArray. The getters read those fields, so they return null or -1 until a parse has set
 * up at least one parameter. The two parseParam overloads differ only in how wide each value's
 * length prefix is.
 */
package ztek.appletdb;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class SqlParam
{
    /**
     * Taken from a signed byte, so codes above 127 read as negative, while execTimes and paramNum
     * are masked to 0..255.
     */
    int sqlID;//第1位，sqlID
    int execTimes;//第2位，执行的次数
    int paramNum;//第3位，表示参数的个数
    /**
     * Created only when a packet has at least one parameter.
     */
    private Param[] paramArray;//参数
    /**
     * Number of bytes dropped from the front of each decrypted body before parsing starts.
     */
    private final int headLen = 12;
    /**
     * Replaced by each parseParam call; only "8859_1", in any case, switches value decoding away
     * from gb2312.
     */
    String font_code = "gb2312";
    /**
     * Holds one parameter's type byte and its value for every execution, indexed by execution
     * number.
     */
    class Param//参数结构，type是类型，value首地址
    {
        String name; //作废，用于存储参数的名称
        int type;  //参数类型
        String[] value;  //参数的值的首字节

        public Param()
        {
        }
    }

    /**
     * Handles packets in which each value carries a one-byte length, so no value exceeds 255
     * bytes; returns 0 on success and -1 when readBin yields null.
     */
    public int parseParam(InputStream inStream, String fontCode)//仅仅在AppletProgram实例化后被调用
    {
        int result = -1;
        int params = 0; //记录已处理的参数的个数
        font_code = fontCode;
        byte[] binStream; //通讯平台传来的二进制流
        binStream = readBin(inStream);
        if (binStream == null)
        {
         result = -1;
         return result;
        }
        // Needs at least three bytes here, plus one type byte per parameter after them.
        sqlID = binStream[0]; //(取第一位，sql ID)
        execTimes = binStream[1] & 0xff;//(取第二位，执行的次数)
        paramNum = binStream[2] & 0xff;
        int pointer = 3; //指针从参数个数后面开始
        // With zero parameters nothing past byte 2 is read, and the call still returns 0.
        if(paramNum > 0)
        {
            paramArray = new Param[paramNum]; //通过参数个数，初始化参数
            for(int pn=0; pn<paramNum;pn++ )
            {
                paramArray[pn] = new Param();
            }
            for (int i = 0; i < paramNum; i++) //开始处理每个参数，共paramNum个参数
            {
                paramArray[i].value = new String[execTimes]; //创建一个由多次执行的SQL的参数构成的数组
                paramArray[i].type = binStream[pointer]; //将参数的类型放入paramArray[i].type
                pointer++;
            }

            // Values arrive one execution at a time: all parameters of run 0, then all of run 1,
            // and so on, each as a length byte followed by that many bytes, until the body is used
            // up.
            while (pointer < binStream.length) //开始处理参数值
            {
                int length = binStream[pointer] & 0xff; //取一个字节作为参数的长度
                pointer++;
                byte[] paramValue = new byte[length]; //根据参数的长度，初始化这个byte数组
                for (int j = 0; j < length; j++)
                {
                    paramValue[j] = binStream[pointer];
                    pointer++;
                } //一直循环到把参数的取完

                params++; //记录当前已处理的参数个数
                // Example with paramNum 3: the 5th value gives params 5, so paramIdx is 4 % 3 = 1
                // and execIdx is 4 / 3 = 1, which is the second parameter of the second run.
                int paramIdx = (params - 1) % paramNum; //paramIdx是一个0...paramNum-1... 0...paramNum-1的值，即从源头取出参数的个数
                int execIdx = (params - 1) / paramNum; //execIdx是一个0,0...1,1...2,2...的值
                // Decoded as gb2312 first; if font_code is "8859_1" it is decoded again with that
                // charset, and if that throws (a null font_code also throws) the gb2312 text is
                // kept; finally stores whichever string results.
                String tempString = new String(paramValue,0,length,Charset.forName("gb2312"));
                try
                {
                    if (font_code.equalsIgnoreCase("8859_1"))
                    {
                         tempString = new String(paramValue, 0, length, "8859_1");
                    }
                }
                catch (Exception eee)
                {
                    tempString = new String(paramValue,0,length,Charset.forName("gb2312"));
                }
                finally
                {
                    paramArray[paramIdx].value[execIdx] = tempString;
                }
            }

        }//参数个数大于0(需要从通讯获取参数)

        result = 0; //返回的执行结果
        return result;
   }

    /**
     * Reads a 10-byte header: its first 9 bytes give the body length in decimal digits and its
     * last byte counts the padding bytes at the tail. Any read failure or malformed packet ends as
     * null.
     */
    private byte[] readBin(InputStream inStream) //接收客户端的应答信息，返回的是二进制串的内容
    {
        byte[] result=null;
        int addLen = 0;

        if (inStream == null)
        {
            System.out.println("执行函数readBin()时出错（参数为空）");
            result = null;
            return result;
        }

        byte[] head = new byte[10]; //服务器应答头
        byte[] body; //服务器应答的内容

        try
        {
            head = readBody(inStream, head.length); //开始接收服务器消息的上面9个字节的头信息(读满10个字节)
            // The string is built with the platform charset; any byte that is not a digit or a
            // leading sign makes parseInt throw, and the Throwable handler turns that into null.
            int bodyLen = Integer.parseInt(new String(head, 0, 9)); //服务器应答报文的长度
            addLen = head[9] & 0xff; //server会在bodylen后加几个char型的0，第10个字节是解密后应该去除的尾部0的个数
            body = readBody(inStream, bodyLen); //循环读取，直到读取全部长度

            byte[] bodyDestr; //解密后的数据
            bodyDestr = DbBean.doDeCryptPacket(body); //解密数据

            /* 对bodyDestr的内容（解密后）进行处理    */
            head = new byte[headLen];

            for(int ii = 0; ii < headLen; ii++) //获取bodyDestr中，前12个字节的head
            {
                head[ii] = bodyDestr[ii];
            }
            // Example: a 40-byte decrypted body with addLen 4 leaves 40 - 4 - 12 = 24 bytes,
            // copied from offset 12; a negative result throws and ends as null.
            int bodyBytesLen = (bodyDestr.length - addLen) - headLen; //有效的bodyBytes的长度
            result = new byte[bodyBytesLen];
            for (int jj = 0; jj < bodyBytesLen; jj++) //获取有效的那部分
            {
                result[jj] = bodyDestr[jj + headLen]; //把有效的bodyBytes写入result数组
            }

        }
        catch (IOException ioE)
        {
            System.out.println("从客户端读取数据时出错(异常信息:" + ioE.toString() + ")");
            result = null; //有错误时返回null
        }
        catch (Throwable e)
        {
            result = null; //报文格式错误时返回null
        }
        return result; //把需要的bodyBytes返回（返回的可是null）
    }

    /**
     * Reads exactly bodyLen bytes and grows the buffer only as data arrives, so a large length
     * taken from the header never preallocates more than 8192 bytes; throws EOFException if the
     * stream ends first, and a length of 0 gives an empty array.
     */
    private static byte[] readBody(InputStream inStream, int bodyLen) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(bodyLen, 8192));
        byte[] chunk = new byte[Math.min(bodyLen, 8192)];
        int factLen = 0; //已经实际读取的长度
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
     * Returns every parameter's value for one execution, in parameter order; null when no
     * parameters were parsed or when sqlIdx is not below execTimes, and values the packet did not
     * supply stay null.
     */
    public String[] getSqlParam(int sqlIdx)
    {
        String[] result = null;
        if (paramArray != null && sqlIdx < execTimes)
        {
            result = new String[paramNum];
            for (int i = 0; i < paramNum; i++)
            {
                result[i] = paramArray[i].value[sqlIdx];
            }
        }
        else return result;
        return result;
    }

    /**
     * Transposes the per-parameter arrays into an [execution][parameter] table, so result[1][0] is
     * the first parameter of the second run; null when no parameters were parsed.
     */
    public String[][] getAllSqlParam()
    {
        String[][] result = null;
        if( paramArray != null)
        {
            result = new String[execTimes][paramNum];
            for(int i = 0; i < paramNum; i++)
            {
                for(int j = 0; j < execTimes; j++)
                {
                    result[j][i] = paramArray[i].value[j];
                }
            }
        }else return result;
    return result;
    } //返回全部SQL的全部参数

    /**
     * Returns the signed type byte of a parameter, or -1 when no parameters were parsed or when
     * paramIndex is not below paramNum.
     */
    public int getParamType(int paramIndex)
    {
        int result = -1;
        if (paramArray != null && paramIndex < paramNum)
        {
            result = paramArray[paramIndex].type;
        }
        return result;
    }

    /**
     * Parses the same way as the two-argument version, except that each value length takes two
     * bytes, high byte first, which allows values up to 65535 bytes.
     */
    public int parseParam(InputStream inStream,int ContentLength,String fontCode)//仅仅在AppletProgram实例化后被调用
      {
          int result = -1;
          int params = 0; //记录已处理的参数的个数
          font_code = fontCode;
          byte[] binStream; //通讯平台传来的二进制流
          binStream = readBin(inStream, ContentLength);
          if (binStream == null)
          {
           result = -1;
           return result;
          }
          sqlID = binStream[0]; //(取第一位，sql ID)
          execTimes = binStream[1] & 0xff;//(取第二位，执行的次数)
          paramNum = binStream[2] & 0xff;
          int pointer = 3; //指针从参数个数后面开始
          if(paramNum > 0)
          {
              paramArray = new Param[paramNum]; //通过参数个数，初始化参数
              for(int pn=0; pn<paramNum;pn++ )
              {
                  paramArray[pn] = new Param();
              }
              for (int i = 0; i < paramNum; i++) //开始处理每个参数，共paramNum个参数
              {
                  paramArray[i].value = new String[execTimes]; //创建一个由多次执行的SQL的参数构成的数组
                  paramArray[i].type = binStream[pointer]; //将参数的类型放入paramArray[i].type
                  pointer++;
              }

              while (pointer < binStream.length) //开始处理参数值
              {
                   int height = binStream[pointer] & 0xff;
                  System.out.println("height=" +String.valueOf(height));
                  pointer++;
                  int low = binStream[pointer] &0xff;
                  System.out.println("low=" + String.valueOf(low));
                  pointer++;
                  // Example: height 1 and low 4 give 256 * 1 + 4 = 260 bytes.
                  int length = 256*height + low;
                  byte[] paramValue = new byte[length]; //根据参数的长度，初始化这个byte数组
                  for (int j = 0; j < length; j++)
                  {
                      paramValue[j] = binStream[pointer];
                      pointer++;
                  } //一直循环到把参数的取完

                  params++; //记录当前已处理的参数个数
                  int paramIdx = (params - 1) % paramNum; //paramIdx是一个0...paramNum-1... 0...paramNum-1的值，即从源头取出参数的个数
                  int execIdx = (params - 1) / paramNum; //execIdx是一个0,0...1,1...2,2...的值
                  String tempString = new String(paramValue,0,length,Charset.forName("gb2312"));
                  try
                  {
                      if (font_code.equalsIgnoreCase("8859_1"))
                      {
                           tempString = new String(paramValue, 0, length, "8859_1");
                      }
                  }
                  catch (Exception eee)
                  {
                      tempString = new String(paramValue,0,length,Charset.forName("gb2312"));
                  }
                  finally
                  {
                      paramArray[paramIdx].value[execIdx] = tempString;
                  }
              }

          }//参数个数大于0(需要从通讯获取参数)

          result = 0; //返回的执行结果
          return result;
     }

      /**
       * Uses the same framing, decryption and trimming as readBin(InputStream), and also writes
       * the length values to standard output.
       */
      private byte[] readBin(InputStream inStream,int ContentLength) //接收客户端的应答信息，返回的是二进制串的内容
      {
          System.out.println("new readBin!");
          byte[] result=null;
          int addLen = 0;

          if (inStream == null)
          {
              System.out.println("执行函数readBin()时出错（参数为空）");
              result = null;
              return result;
          }

          byte[] head = new byte[10]; //服务器应答头
          byte[] body; //服务器应答的内容

          try
          {
              head = readBody(inStream, head.length); //开始接收服务器消息的上面9个字节的头信息(读满10个字节)
              int bodyLen = Integer.parseInt(new String(head, 0, 9)); //服务器应答报文的长度
              System.out.println("bodylen="+String.valueOf(bodyLen));
              System.out.println("ContentLength="+String.valueOf(ContentLength));
              addLen = head[9] & 0xff; //server会在bodylen后加几个char型的0，第10个字节是解密后应该去除的尾部0的个数
              body = readBody(inStream, bodyLen); //循环读取，直到读取全部长度

              byte[] bodyDestr; //解密后的数据
              bodyDestr = DbBean.doDeCryptPacket(body); //解密数据

              /* 对bodyDestr的内容（解密后）进行处理    */
              head = new byte[headLen];

              for(int ii = 0; ii < headLen; ii++) //获取bodyDestr中，前12个字节的head
              {
                  head[ii] = bodyDestr[ii];
              }
              int bodyBytesLen = (bodyDestr.length - addLen) - headLen; //有效的bodyBytes的长度
              result = new byte[bodyBytesLen];
              for (int jj = 0; jj < bodyBytesLen; jj++) //获取有效的那部分
              {
                  result[jj] = bodyDestr[jj + headLen]; //把有效的bodyBytes写入result数组
              }

          }
          catch (IOException ioE)
          {
              System.out.println("从客户端读取数据时出错(异常信息:" + ioE.toString() + ")");
              result = null; //有错误时返回null
          }
          catch (Throwable e)
          {
              result = null; //报文格式错误时返回null
          }
          return result; //把需要的bodyBytes返回（返回的可是null）
      }
  }
