/*
 * Stand-in for the host platform's result of a stored procedure: a code (0 is success) and a
 * message.
 */
package nds.query;

public class SPResult {
	private final int code;
	private final String message;

	public SPResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccessful() {
		return code == 0;
	}
}
