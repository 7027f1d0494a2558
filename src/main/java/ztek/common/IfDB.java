/*
 * Holds a tabular result set in memory, column by column, and moves a 1-based cursor over its
 * rows. Data arrive in one of two ways. dataProcess parses a byte message and fills the field list
 * and each field's value list. Alternatively, the names-and-types constructor builds empty columns
 * and addOneRecord appends rows. Field names are matched without regard to case. getRecord,
 * locate, the cursor moves and getRecordSetByColumnValue can all change the shared current record
 * and its number, which fieldByName and fieldByIndex then read.
 */
package ztek.common;

import java.nio.charset.Charset;

public class IfDB
{

    /**
     * Count of rows; each field's value list is indexed 0..rowNum-1 by getRecord and fetchAll, so
     * it must hold this many entries. Set to 0 when parsing fails.
     */
    private int rowNum; //数据库返回的行数，这一新数据定义为N行
    private int fieldNum; //数据库返回的列数，这一新数据定义为M列
    /**
     * Column metadata and values: fields[i].data holds column i's values in row order, so 1-based
     * row r of column i is data.get(r - 1).
     */
    private Field fields[];// 数据库返回的全部字段信息, 由fieldNum个元素组成
    /**
     * 1-based number of the current row, set by getRecord and the cursor methods; 0 until one of
     * them runs.
     */
    private int recordNO; //当前行的位置，由Next()和Prior()移动
    /**
     * The row at recordNO, one string per field, or null when the last getRecord asked for a row
     * outside 1..rowNum.
     */
    private String[] currentRec;//当前记录
    /**
     * First byte of the last parsed message; a nonzero value is returned by dataProcess unchanged.
     */
    private int status;
    /**
     * Text decoded as GB2312 from the parsed message; only set when status is SUCCESS.
     */
    private String message;
    final private int SUCCESS = 0; //SQL执行成功

    public IfDB()
    {
    }

    // Interprets a received message into this data set
    public IfDB(byte[] sourceData)
    {
        dataProcess(sourceData);
    }

    /**
     * Builds an empty set with one column per name; theFieldTypes needs at least as many entries
     * as theFieldNames, and rows are then added with addOneRecord.
     */
    public IfDB(String[] theFieldNames, int[] theFieldTypes)
    {
        rowNum = 0;
        fieldNum = theFieldNames.length;
        fields = new Field[fieldNum];
        for (int i = 0; i <= fieldNum - 1; i++)
        {
            fields[i] = new Field();
            fields[i].name = theFieldNames[i];
            fields[i].type = theFieldTypes[i];
        }

    }

