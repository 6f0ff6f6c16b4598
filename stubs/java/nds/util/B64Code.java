/*
 * Stand-in for the host platform's nds.util.B64Code.
 */
package nds.util;

import java.util.Base64;

public class B64Code {
	public static char[] encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}
}
