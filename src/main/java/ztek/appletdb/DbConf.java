/*
 * Loads database and alarm settings from properties files under a home directory named in
 * /.profile, and keeps them in package-visible fields. Each reader resolves the directory with
 * readEnv, strips one trailing slash and appends a conf file name. It reports the outcome as an
 * int: 0 on success, -1 when the file is missing, -2 on a read error. Both readConf variants fill
 * the same fields, so the one run last decides the connection settings; readAlarmConfFile sets
 * only alarmDispatchFlag.
 */
package ztek.appletdb;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DbConf {
    /**
     *数据库驱动包名，db自动通过以下信息连接数据库
     * com.sybase.jdbc2.jdbc.SybDriver
     * jdbc:sybase:Tds
     *
     * oracle.jdbc.driver.OracleDriver
     * jdbc:oracle:thin:@
     */
    public final String sybDriver = "com.sybase.jdbc2.jdbc.SybDriver";

    public final String orlDriver = "oracle.jdbc.driver.OracleDriver";

    public final String mySqlDriver = "org.gjt.mm.mysql.Driver";

    /**
     * 数据库连接需要的信息(主机名，端口，用户，密码)
     */
    String type = null;

    String host = null;

    String port = null;

    String serverName = null;
    
    String dbName= null;

    String userName = null;

    String password = null;

    /* 数据库连接路径 */
    String url = null;

    /* 数据库驱动 */
    String driver = null;
    
	/**
	 * Charset name derived from DB_WRITE_ENCODING: "8859_1" when that setting is GB-ISO, otherwise
	 * "gb2312".
	 */
	String font_code = null;
	    
	/**
	 * Trimmed DB_WRITE_ENCODING as written in the file, or an empty string when the key is missing
	 * or blank.
	 */
	String DB_WRITE_ENCODING = null;
	
	String alarmDispatchFlag;
	
	/**
	 * 从/.profile读取EMV目录，读取失败时默认为/emv
	 * @return String
	 */
	private String readEnv() {
        String envDir = "/emv";
        // /.profile is parsed as a Java properties file, so only a line such as EMV=... counts; a
        // missing file, a read error or an absent key all give /emv.
        try (FileInputStream in = new FileInputStream("/.profile")) {
            Properties p = new Properties();
            p.load(in);
            envDir = p.getProperty("EMV", "/emv");
        } catch (Exception e) {
        	envDir = "/emv";
            System.out.println("appletdb.DbConf.readEnv():找不到配置文件/.profile，采用默认设置");
        }
        return envDir;
	}
	
    /**
     * Reads db.conf; the user name and password there pass through DbBean.DoDecrypt before they
     * are stored.
     */
    public int readConf() {

        int rt = -3;

        String MY_HOME = null;

        MY_HOME = readEnv();
        
        /**
         * 去除MY_HOME="/emv/"后面的'/'
         * 避免在配置文件路径中出现"/emv//conf"的现象
         */
        if(MY_HOME.endsWith("/")) MY_HOME = MY_HOME.substring(0, MY_HOME.length() - 1);
        
        // E.g. EMV=/emv/ becomes /emv and then /emv/conf/db.conf.
        MY_HOME = MY_HOME+"/conf/db.conf";

        try (InputStream in = new FileInputStream(MY_HOME)) {

            Properties p = new Properties();

            p.load(in);
            
            // getProperty gives null for an absent key, so trim throws here or in the reads below;
            // the Throwable handler catches it and -3 is returned, with fields set so far left in
            // place.
            type = p.getProperty("DB_TYPE").trim();

            String m_username = p.getProperty("USER_NAME").trim();

            String m_password = p.getProperty("PASSWORD").trim();
            
            userName = DbBean.DoDecrypt(m_username);

            password = DbBean.DoDecrypt(m_password);
            
       	font_code = p.getProperty("DB_WRITE_ENCODING");
       	
       	if(font_code==null||font_code.trim().equalsIgnoreCase("")) {
                  DB_WRITE_ENCODING="";
                  
             font_code="gb2312";
       	}else {
           font_code=font_code.trim();
           
           DB_WRITE_ENCODING=font_code;
           
           // The case of GB-ISO does not matter; any other value still maps to gb2312 while
           // DB_WRITE_ENCODING keeps it as written.
           if(font_code.equalsIgnoreCase("GB-ISO")) {
               font_code="8859_1";
           }else {
               font_code="gb2312";
           }
       	}
            
            host = p.getProperty("DB_HOST").trim();

            port = p.getProperty("DB_PORT").trim();

            if ((userName == null) && (password == null) && (host == null)
                    && (port == null)) {
                System.out.println("数据库配置文件中没有提供需要的信息(user,pass,driver,host,port)");
                rt = -3;
            } else {
                // The three type checks are independent; a DB_TYPE matching none leaves url and
                // driver as they were and still returns 0.
                if (type.equalsIgnoreCase("sybase")) {
                    url = "jdbc:sybase:Tds:" + host + ":" + port;

                    driver = sybDriver;
                }

                if (type.equalsIgnoreCase("oracle")) {
                    // SERVER_NAME and DB_NAME are read only for their own type; e.g. host h, port
                    // 1521, SERVER_NAME s give jdbc:oracle:thin:@h:1521:s.
                    serverName = p.getProperty("SERVER_NAME").trim();

                    url = "jdbc:oracle:thin:@" + host + ":" + port + ":" +
                            serverName;

                    driver = orlDriver;
                }
                // 添加对MYSQL的支持
                if (type.equalsIgnoreCase("mysql")) {
                    dbName = p.getProperty("DB_NAME").trim();

                    url = "jdbc:mysql://" + host + ":" + port + "/" +
                            dbName ;

                    driver = mySqlDriver;
                }

                rt = 0;
            }

        }
        catch (FileNotFoundException e) {
            System.out.println("找不到数据库配置文件:" + e.toString());

            rt = -1;
        }
        catch (IOException e) {
            System.out.println("读取数据库配置文件时出错:" + e.toString());

            rt = -2;
        }
        catch (Throwable e) {
            // 配置项缺失等错误时返回当前结果
        }

        return rt;

    }
    
    /**
     * Reads otherdb.conf with the same keys, steps and return codes as readConf(), except that
     * USER_NAME and PASSWORD are stored as written, without decryption.
     */
    public int readConf(boolean connectOtherDB) {

        int rt = -3;

        String MY_HOME = null;

        MY_HOME = readEnv();
        
        /**
         * 去除MY_HOME="/emv/"后面的'/'
         * 避免在配置文件路径中出现"/emv//conf"的现象
         */
        if(MY_HOME.endsWith("/")) MY_HOME = MY_HOME.substring(0, MY_HOME.length() - 1);
        
        MY_HOME = MY_HOME+"/conf/otherdb.conf";
        
        try (InputStream in = new FileInputStream(MY_HOME)) {

            Properties p = new Properties();

            p.load(in);

            type = p.getProperty("DB_TYPE").trim();

            String m_username = p.getProperty("USER_NAME").trim();

            String m_password =
                    p.getProperty("PASSWORD").trim();

            userName = m_username;

            password = m_password;
            
        	font_code = p.getProperty("DB_WRITE_ENCODING");
        	
        	if(font_code==null||font_code.trim().equalsIgnoreCase("")) {
                   DB_WRITE_ENCODING="";
                   
              font_code="gb2312";
        	}else {
            font_code=font_code.trim();
            
            DB_WRITE_ENCODING=font_code;
            
            if(font_code.equalsIgnoreCase("GB-ISO")) {
                font_code="8859_1";
            }else {
                font_code="gb2312";
            }
        	}
            
            host = p.getProperty("DB_HOST").trim();

            port = p.getProperty("DB_PORT").trim();

            if ((userName == null) && (password == null) && (host == null)
                    && (port == null)) {
                System.out.println("数据库配置文件中没有提供需要的信息(user,pass,driver,host,port)");

                rt = -3;
            } else {
                if (type.equalsIgnoreCase("sybase")) {
                    url = "jdbc:sybase:Tds:" + host + ":" + port;

                    driver = sybDriver;
                }

                if (type.equalsIgnoreCase("oracle")) {
                    serverName = p.getProperty("SERVER_NAME").trim();

                    url = "jdbc:oracle:thin:@" + host + ":" + port + ":" +
                            serverName;

                    driver = orlDriver;
                }
                // 添加对MySql的支持
                if (type.equalsIgnoreCase("mysql")) {
                    dbName = p.getProperty("DB_NAME").trim();

                    url = "jdbc:mysql://" + host + ":" + port + "/" +
                            dbName ;

                    driver = mySqlDriver;
                }

                rt = 0;
            }

        }
        catch (FileNotFoundException e) {
            System.out.println("找不到数据库配置文件:" + e.toString());

            rt = -1;
        }
        catch (IOException e) {
            System.out.println("读取数据库配置文件时出错:" + e.toString());

            rt = -2;
        }
        catch (Throwable e) {
            // 配置项缺失等错误时返回当前结果
        }

        return rt;
    }
	
    public int readAlarmConfFile() {

        int rt = -3;

        String MY_HOME = null;

        MY_HOME = readEnv();
        
        /**
         * 去除MY_HOME="/emv/"后面的'/'
         * 避免在配置文件路径中出现"/emv//conf"的现象
         */
        if(MY_HOME.endsWith("/")) MY_HOME = MY_HOME.substring(0, MY_HOME.length() - 1);
        
        MY_HOME = MY_HOME+"/conf/alarm.conf";

        try (InputStream in = new FileInputStream(MY_HOME)) {

            Properties p = new Properties();

            p.load(in);

            // A missing isDispatch_alarm key makes trim throw; the Exception handler then returns
            // -2, the same code as a read error.
            alarmDispatchFlag  = p.getProperty("isDispatch_alarm").trim();

            if (alarmDispatchFlag  != null) {
                rt = 0;
            }

        }
        catch (FileNotFoundException e) {
            System.out.println("找不到指定的告警配置文件名:" + e.toString());
            rt = -1;
        }
        catch (Exception e) {
            System.out.println("从输入流中读数据发生错误:" + e.toString());
            rt = -2;
        }
        return rt;
    }
    
}
