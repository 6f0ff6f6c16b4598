/*
 * Stand-in for the host platform's monitor manager: the folder of monitor files of a client,
 * <export.root.nds>/<domain>/monitor.
 */
package nds.monitor;

import java.io.File;

import nds.util.Configurations;

public class MonitorManager {
	private static final MonitorManager instance = new MonitorManager();

	public static MonitorManager getInstance() {
		return instance;
	}

	public String getMonitorRootFolder(String clientDomain) {
		return Configurations.getInstance().getProperty("export.root.nds", "/aic/home") + File.separator
				+ clientDomain + File.separator + "monitor";
	}
}
