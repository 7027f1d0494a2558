package ztek.common;

import java.sql.Types;

/**
 * 检查权限类
 *   - 对子网、节点（设备）、接口等对象的操作权限查询
 *   - 菜单操作权限查询
 *
 * 权限查询通过DataBaseAccess访问数据库，或者直接向中间服务器发送查询PDU。
 *
 * GlobleVar.groupRolePolicy:
 *   用于组权限管理的策略。取值为"1"时表示只有角色控制、不具备权限控制，
 *   此时权限查询函数直接返回有权限。
 */
public class CheckRight
{
	///////////// 从认证通过的用户信息中获取相关参数查询权限 /////////////
	
	/**
	 * 查询是否有操作某个子网的权限，用于获得用户的信息，获得用户是
	 * 否对指定subnet下的对象有操作权限
	 * @param subnetID 子网的ID
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasSubNetRight(int subnetID, int needWrite)
	{
		// hasRight(int, int, int) treats 0 as subnet and any other value as node.
		return CheckRight.hasRight(0, subnetID, needWrite);
	}// public static boolean hasSubNetRight(int subnetID, int needWrite)
	
	/**
	 * 查询是否有操作某个设备的权限，用于获得用户的信息，获得用户是
	 * 否对指定设备有操作权限
	 * @param nodeID 设备的ID
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasNodeRight(int nodeID, int needWrite)
	{
		return CheckRight.hasRight(1, nodeID, needWrite);
	}// public static boolean hasNodeRight(int nodeID, int needWrite)

	/**
	 * 按照地址查询操作权限。地址类型为0时，address为接口的IP地址，
	 * 先查询这个IP所属的节点，再按接口权限查询；地址类型为1时按照
	 * 节点查询；其他取值按照子网查询
	 * @param address 地址（IP地址或者ID）
	 * @param addressType 地址的类型：0 -- 接口IP；1 -- 节点；其他 -- 子网
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasRight(String address, int addressType,
		int needWrite)
	{
		// 定义函数处理使用的参数
		boolean defaultRight = false;
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询权限";

		// 如策略是角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
		
		// 如果是按接口IP地址查询权限，则查询这个IP所在的节点及其权限
		if (addressType == 0)
		{
			// 首先获得这个IP地址所属节点的ID
			int nodeID = getNodeIDByIPAddress(address);

			// 进一步通过查询这个IP地址所属的接口来确定
			return hasInterfaceRight(nodeID, address, needWrite);
		}// if (...)

		// 确定需要查询的SQL语句的ID
		int sqlID;

		// This overload codes types differently from hasRight(int, int, int): here 1 means node
		// and any value other than 0 or 1 means subnet, while there 0 means subnet. Both map node
		// to SQL 19 and subnet to SQL 29.
		if (addressType == 1)
			// 按照nodeID查询指定node的权限
			sqlID = 19;
		else
			// 按照subnet ID查询指定subnet的权限
			sqlID = 29;

		// 定义请求参数，申请查询指定地址的权限
		String[][] paramArray = new String[3][2];

		// Each row pairs a code in column 0 with a value in column 1. The value rows are group ID,
		// object address and write flag, in that order.
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.INTEGER);
		paramArray[2][0] = String.valueOf(Types.CHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = address;
		// Any needWrite of 1 or more sends "1". For example, 2 asks for write, while 0 or -1 asks
		// for read only.
		if (needWrite < 1) paramArray[2][1] = "0";
		else paramArray[2][1] = "1";

		// 需执行查询数据库操作
		int row = 0, i = 0;

		// A null response, a nonzero first byte and a parse failure all return false, so a failed
		// query does not grant access.
		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果

		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明没有该对象的权限
		// 如果大于0，则可以认为有该对象的权限
		row = jspdata.getRecNum();

		// Any matching row, one or many, is taken as permission.
		if (row < 1) return defaultRight;

		return true;
	}// public static boolean hasRight(String address, int addressType, int needWrite)
	
	/**
	 * 按照ID查询是否有操作某个子网或者节点的权限
	 * @param type 对象类型：0 -- 子网；其他 -- 节点
	 * @param ID 子网或者节点的ID
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasRight(int type, int ID, int needWrite)
	{
		// 定义函数处理使用的参数
		boolean defaultRight = false;
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询权限";

		// 如果策略是角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
		
		// 确定需要查询的SQL语句的ID
		int sqlID;

		// 按照subnet ID查询指定subnet的权限
		if (type == 0)
			sqlID = 29;
		else
			// 按照nodeID查询指定node的权限
			sqlID = 19;

		// 定义请求参数，申请查询指定对象的权限

		String[][] paramArray = new String[3][2];

		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.INTEGER);
		paramArray[2][0] = String.valueOf(Types.CHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = String.valueOf(ID);
		if (needWrite < 1) paramArray[2][1] = "0";
		else paramArray[2][1] = "1";

		// 需执行查询数据库操作
		int row = 0, i = 0;

		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);
		
		// 开始分析返回的结果

		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明没有该对象的权限
		// 如果大于0，则可以认为有该对象的权限
		row = jspdata.getRecNum();

		if (row < 1) return defaultRight;

		return true;
	}// public static boolean hasRight(int type, int ID, int needWrite)

	/**
	 * 查询对一个接口是否有操作权限，用于获得用户的信息（用接口的
	 * IP地址来确定），函数先判断对这个接口的节点是否有操作权限，
	 * 然后才判断接口本身的权限
	 * @param ipAddress 接口的IP地址
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasInterfaceRight(String ipAddress, int needWrite)
	{
		int nodeID = -1;
		
		// A failed lookup passes -1 on as the node ID.
		nodeID = getNodeIDByIPAddress(ipAddress);

		return hasInterfaceRight(nodeID, ipAddress, needWrite);
	}// public static boolean hasInterfaceRight(String ipAddress, int needWrite)

	/**
	 * 查询对一个接口是否有操作权限，用于在已经知道接口所属节点的情况
	 * 下调用。函数先判断对这个接口的节点是否有操作权限，然后才判断接口
	 * 本身的权限
	 * @param nodeID 接口所属的nodeID
	 * @param ipAddress 接口的IP地址
	 * @param needWrite 权限的类型，小于1表示只需读权限，否则需要写权限
	 * @return boolean型 查询接口的操作权限是否合法
	 */
	public static boolean hasInterfaceRight(int nodeID, String ipAddress,
		int needWrite)
	{
		// 首先需要判断是否具备对这个接口的节点的权限，没有则拒绝
		if (!hasNodeRight(nodeID, needWrite)) return false;

		// 定义函数处理使用的参数
		boolean defaultRight = false;
		// The node check above runs before the policy test. Under policy "1" hasNodeRight also
		// returns true, so this order does not change the result. Under other policies a node
		// denial returns before the interface is queried.
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询接口权限";

		// 如果策略是角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
		
		// 确定需要查询的SQL语句的ID
		int sqlID = 39;

		// 定义请求参数，按照输入的参数定义
		String[][] paramArray = new String[3][2];

		// Row 2 carries the IP address instead of a write flag, so needWrite only affects the node
		// check above.
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.INTEGER);
		paramArray[2][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = String.valueOf(nodeID);
		paramArray[2][1] = ipAddress;

		// 需执行查询数据库操作
		int row = 0, i = 0;

		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果

		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		// A failed query returns false even though an empty result returns true. Only a successful
		// query that finds no rows allows access.
		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明该接口没有被限制，有操作权限
		// 如果大于0，则认为没有该接口的权限
		row = jspdata.getRecNum();

		if (row < 1) return true;

		return false;
	}// public static boolean hasInterfaceRight(int nodeID, String ipAddress,
	// int needWrite)

