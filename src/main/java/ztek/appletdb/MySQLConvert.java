/*
 * Rewrites SQL so that the contents of each IN (...) are replaced by the values its inner query
 * returns, working from the last " IN " toward the start. convert finds the keyword with
 * findKeyWord. _convert then locates the bracket pair after it with findRightBrancket, runs the
 * contents through MySQLSubquery.getResultStr and splices the result in with replaceString. Each
 * replacement lies after its keyword, so the text before it is unchanged and the backward search
 * can resume just before it.
 */
package ztek.appletdb;

/**
 * MySQL子查询替换类
 */
public class MySQLConvert {

	/**
	 * SQL语句查询子句
	 */
	private static String _keyWord = " IN ";

	/**
	 * 替换子查询
	 * 
	 * @param sqlIn 源查询语句
	 * @return 返回替换后的查询语句
	 */
	public static String convert(String sqlIn) {
		String sql = new String(sqlIn);
		String ret = null;
		String retTmp = null;
		int keyPos = -1;

		ret = sql;
		retTmp = sql;
		keyPos = findKeyWord(sql, _keyWord, sql.length());
		// Stops at the first failed rewrite; ret then holds the last successful text, or the input
		// unchanged.
		while ((keyPos != -1) && retTmp != null) {
			retTmp = _convert(retTmp,keyPos);
			if (retTmp != null) {
				keyPos = findKeyWord(retTmp, _keyWord, keyPos-1);
				ret = new String(retTmp);
			}
		}
		return ret;
	}

	/**
	 * 替换pos位置之后的第一个子查询
	 * 
	 * @param sourceIn
	 *            合并前原字符串
	 * @return 合并后返回字符串
	 */
	private static String _convert(String sourceIn, int pos) {
		String subStr = null;
		String mediaStr = null;
		String resultStr = null;
		String previousStr = null;
		String source = new String(sourceIn);
		String result = null;
		int keyPos = pos;
		int leftBracketPos = -1;
		int rightBracketPos = -1;
        
		try {
			leftBracketPos = source.indexOf("(", keyPos);
			rightBracketPos = findRightBrancket(source, leftBracketPos);
			
			if ((leftBracketPos == -1) || (rightBracketPos == -1)
					|| (leftBracketPos > rightBracketPos)) {
				return null;
			}

			subStr = source.substring(leftBracketPos + 1, rightBracketPos);
			mediaStr = MySQLSubquery.getResultStr(subStr);
			// An empty result or a failed non-query comes back as "null": a subquery then becomes
			// IN (null), while a plain list such as 1,2 is kept as written.
			if ((mediaStr == null) || mediaStr.equalsIgnoreCase("null")) {			    
				if (subStr.indexOf("select ")>-1) {
					mediaStr = "null";
				} else {
					mediaStr = subStr;
				}
			}
			// E.g. "a IN (select id from t)" with rows 1 and 2 becomes "a IN (1,2)".
			resultStr = replaceString(leftBracketPos, rightBracketPos, source,
					mediaStr);
			return resultStr;
		} catch (Exception e) {
			// getResultStr throws when a subquery fails, and the null returned here ends the loop
			// in convert.
			return null;
		}
	}
	
	/**
	 * 用innerStr替换掉strIn中begin和end位置之间的所有字符
	 * @param begin 替换从begin+1位置开始
	 * @param end 替换结束位置为end-1
	 * @param strIn 被替换的字符串
	 * @param innerStr 替换字符串
	 * @return 替换后的字符串
	 */
	private static String replaceString(int begin, int end,
							String strIn, String innerStr) {
		String strOut = null;
		String headStr = null;
		String tailStr = null;
		
		try {
			// Both brackets survive: the head ends with the '(' at begin and the tail starts with
			// the ')' at end.
			headStr = strIn.substring(0, begin+1);
			tailStr = strIn.substring(end, strIn.length());
			strOut = headStr + innerStr + tailStr;
			return strOut;
		} catch (Exception e) {
			return strOut;
		}
	}

	/**
	 * 找出一个子查询的右括号
	 * @param text 需要查找右括号的原字符串
	 * @param startPos 开始查找位置
	 * @return  找到后返回右括号所在位置，否则返回-1
	 */
	private static int findRightBrancket(String text, int startPos) {
		// Starts at -1 for the '(' at startPos; each later '(' lowers it and each ')' raises it,
		// and the ')' that brings it to 0 is the match. E.g. in "(a(b)c)" from 0 it goes -2, -1,
		// 0, returning 6.
		int balance = -1;
		int leftPos = -1;
		int rightPos = -1;
        int pos = startPos;
		if (startPos == -1) {
			return -1;
		}

		do {
			leftPos = text.indexOf("(", pos + 1);
			rightPos = text.indexOf(")", pos + 1);

			if ((leftPos == -1) && (rightPos == -1)) {
				return -1;
			}

			if (leftPos == -1) {
				balance++;
				pos = rightPos;
			} else if (rightPos == -1) {
				balance--;
				pos = leftPos;
			} else if (leftPos < rightPos) {
				balance--;
				pos = leftPos;
			} else {
				balance++;
				pos = rightPos;
			}

		} while (balance < 0);
		return rightPos;
	}

	/**
	 * 在strSource中从startPos位置开始向前查找key（大写或小写）
	 * @param strSource 查找的原字符串
	 * @param key 需要查找的字符串
	 * @param startPos 查找起始位置
	 * @return 找到之后返回查找字符串的开始位置，否则返回-1
	 */
	private static int findKeyWord(String strSource, String key, int startPos) {
		String ukey = key.toUpperCase();
		String lkey = key.toLowerCase();
		int uPos = 0;
		int lPos = 0;

		// Only the all-upper or all-lower keyword with a space on both sides is found, and the one
		// nearer to startPos wins.
		uPos = strSource.lastIndexOf(ukey, startPos);
		lPos = strSource.lastIndexOf(lkey, startPos);
		if ((uPos == -1) && (lPos == -1)) {
			return -1;
		} else if ((uPos == -1) && (lPos != -1)) {
			return lPos;
		} else if ((uPos != -1) && (lPos == -1)) {
			return uPos;
		} else {
			return ((uPos > lPos) ? uPos : lPos);
		}
	}
}
