/*
 * Builds JDBC connection settings from a properties file found under a base directory. readEnv
 * takes that directory from the EMV entry of /.profile, and each readConf overload appends its own
 * relative path, parses the file and fills the package-visible fields type, userName, password,
 * host, port, url and driver. The no-argument readConf reads conf/db.conf and passes the stored
 * user name and password through DbAccess.DoDecrypt. readConf(boolean) reads conf/otherdb.conf and
 * keeps them as written. Both return 0, -1 or -2 and write the same fields, so the call that ran
 * last decides the instance's settings.
 */
package ztek.dbbean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

// -------------------------------------------------------------------------------------------
//  CLASS:	ztek.dbbean.DbConf
//  DECR:	数据库配置类，从/emv/conf/db.conf文件中读取配置信息
// -------------------------------------------------------------------------------------------

public class DbConf{
	
	// 常量定义区////////////////////////////////////////////////////////////////////////////
	
	public final String sybDriver = "com.sybase.jdbc2.jdbc.SybDriver"; 			// Sybase数据库驱动
	public final String orlDriver = "oracle.jdbc.driver.OracleDriver";     	 	// Oracle数据库驱动
	public final String mySqlDriver = "org.gjt.mm.mysql.Driver";       	 	// MySQL数据库驱动

	// 变量定义区////////////////////////////////////////////////////////////////////////////
	
	String type   = null;      // 数据库类型(Sybase/MS Sqlserver/Oracle/MySQL）
	String host   = null;      // 数据库所在的主机域名或IP地址
	String port   = null;      // 数据库端口
	String serverName  = null; // ORACLE服务器名
	String dbName  = null;     // MySQL服务器名(DB)
	String userName   = null;      // 用户名
	String password   = null;      // 密码
	String url   = null;       // 数据库url
	String driver = null;      // 数据库驱动
	/**
	 * Empty when DB_WRITE_ENCODING is missing or blank in the last file read, otherwise its
	 * trimmed value.
	 */
	String DB_WRITE_ENCODING="";
	public String alarmDispatchFlag ;

	/**
	 * <p>Read Environment variable EMV from file "/.profile"</p>
	 * @return java.lang.String Value of environment variable EMV, or "/emv" if EMV does not exist or an error occured
	 */
	private String readEnv()
	{
		// Default base directory, returned when /.profile is missing, cannot be read or has no EMV
		// entry.
		String result = "/emv";
		try (FileInputStream profile = new FileInputStream("/.profile"))
		{
			Properties property = new Properties();
			
			property.load(profile);
			result = property.getProperty("EMV", "/emv" );
		}
		catch(FileNotFoundException notFoundE)
		{

		}
		catch(Exception ioE){

			System.out.println("从/.profile输入流读取数据发生错误");
		}

		return  result;	

	}

	// -------------------------------------------------------------------------------------------
	//  METHOD: 	readConf
	//  RETN:       0 -- success;
	//		-1 -- 没有所指定的文配置文件
	//		-2 -- 读流发生错误
	//		-3 -- 未知错误
	//  DEST: 	读取数据库配置文件
	// -------------------------------------------------------------------------------------------

