/*
 * Stand-in for the host platform's nds.util.StringUtils.
 */
package nds.util;

public class StringUtils {
	/** The text cut to at most max characters; null stays null. */
	public static String shorten(String s, int max) {
		if (s == null || s.length() <= max)
			return s;
		return s.substring(0, max);
	}
}
