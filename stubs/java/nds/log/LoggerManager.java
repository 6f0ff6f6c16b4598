/*
 * Stand-in for the host platform's logger factory.
 */
package nds.log;

public class LoggerManager {
	private static final LoggerManager instance = new LoggerManager();

	public static LoggerManager getInstance() {
		return instance;
	}

	public Logger getLogger(String name) {
		return new Logger(name);
	}
}
