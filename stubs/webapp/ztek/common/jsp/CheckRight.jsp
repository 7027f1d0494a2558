<%@ page import="ztek.appletdb.DbBean" trimDirectiveWhitespaces="true" %>
<%--
  Stand-in for the permission page at GlobleVar.checkRightJspFile, which is not part of this code:
  answers CheckRight's queries (by sqlID, parameters in the order sent) from the tables of
  stubs/db/rights.sql.
--%>
<%
    DbBean dbBean = new DbBean();
    dbBean.init(request.getInputStream(), request.getContentLength(), response);
    String sql = null;
    switch (dbBean.sqlID) {
    case 29: // group, subnet ID, write flag
        sql = "select SubnetID from GroupSubnetRight where GroupID = ? and SubnetID = ? and CanWrite >= ?";
        break;
    case 19: // group, node ID, write flag
        sql = "select NodeID from GroupNodeRight where GroupID = ? and NodeID = ? and CanWrite >= ?";
        break;
    case 39: // group, node ID, IP: rows when the interface is restricted
        sql = "select IPAddress from GroupInterfaceLimit where GroupID = ? and NodeID = ? and IPAddress = ?";
        break;
    case 49: // group, IP: rows when setting MIBs there is restricted
        sql = "select IPAddress from GroupMibSetLimit where GroupID = ? and IPAddress = ?";
        break;
    case 0: // group, menu name, product ID
        sql = "select MenuName from GroupMenuRight where GroupID = ? and MenuName = ? and ProductID = ?";
        break;
    case 10: // group, menu name, product name
        sql = "select r.MenuName from GroupMenuRight r join Product p on p.ProductID = r.ProductID"
                + " where r.GroupID = ? and r.MenuName = ? and p.ProductName = ?";
        break;
    case 1: // product ID, group
        sql = "select MenuName from GroupMenuRight where ProductID = ? and GroupID = ?";
        break;
    case 11: // product ID
        sql = "select MenuName from Menu where ProductID = ?";
        break;
    case 2: // IP, IP
        sql = "select NodeID from Node where IPAddress = ? union select NodeID from NodeInterface where IPAddress = ?";
        break;
    case 3: // product ID
        sql = "select ProductID, ProductName from Product where ProductID = ?";
        break;
    }
    if (dbBean.getConn() != null) {
        if (sql != null) {
            dbBean._execQuery(sql);
        } else {
            dbBean.notifyClient(-1, "unknown sqlID " + dbBean.sqlID);
        }
    }
    dbBean.close();
%>