    // Main body of interpreting
    public int dataProcess(byte[] source)
    {
        // Parses, in order: a status byte; a message length byte and that many GB2312 bytes; a
        // two-byte big-endian row count; a field count byte; per field, a name length byte, the
        // name bytes and a type byte; then every value as a two-byte big-endian length and its
        // bytes, row after row. Returns -3 for a truncated or inconsistent message, a nonzero
        // status as is, and otherwise status.
        String fieldVal = "";
        rowNum = 0;
        fieldNum = 0;
        int counter = 0;
        int pointer = 0;
        //check message legal
        if (source == null)return -3;
        // Fewer than three bytes cannot hold the status, the message length and anything after
        // them.
        if (source.length < 3)return -3;
        status = source[pointer];
        // On a nonzero status nothing more is read; rowNum and fieldNum, already zeroed, make the
        // set read as empty.
        if (status != SUCCESS)
            return status;
        pointer++;
        // & 0xFF reads the byte as unsigned, so the message may be up to 255 bytes long.
        int length = source[pointer] & 0xFF;
        byte[] msg = new byte[length];
        pointer++;
        if (length > source.length - pointer)
            return -3;
        for (int i = 0; i <= length - 1; i++)
        {
            msg[i] = source[pointer];
            pointer++;
        }
        message = new String(msg, Charset.forName("gb2312"));
        //check message legal
        if ( (source.length - pointer) < 3)
            return -3;
        // The row count is big-endian: bytes 0x01, 0x2C give 256 + 44 = 300 rows.
        int high = (source[pointer] & 0xFF) << 8;
        pointer++;
        rowNum = high | (source[pointer] & 0xFF);
        pointer++;
        fieldNum = source[pointer] & 0xFF;
        pointer++;

        // Field information get
        fields = new Field[fieldNum];
        for (int fieldIdx = 0; fieldIdx <= fieldNum - 1; fieldIdx++)
        {
            fields[fieldIdx] = new Field();
            if (pointer >= source.length)
            {
                rowNum = 0;
                fieldNum = 0;
                return -3;
            }
            length = source[pointer] & 0xFF;
            pointer++;
            // The +1 reserves room for the type byte after the name, so a name length of 4 with
            // only 4 bytes left is rejected.
            if (length + 1 > source.length - pointer)
            {
                rowNum = 0;
                fieldNum = 0;
                return -3;
            }

            if (length > 0)
            {
                byte[] fName = new byte[length];
                for (int j = 0; j <= length - 1; j++)
                {
                    fName[j] = source[pointer];
                    pointer++;
                }
                fields[fieldIdx].name = new String(fName, Charset.forName("gb2312"));
            }
            else
                fields[fieldIdx].name = "匿名字段"; //Unknown field
            // The type keeps the signed byte value, so codes above 127 come out negative.
            fields[fieldIdx].type = source[pointer];
            pointer++;
        }// fieldNum

        // Record  get
        while (pointer < (source.length -1))
        {
            // The loop runs while at least two bytes remain for a value length, so a single
            // trailing byte is ignored. With no fields there is nowhere to store values, so any
            // value data makes the message invalid.
            if (fieldNum == 0)
            {
                rowNum = 0;
                return -3;
            }
            int lengthHigh = (source[pointer] & 0xFF) << 8;
            pointer++;
            length = lengthHigh | (source[pointer] & 0xFF);
            pointer++;
            // A value longer than the bytes left means truncation, and the whole set is cleared.
            if (length > source.length - pointer)
            {
                rowNum = 0;
                fieldNum = 0;
                return -3;
            }

            if (length > 0)
            {
                byte[] byteVal = new byte[length];
                for (int byteIdx = 0; byteIdx <= length - 1; byteIdx++)
                {
                    byteVal[byteIdx] = source[pointer];
                    pointer++;
                }
                fieldVal = new String(byteVal, Charset.forName("gb2312"));
            }
            else
                fieldVal = "";

            // Values arrive row by row, so the running count picks the column: with 3 fields,
            // counter 4 goes to field 1 of the second row.
            fields[counter % fieldNum].data.add(fieldVal);
            counter++;
        } //All data got

        // Integral Check
        if (counter != rowNum * fieldNum)
        {
            // The value count must equal rows times fields; for example, 2 rows of 3 fields need
            // exactly 6 values. Otherwise the set is emptied, while the return value is still
            // status.
            rowNum = 0;
            fieldNum = 0;
        }
        else
        {
            if(rowNum>0)
            {
                // Makes row 1 current so fieldByName works right after parsing.
                currentRec = getRecord(1);
            }
        }

        return status;
    }

    // Access Data

    public int getRecNum()
    {
        return rowNum;
    }

    public int getFieldNum()
    {
        return fieldNum;
    }

    public int getRecordNO()
    {
        return recordNO;
    }

    public String[] getCurrentRecord()
    {
        return currentRec;
    }

    public String[] getRecord(int recNO)
    {
        // An out-of-range number, which includes every number on an empty set, leaves no current
        // record and keeps recordNO unchanged.
        currentRec = null;
        if ( (recNO >= 1) && (recNO <= rowNum))
        {
            currentRec = new String[fieldNum];
            recordNO = recNO;
            for (int i = 0; i < fieldNum; i++)
            {
                // Row numbers are 1-based while the value lists are 0-based.
                currentRec[i] = fields[i].data.get(recNO - 1).toString();
            }
        }
        return currentRec;
    }

