<%@ page import="ztek.appletdb.DbBean" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%--
  保存用户操作日志: DataBaseAccess.UserLogSave 发送 sqlID 1，七个参数
  (user ID, time, log type, command, content, result, client IP)
--%>
<%
    DbBean dbBean = new DbBean();
    dbBean.init(request.getInputStream(), request.getContentLength(), response);
    if (dbBean.getConn() != null) {
        if (dbBean.sqlID == 1) {
            dbBean._execUpdate("insert into UserLog (UserID, LogTime, LogType, LogCmd, LogContent, LogResult, ClientIP)"
                    + " values (?, ?, ?, ?, ?, ?, ?)");
        } else {
            dbBean.notifyClient(-1, "未知的sqlID: " + dbBean.sqlID);
        }
    }
    dbBean.close();
%>
