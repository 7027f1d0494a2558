<%@ page import="java.io.*,java.sql.*,ztek.appletdb.DbBean,ztek.common.Util" trimDirectiveWhitespaces="true" %>
<%--
  Stand-in for the session server's servlet at GlobleVar.sessionServeletFile, which is not part of
  this code. The request is a packed PDU: bytes 12 and 13 give the query type, then '|'-joined text.
    type 2: group|id|type (0 subnet, 1 node)  -> group|id|type|right
    type 3: group|nodeID|ip                   -> group|nodeID|ip|right (none when the interface is restricted)
    type 1: group|productName|parentMenuName  -> child menu|right|child menu|right...
  The answer is a PDU whose body is 0, 1 and the '|'-joined fields; rights come from stubs/db/rights.sql.
--%>
<%
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    InputStream in = request.getInputStream();
    for (int b; (b = in.read()) >= 0;) received.write(b);
    byte[] packed = received.toByteArray();
    int fill = packed[9];
    byte[] pdu = DbBean.doDeCryptPacket(java.util.Arrays.copyOfRange(packed, 10, packed.length));
    int type = pdu[13];
    String[] ask = new String(pdu, 14, pdu.length - 14 - fill).split("\\|", -1);

    StringBuffer answer = new StringBuffer();
    DbBean dbBean = new DbBean();
    dbBean.connect();
    Connection conn = dbBean.getConn();
    PreparedStatement pstmt;
    if (type != 1) {
        answer.append(ask[0]).append('|').append(ask[1]).append('|').append(ask[2]);
    }
    if (type == 1) {
        pstmt = conn.prepareStatement("select m.MenuName, r.MenuRight from Menu m"
                + " join Product p on p.ProductID = m.ProductID"
                + " join GroupMenuRight r on r.ProductID = m.ProductID and r.MenuName = m.MenuName"
                + " where r.GroupID = ? and p.ProductName = ? and m.ParentMenuName = ? order by m.MenuName");
        pstmt.setString(1, ask[0]);
        pstmt.setString(2, ask[1]);
        pstmt.setString(3, ask[2]);
    } else if (type == 3) {
        pstmt = conn.prepareStatement("select CanWrite from GroupNodeRight where GroupID = ? and NodeID = ?"
                + " and not exists (select 1 from GroupInterfaceLimit l where l.GroupID = ? and l.NodeID = ? and l.IPAddress = ?)");
        pstmt.setString(1, ask[0]);
        pstmt.setString(2, ask[1]);
        pstmt.setString(3, ask[0]);
        pstmt.setString(4, ask[1]);
        pstmt.setString(5, ask[2]);
    } else {
        pstmt = conn.prepareStatement("0".equals(ask[2])
                ? "select CanWrite from GroupSubnetRight where GroupID = ? and SubnetID = ?"
                : "select CanWrite from GroupNodeRight where GroupID = ? and NodeID = ?");
        pstmt.setString(1, ask[0]);
        pstmt.setString(2, ask[1]);
    }
    ResultSet rs = pstmt.executeQuery();
    while (rs.next()) {
        if (answer.length() > 0) answer.append('|');
        answer.append(rs.getString(1));
        if (type == 1) answer.append('|').append(rs.getString(2));
    }
    pstmt.close();
    dbBean.close();

    byte[] text = answer.toString().getBytes();
    byte[] body = new byte[text.length + 2];
    body[1] = 1;
    System.arraycopy(text, 0, body, 2, text.length);
    byte[] reply = DbBean.doEnCryptPacket(Util.makePdu((byte) 9, body));
    response.setContentType("application/octet-stream");
    response.setContentLength(reply.length);
    OutputStream pduOut = response.getOutputStream();
    pduOut.write(reply);
    pduOut.close();
%>
