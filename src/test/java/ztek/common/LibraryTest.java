/*
 * Tests the library classes that need no server: comparator ordering, IP and number checks, PDU
 * heads, date shifting, packet packing, byte arrays, export helpers and directory and field
 * layout. Where HttpConnect and DbBean, or the two ByteArray classes, do the same job, each pair
 * must give identical results. ListComparator.main's output is captured from standard output, and
 * Directory runs against a temporary folder.
 */
package ztek.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ztek.appletdb.DbBean;

/** The library parts that need no server. */
public class LibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A record is a two-element list, and the comparators compare element 1.
     */
    private static List rec(Object value) {
        return new ArrayList(Arrays.asList("x", value));
    }

    @Test
    public void listComparatorOrdersNullTextNumbers() {
        ListComparator asc = new ListComparator(ListComparator.ASCEND, 1);
        ListComparator desc = new ListComparator(ListComparator.DESCEND, 1);
        // In ascending order numbers compare by value ("10" after "9"), numeric text sorts after
        // other text and null sorts first. Descending reverses each of these.
        assertTrue(asc.compare(rec("10"), rec("9")) > 0);
        assertTrue(desc.compare(rec("10"), rec("9")) < 0);
        assertTrue(asc.compare(rec("5"), rec("abc")) > 0);
        assertTrue(desc.compare(rec("5"), rec("abc")) < 0);
        assertTrue(asc.compare(rec("abc"), rec("abd")) < 0);
        assertTrue(asc.compare(rec(null), rec("abc")) < 0);
        assertTrue(desc.compare(rec(null), rec("abc")) > 0);
        assertEquals(0, asc.compare(rec(null), rec(null)));

        List records = new ArrayList(Arrays.asList(rec("b"), rec("3"), rec(null), rec("a"), rec("20")));
        Collections.sort(records, asc);
        assertEquals(Arrays.asList(null, "a", "b", "3", "20"), column(records));
        try {
            // A record too short for the compared index makes compare throw.
            asc.compare(rec("1"), new ArrayList(Arrays.asList("only")));
            fail("index past the record");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    private static List column(List records) {
        List values = new ArrayList();
        for (Object r : records) {
            values.add(((List) r).get(1));
        }
        return values;
    }

    @Test
    public void listComparatorMainPrintsDescendingOrder() {
        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured and restored in finally, even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            ListComparator.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // \R matches any line break, so the split works whatever separator println used.
        String[] lines = printed.toString().split("\\R");
        assertEquals("def\t56\t65.7\t", lines[0]);
        assertEquals("abc\t20\t34.35\t", lines[1]);
        assertEquals("xyz\t--\t54\t", lines[2]);
    }

    @Test
    public void isIPValidChecksAddressesAndMasks() {
        // In mode 0 each of the four parts must be a number from 0 to 255, with no empty, negative
        // or non-digit part, and a last part of 255 is refused.
        assertTrue(IsIPValid.isLegalAdd("192.168.0.1", 0));
        assertFalse(IsIPValid.isLegalAdd("192.168.0.255", 0));
        assertFalse(IsIPValid.isLegalAdd("256.1.1.1", 0));
        assertFalse(IsIPValid.isLegalAdd(".1.1.1", 0));
        assertFalse(IsIPValid.isLegalAdd("1.1.1", 0));
        assertFalse(IsIPValid.isLegalAdd("1.-1.1.1", 0));
        assertFalse(IsIPValid.isLegalAdd("192.168.1.中", 0));
        assertTrue(IsIPValid.isLegalAdd("255.255.255.0", 1));
        assertFalse(IsIPValid.isLegalAdd("255.254.0.0", 1));
        // A leading minus is accepted, and null gives false.
        assertTrue(IsIPValid.isNumString("-12"));
        assertFalse(IsIPValid.isNumString("1a"));
        assertFalse(IsIPValid.isNumString(null));
    }

    @Test
    public void utilMakesPduAndParsesIP() {
        byte[] pdu = Util.makePdu((byte) 5, new byte[300]);
        // A 300-byte body gives 312 bytes. The last two head bytes are 1 and 44, because 256 + 44
        // = 300.
        assertEquals(312, pdu.length);
        assertArrayEquals(new byte[] {0, 0, 9, GlobleVar.NMS_LOCAL, 5, GlobleVar.NMS_LOCAL, 0, 0, 0, 0, 1, 44},
                Arrays.copyOf(pdu, 12));
        // 192 and 168 do not fit a signed byte, so they appear as -64 and -88.
        assertArrayEquals(new byte[] {-64, -88, 0, 1}, Util.parseIP("192.168.0.1"));
    }

    private static Calendar day() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.NOVEMBER, 15, 10, 30);
        return c;
    }

    @Test
    public void utilShiftsEachPart() throws Exception {
        Util util = new Util();
        // The second argument picks the field to shift, as the expected strings show: 0 years, 1
        // months, 2 and 7 days, 3 hours, 4 minutes. Month, day and hour are not zero-padded, and
        // hour 10 plus 14 rolls over to 0 on the next day.
        assertEquals("2024-11-15 10:30", util.dateTimeDiff(day(), 0, 1));
        assertEquals("2024-2-15 10:30", util.dateTimeDiff(day(), 1, 3));
        assertEquals("2023-10-31 10:30", util.dateTimeDiff(day(), 2, -15));
        assertEquals("2023-11-16 0:30", util.dateTimeDiff(day(), 3, 14));
        assertEquals("2023-11-15 11:15", util.dateTimeDiff(day(), 4, 45));
        assertEquals("2023-11-16 10:30", util.dateTimeDiff(day(), 7, 1));
        assertEquals("2023-11-16", util.dateDiff(day(), 3, 14));
        assertEquals("2023-11-18", util.dateDiff(day(), -1, 3));
        // toNative undoes text whose gb2312 bytes were read as Latin-1.
        assertEquals("中文", util.toNative(new String("中文".getBytes("gb2312"), "8859_1")));
    }

    @Test
    public void packetPackingRoundTrips() {
        for (int len : new int[] {5, 12, 14, 15, 100}) {
            byte[] src = new byte[len];
            for (int i = 0; i < len; i++) {
                // i * 37 - 128 spreads the values over the whole signed byte range.
                src[i] = (byte) (i * 37 - 128);
            }
            byte[] packed = HttpConnect.doEnCryptPacket(src);
            assertArrayEquals(packed, DbBean.doEnCryptPacket(src));
            // The first 9 bytes are the decimal length of everything after byte 10, and byte 9 is
            // how many padding bytes unpacking leaves after the original data.
            assertEquals(packed.length - 10, Integer.parseInt(new String(packed, 0, 9)));
            byte[] body = Arrays.copyOfRange(packed, 10, packed.length);
            byte[] unpacked = HttpConnect.doDeCryptPacket(body);
            assertArrayEquals(unpacked, DbBean.doDeCryptPacket(body));
            assertEquals(len, unpacked.length - packed[9]);
            assertArrayEquals(src, Arrays.copyOf(unpacked, len));
        }
    }

    @Test
    public void byteArraysInsertDeleteReplace() {
        ByteArray common = new ByteArray();
        common.Append(new byte[] {1, 2, 3});
        // {1,2,3} becomes {9,1,2,3}, then {9,1,8,2,3}. Deleting index 4 gives {9,1,8,2}, and
        // replacing index 1 gives {9,7,8,2}.
        common.insert(0, (byte) 9);
        common.insert(2, (byte) 8);
        common.delete(4);
        common.replace(1, (byte) 7);
        assertArrayEquals(new byte[] {9, 7, 8, 2}, common.getBytes());
        // A length of 0 reads to the end, and a length past the end stops at the last byte.
        assertArrayEquals(new byte[] {8, 2}, common.getBytes(2, 0));
        assertArrayEquals(new byte[] {7, 8, 2}, common.getBytes(1, 99));

        // The appletdb copy must give the same bytes for the same steps.
        ztek.appletdb.ByteArray applet = new ztek.appletdb.ByteArray();
        applet.Append(new byte[] {1, 2, 3});
        applet.insert(0, (byte) 9);
        applet.insert(2, (byte) 8);
        applet.delete(4);
        applet.replace(1, (byte) 7);
        assertArrayEquals(new byte[] {9, 7, 8, 2}, applet.getBytes());
        assertArrayEquals(new byte[] {8, 2}, applet.getBytes(2, 0));
        assertArrayEquals(new byte[] {7, 8, 2}, applet.getBytes(1, 99));
    }

    @Test
    public void exportHelpersSplitAndMapValues() {
        // Empty text gives null. "abcdefg" in pieces of 3 gives abc, def and g, and an exact
        // multiple leaves no empty last piece.
        assertNull(ExportToExcel.devideString("", 127));
        String[] pieces = ExportToExcel.devideString("abcdefg", 3);
        assertArrayEquals(new String[] {"abc", "def", "g"}, pieces);
        assertEquals(2, ExportToExcel.devideString("abcdef", 3).length);

        // Built with null names and table only so that getDispValue can be called.
        ExportToExcel export = new ExportToExcel("f", (String[]) null, null);
        assertEquals("已派发", export.getDispValue("应答状态", "1"));
        assertEquals("通信告警", export.getDispValue("告警类型", "3"));
        assertEquals("通信告警", export.getDispValue("事件类别", "3"));
        assertEquals("紧急", export.getDispValue("告警级别", "1"));
        // A code with no mapping, or a column with no table, passes through unchanged.
        assertEquals("9", export.getDispValue("告警级别", "9"));
        assertEquals("1", export.getDispValue("Node", "1"));
    }

    @Test
    public void nowTimeIsZeroPadded() {
        assertTrue(DataBaseAccess.getNowTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void directoryMovesRelativeAndAbsolute() throws Exception {
        File root = tmp.getRoot();
        File sub = tmp.newFolder("a", "b");
        // "." parts are skipped, ".." moves up one level, and an absolute path ignores the
        // starting directory.
        assertEquals(sub, Directory.at(root, "a" + File.separator + "." + File.separator + "b"));
        assertEquals(new File(root, "a"), Directory.at(sub, ".."));
        assertEquals(root, Directory.at(sub, ".." + File.separator + ".."));
        assertEquals(sub, Directory.at(new File("/nowhere"), sub.getPath()));
        assertEquals(sub.getAbsoluteFile(), new Directory(sub.getPath()).current());
        try {
            // Building a Directory on a plain file throws IOException.
            new Directory(tmp.newFile("plain").getPath());
            fail("a file is not a directory");
        } catch (IOException expected) {
        }
    }

    @Test
    public void localFileFieldTrimsAndLaysOut() {
        LocalFileField field = new LocalFileField();
        field.setText("  /tmp/a.xls ");
        // setText trims surrounding spaces.
        assertEquals("/tmp/a.xls", field.getText());
        field.setSize(200, 30);
        // At 200 by 30 the text field is 162 wide from x = 1 and the button 35 wide from x = 164,
        // with 1-pixel margins: 1 + 162 + 1 + 35 + 1 = 200, and both are 28 high.
        assertEquals(new java.awt.Rectangle(1, 1, 162, 28), field.fileName.getBounds());
        assertEquals(new java.awt.Rectangle(164, 1, 35, 28), field.browser.getBounds());
    }
}
