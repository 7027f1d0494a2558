/*
 * Picks a reader by file extension and hands back rows as lists of cell strings; only the
 * extension xls is accepted, and it maps to ReadExcel.
 */
package ztek.common;

import java.io.File;
import java.util.List;

public abstract class ReadFile
{
    public ReadFile()
    {
    }

    public static ReadFile getInstance(String name) throws Exception
    {
        // Rejects names with no dot, a dot as the first character, or a dot as the last, such as
        // "report." or ".xls".
        if (name.lastIndexOf(".") == name.length() - 1 ||
            name.lastIndexOf(".") <= 0)
        {
            throw new Exception("不支持的文件格式！");
        }
        File file = new File(name);
        if (!file.exists())
        {
            throw new Exception("文件不存在！");
        }

        // The extension match is exact and case-sensitive, so "DATA.XLS" is refused.
        String type = name.substring(name.lastIndexOf(".") + 1);
        if (type.equals("xls"))
            return new ReadExcel(file);
        else
            throw new Exception("不支持的文件格式！");
    }

    /**
     * Returns one List per row, each holding that row's cell values.
     */
    public abstract List readData() throws Exception;

    public static void main(String[] args)
    {
        try
        {
            // A sample run prints each row's cells tab-separated; any failure is printed rather
            // than thrown.
            ReadFile reader = ReadFile.getInstance("e:/设备资源-模版.xls");
            List list = reader.readData();

            for (int i = 0; i < list.size(); i++)
            {
                List lt = (List) list.get(i);
                for (int j = 0; j < lt.size(); j++)
                {
                    if (lt.get(j) != null)
                    {
                        String s = (String) lt.get(j);
                        System.out.print("\t" + s);
                    }
                    else
                        System.out.print("\t" + "null");
                }
                System.out.println();
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex);
        }
    }
}
