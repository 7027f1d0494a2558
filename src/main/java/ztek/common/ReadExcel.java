/*
 * Reads a spreadsheet file into rows of cell text for ReadFile callers, skipping rows whose cells
 * are all empty.
 */
package ztek.common;

import com.f1j.ss.BookModelImpl;
import com.f1j.ss.ReadParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadExcel
    extends ReadFile
{
    private File file;
    public ReadExcel(File file)
    {
        this.file = file;
    }

    public List readData() throws Exception
    {
        BookModelImpl reader = new BookModelImpl();
        // The stream is closed once reading finishes, before any cell is accessed.
        try (FileInputStream in = new FileInputStream(file))
        {
            reader.read(in,new ReadParams(11));
        }

        // The last row and column indices are inclusive, so both loops use <=.
        int last_row = reader.getLastRow();
        int last_col = reader.getLastCol();

        System.out.println("The last row is " + last_row + ".");
        System.out.println("The last col is " + last_col + ".");

        List records = new ArrayList();
        for (int i = 0; i <= last_row; i++)
        {
            List record = new ArrayList();
            // stays true while every cell of the row is empty
            boolean emptyRow = true;
            for (int j = 0; j <= last_col; j++)
            {
                String cell = reader.getText(i, j);
                record.add(cell);
                // A row is kept if any cell is non-empty; fully blank rows are dropped, so list
                // positions need not match sheet rows.
                if(emptyRow&&!cell.equals(""))
                    emptyRow=false;
            }
            if(!emptyRow)
            records.add(record);
        }
        return records;
    }

    public static void main(String[] args)
    {

    }
}
