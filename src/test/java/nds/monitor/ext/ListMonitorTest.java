/*
 * Runs list monitors end to end against the test database and SMS gateway. Each test clears the
 * monitor, order and cxtab tables, seeds two recipients and two orders, stores a monitor's JSON
 * props with monitor() and runs it through run(), the ExecuteMonitor command or
 * ListMonitorProcess. It then reads the queued messages with messages() and the written attachment
 * with file(). The last test drives ReturnCxtabCondition, which turns cxtab input into a readable
 * condition.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import nds.control.util.ValueHolder;
import nds.gateway.Gateway;
import nds.runner.Runner;
import nds.util.Configurations;
import nds.util.NDSException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * List monitors with SQL and cxtab lists, and the cxtab condition command (jobs 5 for list,
 * 11 to 13).
 */
public class ListMonitorTest {
	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		for (String t : new String[] { "c_order", "ad_monitor", "ad_monitor_log", "ad_cxtab", "ad_process", "ad_process_para" })
			TestHost.exec("delete from " + t);
		// Recipient 1 is tied to user 893 and recipient 2 to no user; the cxtab tests rely on that
		// difference.
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, user_id, addr_phone) values(1,37,'Zhang',893,'13800000001')");
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, addr_phone) values(2,37,'Li','13800000002')");
		// Only SO1, with amount 200, passes the props condition AMOUNT>100; SO2, with amount 50,
		// is there to show that rows are filtered.
		TestHost.exec("insert into c_order(id, ad_client_id, docno, amount, status) values(1,37,'SO1',200,1)");
		TestHost.exec("insert into c_order(id, ad_client_id, docno, amount, status) values(2,37,'SO2',50,2)");
		TestHost.exec("insert into ad_cxtab(id, ad_client_id, name, ad_processqueue_id, isbackground, ad_table_id) values(500,37,'Orders',1,'Y',30)");
		// The SMS account needs a balance because every monitor here has send_sms set.
		Gateway.start().setBalance("demo", 1000);
	}

	private static JSONObject cxtab(String runAs, String attachType) {
		return props("cxtab", "Report").put("cxtabRunAsType", runAs).put("attachType", attachType)
				.put("cxtabConditionInput", new JSONObject().put("STATUS", "=1"));
	}

	/**
	 * Base props watch table 30 for orders over 100, address recipients 1 and 2 through an
	 * expression, and also send by SMS.
	 */
	private static JSONObject props(String listType, String body) {
		JSONObject msg = new JSONObject().put("subject", "Orders").put("body_text", body)
				.put("recipient_to", new JSONArray().put(new JSONObject().put("expr", "U_RECIPIENT.ID in (1,2)")));
		return new JSONObject().put("ad_table_id", 30).put("condition", "C_ORDER.AMOUNT>100").put("listType", listType)
				.put("msg", msg).put("send_sms", true);
	}

	private static void monitor(int id, JSONObject props) throws Exception {
		// Each monitor is a period-checked list monitor owned by user 893 on queue 1, which is
		// what ListMonitorProcess with queue=1 picks up.
		TestHost.exec("insert into ad_monitor(id, ad_client_id, monitor_type, check_type, props, ownerid, isactive, ad_queue_id) values(?,37,'list','period',?,893,'Y',1)",
				id, props.toString());
	}

	private static String run(int id) throws Exception {
		ListMonitor m = new ListMonitor();
		m.init(id);
		return m.process();
	}

	private static File file(String attachUrl) {
		return new File(Configurations.getInstance().getProperty("export.root.nds"), "demo/monitor/" + attachUrl);
	}

	/**
	 * There is one row per address, ordered by addr, so row 0 belongs to recipient 1, whose phone
	 * ends in 01, and row 1 belongs to recipient 2.
	 */
	private static List messages() throws Exception {
		return TestHost.rows("select m.attachurl, cast(m.body_text as varchar2(4000)), a.addr from u_message m, u_message_addr a where a.u_message_id=m.id order by a.addr");
	}

	@Test
	public void sqlListSharesOneCsvAndIsRunByExecuteMonitor() throws Exception {
		monitor(400, props("sql", "See: $sql").put("listSQL", "select docno, amount from c_order where amount>100"));
		ValueHolder vh = (ValueHolder) Runner.command("ExecuteMonitor", TestHost.ROOT, "jsonObject={\"id\":400}");
		String text = (String) vh.get("message");
		assertTrue(text, text.startsWith("Monitor:Processed list monitor id=400") && text.contains("全部发送成功"));

		List rows = messages();
		assertEquals(2, rows.size());
		List first = (List) rows.get(0);
		String url = (String) first.get(0);
		// Without a per-recipient reference only one CSV is made, its name ends in _-1, and both
		// address rows share that URL.
		assertTrue(url, url.startsWith("400/") && url.endsWith("_-1.csv"));
		assertEquals("See: select docno, amount from c_order where amount>100", first.get(1));
		assertEquals(url, ((List) rows.get(1)).get(0));
		// Only SO1 survives the listSQL filter; the file has an upper-case header and CRLF line
		// ends.
		assertEquals("DOCNO,AMOUNT\r\nSO1,200\r\n", new String(Files.readAllBytes(file(url).toPath())));
		assertEquals("2", TestHost.one("select state from u_message"));
		assertTrue(((String) TestHost.one("select message from ad_monitor_log where ad_monitor_id=400")).startsWith("Processed list monitor id=400"));
	}

	@Test
	public void sqlWithAddrWritesACsvPerRecipient() throws Exception {
		// The $addr reference makes the SQL depend on the recipient, so one file per recipient is
		// written with the recipient id as suffix: for i=0, recipient 1 gets _1.csv holding its
		// own description.
		monitor(400, props("sql", "Yours").put("listSQL", "select docno, '$addr.get(\"description\")' as who from c_order where amount>100"));
		run(400);
		List rows = messages();
		for (int i = 0; i < 2; i++) {
			String url = (String) ((List) rows.get(i)).get(0);
			String who = i == 0 ? "Zhang" : "Li";
			assertTrue(url, url.endsWith("_" + (i + 1) + ".csv"));
			assertEquals("DOCNO,WHO\r\nSO1," + who + "\r\n", new String(Files.readAllBytes(file(url).toPath())));
		}
	}

	@Test
	public void noMatchHandlesNothing() throws Exception {
		monitor(400, props("sql", "x").put("listSQL", "select 1 from dual").put("condition", "C_ORDER.AMOUNT>10000"));
		// The condition matches no order, so process() returns this text and nothing is queued.
		assertEquals("no records handled", run(400));
		assertEquals(0, TestHost.rows("select id from u_message").size());
	}

	@Test
	public void cxtabReportPerRecipientAttachesOnlyForUsers() throws Exception {
		monitor(400, cxtab("recipient", "xls").put("cxtabId", 500));
		run(400);
		List rows = messages();
		String url = (String) ((List) rows.get(0)).get(0);
		// Run as recipient, only recipient 1, which has a user, gets a report, and the file is
		// named by its recipient id; recipient 2's row has no attachment.
		assertTrue(url, url.startsWith("400/") && url.endsWith("_1.xls"));
		assertTrue(file(url).exists());
		assertNull(((List) rows.get(1)).get(0));
	}

	@Test
	public void cxtabReportOfTheOwnerGoesToEveryRecipient() throws Exception {
		monitor(400, cxtab("owner", "cub").put("cxtabId", 500));
		run(400);
		List rows = messages();
		String url = (String) ((List) rows.get(0)).get(0);
		// Run as owner, the file is named after owner 893 and every recipient gets the same URL.
		assertTrue(url, url.endsWith("_893.cub") && file(url).exists());
		assertEquals(url, ((List) rows.get(1)).get(0));
	}

	@Test
	public void cxtabWithoutConditionInputOrWithCusAllowedAttachesTheAskedType() throws Exception {
		JSONObject props = cxtab("owner", "xls").put("cxtabId", 500);
		props.remove("cxtabConditionInput");
		monitor(410, props);
		run(410);
		String url = (String) ((List) messages().get(0)).get(0);
		assertTrue(url, url.endsWith("_893.xls") && file(url).exists());

		// The setting is global, so it is reset in finally; u_message is cleared first so that row
		// 0 comes from monitor 411.
		Configurations.getInstance().setProperty("cxtab.allow.cus", "true");
		try {
			TestHost.exec("delete from u_message");
			monitor(411, cxtab("owner", "xls").put("cxtabId", 500));
			run(411);
			url = (String) ((List) messages().get(0)).get(0);
			assertTrue(url, url.endsWith("_893.xls") && file(url).exists());
		} finally {
			Configurations.getInstance().setProperty("cxtab.allow.cus", "false");
		}
	}

	@Test
	public void chkEmptyAttachSkipsRecipientsWithoutTheirFile() throws Exception {
		// Without cxtabId no report exists, so the messages go out with no attachment unless
		// chkEmptyAttach is set, in which case no one is messaged.
		monitor(400, cxtab("owner", "xls"));
		run(400);
		assertEquals(Arrays.asList(null, null), Arrays.asList(((List) messages().get(0)).get(0), ((List) messages().get(1)).get(0)));
		TestHost.exec("delete from u_message");
		monitor(401, cxtab("owner", "xls").put("chkEmptyAttach", true));
		run(401);
		assertEquals(0, TestHost.rows("select id from u_message").size());
	}

	@Test
	public void listMonitorProcessRunsThePeriodMonitorsOfTheQueue() throws Exception {
		monitor(400, props("sql", "x").put("listSQL", "select docno from c_order"));
		// Monitor 400 is a queue-1 period monitor, so this run yields one message with two
		// addresses.
		assertEquals("", Runner.process("ListMonitorProcess", 37, "queue=1"));
		assertEquals(1, TestHost.rows("select id from u_message").size());
		assertEquals(2, TestHost.rows("select id from u_message_addr").size());
	}

	@Test
	public void returnCxtabConditionDescribesTheInput() throws Exception {
		String input = "jsonObject={\"cxtab\":500,\"cxtabInput\":{\"STATUS\":\"=1\",\"DOCNO\":\"SO1\"}}";
		ValueHolder vh = (ValueHolder) Runner.command("ReturnCxtabCondition", TestHost.ROOT, input);
		String desc = (String) vh.get("cxtabConditionDesc");
		// Each input field is described by its label and value, and the fields are joined by AND.
		assertTrue(desc, desc.contains("Status =1") && desc.contains("Document No SO1") && desc.contains(" AND "));
		assertEquals(desc, ((JSONObject) vh.get("restResult")).getString("cxtabConditionDesc"));

		vh = (ValueHolder) Runner.command("ReturnCxtabCondition", TestHost.ROOT, "jsonObject={\"cxtab\":500,\"cxtabInput\":{}}");
		// Empty input is described as *.
		assertEquals("*", vh.get("cxtabConditionDesc"));

		// With a pre_procedure, the description comes from the process parameters instead: only
		// STATUS is declared, giving name and value joined directly, and DOCNO drops out.
		TestHost.exec("update ad_cxtab set pre_procedure='order_pre' where id=500");
		TestHost.exec("insert into ad_process(id, name, classname, isactive) values(1,'CxtabRunner','nds.process.CxtabRunner','Y')");
		TestHost.exec("insert into ad_process_para(id, ad_process_id, name, valuetype, nullable, orderno) values(1,1,'STATUS','N','Y',1)");
		vh = (ValueHolder) Runner.command("ReturnCxtabCondition", TestHost.ROOT, input);
		assertEquals("STATUS==1", vh.get("cxtabConditionDesc"));

		try {
			Runner.command("ReturnCxtabCondition", TestHost.ROOT, "jsonObject={\"cxtab\":999,\"cxtabInput\":{}}");
			fail("unknown cxtab described");
		} catch (NDSException e) {
			// An unknown cxtab id raises an error that names the parameter.
			assertEquals("@parameter-error@:(cxtab=999)", e.getMessage());
		}
	}
}
