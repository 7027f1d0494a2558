/*
 * Sends tabular text to the server for display as Excel, then opens a display page in a new
 * browser window. The data is flattened into one '|'-separated string: header titles first, then
 * cells row by row. It is sent with the file name and column count through DataBaseAccess.execute,
 * split into 127-character pieces. Every constructor exports at once. The JTable constructor first
 * reads the table, turning stored codes in some columns into display labels.
 */
package ztek.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Types;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ExportToExcel {

	String fileName=null;
	String colCount=null;
	String excelData=null;
	JTable table;

	public ExportToExcel(){
		fileName = "ExportToExcelTest";
		colCount = "3";
		// The first three items are the header and each following three form one row.
		excelData = "序号|告警级别|告警条数|1|严重|24|2|重大|29|3|次要|220|4|警告|290|5|未确定|233|6|正常|255";
		export();
	}

	/**
	 * Nothing is exported when head is null or the table cannot be selected.
	 */
	public ExportToExcel(String theFileName,String[] tableHeadTitle,JTable theTable){
		fileName = theFileName;
		table = theTable;
		if(getTableData(tableHeadTitle))
			export();
	}

	public ExportToExcel(String theFileName,String theColCount,String theExcelData){
		fileName = theFileName;
		colCount = theColCount;
		excelData = theExcelData;
		export();
	}

	/**
	 * Selects every cell in multiple-interval mode so that the selected rows and columns can be
	 * read, then clears the selection and restores single selection. head needs a title for each
	 * selected column.
	 */
	public boolean getTableData(String[] head){
		if(head==null) return false;
		try{
			setMultiSelect();
			table.selectAll();
		}catch (Exception e) {
			Debug.out("Table No Data.");
			return false;
		}
		StringBuffer sbf=new StringBuffer();
		int numcols = table.getSelectedColumnCount();
		int numrows = table.getSelectedRowCount();
		int[] rowsselected = table.getSelectedRows();
		int[] colsselected = table.getSelectedColumns();
		String theColumnValue="";
		for (int i=0; i<numcols; i++){
			sbf.append(head[i]+"|");
		}
		for (int i=0; i<numrows; i++) {
			for (int j=0; j<numcols; j++) {
				try{
					// A null cell throws on toString and, like an empty cell, becomes three
					// spaces, so no cell is empty in the output.
					theColumnValue = table.getValueAt(rowsselected[i], colsselected[j]).toString();
				}catch (Exception gE) {
					theColumnValue = "   ";
				}
				if (theColumnValue==null||theColumnValue.equalsIgnoreCase(""))
					theColumnValue = "   ";
				theColumnValue = getDispValue(head[j],theColumnValue);

				// The last cell gets no trailing separator: titles A and B with one row of 1 and 2
				// give "A|B|1|2".
				if((i==numrows-1)&&(j==numcols-1)){
					sbf.append(theColumnValue);
				}else{
					sbf.append(theColumnValue+"|");
				}
			}
		}
		excelData=sbf.toString();
		// The column count is the number of columns written to each row.
		colCount=String.valueOf(numcols);
		table.clearSelection();
		setTableSingleSelect();
		return true;
	}

	/**
	 * Returns the label whose position matches the value in the code table chosen by column title.
	 * Two titles share the event-type table. An unknown title or code is returned unchanged; for
	 * example "2" under 告警级别 gives 严重.
	 */
	public String getDispValue(String theColumnName,String theColumnValue){
		String[] faultStatusSaveValue = {"0","1","2","3","4","5","6","7"};
		String[] faultStatusDispValue = {"未确认","已派发","已处理","未处理","已验收","自动清除","已确认","手工清除"};
		String[] eventTypeSaveValue = {"1","2","3","4","5","6","7"};
		String[] eventTypeDispValue = {"设备告警","环境告警","通信告警","服务质量告警","手工录入告警","处理错误告警","性能门限告警"};
		String[] eventLevelSaveValue = {"1","2","3","4","5","6"};
		String[] eventLevelDispValue = {"紧急","严重","一般","提示","未确定","正常"};
		String[] columnValueArray=null;
		String[] dispValueArray=null;
		if (theColumnName.equalsIgnoreCase("应答状态")){
			columnValueArray=faultStatusSaveValue;
			dispValueArray=faultStatusDispValue;
		}
		if (theColumnName.equalsIgnoreCase("事件类别")){
			columnValueArray=eventTypeSaveValue;
			dispValueArray=eventTypeDispValue;
		}
		if (theColumnName.equalsIgnoreCase("告警类型")){
			columnValueArray=eventTypeSaveValue;
			dispValueArray=eventTypeDispValue;
		}
		if (theColumnName.equalsIgnoreCase("告警级别")){
			columnValueArray=eventLevelSaveValue;
			dispValueArray=eventLevelDispValue;
		}
		if (columnValueArray==null)
			return theColumnValue;
		for(int i=0;i<columnValueArray.length;i++)
			if (theColumnValue.equalsIgnoreCase(columnValueArray[i]))
				return dispValueArray[i];
		return theColumnValue;
	}

	/**
	 * The display page is opened through the applet context only after setSessionParam succeeds.
	 */
	public void export(){
		if (setSessionParam()){
			String filePath = GlobleVar.codeBase+"ztek/common/jsp/ExportToExcelDisplay.jsp";
			try{
				URL urlPath = new URL(filePath);
				GlobleVar.eMasterView.getAppletContext().showDocument(urlPath,"_blank");
			}catch(MalformedURLException ue){
				JOptionPane.showMessageDialog(null, "找不到指定的文件,无法输出到Excel!",
  			  	"提示信息", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	public boolean setSessionParam(){
		// Request 0, one row. It succeeds only on a reply with status byte 0; otherwise an
		// information dialog appears.
		String queryUrl = GlobleVar.codeBase + "ztek/common/jsp/ExportToExcelProcess.jsp";
		int sqlID = 0;
		int executeTimes = 1;
		int textStringNums=0;
		// Pieces are at most 127 characters, and execute sends each value's byte length in two
		// bytes. Parameter 0 is the file name, parameter 1 the column count, then the pieces
		// in order. Null or empty data sends only the first two.
		String[] textStrings=devideString(excelData,127);
		if (textStrings==null) textStringNums=0;
		else textStringNums=textStrings.length;
		// 300 characters split into 3 pieces (127, 127 and 46), so 5 parameters are sent.
		String[][] paramArray = new String[textStringNums+2][2];
		String executeName = "设置session变量";
		int i;
		for (i=0;i<textStringNums+2;i++) paramArray[i][0]=String.valueOf(Types.VARCHAR);
		paramArray[0][1] = fileName;
		paramArray[1][1] = colCount;
		for (i=0;i<textStringNums;i++) paramArray[i+2][1]=textStrings[i];
	Response responseQuery = DataBaseAccess.execute(queryUrl,sqlID,executeTimes, paramArray, executeName);
	    if (responseQuery != null && (responseQuery.body[0]&0xff) == 0)
    	    return true;
		JOptionPane.showMessageDialog(null, "设置session变量失败,无法输出到Excel!",
  			  	"提示信息", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}


	/**
	 * Cuts the text into consecutive pieces of allowLen characters, the last one possibly shorter.
	 * Null or empty text returns null, and allowLen must be positive. A length of 254 with
	 * allowLen 127 gives 254/127+1 = 3, minus 1 for the zero remainder, so 2 pieces.
	 */
	public static String[] devideString(String theLog,int allowLen){
		String[] devideLog=null;
		int allLen=0;
		int startLen=0;
		int nums=0;
		if (theLog==null||theLog.equalsIgnoreCase("")) return null;
		allLen=theLog.length();
		nums=allLen/allowLen+1;
		if (allLen%allowLen==0) nums--;
		devideLog=new String[nums];
		for (int i=0;i<nums;i++){
			if (i==nums-1) devideLog[i]=theLog.substring(allowLen*i);
			else devideLog[i]=theLog.substring(allowLen*i,allowLen*(i+1));
		}
		return devideLog;
	}

	/**
	 * Restores one-row selection after getTableData has read the whole table.
	 */
	private void setTableSingleSelect(){
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	private void setMultiSelect(){
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
