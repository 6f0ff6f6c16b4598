/*
 * Stand-in for the host platform's web utilities.
 */
package nds.control.web;

import nds.schema.Client;
import nds.schema.ClientManager;
import nds.util.Configurations;

public class WebUtils {
	private static final ServletContextManager manager = new ServletContextManager();

	public static ServletContextManager getServletContextManager() {
		return manager;
	}

	public static String getProperty(String name, String defaultValue) {
		return Configurations.getInstance().getProperty(name, defaultValue);
	}

	/** The domain of the client, or null. */
	public static String getClientDomain(int clientId) {
		Client c = ClientManager.getInstance().getClient(clientId);
		return c == null ? null : c.getDomain();
	}
}
