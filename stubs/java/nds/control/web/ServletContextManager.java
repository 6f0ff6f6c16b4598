/*
 * Stand-in for the host platform's servlet context manager: the shared actors by name
 * (nds.web.configs, nds.web.webController, nds.web.AttachmentManager).
 */
package nds.control.web;

import nds.util.Configurations;

public class ServletContextManager {
	private final ClientControllerWebImpl controller = new ClientControllerWebImpl();
	private final AttachmentManager attachmentManager = new AttachmentManager();

	public Object getActor(String name) {
		if ("nds.web.configs".equals(name))
			return Configurations.getInstance();
		if ("nds.web.webController".equals(name))
			return controller;
		if ("nds.web.AttachmentManager".equals(name))
			return attachmentManager;
		return null;
	}
}
