/*
 * A growable byte buffer in which every append, insert and delete rebuilds the public data array
 * at exact size by copying it.
 */
package ztek.common;

public class ByteArray
  {
    public byte[] data = new byte[0];
    int length;

    public void clear()
    {
      this.data = new byte[0];
    }

    public void AdjustCapability(long cap)
    {
        if (cap < 100)
        {
            return;
        }
    }

    /**
     * Copies the old contents, then b, into a new array, so each call costs the full current
     * length.
     */
    public void Append(byte[] b)
    {
      int i;
      byte[] result = new byte[b.length + data.length];
      for (i = 0; i < data.length; i++)
        result[i] = data[i];
      for (i = 0; i < b.length; i++)
        result[data.length + i] = b[i];
      data = result;
    }

    /**
     * Encodes with the platform default charset; a null string adds nothing.
     */
    public void Append(String s)
    {
      if (s == null) return;
      Append(s.getBytes());
    }

    public void Append(byte b)
    {
      int i;
      byte[] result = new byte[1 + data.length];
      for (i = 0; i < data.length; i++)
        result[i] = data[i];
      result[data.length] = b;
      data = result;
    }

    /**
     * Only the low 8 bits are kept, as in Append(int), so 300 is stored as 44.
     */
    public void Append(char b)
    {
      Append((byte) b);
      return;
    }

    public void Append(int b)
    {
      Append((byte) b);
      return;
    }


    /**
     * Parses a decimal string and keeps its low byte, so "255" is stored as -1.
     */
    public void AppendInt(String s)
    {
      Append((byte)Integer.parseInt(s));
    }


    /**
     * Returns the live internal array, not a copy.
     */
    public byte[] getBytes()
    {
      return data;
    }

    // length为0时取从start开始的全部剩余字节
    public byte[] getBytes(int start,int length)
    {
      // Example: with 10 bytes, start 4 and length 20, the length is clamped to 6.
      int i;
      if(length == 0 || length > data.length-start)
        length = data.length-start;
      byte[] result = new byte[length];
      for(i=0;i<length;i++)
        result[i] = data[i+start];
      return result;
    }

    public String getString()
    {
      return new String(data);
    }

    public String getString(int start,int length)
    {
      return new String(getBytes(start,length));
    }

    /**
     * Rebuilds the array around index; an index equal to the current length appends at the end.
     */
    public void insert(int index, byte b)
    {
      byte[] b1 = index == 0 ? new byte[0] : getBytes(0,index);
      byte[] b2 = getBytes(index,0);
      clear();
      Append(b1);
      Append(b);
      Append(b2);
    }

    public void delete(int index)
    {
      byte[] b1 = index == 0 ? new byte[0] : getBytes(0,index);
      byte[] b2 = getBytes(index+1,0);
      clear();
      Append(b1);
      Append(b2);
    }

    public void replace(int index,byte b)
    {
        data[index] = b;
    }
  }
