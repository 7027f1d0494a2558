<%@ page import="ztek.appletdb.DbBean" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%--
  输出到Excel: ExportToExcel.setSessionParam 发送 sqlID 0，一行参数:
  文件名, 列数, 然后是分段(每段至多127个字符)的数据。保存到session，供 ExportToExcelDisplay.jsp 使用。
--%>
<%
    DbBean dbBean = new DbBean();
    dbBean.init(request.getInputStream(), request.getContentLength(), response);
    String[][] params = dbBean.getParamArray();
    if (dbBean.sqlID == 0 && params != null && params[0].length >= 2) {
        StringBuffer excelData = new StringBuffer();
        for (int i = 2; i < params[0].length; i++) {
            excelData.append(params[0][i]);
        }
        session.setAttribute("fileName", params[0][0]);
        session.setAttribute("colCount", params[0][1]);
        session.setAttribute("excelData", excelData.toString());
        dbBean.notifyClient(0, "设置session变量成功");
    } else if (dbBean.getConn() != null) {
        dbBean.notifyClient(-1, "设置session变量失败");
    }
    dbBean.close();
%>
