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
		for (String table : new String[] { "u_message", "u_message_addr", "u_recipient", "ad_param", "u_note", "u_notice2", "u_mms" })
			QueryEngine.getInstance().executeUpdate("delete from " + table, null);
	}

	/**
	 * A queued message of the type for the phones, scheduled minutesAgo before now; returns its
	 * id.
	 */
	static int queue(String type, String body, int minutesAgo, String... phones) throws Exception {
		QueryEngine engine = QueryEngine.getInstance();
		int id = engine.getSequence("U_MESSAGE");
		exec("insert into u_message(id, ad_client_id, msgtype, subject, body_text, recipient_cnt, success_cnt, state, scheduletime, ownerid, creationdate, isactive)"
				+ " values(?,37,?,'test',?,?,0,'1',sysdate-?/1440.0,893,sysdate,'Y')", id, type, body, phones.length, minutesAgo);
		for (String phone : phones)
			exec("insert into u_message_addr(id, ad_client_id, u_message_id, addr, rectype, state) values(get_sequences('u_message_addr'),37,?,?,'1','1')",
					id, phone);
		return id;
	}

	/** Adds an address (position 1 To, 2 Cc) to a message. */
	static void address(int messageId, int recipientId, String addr, String desc, int position) throws Exception {
		exec("insert into u_message_addr(id, ad_client_id, u_message_id, u_recipient_id, addr, description, rectype, state) values(get_sequences('u_message_addr'),37,?,?,?,?,?,'1')",
				messageId, recipientId, addr, desc, String.valueOf(position));
		exec("update u_message set recipient_cnt=(select count(*) from u_message_addr where u_message_id=?) where id=?", messageId, messageId);
	}

	/** Rows (or single values) with their numbers as ints. */
	static List numbers(List rows) {
		List out = new java.util.ArrayList();
		for (Object r : rows) {
			if (r instanceof List)
				out.add(numbers((List) r));
			else
				out.add(r instanceof Number ? ((Number) r).intValue() : r);
		}
		return out;
	}

	/** The message's state, success count (an int) and error text. */
	static List state(int id) throws Exception {
		return (List) numbers(rows("select state, success_cnt, errmsg from u_message where id=?", id)).get(0);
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
