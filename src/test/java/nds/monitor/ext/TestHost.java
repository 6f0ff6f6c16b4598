package nds.monitor.ext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nds.query.QueryEngine;
import nds.util.Configurations;

/**
 * Points the host stand-in at an in-memory database and a temporary export folder before the
 * first test uses it, and empties the module's tables between tests.
 */
public class TestHost {
	static final int CLIENT = 37;
	static final int ROOT = 893;
	private static boolean ready;

	static synchronized void setUp() throws Exception {
		if (!ready) {
			Configurations conf = Configurations.getInstance();
			conf.setProperty("db.url", "jdbc:h2:mem:nds;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
			File dir = Files.createTempDirectory("nds").toFile();
			conf.setProperty("export.root.nds", new File(dir, "export").getPath());
			conf.setProperty("attach.root", new File(dir, "attach").getPath());
			ready = true;
		}
		for (String table : new String[] { "u_message", "u_message_addr", "u_recipient", "ad_param" })
			QueryEngine.getInstance().executeUpdate("delete from " + table, null);
	}

	static List rows(String sql, Object... params) throws Exception {
		return QueryEngine.getInstance().doQueryList(sql, params);
	}

	static Object one(String sql, Object... params) throws Exception {
		return QueryEngine.getInstance().doQueryOne(sql, params);
	}

	static void exec(String sql, Object... params) throws Exception {
		QueryEngine.getInstance().executeUpdate(sql, params);
	}
}
