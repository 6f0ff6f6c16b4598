/*
 * Stand-in for the host platform's typed settings.
 */
package nds.control.web;

import nds.util.Configurations;
import nds.util.Tools;

public class ConfigValues {
	public static boolean get(String name, boolean defaultValue) {
		return Tools.getYesNo(Configurations.getInstance().getProperty(name), defaultValue);
	}
}