	public int readConf(){

		int result = -3;
		String filePath = null;

			filePath = readEnv();


		// Drops one trailing slash before appending, so EMV=/opt/emv/ and EMV=/opt/emv both give
		// /opt/emv/conf/db.conf.
		if( filePath.endsWith( "/" ) )
			filePath = filePath.substring( 0, filePath.length() -1);
		filePath += "/conf/db.conf";

		try (InputStream inStream = new FileInputStream(filePath)) {
			Properties property = new Properties();

			property.load(inStream);
			
			// A missing DB_TYPE, USER_NAME, PASSWORD, DB_HOST or DB_PORT makes getProperty return
			// null, and trim then throws NullPointerException, which the generic catch turns into
			// -2. Fields assigned before that point keep their new values.
			type = property.getProperty( "DB_TYPE" ).trim();
      String m_username=null;
      String m_password=null;
      
			//从数据库配置文件中读取编码配置项
			DB_WRITE_ENCODING = property.getProperty( "DB_WRITE_ENCODING");
			// A missing or whitespace-only entry becomes the empty string, so the field is never
			// null after this step.
			if(DB_WRITE_ENCODING==null||DB_WRITE_ENCODING.trim().equalsIgnoreCase(""))
				DB_WRITE_ENCODING="";
			else
			  DB_WRITE_ENCODING=DB_WRITE_ENCODING.trim();

			m_username = property.getProperty( "USER_NAME" ).trim();
			m_password = property.getProperty( "PASSWORD" ).trim();
			
      // Unlike readConf(boolean), the stored credentials pass through DbAccess.DoDecrypt before
      // being kept.
      userName  = DbAccess.DoDecrypt( m_username );
      password  = DbAccess.DoDecrypt( m_password );
			host = property.getProperty( "DB_HOST" ).trim();
			port = property.getProperty( "DB_PORT" ).trim();

			//任意一项不为空时，按数据库类型生成url和驱动
			if(userName != null || password != null || host != null || port != null){

				// host and port are already non-null after trim, so the guard above always passes
				// once parsing gets here. Type matches ignore case, so DB_TYPE=ORACLE works, and
				// each branch builds its own URL form: host db1 and port 5000 give
				// jdbc:sybase:Tds:db1:5000.
				if(type.equalsIgnoreCase("sybase")){
					url = "jdbc:sybase:Tds:" + host + ":" + port;
					driver = sybDriver;
				}
				
				if(type.equalsIgnoreCase( "oracle" )){
					// SERVER_NAME is read only for oracle and DB_NAME only for mysql. If the one
					// needed is missing, trim throws and the call returns -2 with url still
					// holding its earlier value.
					serverName = property.getProperty( "SERVER_NAME" ).trim();
					url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + serverName;
					driver = orlDriver;
				}
				
				if(type.equalsIgnoreCase("mysql")){
					dbName = property.getProperty("DB_NAME").trim();
					url = "jdbc:mysql://" + host + ":" + port + "/" + dbName;
					driver = mySqlDriver;
				}

				// A DB_TYPE other than sybase, oracle or mysql also reaches this line and returns
				// 0, with url and driver unchanged.
				result = 0;
			}
		}

		catch(FileNotFoundException noFileE){

			System.out.println("找不到指定的文件名:"+noFileE.toString());
			result = -1;
		}

		catch(Exception ioE){
			
			System.out.println("从输入流中读数据发生错误:"+ioE.toString());
			result = -2;
		}
		
		return result;
	}


	// -------------------------------------------------------------------------------------------
	//  METHOD: 	readConf
	//  RETN:       0 -- success;
	//		-1 -- 没有所指定的文配置文件
	//		-2 -- 读流发生错误
	//		-3 -- 未知错误
	//  DEST: 	读取其他数据库配置文件
	// -------------------------------------------------------------------------------------------

	public int readConf( boolean connectOtherDB ) { 

		int result = -3;
		String filePath = null;

			filePath = readEnv();

		if( filePath.endsWith( "/" ) )
			filePath = filePath.substring( 0, filePath.length() -1);
		// Either boolean value selects this overload, which reads otherdb.conf under the same base
		// directory.
		filePath += "/conf/otherdb.conf";

		try (InputStream inStream = new FileInputStream(filePath)) {
			Properties property = new Properties();

			property.load(inStream);
			
			type = property.getProperty( "DB_TYPE" ).trim();
      String m_username=null;
      String m_password=null;
      
			//从数据库配置文件中读取编码配置项
			DB_WRITE_ENCODING = property.getProperty( "DB_WRITE_ENCODING");
			if(DB_WRITE_ENCODING==null||DB_WRITE_ENCODING.trim().equalsIgnoreCase(""))	
				DB_WRITE_ENCODING="";
			else
				DB_WRITE_ENCODING=DB_WRITE_ENCODING.trim();

			m_username = property.getProperty( "USER_NAME" ).trim();
			m_password = property.getProperty( "PASSWORD" ).trim();
			
      // The credentials are kept exactly as trimmed from the file, with no DoDecrypt step.
      userName =  m_username ;
      password = m_password  ;
			host = property.getProperty( "DB_HOST" ).trim();
			port = property.getProperty( "DB_PORT" ).trim();

			//任意一项不为空时，按数据库类型生成url和驱动
			if(userName != null || password != null || host != null || port != null){

				if(type.equalsIgnoreCase("sybase")){
					url = "jdbc:sybase:Tds:" + host + ":" + port;
					driver = sybDriver;
				}
				
				if(type.equalsIgnoreCase( "oracle" )){
					serverName = property.getProperty( "SERVER_NAME" ).trim();
					url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + serverName;
					driver = orlDriver;
				}
				
				if(type.equalsIgnoreCase("mysql")){
					dbName = property.getProperty("DB_NAME").trim();
					url = "jdbc:mysql://" + host + ":" + port + "/" + dbName;
					driver = mySqlDriver;
				}

				result = 0;
			}
		}

		catch(FileNotFoundException noFileE){

			System.out.println("找不到指定的文件名:"+noFileE.toString());
			result = -1;
		}

		catch(Exception ioE){
			
			System.out.println("从输入流中读数据发生错误:"+ioE.toString());
			result = -2;
		}
		
		return result;
    }
}
