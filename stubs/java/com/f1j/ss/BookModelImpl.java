// Stand-in for Formula One for Java's com.f1j.ss.BookModelImpl (not served by any registry):
// the members ztek.common.ReadExcel calls, reading an .xls workbook's first sheet through Apache POI (HSSF).
package com.f1j.ss;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class BookModelImpl {
    private Sheet sheet;
    private final DataFormatter formatter = new DataFormatter();

    public BookModelImpl() {
    }

    public void read(InputStream in, ReadParams params) throws IOException {
        try {
            sheet = new HSSFWorkbook(in).getSheetAt(0);
        } finally {
            in.close();
        }
    }

    /** 0-based index of the last row, -1 when the sheet is empty. */
    public int getLastRow() {
        return sheet.getPhysicalNumberOfRows() == 0 ? -1 : sheet.getLastRowNum();
    }

    /** 0-based index of the last column used in any row, -1 when none. */
    public int getLastCol() {
        int last = -1;
        for (Row row : sheet) {
            last = Math.max(last, row.getLastCellNum() - 1);
        }
        return last;
    }

    /** The cell's text as shown, "" for an empty or missing cell. */
    public String getText(int row, int col) {
        Row r = sheet.getRow(row);
        Cell cell = r == null ? null : r.getCell(col);
        return cell == null ? "" : formatter.formatCellValue(cell);
    }
}
