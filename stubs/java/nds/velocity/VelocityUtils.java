/*
 * Stand-in for the host platform's Velocity set-up: the engine logs nowhere, and each context
 * starts empty.
 */
package nds.velocity;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityUtils {
	static {
		Velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		try {
			Velocity.init();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static VelocityContext createContext() {
		return new VelocityContext();
	}
}
