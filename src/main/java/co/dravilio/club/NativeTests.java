/*
 * Returns its inputs so a caller can check that values survive the call; ints come back plus one.
 */
package co.dravilio.club;

public class NativeTests
{
	public static boolean NativeTest_Bool(boolean value)
	{
		return value;
	}
	public static int NativeTest_Int(int value)
	{
		return value + 1;
	}
	public static String NativeTest_String(String value)
	{
		return value;
	}
}
