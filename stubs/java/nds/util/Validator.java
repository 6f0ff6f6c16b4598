/*
 * Stand-in for the host platform's nds.util.Validator.
 */
package nds.util;

public class Validator {
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
