/*
 * Rewrites a SQL string by running each bracketed subquery that follows the keyword IN and pasting
 * its result values between the brackets. convert finds the last IN, and _convert locates the
 * bracket pair with findRightBrancket. It then runs the inner text through
 * MySQLSubquery.getResultStr and splices the result in with replaceString. convert then searches
 * backwards for the next IN. Working right to left leaves every earlier position valid, because
 * each splice alters only text after the IN being handled.
 */
package ztek.dbbean;

// -------------------------------------------------------------------------------------------
//  CLASS:      ztek.dbbean.MySQLConvert
//  DECR:       将带IN关键词的SQL语句转换为实际的结果的SQL语句
// -------------------------------------------------------------------------------------------

public class MySQLConvert {
	
	/*初始化成员变量*/

	private static String _keyWord = " IN "; //	IN查询内的关键字

	// -------------------------------------------------------------------------------------------
	//  METHOD:     convert
	//  INPUT:      sqlIn
	//  RETN:       combination（转换后的SQL语句）
	//  DEST:       转换整个SQL语句
	// -------------------------------------------------------------------------------------------
	
	public static String convert(String sqlIn){

		String sql = new String(sqlIn);  //入口SQL语句
		String ret = null;               //查询内的查询结果
		String retTmp = null;
		int keyPos = -1;
		
		ret = sql;
		retTmp = sql;

		// 重复以下步骤直到找不到关键字IN
		
		keyPos = findKeyWord(sql, _keyWord, sql.length());

		// The loop stops when no earlier IN remains or a conversion returns null. ret keeps the
		// last rewritten text, so the failed subquery and every IN before it stay as written.
		while (keyPos != -1 && retTmp != null)
		{
			retTmp = _convert(retTmp, keyPos);
			if(retTmp != null){
				// Searching from keyPos-1 skips the IN just handled, which starts at keyPos.
				keyPos = findKeyWord(retTmp,_keyWord,keyPos-1);
				ret = new String(retTmp);
			}
		}

		return ret;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     _convert
	//  INPUT:      sr    -- 输入SQL语句
	//              pos   -- 关键字的位置
	//  RETN:       resultTemp -- 替换后的SQL语句 
	//  DEST:       转换输入的SQL语句
	// -------------------------------------------------------------------------------------------

	private static String _convert(String sr, int pos){
		
		String subStr = null;
		String mediaStr = null;
		String resultStr = null; //最终结果
		String previousStr = null;
		String str = new String(sr); //输入语句
		String result = null;        //查询结果

		int keyPos = pos;            //关键字位置
		int leftBracketPos = -1;     //左括号位置
		int rightBracketPos = -1;    //右括号位置
		
		try{
			leftBracketPos = str.indexOf("(", keyPos);

			rightBracketPos = findRightBrancket(str, leftBracketPos);
			
			if(leftBracketPos == -1 || rightBracketPos == -1 || leftBracketPos > rightBracketPos)
	 			return null;

			//将括号内的语句部分抽取出来
			subStr = str.substring(leftBracketPos + 1, rightBracketPos);
			
			//执行括号内的子查询，取得结果串
			mediaStr = MySQLSubquery.getResultStr(subStr);
			
			// A missing result becomes the literal null when the inner text contains the lowercase
			// text "select " and is otherwise replaced by the inner text itself. A literal list
			// such as (1,2) that fails as a query therefore survives unchanged.
			if (mediaStr == null || mediaStr.equalsIgnoreCase("null"))
				if(subStr.indexOf("select ") > -1)
					mediaStr = "null";
                else
					mediaStr = subStr;
				

			// Example: where id IN (select id from u), with rows 1 and 2, becomes where id IN
			// (1,2).
			resultStr = replaceString(leftBracketPos, rightBracketPos, str, mediaStr);
				
		}catch(Exception e){
			// Any exception, including the SQLException that getResultStr throws for a failed
			// select, makes convert stop at the last good text.
			return null;
		}
		
		return resultStr;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     replaceString
	//  INPUT:      begin   --要被替换的字符串的开始位置
	//              end     --要被替换的字符串的结束位置end
	//              strIn   --输入的字符串
	//              innerStr--内层查询结果
	//  RETN:       strOut --   替换后的字符串
	//  DEST:       将输入的字符串替换
	// -------------------------------------------------------------------------------------------

	private static String replaceString(int begin,int end,String strIn,String innerStr){
		
		String strOut = null;
		String headStr = null;
		String tailStr = null;

		try
		{
			// head keeps the opening bracket (begin+1) and tail starts at the closing one, so only
			// the text strictly between them is replaced.
			headStr = strIn.substring(0, begin+1);
			tailStr = strIn.substring(end, strIn.length());

			strOut = headStr + innerStr + tailStr;
		}
		catch(Exception e)
		{
			return strOut;
		}
		return strOut;
	}

	// -------------------------------------------------------------------------------------------
	//  METHOD:     findRightBrancket
	//  INPUT:      str   --查询语句
	//              startPos--起始位置
	//  RETN:       int   --是当前左括号的配对右括号
	//  DEST:       查找当前左括号的配对右括号
	// -------------------------------------------------------------------------------------------

	private static int findRightBrancket(String str, int startPos){
		
		// balance starts at -1 for the bracket at startPos. Each later ( lowers it, each ) raises
		// it, and the loop ends when it reaches 0. For (a(b)c) from 0 it goes -2, -1, 0 and
		// returns 6. Only a ) step raises balance, so the result is always a closing bracket.
		// Running out of brackets gives -1.
		int balance = -1;
		int leftPos = -1;
		int rightPos = -1;

		int pos = startPos;

		if (startPos == -1)
			return -1;

		do{
			
			leftPos = str.indexOf("(", pos+1);
			
			rightPos = str.indexOf(")", pos+1);

			if (leftPos == -1 && rightPos == -1)
				return -1;
			if ( leftPos == -1){
				balance++;
				pos = rightPos;
			}


			else if (rightPos == -1){
				balance--;
				pos = leftPos;
			}

			else if (leftPos < rightPos){
				balance--;
				pos = leftPos;

			}
			else{
			 	balance++;
				pos = rightPos;

			}

		 }while(balance < 0);//end of do-while

		return rightPos;
	}


	// -------------------------------------------------------------------------------------------
	//  METHOD:     findKeyWord
	//  INPUT:      strSource-- 输入字符串
	//              key      -- 查找关键词
	//              startPos -- 起始位置
	//  RETN:       关键词的起始位置
        //  DEST:       查找关键词的起始位置
	// -------------------------------------------------------------------------------------------

    private static int findKeyWord(String strSource, String key, int startPos) {
        // Only the all-upper and all-lower spellings of key are tried, so In is not found. With
        // the spaces in _keyWord, IN must stand as a separate word. The larger of the two hits is
        // the rightmost one.
        String ukey = key.toUpperCase();
        String lkey = key.toLowerCase();
 
        int uPos = 0;
        int lPos = 0;
        uPos = strSource.lastIndexOf(ukey, startPos);
        lPos = strSource.lastIndexOf(lkey, startPos);
        if (uPos == -1 && lPos == -1) {
            return -1;
        } else if (uPos == -1 && lPos != -1) {
            return lPos;
        } else if (uPos != -1 && lPos == -1) {
            return uPos;
        } else {
            return (uPos > lPos) ? uPos : lPos;
        }
    }

}
