/*
 * Exercises object monitors on the orders table through Runner actions, commands and processes,
 * then reads the u_message and u_message_addr rows they produce. setUp clears orders and monitors,
 * registers checkOrder as the database alias check_order, and adds three recipients, of which only
 * recipient 1 has a user and an email. It also adds three orders of amounts 200, 300 and 50, so
 * the AMOUNT>100 condition matches orders 1 and 2 only. props builds the monitor settings and
 * monitor stores them as an active period row for queue 1 and record 1. RefuseOdd and check_order
 * act as pre or post triggers that refuse some records.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import nds.control.util.ValueHolder;
import nds.gateway.Gateway;
import nds.monitor.MonitorTrigger;
import nds.monitor.ObjectActionEvent;
import nds.monitor.ObjectActionEvent.ActionType;
import nds.query.SPResult;
import nds.runner.Runner;
import nds.util.Configurations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Object monitors on C_ORDER (jobs 5 for obj, 6 to 10).
 */
public class ObjectMonitorTest {
	/**
	 * Table id of C_ORDER, also the prefix of each message's eventinfo, as in 30_1 for order 1.
	 */
	private static final int ORDERS = 30;

	/** A trigger that refuses orders with an odd id. */
	public static class RefuseOdd implements MonitorTrigger {
		/**
		 * The code is the id modulo 2: 1 for odd ids, which the monitor takes as a refusal, and 0
		 * for even ids.
		 */
		public SPResult onAction(ObjectActionEvent event) {
			return new SPResult(event.getObjId() % 2, "odd");
		}
	}

