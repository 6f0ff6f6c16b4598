/*
 * Stand-in for the host platform's nds.util.NDSException: the checked exception of the host.
 */
package nds.util;

public class NDSException extends Exception {
	public NDSException() {
	}

	public NDSException(String message) {
		super(message);
	}

	public NDSException(String message, Throwable cause) {
		super(message, cause);
	}
}
