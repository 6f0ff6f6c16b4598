/*
 * Stand-in for the host platform's logger, on java.util.logging.
 */
package nds.log;

import java.util.logging.Level;

public class Logger {
	private final java.util.logging.Logger log;

	Logger(String name) {
		log = java.util.logging.Logger.getLogger(name);
	}

	public void debug(String msg) {
		log.fine(msg);
	}

	public void debug(String msg, Throwable t) {
		log.log(Level.FINE, msg, t);
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void warning(String msg) {
		log.warning(msg);
	}

	public void error(String msg) {
		log.severe(msg);
	}

	public void error(String msg, Throwable t) {
		log.log(Level.SEVERE, msg, t);
	}
}