    public String[][] fetchAll()
    {
        // The result is row-major: result[r][c] is column c of row r + 1, and an empty set gives a
        // zero-length array.
        String[][] result = new String[rowNum][fieldNum];
        for (int i = 0; i < rowNum; i++)
        {
            for (int j = 0; j < fieldNum; j++)
            {
                result[i][j] = fields[j].data.get(i).toString();
            }
        }
        return result;
    }

    public int locate(String keyField, String fieldValue)
    {
        // Shadows the field of the same name; the cursor moves only through getRecord on a match.
        int recordNO = -1;
        // Returns the 1-based number of the first row whose value in the named field equals
        // fieldValue exactly, making that row current. Returns -1 if the field is unknown or
        // nothing matches, leaving the cursor where it was.
        int fieldIdx = getFieldIdx(keyField);
        String value;
        if (fieldIdx >= 0)
        {
            for (int i = 0; i < rowNum; i++)
            {
                value = fields[fieldIdx].data.get(i).toString();
                if (value.equals(fieldValue))
                {
                    recordNO = i + 1;
                    currentRec = getRecord(recordNO);
                    break;
                }
            }
        }
        return recordNO;
    }

    public int locate(String keyField1, String fieldValue1,String keyField2, String fieldValue2)
    {
        int recordNO = -1;
        int fieldIdx1 = getFieldIdx(keyField1);
        int fieldIdx2 = getFieldIdx(keyField2);
        String value1;
        String value2;
        // Both fields must exist, and a row matches only when both values are equal.
        if ((fieldIdx1 >= 0)&&(fieldIdx2 >= 0))
        {
            for (int i = 0; i < rowNum; i++)
            {
                value1 = fields[fieldIdx1].data.get(i).toString();
                value2 = fields[fieldIdx2].data.get(i).toString();
                if (value1.equals(fieldValue1) && value2.equals(fieldValue2))
                {
                    recordNO = i + 1;
                    currentRec = getRecord(recordNO);
                    break;
                }
            }
        }
        return recordNO;
    }

    public String getRecordValue(String keyfield,String fieldValue,String fieldName)
    {
        String result = null;
        // Reads the value from the row that locate just made current; null when no row matches or
        // fieldName is unknown.
        int rowNO = locate(keyfield, fieldValue);
        if(rowNO > 0)
            result = fieldByName(fieldName);
        return result;
    }

    public String getRecordValue(String keyfield1,String fieldValue1,String keyfield2,String fieldValue2,String fieldName)
    {
        String result = null;
        int rowNO = locate(keyfield1, fieldValue1,keyfield2, fieldValue2);
        if(rowNO > 0)
            result = fieldByName(fieldName);
        return result;
    }

