/*
 * Stand-in for the host platform's nds.util.NativeTools. The host keeps settings passwords
 * encrypted by a native library; this stand-in keeps them plain, so decrypt gives its input.
 */
package nds.util;

public class NativeTools {
	public static String decrypt(String text) {
		return text;
	}
}
