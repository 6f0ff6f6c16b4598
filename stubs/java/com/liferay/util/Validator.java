/*
 * Stand-in for com.liferay.util.Validator (Liferay's utility jar, served by no registry):
 * the two checks the module calls.
 */
package com.liferay.util;

public class Validator {
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
