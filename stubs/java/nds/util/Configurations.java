/*
 * Stand-in for the host platform's settings (nds.util.Configurations). The settings file is
 * the file named by the system property "nds.config", or else nds.properties on the class path.
 */
package nds.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Configurations {
	private static Configurations instance;
	private final Properties props = new Properties();

	private Configurations() {
		String path = System.getProperty("nds.config");
		try (InputStream in = path != null ? new FileInputStream(path)
				: Configurations.class.getClassLoader().getResourceAsStream("nds.properties")) {
			if (in == null)
				throw new IllegalStateException("settings file nds.properties not found");
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("fail to read settings " + path, e);
		}
	}

	public static synchronized Configurations getInstance() {
		if (instance == null)
			instance = new Configurations();
		return instance;
	}

	public String getProperty(String name) {
		return props.getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return props.getProperty(name, defaultValue);
	}

	/** Changes one setting in this process, as an edited settings file would. */
	public void setProperty(String name, String value) {
		if (value == null)
			props.remove(name);
		else
			props.setProperty(name, value);
	}
}
