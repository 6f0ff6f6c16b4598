/*
 * Stand-in for the host platform's nds.util.NDSRuntimeException.
 */
package nds.util;

public class NDSRuntimeException extends RuntimeException {
	public NDSRuntimeException(String message) {
		super(message);
	}

	public NDSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