	/**
	 * 查询当前的组用户是否可以设置策略mib
	 * @param ipAddress 设备IP地址
	 * @return 是否有权限
	 */
	public static boolean hasMibSetRight(String ipAddress)
	{
		// 定义函数处理使用的参数
		boolean defaultRight = false;
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询SetMIB接口权限";

		// 如果策略是角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
		
		// 确定需要查询的SQL语句的ID
		int sqlID = 49;

		// 定义请求参数，按照输入的参数定义
		String[][] paramArray = new String[2][2];

		// Only group and IP are sent. As with the interface query, access is allowed unless a
		// matching row exists.
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = ipAddress;

		// 需执行查询数据库操作
		int row = 0, i = 0;

		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果

		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		// A failed query denies here as well, unlike the empty-result case, which allows.
		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明没有被限制，有设置权限
		// 如果大于0，则认为没有设置权限
		row = jspdata.getRecNum();

		if (row < 1) return true;

		return false;
	}// public static boolean hasMibSetRight(String ipAddress)

	/**
	 * 查询显示指定菜单的权限，根据菜单名称、产品名称和GroupID查询数据库
	 * 返回这个组对这个菜单的权限
	 * @param productName 菜单所属产品名称
	 * @param menuName 菜单名称
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasMenuRight(String productName, String menuName)
	{
		// 定义函数处理使用的参数
		boolean defaultRight = false;
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询菜单权限";

		// 角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
	
		// 确定需要查询的SQL语句的ID:菜单权限由组权限划分确定
		int sqlID = 10;

		// 定义请求参数，申请查询指定menu的权限
		String[][] paramArray = new String[3][2];
		// The menu name is sent before the product name, although the parameters are declared
		// product first. This overload sends the product name with SQL 10, whereas the int
		// overload sends the product ID with SQL 0.
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.VARCHAR);
		paramArray[2][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = menuName;
		// String.valueOf on a null productName yields the text "null", which is sent as the value.
		paramArray[2][1] = String.valueOf(productName);

		// 需执行查询数据库操作
		int row = 0, i = 0;
		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);
		
		// 开始分析返回的结果
		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();
		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明没有该菜单的权限
		// 如果大于0，则可以认为有该菜单的权限
		row = jspdata.getRecNum();
		if (row < 1) return defaultRight;

		return true;
	}// public static boolean hasMenuRight(String productName, String menuName)

	/**
	 * 返回当前组对当前产品拥有权限的所有菜单名称，函数根据组ID，利用DB
	 * 进行查找
	 * @return String[] 字符串数组，每个是菜单的名称
	 */
	public static String[] readMenuRight()
	{
		return readMenuRight(String.valueOf(GlobleVar.productID));
	}// public static String [] readMenuRight()
	
