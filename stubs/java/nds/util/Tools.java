/*
 * Stand-in for the host platform's nds.util.Tools: value conversions.
 */
package nds.util;

import java.util.Collection;

public class Tools {
	/** The int value of a number or of its text, else the default. */
	public static int getInt(Object value, int defaultValue) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null)
			return defaultValue;
		try {
			return new java.math.BigDecimal(value.toString().trim()).intValue();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "Y"/"N" (or true/false, 1/0) as a boolean, else the default. */
	public static boolean getYesNo(Object value, boolean defaultValue) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value == null)
			return defaultValue;
		String s = value.toString().trim();
		if ("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s))
			return true;
		if ("N".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s) || "0".equals(s))
			return false;
		return defaultValue;
	}

	public static String toString(int[] values) {
		return java.util.Arrays.toString(values);
	}

	public static String toString(Collection values, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0)
				sb.append(delimiter);
			sb.append(v);
		}
		return sb.toString();
	}
}