	/** The database procedure check_order: refuses orders with status 9. */
	public static int checkOrder(java.sql.Connection conn, int id) throws Exception {
		// Returns 1 (refuse) only when the order exists with status 9; a missing order gives 0.
		try (java.sql.PreparedStatement ps = conn.prepareStatement("select status from c_order where id=?")) {
			ps.setInt(1, id);
			java.sql.ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) == 9 ? 1 : 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		for (String t : new String[] { "c_order", "ad_monitor", "ad_monitor_log" })
			TestHost.exec("delete from " + t);
		// Lets a monitor name check_order as its trigger and reach checkOrder inside the database.
		TestHost.exec("create alias if not exists check_order for \"" + getClass().getName() + ".checkOrder\"");
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, user_id, addr_phone, addr_email) values(1,37,'Zhang',893,'13800000001','zhang@demo.example')");
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, addr_phone) values(2,37,'Li','13800000002')");
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, addr_phone) values(3,37,'Wang','13800000003')");
		order(1, "SO1", 200);
		order(2, "SO2", 300);
		order(3, "SO3", 50);
		// Funds the demo account so the sends the monitors trigger can succeed.
		Gateway.start().setBalance("demo", 1000);
	}

	private static void order(int id, String docno, int amount) throws Exception {
		TestHost.exec("insert into c_order(id, ad_client_id, docno, amount, status) values(?,37,?,?,1)", id, docno, amount);
	}

	/** Props of an SMS monitor on orders over 100, to recipients 1 and 2, heard on MODIFY and TASK. */
	private static JSONObject props(String body) {
		// Indexed by ActionType ordinal; only MODIFY and TASK are heard, so a CREATE action does
		// nothing. The ten slots require every ordinal to be below 10.
		boolean[] actions = new boolean[10];
		actions[ActionType.MODIFY.getOrdinal()] = true;
		actions[ActionType.TASK.getOrdinal()] = true;
		// Subject and body are templates filled from the record through $obj.get. With
		// ctrlDuplicate set, a second action on the same record makes no new message, as the first
		// test shows.
		JSONObject msg = new JSONObject().put("subject", "Order $obj.get('docno')").put("body_text", body)
				.put("recipient_to", new JSONArray().put(new JSONObject().put("expr", "U_RECIPIENT.ID in (1,2)")));
		return new JSONObject().put("ad_table_id", ORDERS).put("checkActions", new JSONArray(actions))
				.put("condition", "C_ORDER.AMOUNT>100").put("msg", msg).put("send_sms", true).put("ctrlDuplicate", 24);
	}

	private static void monitor(int id, String type, JSONObject props) throws Exception {
		// record_id 1, a timeout a day ahead and a far lastdate keep the monitor active for queue
		// 1 runs. The fixtime and user monitor tests act on record_id.
		TestHost.exec("insert into ad_monitor(id, ad_client_id, monitor_type, check_type, props, ownerid, isactive, ad_queue_id, ad_table_id, record_id, timeout, lastdate)"
				+ " values(?,37,?,'period',?,893,'Y',1,30,1,sysdate+1,20991231)", id, type, props.toString());
	}

	private static List messages() throws Exception {
		return TestHost.rows("select eventinfo, subject, cast(body_text as varchar2(4000)), recipient_cnt, state from u_message order by eventinfo, id");
	}

	private static List addresses(String eventInfo) throws Exception {
		return TestHost.rows("select a.addr, a.rectype from u_message_addr a, u_message m where m.id=a.u_message_id and m.eventinfo=? order by a.addr", eventInfo);
	}

	/**
	 * nvl turns a never-set count into 0.
	 */
	private static int worktimes(int monitorId) throws Exception {
		return ((Number) TestHost.one("select nvl(worktimes,0) from ad_monitor where id=?", monitorId)).intValue();
	}

	@Test
	public void actionOnAMatchingRecordCreatesOneSharedMessageOnce() throws Exception {
		monitor(100, "obj", props("Order $obj.get('docno') changed"));
		// Order 1 matches; order 3 (amount 50) fails the condition; the repeat on order 1 is a
		// duplicate; CREATE on order 2 isn't heard. The result is one message to both recipients.
		Runner.action(100, ORDERS, 1, ActionType.MODIFY);
		Runner.action(100, ORDERS, 3, ActionType.MODIFY);
		Runner.action(100, ORDERS, 1, ActionType.MODIFY);
		Runner.action(100, ORDERS, 2, ActionType.CREATE);

		assertEquals(Arrays.asList(Arrays.asList("30_1", "Order SO1", "Order SO1 changed", 2, "1")), TestHost.numbers(messages()));
		assertEquals(Arrays.asList(Arrays.asList("13800000001", "1"), Arrays.asList("13800000002", "1")), addresses("30_1"));
		// After these four actions worktimes reads 2.
		assertEquals(2, worktimes(100));
	}

	@Test
	public void addrTextMakesAMessagePerRecipientWithTheCcRows() throws Exception {
		// A body that uses $addr makes one message per To recipient. Cc recipient 3 is added to
		// each one, so each message counts 2 and 30_2 holds 3's address twice with rectype 2.
		JSONObject props = props("Dear $addr.get('description'), order $obj.get('docno')");
		props.getJSONObject("msg").put("recipient_cc", new JSONArray().put(new JSONObject().put("expr", "U_RECIPIENT.ID=3")));
		monitor(100, "obj", props);
		Runner.action(100, ORDERS, 2, ActionType.MODIFY);

		List rows = TestHost.rows("select cast(body_text as varchar2(4000)), recipient_cnt from u_message order by 1");
		assertEquals(Arrays.asList(Arrays.asList("Dear Li, order SO2", 2), Arrays.asList("Dear Zhang, order SO2", 2)), TestHost.numbers(rows));
		assertEquals(Arrays.asList(Arrays.asList("13800000001", "1"), Arrays.asList("13800000002", "1"),
				Arrays.asList("13800000003", "2"), Arrays.asList("13800000003", "2")), addresses("30_2"));
	}

	@Test
	public void refusingTriggersStopTheRecord() throws Exception {
		// With RefuseOdd as preTrigger, order 1 is refused, so only order 2 gets a message.
		monitor(100, "obj", props("x").put("preTrigger", RefuseOdd.class.getName()));
		Runner.action(100, ORDERS, 1, ActionType.MODIFY);
		Runner.action(100, ORDERS, 2, ActionType.MODIFY);
		assertEquals(Arrays.asList("30_2"), TestHost.rows("select eventinfo from u_message"));

		// With check_order, order 1 set to status 9 is refused while order 2 goes through.
		monitor(101, "obj", props("x").put("preTrigger", "check_order"));
		TestHost.exec("update c_order set status=9 where id=1");
		Runner.action(101, ORDERS, 1, ActionType.MODIFY);
		Runner.action(101, ORDERS, 2, ActionType.MODIFY);
		assertEquals(Arrays.asList(101), TestHost.numbers(TestHost.rows("select ad_monitor_id from u_message where eventinfo='30_2' and ad_monitor_id=101")));
		assertEquals(0, TestHost.rows("select id from u_message where ad_monitor_id=101 and eventinfo='30_1'").size());

		// A refusing postTrigger with priorityRule 1 still leaves the message for order 1 created,
		// in state 1, and worktimes stays 0.
		monitor(102, "obj", props("x").put("postTrigger", RefuseOdd.class.getName()).put("priorityRule", "1"));
		Runner.action(102, ORDERS, 1, ActionType.MODIFY);
		assertEquals("1", TestHost.one("select state from u_message where ad_monitor_id=102"));
		assertEquals(0, worktimes(102));

		monitor(103, "obj", props("x").put("preTrigger", RefuseOdd.class.getName()));
		// ExecuteMonitor runs over the matching records; RefuseOdd drops order 1, leaving only
		// 30_2.
		Runner.command("ExecuteMonitor", TestHost.ROOT, "jsonObject={\"id\":103}");
		assertEquals(Arrays.asList("30_2"), TestHost.rows("select eventinfo from u_message where ad_monitor_id=103"));
	}

	@Test
	public void printCommandAndImmediateDispatch() throws Exception {
		List<String> asked = new ArrayList<String>();
		// Collects the host command log at INFO to see which command the monitor asked for. The
		// handler is removed in finally because the logger is shared by the whole JVM.
		Logger log = Logger.getLogger("nds.control.ejb.HostCommand");
		log.setLevel(Level.INFO);
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				asked.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.addHandler(h);
		try {
			// With printTemplate, action S and priorityRule 1, the message is printed to a PDF,
			// attached and sent at once (state 2), and the order submit command is asked for.
			monitor(100, "obj", props("Order $obj.get('docno')").put("printTemplate", "order.jrxml").put("action", "S")
					.put("priorityRule", "1"));
			int before = Gateway.start().outbox().size();
			Runner.action(100, ORDERS, 1, ActionType.MODIFY);

			List msg = (List) TestHost.rows("select state, attachurl, attachfilename, attachcontype from u_message").get(0);
			assertEquals("2", msg.get(0));
			String file = (String) msg.get(2);
			assertTrue(file, file.startsWith("OrderSO1_") && file.endsWith(".pdf"));
			// attachurl is the monitor id plus the file name, and the file lies under
			// export.root.nds/demo/monitor/100.
			assertEquals(Arrays.asList("100/" + file, "pdf"), Arrays.asList(msg.get(1), msg.get(3)));
			assertTrue(new File(Configurations.getInstance().getProperty("export.root.nds"), "demo/monitor/100/" + file).exists());
			// Two sends, one per recipient.
			assertEquals(2, Gateway.start().outbox().size() - before);
			assertTrue(asked.toString(), asked.stream().anyMatch(s -> s.startsWith("host command C_ORDERSubmit")));
		} finally {
			log.removeHandler(h);
		}
	}

	@Test
	public void executeMonitorRunsTheMonitorAndDispatches() throws Exception {
		monitor(100, "obj", props("Order $obj.get('docno')"));
		// Orders 1 and 2 match, and the dispatcher sends both resulting messages, leaving them in
		// state 2.
		ValueHolder vh = (ValueHolder) Runner.command("ExecuteMonitor", TestHost.ROOT, "jsonObject={\"id\":100}");
		String text = (String) vh.get("message");
		assertTrue(text, text.contains("total:2, success:2") && text.contains("MessageDispatcher:完成 2条信息处理,全部发送成功"));
		assertEquals(Arrays.asList(Arrays.asList("30_1", "2"), Arrays.asList("30_2", "2")),
				TestHost.rows("select eventinfo, state from u_message order by eventinfo"));
	}

	@Test
	public void objectMonitorProcessRunsThePeriodMonitorsOfTheQueueWithLogRows() throws Exception {
		monitor(100, "obj", props("Order $obj.get('docno')"));
		// The process returns an empty string. With debug=true it writes one log row per record,
		// then a final row starting "Finished. ".
		assertEquals("", Runner.process("ObjectMonitorProcess", 37, "queue=1", "debug=true"));
		assertEquals(2, TestHost.rows("select id from u_message").size());
		List logs = TestHost.rows("select record_id, message from ad_monitor_log where ad_monitor_id=100 order by id");
		assertEquals(Arrays.asList(Arrays.asList(1, "OK. 1 messages created."), Arrays.asList(2, "OK. 1 messages created.")),
				TestHost.numbers(logs.subList(0, 2)));
		assertTrue(((List) logs.get(2)).get(1).toString().startsWith("Finished. "));
	}

	@Test
	public void sendMessagesRunsTheMonitorOnTheRecordsForTheRecipientsGiven() throws Exception {
		monitor(100, "obj", props("Order $obj.get('docno')"));
		// Records 1 and 3 with recipients narrowed to recipient 2: each record gets one message,
		// addressed only to phone 13800000002.
		Runner.command("SendMessages", TestHost.ROOT, "jsonObject={\"table\":\"C_ORDER\",\"records\":[1,3],\"ad_monitor_id\":100,"
				+ "\"msgtypes\":[\"sms\"],\"recipients\":\"U_RECIPIENT.ID=2\",\"usecondition\":true}");
		assertEquals(Arrays.asList(Arrays.asList("30_1", "13800000002"), Arrays.asList("30_3", "13800000002")),
				TestHost.rows("select m.eventinfo, a.addr from u_message m, u_message_addr a where a.u_message_id=m.id order by 1"));
	}

	@Test
	public void fixtimeMonitorFiresOnceAndIsDeactivated() throws Exception {
		monitor(200, "fixtime", props("Reminder $obj.get('docno')"));
		// Without a queue, the fixtime process fires it once for record 1 and sets isactive to N,
		// so a second run handles 0.
		TestHost.exec("update ad_monitor set ad_queue_id=null where id=200");
		String summary = Runner.process("FixtimeMonitorProcess", 37);
		assertTrue(summary, summary.startsWith("1 montiors handled"));
		assertEquals("N", TestHost.one("select isactive from ad_monitor where id=200"));
		assertEquals(Arrays.asList(Arrays.asList(1, "OK")), TestHost.numbers(TestHost.rows("select record_id, message from ad_monitor_log")));
		assertEquals(Arrays.asList("Reminder SO1"), TestHost.rows("select cast(body_text as varchar2(100)) from u_message"));
		assertTrue(Runner.process("FixtimeMonitorProcess", 37).startsWith("0 montiors handled"));
	}

	@Test
	public void userMonitorIsDeactivatedOnlyOnceItWorked() throws Exception {
		monitor(300, "user", props("Watch $obj.get('docno')"));
		monitor(301, "user", props("Watch $obj.get('docno')"));
		// Monitor 301 now watches order 3 (amount 50), which fails the condition, so it stays
		// active. Monitor 300 on order 1 sends and goes inactive.
		TestHost.exec("update ad_monitor set record_id=3 where id=301");
		assertTrue(Runner.process("UserObjectMonitorProcess", 37, "queue=1").startsWith("2 montiors handled"));
		assertEquals(Arrays.asList(Arrays.asList(300, "N"), Arrays.asList(301, "Y")),
				TestHost.numbers(TestHost.rows("select id, isactive from ad_monitor order by id")));
		assertEquals(Arrays.asList("30_1"), TestHost.rows("select eventinfo from u_message"));
	}
}
