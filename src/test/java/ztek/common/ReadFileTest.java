/*
 * Checks ReadFile against workbooks written on the fly into a JUnit temporary folder. readData
 * should give each non-empty row as a list of cell texts. getInstance should refuse a file whose
 * name lacks the xls extension, with a fixed message.
 */
package ztek.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsXlsRowsAndDropsEmptyOnes() throws Exception {
        File xls = tmp.newFile("devices.xls");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("设备");
        sheet.getRow(0).createCell(2).setCellValue("IP");
        // Row 1 holds only an empty string, so it is the row readData should drop, leaving two.
        sheet.createRow(1).createCell(1).setCellValue("");
        sheet.createRow(2).createCell(0).setCellValue("router");
        sheet.getRow(2).createCell(1).setCellValue(3);
        sheet.getRow(2).createCell(2).setCellValue("10.0.0.1");
        FileOutputStream out = new FileOutputStream(xls);
        book.write(out);
        out.close();

        List rows = ReadFile.getInstance(xls.getPath()).readData();

        assertEquals(2, rows.size());
        // Cell 1 of row 0 was never created, yet it should show as an empty string, so every row
        // keeps three columns.
        assertEquals(Arrays.asList("设备", "", "IP"), rows.get(0));
        assertEquals(Arrays.asList("router", "3", "10.0.0.1"), rows.get(1));
    }

    @Test
    public void refusesNameWithoutXls() throws Exception {
        File csv = tmp.newFile("devices.csv");
        try {
            ReadFile.getInstance(csv.getPath());
            fail("csv accepted");
        } catch (Exception expected) {
            assertEquals("不支持的文件格式！", expected.getMessage());
        }
    }
}