    public String[] getColumn(int fieldIdx)
    {
        String[] result = null;
        // Gives null rather than an empty array when there are no rows or the index is outside
        // 0..fieldNum-1.
        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (rowNum > 0))
        {
            result = new String[rowNum];
            for (int i = 0; i < rowNum; i++)
            {
                result[i] = fields[fieldIdx].data.get(i).toString();
            }
        }
        return result;
    }

    public String[] getColumn(String aFieldName)
    {
        String[] result = null;
        int fieldIdx = getFieldIdx(aFieldName);

        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (rowNum > 0))
        {
            result = new String[rowNum];
            for (int i = 0; i < rowNum; i++)
            {
                result[i] = fields[fieldIdx].data.get(i).toString();
            }
        }
        return result;
    }

    public int getFieldType(String aFieldName)
    {
        int result = -1;
        int fieldIdx = getFieldIdx(aFieldName);

        // The type is reported only when the set has at least one row; otherwise the result is -1,
        // as for an unknown name.
        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (rowNum > 0))
            result = fields[fieldIdx].type;
        return result;
    }

    public int getFieldType(int fieldIdx)
    {
        int result = -1;

        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (rowNum > 0))
            result = fields[fieldIdx].type;
        return result;
    }

    public int[] getFieldTypes()
    {
        // Unlike getFieldType, this returns the types even when there are no rows.
        int[] result = new int[fieldNum];

        for(int i=0;i<fieldNum;i++)
               result[i] = fields[i].type;

        return result;
    }

    private int getFieldIdx(String fName)
    {
        int result = -1;
        String fieldName;

        for (int i = 0; i < fieldNum; i++)
        {
            // Both sides are lowercased, so "Name" and "NAME" match; with duplicate names the
            // first index wins.
            fieldName = fields[i].name.toLowerCase();
            if (fieldName.equals(fName.toLowerCase()))
            // Field naming is none-case-sensitive
            {
                result = i;
                break;
            }
        }
        return result;
    }

    public String fieldByName(String aFieldName)
    {
        String result = null;
        int fieldIdx = getFieldIdx(aFieldName);

        // Reads from the current record, not the value lists, so the result reflects the last
        // getRecord, locate or cursor move.
        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (currentRec != null))
            result = currentRec[fieldIdx];
        return result;
    }

    public String fieldByIndex(int fieldIdx)
    {
        String result = null;

        if ( (fieldIdx >= 0) && (fieldIdx < fieldNum) && (currentRec != null))
            result = currentRec[fieldIdx];
        return result;
    }

    public String[] getFieldNames()
    {
        String[] result = null;
        if (fieldNum > 0)
        {
            result = new String[fieldNum];
            for (int i = 0; i < fieldNum; i++)
                result[i] = fields[i].name;
        }
        return result;
    }

    public void setFieldNames(String[] theFieldNames)
    {
        // Renames columns in place; theFieldNames needs at least fieldNum entries, and extra ones
        // are ignored.
        if (fieldNum > 0)
        {
            for (int i = 0; i < fieldNum; i++)
                fields[i].name = theFieldNames[i];
        }
    }

    // Move position
    public void first()
    {
        recordNO = 1;
        // With no rows, getRecord leaves currentRec null while recordNO stays 1.
        currentRec = getRecord(1);
    }

    public void next()
    {
        // Clamps at the last row, so with 3 rows, next on row 3 stays on row 3. On an empty set,
        // recordNO becomes 0 and the current record null.
        if (recordNO < rowNum)
        {
            recordNO++;
        }
        else
        {
            recordNO = rowNum;
        }
        currentRec = getRecord(recordNO);
    }

    public void prior()
    {
        // Clamps at row 1, so prior on the first row reloads it.
        if (recordNO > 1)
        {
            recordNO--;
        }
        else
        {
            recordNO = 1;
        }
        currentRec = getRecord(recordNO);
    }

    // Select
    public String[][] getRecordSetByColumnValue(String keyField, String fieldValue)
    {

        // Sized for the case where every row matches, then trimmed into returnSet.
        String[][] resultSet = new String[rowNum][fieldNum];
        String[][] returnSet = null;
        int rsCount = 0;

        int recordNO = -1;
        int fieldIdx = getFieldIdx(keyField);
        String value;

        if (fieldIdx >= 0)
        {
            // When there is such a field.
            for (int i = 0; i < rowNum; i++)
            {
                value = fields[fieldIdx].data.get(i).toString();
                if (value.equals(fieldValue))
                {
                    recordNO = i + 1;
                    // getRecord also moves the cursor, so after the loop the last matching row is
                    // current.
                    resultSet[rsCount] = getRecord(recordNO);
                    rsCount++;
                }
            }
            // Returns null, not an empty array, when the field is unknown or nothing matches.
            if (rsCount > 0)
            {
                returnSet = new String[rsCount][fieldNum];
                for (int jj = 0; jj < rsCount; jj++)
                    returnSet[jj] = resultSet[jj];
            }
        }
        return returnSet;
    }

    // Store a record from DB as a Row in the IfDB
    public int addOneRecord(String theNewRecord[])
    {
        // Returns 0 on success, -1 for a null record and -2 when its length differs from fieldNum.
        // On success the values are appended as a new last row, and the current record is left
        // unchanged.
        int newRecNO = 0;
        if (theNewRecord == null)
            newRecNO = -1; // Null record
        else
        if (theNewRecord.length != fieldNum)
        newRecNO = -2; // Field conflicted

        else
        {
            rowNum++;
            for (int i = 0; i < fieldNum; i++)
                {
                    fields[i].data.add(theNewRecord[i]);
                }

        }
        return newRecNO;
    }

}
