<%@ page contentType="application/vnd.ms-excel;charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%--
  输出到Excel: 把 ExportToExcelProcess.jsp 保存在session中的数据作为Excel表格发送。
  数据以'|'分隔: 先是表头，然后逐行的单元格。
--%>
<%
    String fileName = (String) session.getAttribute("fileName");
    String excelData = (String) session.getAttribute("excelData");
    int colCount = Integer.parseInt(((String) session.getAttribute("colCount")).trim());
    response.setHeader("Content-Disposition",
            "attachment; filename=" + java.net.URLEncoder.encode(fileName, "UTF-8") + ".xls");
    String[] cells = excelData.split("\\|", -1);
%>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"></head>
<body>
<table border="1">
<%
    for (int i = 0; i < cells.length; i++) {
        String cell = cells[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        if (i % colCount == 0) out.print("<tr>");
        out.print(i < colCount ? "<th>" + cell + "</th>" : "<td>" + cell + "</td>");
        if (i % colCount == colCount - 1 || i == cells.length - 1) out.println("</tr>");
    }
%>
</table>
</body>
</html>
