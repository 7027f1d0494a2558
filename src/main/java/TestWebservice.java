/*
 * Sends SQL to a database-access web service and prints what comes back. Each test method builds a
 * client stub for the URL in the "serviceURL" system property, or a built-in default. It then
 * sends SQL plus the accessInfo map and hands the result to printResult. The static fields are
 * shared between calls: parameter strings pile up in buffer and accessInfo, and printResult keeps
 * the last head and body. Each parameter entry reads index|value|java.sql.Types code|format, and
 * entries are joined by commas.
 */
import java.net.URL;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

import ztek.webservice.generated.DatabaseAccess_PortType;
import ztek.webservice.generated.DatabaseAccessResult;
import ztek.webservice.generated.DatabaseAccessServiceLocator;

public class TestWebservice {
    static URL serviceURL;

    static DatabaseAccess_PortType databaseAccess;

    /**
     * Column names of the last printed result; a null result leaves the previous value in place.
     */
    static Vector head=null;

    /**
     * Cells of the last printed result in one flat list, row after row; testPreparedCall reads its
     * first cell after printResult returns.
     */
    static Vector body=null;

    static String sql = "select count(*) from sysobjects";

    /**
     * Sent with every request; keys put here are never removed, so a later call in the same run
     * still carries them.
     */
    static HashMap accessInfo = new HashMap();

    /**
     * Only testPreparedCall replaces this builder, so the other tests append to whatever it
     * already holds and expect it empty on entry.
     */
    static StringBuffer buffer=new StringBuffer();


    public static void printResult(DatabaseAccessResult result) {
        if(result==null){
            System.out.println("result == null.");
            return;
        }
        System.out.println("result.getMsg=" + result.getMsg());
        System.out.println("result.isSuccess=" + result.isSuccess());
        System.out.println();
        System.out.println("result.getHead:");
        head=result.getHead();
        if(head!=null)
        {
            for(int i=0;i<head.size();i++)
            {
                System.out.print(head.get(i)+"\t");
            }
        }else
        {
            System.out.println("head=null");
        }

        System.out.println();
        System.out.println("result.getBody:");
        body=result.getBody();
        if(body!=null)
        {
            int i=0;
            int rowCount=0;
            // The body is flat, so rows = cells / columns: 6 cells under 3 columns give rowCount
            // 2; with no columns it stays 0.
            if(body.size()>0&&head!=null&&head.size()>0)rowCount=body.size()/head.size();
            System.out.println("rowCount="+rowCount);
            for(int j=0;j<body.size();j++)
            {
                System.out.print(body.get(j)+"\t");
                i++;
                // Line break after every head.size() cells, e.g. after cells 3 and 6 for 3
                // columns; without a head all cells share one line.
                if(head!=null&&head.size()>0&&(i%head.size()==0))System.out.println();
            }
        }else
        {
            System.out.println("body=null");
        }
        System.out.println();

    }

   public static void testPreparedCall() throws Exception{
       serviceURL =
            new URL(System.getProperty("serviceURL", "http://203.0.113.3:8080/axis/services/DatabaseAccess"));
        databaseAccess = new DatabaseAccessServiceLocator().
            getDatabaseAccess(serviceURL);
       sql="{call Sp_Rpt_FlowCountSP '1',?,?,?,'0',?}";
       buffer.append("1|2|").append(Types.INTEGER).append("| ,");
       buffer.append("2|2004-03-02|").append(Types.TIMESTAMP).append("|yyyy-MM-dd,");
       buffer.append("3|2004-03-02|").append(Types.TIMESTAMP).append("|yyyy-MM-dd");
       accessInfo.put("InputParameters", buffer.toString());
       // Fresh builder so the output entry is not appended after the input entries.
       buffer=new StringBuffer();
       buffer.append("4| |").append(Types.VARCHAR).append("| ");
       accessInfo.put("OutputParameters", buffer.toString());

       printResult(databaseAccess.preparedCall(sql, accessInfo));

       sql=null;
       // The first cell of the call's result is taken as the next SQL text, with '-' and '+'
       // turned into ',' before it runs as a direct query.
       if(body!=null&&body.size()>0)sql=(String)body.get(0);
       if(sql!=null){
           sql=sql.replace('-',',');
           sql=sql.replace('+',',');
           printResult(databaseAccess.directQuery(sql, accessInfo));
       }
   }

    public static void testDirectUpdate() throws Exception {
        serviceURL =
            new URL(
            System.getProperty("serviceURL", "http://localhost:8080/emvnms/services/DatabaseAccess")
            );
        databaseAccess = new DatabaseAccessServiceLocator().
            getDatabaseAccess(serviceURL);
        sql = "update ManagedObj_old set ObjName='你好吗？' where ObjID=1";
        printResult(databaseAccess.directUpdate(sql, accessInfo));
        sql = "select * from  ManagedObj_old";
        printResult(databaseAccess.directQuery(sql, accessInfo));
    }

    public static void testPreparedQuery() throws Exception{
        serviceURL =
            new URL(
            System.getProperty("serviceURL", "http://localhost:8080/emvnms/services/DatabaseAccess")
            );
        databaseAccess = new DatabaseAccessServiceLocator().
            getDatabaseAccess(serviceURL);
        sql = "select * from  ManagedObj_old where ObjName=?";
        buffer.append("1|你好吗？|").append(Types.VARCHAR).append("| ");
        accessInfo.put("InputParameters", buffer.toString());
        printResult(databaseAccess.preparedQuery(sql, accessInfo));
    }

    public static void testPreparedUpdate() throws Exception {
        serviceURL =
            new URL(
	System.getProperty("serviceURL", "http://192.168.0.219/emvnms/services/DatabaseAccess")
            );
        databaseAccess = new DatabaseAccessServiceLocator().
            getDatabaseAccess(serviceURL);
        sql = "update ManagedObj_old set ObjName=? where ObjName=?";
        buffer.append("1|你好吗？|").append(Types.VARCHAR).append("| ,");
        buffer.append("2|你好吗？|").append(Types.VARCHAR).append("| ");
        accessInfo.put("InputParameters", buffer.toString());
        printResult(databaseAccess.preparedUpdate(sql, accessInfo));
        sql = "select * from  ManagedObj_old";
        printResult(databaseAccess.directQuery(sql, accessInfo));
    }

    public static void main(String[] args) throws Exception {
        testPreparedUpdate();
    }
}