	/**
	 * 返回当前组对于指定产品拥有权限的菜单名称
	 * @param productID 产品ID
	 * @return 菜单名称数组，没有结果时为null
	 */
	public static String[] readMenuRight(int productID)
	{
		return readMenuRight(String.valueOf(productID));
	}
	
	/**
	 * 返回当前组对于指定产品拥有权限的菜单名称
	 * @param productID 产品ID
	 * @return 菜单名称数组，没有结果时为null
	 */
	public static String[] readMenuRight(String productID)
	{
		String[] result = null;

		// 定义函数处理使用的参数
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询菜单权限";

		// 设定不同的筛选条件的SQL语句，首先是组权限唯一策略
		int sqlID;
		String[][] paramArray ;
		// 采取组权限唯一机制
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1"))
		{
			// Under policy "1" the menu list depends only on the product, so the group row is
			// omitted and SQL 11 is used. Otherwise SQL 1 filters by group as well.
			sqlID = 11;
			paramArray = new String[1][2];
		}
		else
		{
			sqlID = 1;
			paramArray = new String[2][2];
			paramArray[1][0] = String.valueOf(Types.VARCHAR);
			paramArray[1][1] = GlobleVar.userGroupID;
		}

		// 定义请求参数，申请查询指定menu的权限
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		// Row 0 is filled after the branch because both array shapes need the product ID first.
		paramArray[0][1] = productID;
		
		// 执行查询，并分析返回结果
		int i, recCount;
		
		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);
		
