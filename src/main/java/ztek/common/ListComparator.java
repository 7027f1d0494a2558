/*
 * Orders records held as lists by the value at one column, for use with sorts such as
 * Collections.sort. Null cells rank lowest, values that parse as floats compare numerically and
 * rank above plain strings, and the remaining strings compare lexically. DESCEND reverses every
 * outcome. The main method sorts three sample rows to show the mixed number and string case.
 */
package ztek.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * <p>Title: 数据记录比较器</p>
 *
 * <p>Description: 在集合中，按指定的列和顺序比较数据记录</p>
 *
 */
public class ListComparator
    implements Comparator
{
    public static final int ASCEND = 0; //升序
    public static final int DESCEND = 1; //降序
    /**
     * Sort direction, ASCEND or DESCEND; DESCEND reverses the result of every branch.
     */
    private int order;
    /**
     * Position, within each record list, of the value being compared.
     */
    private int index;

    /**
     * 构造方法
     * @param order 排序方法
     * @param index 列索引
     */
    public ListComparator(int order, int index)
    {
        this.order = order;
        this.index = index;
    }

    /**
     * 获取排序方法
     * @return 排序方法
     */
    public int getOrder()
    {
        return this.order;
    }

    /**
     * 获取列索引
     * @return 列索引
     */
    public int getIndex()
    {
        return this.index;
    }

    /**
     * 比较c1和c2中指定列的大小，各列可以为数字或字符串
     * null值比较：null值作为最小的值处理
     * 数字与数字比较，字符串与字符串比较，数字作为比字符串还大的值处理。
     * @param o1
     * @param o2
     * @return int
     */
    public int compare(Object o1, Object o2)
    {
        // In ascending order, null ranks below strings and strings rank below numbers; DESCEND
        // turns this around, so numbers come first.
        int flag = 0;

        List list1 = (List) o1;
        List list2 = (List) o2;
        // Both records need more than index elements; otherwise IndexOutOfBoundsException is
        // thrown.
        if (list1.size() > this.index &&
            list2.size() > this.index)
        {
            if ( (list1.get(index) == null) &&
                (list2.get(index) == null))
            {
                return 0;
            }
            else if (list1.get(index) == null)
            {
                if (this.order == ASCEND)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            else if (list2.get(index) == null)
            {
                if (this.order == ASCEND)
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }

            String s1 = list1.get(index).toString();
            String s2 = list2.get(index).toString();
            // Numbers compare by float value, so "9" sorts before "10", whereas string comparison
            // would put "10" first.
            if (isNumber(s1) && isNumber(s2)) //数字比较
            {
                try
                {
                    float i1 = Float.parseFloat(s1);
                    float i2 = Float.parseFloat(s2);
                    if (i1 > i2)
                    {
                        flag = 1;
                    }
                    else if (i1 == i2)
                    {
                        flag = 0;
                    }
                    else
                    {
                        flag = -1;
                    }

                    if (this.order == DESCEND)
                        flag *= -1;
                }
                catch (NumberFormatException e)
                {
                    flag = 0;
                }
            }
            else if (isNumber(s1) && (! (isNumber(s2))))
            {
                if (this.order == ASCEND)
                    flag = 1; //数字较大
                else
                    flag = -1;
            }
            else if ( (! (isNumber(s1))) && isNumber(s2))
            {
                if (this.order == ASCEND)
                    flag = -1; //数字较大
                else
                    flag = 1;
            }
            else //字符串比较
            {
                // Non-numeric values compare by String.compareTo, so case matters: "Z" sorts
                // before "a".
                flag = s1.compareTo(s2);
                if (this.order == DESCEND)
                    flag *= -1;
            }
        }
        else
        {
            throw new IndexOutOfBoundsException("列数超过记录长度");
        }
        return flag;
    }

    /**
     * Equal when order and index match; a null or non-ListComparator argument throws inside the
     * try and yields false.
     */
    public boolean equals(Object obj)
    {
        ListComparator comp = null;
        try
        {
            comp = (ListComparator) obj;
            return (this.order == comp.getOrder() &&
                    this.index == comp.getIndex());
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Checks whether s can be parsed as a float
     * @param s
     * @return 如果s能转换为float型，返回true，否则返回false
     */
    public static boolean isNumber(String s)
    {
        // Float.parseFloat accepts surrounding whitespace and forms like "1e3", so these count as
        // numbers, while "--" does not.
        try
        {
            Float.parseFloat(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }


    public static void main( String[] args ) {
      // Create some data to sort.
      List records = new ArrayList();
      List rec1 = new ArrayList();
      List rec2 = new ArrayList();
      List rec3 = new ArrayList();
      rec1.add("abc");
      rec1.add("20"); //数字
      rec1.add("34.35");
      rec2.add("def");
      rec2.add("56");
      rec2.add("65.7");
      rec3.add("xyz");
      rec3.add("--");
      rec3.add("54");

      records.add(rec1);
      records.add(rec2);
      records.add(rec3);


      // Sorts descending on column 1: "56" and "20" are numbers and "--" is not, so the rows print
      // as def, abc, xyz.
      Comparator comp = new ListComparator(DESCEND,1);
      Collections.sort(records,comp);

      for (int i=0; i<records.size(); i++) {
          List rec = (List)records.get(i);
          for (int j=0; j<rec.size(); j++) {
            System.out.print((String)rec.get(j) + "\t");
          }
          System.out.println();
      }

    }
}
