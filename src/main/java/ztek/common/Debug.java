/*
 * Prints messages to standard output, prefixed, while isDebug is true.
 */
package ztek.common;

public class Debug
{
	public static boolean isDebug = true;

	public static void out(String message)
	{
		if (isDebug) System.out.println("[*DEBUG]: "+message);
	}

}