		// 开始分析返回的结果
		if (responseQuery==null) return result;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0)	return result;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();
		if (jspdata.dataProcess(responseQuery.body) != 0) return result;

		// 获得返回记录的条数，如果为0，则说明没有菜单权限
		// 如果大于0，则取出菜单名称
		recCount = jspdata.getRecNum();
		if (recCount < 1) result = null;
		else result = jspdata.getColumn("MenuName");
		return result;
	}// public static String [] readMenuRight(String productID)

	/**
	 * 查询显示指定菜单的权限（重载函数，使用当前产品id），参见上面相关描述
	 * @param menuName 菜单名称
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasMenuRight(String menuName)
	{
		return hasMenuRight(GlobleVar.productID, menuName);
	}// public static boolean hasMenuRight(String menuName)

	/**
	 * 查询显示指定菜单的权限，根据菜单名称、产品ID和GroupID查询数据库
	 * 返回这个组对这个菜单的权限
	 * @param productID 菜单所属产品ID
	 * @param menuName 菜单名称
	 * @return boolean型，该用户是否有指定权限
	 */
	public static boolean hasMenuRight(int productID, String menuName)
	{
		// 定义函数处理使用的参数
		boolean defaultRight = false;
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询菜单权限";

		// 角色和权限一体化，则直接返回有权限
		if (GlobleVar.groupRolePolicy.equalsIgnoreCase("1")) return true;
		
		// 确定需要查询的SQL语句的ID
		int sqlID;
		
		sqlID = 0;

		// 定义请求参数，申请查询指定menu的权限
		String[][] paramArray = new String[3][2];
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.VARCHAR);
		paramArray[2][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = GlobleVar.userGroupID;
		paramArray[1][1] = menuName;
		paramArray[2][1] = String.valueOf(productID);

		// 需执行查询数据库操作
		int row = 0, i = 0;
		
		Response responseQuery = DataBaseAccess.execute(queryUrl,
			sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果

		// 如果返回错误，则按默认权限返回
		if (responseQuery == null) return defaultRight;

		i = responseQuery.body[0] & 0xFF;
		if (i != 0) return defaultRight;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();
		if (jspdata.dataProcess(responseQuery.body) != 0) return defaultRight;

		// 获得返回记录的条数，如果为0，则说明没有该菜单的权限
		// 如果大于0，则可以认为有该菜单的权限
		row = jspdata.getRecNum();

		if (row < 1) return defaultRight;

		return true;
	}// public static boolean hasMenuRight(int productID, String menuName)
	
	///////////////////////////////////////////////////////////////////////

	/**
	 * 从中间服务器查询某个子网的操作权限
	 * @param subnetID 子网的ID
	 * @return 该用户对某个subnet的操作权限，没有结果时为null
	 */
	public static String querySubnetRightFromMidServer(int subnetID)
	{
		return queryRightFromMidServer(0, subnetID);
	}
	
	/**
	 * 从中间服务器查询某个设备的操作权限
	 * @param nodeID 设备的ID
	 * @return 该用户对某个node的操作权限，没有结果时为null
	 */

	public static String queryNodeRightFromMidServer(int nodeID)
	{
		return queryRightFromMidServer(1, nodeID);
	}// public static String queryNodeRightFromMidServer(int nodeID)
	/**
	 * 从中间服务器查询某个子网或者节点的操作权限
	 * @param type，0-子网类型，1-节点类型
	 * @param id 子网或者节点的ID
	 * @return 该用户对这个对象的操作权限，没有结果时为null
	 */

	public static String queryRightFromMidServer(int type, int id)
	{
		String result = null;
		ByteArray queryPdu = new ByteArray();

		queryPdu.clear();

		// 拼PDU
		byte[] queryParmByte = new byte[14];

		for (int i = 0; i < 14; i++) queryParmByte[i] = 0;

		// Bytes 0 to 11 form the PDU header and bytes 12 and 13 the query type. The '|'-joined
		// text follows: group ID, object ID, then type.
		queryParmByte[2] = 9;
		queryParmByte[3] = 1;
		queryParmByte[4] = 11;
		queryParmByte[5] = 1;
		queryParmByte[6] = 0;

		// 最后两个字节作为查询类型的标识
		queryParmByte[12] = 0;
		// Type 2 selects the subnet or node query. The interface query uses 3 and the menu query
		// uses 1.
		queryParmByte[13] = 2;

		queryPdu.Append(queryParmByte);
		queryPdu.Append(GlobleVar.userGroupID);
		queryPdu.Append('|');

		// 转化参数输入格式，准备查询结果
		String theString = String.valueOf(id);
		
		queryPdu.Append(theString);
		queryPdu.Append('|');

		theString = String.valueOf(type);

		queryPdu.Append(theString);

		queryParmByte = queryPdu.getBytes();

		// 填入PDU头之后的数据长度
		int theNumber = queryParmByte.length - 12;

		// The length at bytes 8 to 11 is big-endian and counts everything after byte 11, including
		// the two type bytes. For example, a 30-byte PDU gives 18, written as 0, 0, 0, 18. It can
		// only be filled in once the full text has been appended.
		queryParmByte[8] = (byte)((theNumber >> 24) & 0xFF);
		queryParmByte[9] = (byte)((theNumber >> 16) & 0xFF);
		queryParmByte[10] = (byte)((theNumber >> 8) & 0xFF);
		queryParmByte[11] = (byte)(theNumber & 0xFF);

		// 通讯连接
		HttpConnect httpConnect = new HttpConnect();
		int connectStatus;

		connectStatus = httpConnect.connect(GlobleVar.sessionServeletFile);
		if (connectStatus != 0)
		{
			Debug.out("通讯连接时错误（返回码：" + connectStatus + "）");
			return result;
		}// if(connectStatus != 0)

		// 发送
		connectStatus = httpConnect.send(queryParmByte);
		if (connectStatus != 0)
		{
			Debug.out("发送查询菜单权限请求时出错（返回码：" + connectStatus + "）");
			return result;
		}// if (connectStatus != 0)

		// 接收
		Response res = httpConnect.receive();

		if (res.status != 0)
		{
			Debug.out("接收查询菜单权限的返回数据时出错（返回码："+res.status+"）");
			return result;
		}// if (res.status != 0)

		// 分析结果，先确定字节流长度是否正确，不带有服务器返回消息的话
		if (res.body.length < 3) return result;

		// 如有错误码，则增加提示，带错误码的长度必须为3，
		// 否则认为有返回结果
		if (res.body.length == 3 && res.body[1] < 0)
		{
			// body[1] is a signed byte, so this branch covers raw values 0x80 to 0xFF. A 3-byte
			// body with any other second byte falls through to the marker check.
			Debug.out("接收查询菜单权限结果时出错（无结果数据返回，错误码："+
				res.body[1]+"）");
			return result;
		}

		// 确定结果标记是否正常
		if ((res.body[0] & 0xFF) == 0 && (res.body[1] & 0xFF) == 1)
		{
			// 标志正确，进一步获得结果
			theString = new String(res.body, 2, res.body.length - 2);

			// The payload starts at byte 2, after the 0, 1 success marker, and is decoded with the
			// platform default charset. Only the fourth field is returned, and fewer than four
			// fields give null. Because devideString drops empty fields, an empty field earlier in
			// the reply shifts later fields down one position.
			String[] theResult = devideString(theString,'|');

			if ((theResult != null) && (theResult.length > 3)) result = theResult[3];
		}

		// 返回结果
		return result;
	}// public static String queryRightFromMidServer(int type, int id)
	
	/**
	 * 从中间服务器查询某个接口的操作权限
	 * @param nodeID 接口所属节点的ID
	 * @param ipAddress 接口的IP地址
	 * @return 该用户对这个接口的操作权限，没有结果时为null
	 */
	public static String queryInterfaceRightFromMidServer(int nodeID, String ipAddress)
	{
		String result = null;
		ByteArray queryPdu = new ByteArray();

		queryPdu.clear();

		// 拼PDU
		byte[] queryParmByte = new byte[14];

		for (int i = 0; i < 14; i++) queryParmByte[i] = 0;

		queryParmByte[2] = 9;
		queryParmByte[3] = 1;
		queryParmByte[4] = 11;
		queryParmByte[5] = 1;
		queryParmByte[6] = 0;

		// 最后两个字节作为查询类型的标识
		queryParmByte[12] = 0;
		// Type 3 selects the interface query, with a payload of group ID, node ID and IP address.
		queryParmByte[13] = 3;

		queryPdu.Append(queryParmByte);
		queryPdu.Append(GlobleVar.userGroupID);
		queryPdu.Append('|');

		// 转化参数输入格式，准备查询结果
		String theString = String.valueOf(nodeID);
		
		queryPdu.Append(theString);
		queryPdu.Append('|');

		queryPdu.Append(ipAddress);

		queryParmByte = queryPdu.getBytes();

		// 填入PDU头之后的数据长度
		int theNumber = queryParmByte.length - 12;

		queryParmByte[8] = (byte)((theNumber >> 24) & 0xFF);
		queryParmByte[9] = (byte)((theNumber >> 16) & 0xFF);
		queryParmByte[10] = (byte)((theNumber >> 8) & 0xFF);
		queryParmByte[11] = (byte)(theNumber & 0xFF);

		// 通讯连接
		HttpConnect httpConnect = new HttpConnect();
		int connectStatus;

		connectStatus = httpConnect.connect(GlobleVar.sessionServeletFile);
		if (connectStatus != 0)
		{
			Debug.out("通讯连接时错误（返回码：" + connectStatus + "）");
			return result;
		}// if(connectStatus != 0)

		// 发送
		connectStatus = httpConnect.send(queryParmByte);
		if (connectStatus != 0)
		{
			Debug.out("发送查询菜单权限请求时出错（返回码：" + connectStatus + "）");
			return result;
		}// if (connectStatus != 0)

		// 接收
		Response res = httpConnect.receive();

		if (res.status != 0)
		{
			Debug.out("接收查询菜单权限的返回数据时出错（返回码："+res.status+"）");
			return result;
		}// if (res.status != 0)

		// 分析结果，先确定字节流长度是否正确，不带有服务器返回消息的话
		if (res.body.length < 3) return result;

		// 如有错误码，则增加提示，带错误码的长度必须为3，
		// 否则认为有返回结果
		if (res.body.length == 3 && res.body[1] < 0)
		{
			Debug.out("接收查询菜单权限结果时出错（无结果数据返回，错误码："+
				res.body[1]+"）");
			return result;
		}

		// 确定结果标记是否正常
		if ((res.body[0] & 0xFF) == 0 && (res.body[1] & 0xFF) == 1)
		{
			// 标志正确，进一步获得结果
			theString = new String(res.body, 2, res.body.length - 2);

			String[] theResult = devideString(theString,'|');

			if ((theResult != null) && (theResult.length > 3)) result = theResult[3];
		}

		// 返回结果
		return result;
	}// public static String queryInterfaceRightFromMidServer(int nodeID, String ipAddress)
	
	/**
	 * 从中间服务器查询某个接口的操作权限
	 * @param ipAddress 接口的IP地址
	 * @return 该用户对这个接口的操作权限，没有结果时为null
	 */
	public static String queryInterfaceRightFromMidServer(String ipAddress)
	{
		int nodeID = -1;

		// A failed lookup sends -1 as the node ID.
		nodeID = getNodeIDByIPAddress(ipAddress);

		return queryInterfaceRightFromMidServer(nodeID, ipAddress);
	}// public static String queryInterfaceRightFromMidServer(String ipAddress)
	
	/**
	 * 根据输入IP地址获得相应NodeID的方法
	 * @param ipAddress IP地址
	 * @return 节点ID，查询不到时为-1
	 */
	public static int getNodeIDByIPAddress(String ipAddress)
	{
		// -1 is returned on every failure, and the callers that take an IP pass it on as a node ID
		// without checking it.
		int nodeID = -1;
		
		// 定义函数处理使用的参数
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询NodeID";

		// 查询NodeID的SQL语句的ID
		int sqlID = 2;

		// 定义请求参数
		String[][] paramArray = new String[2][2];
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[1][0] = String.valueOf(Types.VARCHAR);
		// The same IP fills both parameters. Only the first column of the first record is read,
		// and a non-numeric value gives -1.
		paramArray[0][1] = ipAddress;
		paramArray[1][1] = ipAddress;

		// 需执行查询数据库操作
		Response responseQuery = DataBaseAccess
			.execute(queryUrl, sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果
		if (responseQuery == null) return nodeID;

		int i = responseQuery.body[0] & 0xFF;

		if (i != 0) return nodeID;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		if (jspdata.dataProcess(responseQuery.body) != 0) return nodeID;

		// 获得输入数据的信息
		int recCount = jspdata.getRecNum();
		
		if (recCount > 0)
		{
			String[] result = jspdata.getRecord(1);

			try
			{
				nodeID = Integer.parseInt(result[0]);
			}
			catch (Exception mathE)
			{
				nodeID = -1;
			}
		}// if (recCount > 0)
		
		return nodeID;
	}// public static int getNodeIDByIPAddress(String ipAddress)

	/**
	 * 根据输入ID获得相应产品名称的方法
	 * @param productID 产品ID
	 * @return 产品名称，查询不到时为空串
	 */
	public static String getProductNameByProductID(int productID)
	{
		String productName = "";

		// 定义函数处理使用的参数
		String queryUrl = GlobleVar.checkRightJspFile;
		int executeTimes = 1;
		String executeName = "查询ProductName";

		// 查询ProductName的SQL语句的ID
		int sqlID = 3;

		// 定义请求参数
		String[][] paramArray = new String[1][2];
		paramArray[0][0] = String.valueOf(Types.VARCHAR);
		paramArray[0][1] = String.valueOf(productID);

		// 需执行查询数据库操作
		Response responseQuery = DataBaseAccess
			.execute(queryUrl, sqlID, executeTimes, paramArray, executeName);

		// 开始分析返回的结果
		if (responseQuery == null) return productName;

		int i = responseQuery.body[0] & 0xFF;

		if (i != 0) return productName;

		// 准备分析从JSP文件收到的数据
		IfDB jspdata = new IfDB();

		if (jspdata.dataProcess(responseQuery.body) != 0) return productName;

		// 获得输入数据的信息
		int recCount = jspdata.getRecNum();

		if (recCount > 0)
		{
			String[] result = jspdata.getRecord(1);
			
			// Column 1 of the first record holds the name. Failures and empty results leave the
			// empty string.
			productName = result[1];
		}// if (recCount > 0)
		
		return productName;
	}// public static String getProductNameByProductID(int productID)
	
	/**
	 * 从中间服务器查询当前产品下某个父菜单的子菜单操作权限
	 * @param parentMenuName 父菜单的名称
	 * @return 服务器返回的按'|'分割的结果，没有结果时为null
	 */
	public static String[] queryMenuRightFromMidServer(
		String parentMenuName)
	{
		return queryMenuRightFromMidServer(GlobleVar.productID, parentMenuName);
	}// public static String[] queryMenuRightFromMidServer(String parentMenuName)
	
	/**
	 * 从中间服务器查询指定产品下某个父菜单的子菜单操作权限
	 * @param productID 产品号码
	 * @param parentMenuName 父菜单的名称
	 * @return 服务器返回的按'|'分割的结果，没有结果时为null
	 */
	public static String[] queryMenuRightFromMidServer(int productID, String parentMenuName)
	{
		String productName = "";

		// 获得产品相应的名称信息
		productName= getProductNameByProductID(productID);

		// When the name lookup fails, the request still goes out with an empty product name.
		return queryMenuRightFromMidServer(productName, parentMenuName);
	}// public static String[] queryMenuRightFromMidServer(int productID, String parentMenuName)
	
	/**
	 * 从中间服务器查询指定产品下某个父菜单的子菜单操作权限
	 * @param productName 产品名称
	 * @param parentMenuName 父菜单的名称
	 * @return 服务器返回的按'|'分割的结果，没有结果时为null
	 */
	public static String[] queryMenuRightFromMidServer(String productName, String parentMenuName)
	{
		String[] result = null;
		ByteArray queryPdu = new ByteArray();

		queryPdu.clear();

		// 拼PDU
		byte[] queryParmByte = new byte[14];

		for (int i = 0; i < 14; i++) queryParmByte[i] = 0;

		queryParmByte[2] = 9;
		queryParmByte[3] = 1;
		queryParmByte[4] = 11;
		queryParmByte[5] = 1;
		queryParmByte[6] = 0;

		// 最后两个字节作为查询类型的标识
		queryParmByte[12] = 0;
		// Type 1 selects the menu query, with a payload of group ID, product name and parent menu
		// name.
		queryParmByte[13] = 1;

		queryPdu.Append(queryParmByte);
		queryPdu.Append(GlobleVar.userGroupID);
		queryPdu.Append('|');

		// 产品名称
		queryPdu.Append(productName);
		queryPdu.Append('|');

		// 父菜单名称
		queryPdu.Append(parentMenuName);

		queryParmByte = queryPdu.getBytes();

		// 填入PDU头之后的数据长度
		int theNumber = queryParmByte.length - 12;

		queryParmByte[8] = (byte)((theNumber >> 24) & 0xFF);
		queryParmByte[9] = (byte)((theNumber >> 16) & 0xFF);
		queryParmByte[10] = (byte)((theNumber >> 8) & 0xFF);
		queryParmByte[11] = (byte)(theNumber & 0xFF);

		// 通讯连接
		HttpConnect httpConnect = new HttpConnect();
		int connectStatus;

		connectStatus = httpConnect.connect(GlobleVar.sessionServeletFile);
		if (connectStatus != 0)
		{
			Debug.out("通讯连接时错误（返回码：" + connectStatus + "）");
			return result;
		}// if(connectStatus != 0)

		// 发送
		connectStatus = httpConnect.send(queryParmByte);
		if (connectStatus != 0)
		{
			Debug.out("发送查询菜单权限请求时出错（返回码：" + connectStatus + "）");
			return result;
		}// if (connectStatus != 0)

		// 接收
		Response res = httpConnect.receive();

		if (res.status != 0)
		{
			Debug.out("接收查询菜单权限的返回数据时出错（返回码："+res.status+"）");
			return result;
		}// if (res.status != 0)

		// 分析结果，先确定字节流长度是否正确，不带有服务器返回消息的话
		if (res.body.length < 3) return result;

		// 如有错误码，则增加提示，带错误码的长度必须为3，
		// 否则认为有返回结果
		if (res.body.length == 3 && res.body[1] < 0)
		{
			Debug.out("接收查询菜单权限结果时出错（无结果数据返回，错误码："+
				res.body[1]+"）");
			return result;
		}

		// 确定结果标记是否正常
		if ((res.body[0] & 0xFF) == 0 && (res.body[1] & 0xFF) == 1)
		{
			// 标志正确，进一步获得结果
			String theString = new String(res.body, 2,
				res.body.length - 2);

			// Empty fields are dropped, so positions in this array may not match the field
			// positions the server sent.
			result = devideString(theString,'|');
		}

		// 反馈数组
		return result;
	}
	/**
	 * 对字符串按照分隔符进行字串数组的建立，连续的分隔符视为一个
	 * @param theString 需要分割的字符串
	 * @param ch 分隔符
	 * @return 分割后的字串数组，没有内容时为null
	 */
	public static String[] devideString(String theString, char ch)
	{
		String[] result = null;

		if (theString == null || theString.equalsIgnoreCase("")) 
			return result;

		// Empty fields are skipped, whether from leading, repeated or trailing separators. For
		// example, "a||b|" gives {"a", "b"}, "x" gives {"x"}, and "|" or "||" give null. The first
		// pass counts fields and the second fills them, so both passes must skip in exactly the
		// same way or the array size will not match.
		int startPos = 0, endPos = 0,  paramNum = 0;
		String currentString = theString;

		// 首先计算参数个数
		while (true)
		{
			startPos = currentString.indexOf(ch);

			// A separator as the last character ends the scan. The text before it counts as a
			// field only when it is not empty.
			if (startPos == (currentString.length() - 1))
			{
				// 分割符位于末尾，则其前面的数据为最后一个参数
				if (startPos > 0) paramNum++;
				
				break;
			}// if (startPos == (currentString.length() - 1))

			// 如果有连续的分割符存在，此情况认为只有一个分割符，同时去掉这个分割符
			if (startPos == 0)
			{
				currentString = currentString.substring(1);
				continue;
			}// if (startPos == 0)

			// 如果参数指定分割符不存在，则退出循环，开始准备填入各个参数
			paramNum++;

			// With no separator left, the remaining text is the final field, so it is counted
			// before leaving the loop.
			if (startPos < 0) break;

			// 更新参数内容
			currentString = currentString.substring(startPos + 1);
		}// while (true)

		// 定义字串
		if (paramNum < 1) return result;

		result = new String[paramNum];

		// 重复上面的步骤，填入参数
		startPos = 0;
		endPos = 0;
		paramNum = 0;
		currentString = theString;

		while (true)
		{
			startPos = currentString.indexOf(ch);

			if (startPos == (currentString.length() - 1))
			{
				// 分割符位于末尾，则其前面的数据为最后一个参数
				if (startPos > 0) result[paramNum] = currentString.substring(0,
						startPos);
				
				// Returning here, rather than breaking, keeps the assignment after the loop from
				// storing the text together with its trailing separator.
				return result;
			}// if (startPos == (currentString.length() - 1))

			// 如果有连续的分割符存在，此情况认为只有一个分割符，同时去掉这个分割符
			if (startPos == 0)
			{
				currentString = currentString.substring(1);
				continue;
			}// if (startPos == 0)

			// 如果参数指定分割符不存在，则退出循环，开始准备填入各个参数
			if (startPos < 0) break;

			// 记录当前参数
			result[paramNum] = currentString.substring(0, startPos);
			// 更新参数内容
			currentString = currentString.substring(startPos + 1);
			paramNum++;
		}// while (true)

		// 最后一个参数处理这例外
		result[paramNum] = currentString;

		return result;
	}// public static String[] devideString(String theString, char ch)

}// public class CheckRight
