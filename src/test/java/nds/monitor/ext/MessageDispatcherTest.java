/*
 * Tests the message queue dispatcher and the SMS commands against the test gateway, whose outbox
 * records each text sent as one string per phone. Messages are queued with TestHost.queue, and
 * then either MessageDispatcher is run as a process with a type filter, or SendSMS, copyAndSend or
 * SMSChannelStatus is run directly. The assertions read u_message and u_message_addr states and
 * the outbox entries added during the test.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import nds.control.util.ValueHolder;
import nds.gateway.Gateway;
import nds.runner.Runner;
import nds.util.Configurations;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The queue over the default SMS channel (Dodoca) and its gateway stand-in: jobs 1 to 4.
 */
public class MessageDispatcherTest {
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Each test starts the gateway with a balance of 1000 for the demo account; the failure
		// tests change that balance or the password.
		gateway = Gateway.start();
		gateway.setBalance("demo", 1000);
	}

	/**
	 * The outbox keeps sends from earlier tests, so tests record its size first and compare only
	 * the entries after that index.
	 */
	private List<String> sentSince(int before) {
		List<String> out = gateway.outbox();
		return out.subList(before, out.size());
	}

	@Test
	public void sendSMSNowDispatchesAtOnceOnBothChannels() throws Exception {
		int before = gateway.outbox().size();
		// SendSMS sends at once, without waiting for a dispatcher run; count is the number of
		// phones, 2 here.
		ValueHolder vh = (ValueHolder) Runner.command("SendSMS", TestHost.ROOT, "phone=13800000001,13800000002", "content=hi");
		JSONObject res = (JSONObject) vh.get("restResult");
		assertTrue(res.getString("result"), res.getString("result").startsWith("完成 1条信息处理,全部发送成功"));
		assertEquals(2, res.getInt("count"));
		assertEquals(Arrays.asList("dodoca account=demo to=13800000001 text=hi", "dodoca account=demo to=13800000002 text=hi"),
				sentSince(before));
		Runner.command("SendSMS", TestHost.ROOT, "phone=13800000003", "content=two", "channel=2");
		// channel=2 stores the message with type sms2; with the earlier two, all three address
		// rows end in state 2.
		assertEquals(Arrays.asList("sms2", "2"), TestHost.rows("select msgtype, state from u_message where body_text like 'two'").get(0));
		assertEquals(Arrays.asList("2", "2", "2"), TestHost.rows("select state from u_message_addr order by addr"));
	}

	@Test
	public void processTimesOutOldMessagesMarksDuplicatesAndSendsDueOnes() throws Exception {
		// The third argument places each message in time: old is old enough for timeout=24 to
		// expire it, and later, with a negative value, is not yet due.
		int old = TestHost.queue("sms", "old", 30 * 60, "13800000009");
		// The repeated phone is sent only once.
		int due = TestHost.queue("sms", "due", 60, "13800000001", "13800000001", "13800000002");
		int later = TestHost.queue("sms", "later", -60, "13800000003");
		int before = gateway.outbox().size();

		String summary = Runner.process("MessageDispatcher", 37, "typefilter=sms", "timeout=24", "commitlen=1");

		// The summary counts old and due but not later, and only due counts as sent.
		assertTrue(summary, summary.startsWith("完成 2条信息处理,1条发送成功"));
		assertEquals("3", TestHost.state(old).get(0));
		assertEquals("3", TestHost.one("select state from u_message_addr where u_message_id=?", old));
		// TestHost.state gives state, success count and error text; due reaches both distinct
		// phones.
		assertEquals(Arrays.asList("2", 2, null), TestHost.state(due));
		// The duplicate address row gets state 6 instead of a send.
		assertEquals(Arrays.asList("2", "2", "6"), TestHost.rows("select state from u_message_addr where u_message_id=? order by state", due));
		assertEquals("1", TestHost.state(later).get(0));
		assertEquals(Arrays.asList("dodoca account=demo to=13800000001 text=due", "dodoca account=demo to=13800000002 text=due"),
				sentSince(before));
		assertEquals(summary, TestHost.one("select message from ad_pinstance_log where ad_pinstance_id=(select max(id) from ad_pinstance)"));
	}

	@Test
	public void senderChecksFailTheMessageWithTheirTextAndTheRunGoesOn() throws Exception {
		// Forbidden words, a 10-character limit and a postfix for client 37.
		TestHost.exec("insert into ad_param(id, ad_client_id, name, value) values(1,37,'portal.sms.forbidwords','spam,scam')");
		TestHost.exec("insert into ad_param(id, ad_client_id, name, value) values(2,37,'portal.sms.length','10')");
		TestHost.exec("insert into ad_param(id, ad_client_id, name, value) values(3,37,'portal.sms.postfix','[ACME]')");
		int empty = TestHost.queue("sms", "", 5, "13800000001");
		// Eleven characters, one over the limit.
		int longer = TestHost.queue("sms", "12345678901", 5, "13800000001");
		int nobody = TestHost.queue("sms", "nobody", 5);
		int forbidden = TestHost.queue("sms", "no scam", 5, "13800000001");
		// A forbidden word is found on any line, not only the first.
		int forbiddenOnLine2 = TestHost.queue("sms", "hi\nscam", 5, "13800000001");
		int fine = TestHost.queue("sms", "fine", 5, "13800000001");
		int before = gateway.outbox().size();

		Runner.process("MessageDispatcher", 37, "typefilter=sms");

		assertFailed(empty, "内容为空");
		assertFailed(longer, "内容长度超过10");
		assertFailed(nobody, "无接收人");
		assertFailed(forbidden, "含有禁用词");
		assertFailed(forbiddenOnLine2, "含有禁用词");
		// A rejected message also marks its address row as failed.
		assertEquals("4", TestHost.one("select state from u_message_addr where u_message_id=?", forbidden));
		assertEquals("2", TestHost.state(fine).get(0));
		// Only fine is sent, and the postfix is added to the text that goes out.
		assertEquals(Arrays.asList("dodoca account=demo to=13800000001 text=fine[ACME]"), sentSince(before));
	}

	/**
	 * A failed message has state 4, no successes and the given error text.
	 */
	private void assertFailed(int id, String error) throws Exception {
		assertEquals(Arrays.asList("4", 0, error), TestHost.state(id));
	}

	@Test
	public void retryableGatewayFailureStopsTheRunAndLeavesMessagesQueued() throws Exception {
		// With no balance the gateway refuses, and the run aborts with the gateway's text instead
		// of failing the messages, so both stay in state 1.
		gateway.setBalance("demo", 0);
		int first = TestHost.queue("sms", "a", 10, "13800000001");
		int second = TestHost.queue("sms", "b", 5, "13800000002");
		try {
			Runner.process("MessageDispatcher", 37, "typefilter=sms");
			fail("run went on");
		} catch (Exception e) {
			assertEquals("余额不足", e.getMessage());
		}
		assertEquals("1", TestHost.state(first).get(0));
		assertEquals("1", TestHost.state(second).get(0));
	}

	@Test
	public void wrongPasswordLeavesTheChannelsMessagesQueued() throws Exception {
		Configurations conf = Configurations.getInstance();
		String password = conf.getProperty("sms.password");
		conf.setProperty("sms.password", "wrong");
		try {
			int id = TestHost.queue("sms", "a", 10, "13800000001");
			int before = gateway.outbox().size();
			// With a wrong password the channel's messages are skipped rather than failed: none is
			// handled, nothing is sent and the message stays queued.
			assertTrue(Runner.process("MessageDispatcher", 37, "typefilter=sms").startsWith("完成 0条信息处理"));
			assertEquals("1", TestHost.state(id).get(0));
			assertEquals(0, sentSince(before).size());
		} finally {
			// The configuration is shared, so the password is restored even when an assertion
			// fails.
			conf.setProperty("sms.password", password);
		}
	}

	@Test
	public void copyAndSendSendsACopyWithTheAddresses() throws Exception {
		int id = TestHost.queue("sms", "again", 10, "13800000001", "13800000002");
		// The original is marked sent so that the copy is the only new message.
		TestHost.exec("update u_message set state='2' where id=?", id);
		int before = gateway.outbox().size();

		Object res = Runner.run("copyAndSend", String.valueOf(TestHost.ROOT), "{\"selection\":[" + id + "]}");

		assertTrue(res.toString(), res.toString().contains("全部发送成功"));
		List copy = (List) TestHost.rows("select id, state, success_cnt, ownerid from u_message where id<>?", id).get(0);
		// The copy is sent to both addresses and owned by user 893.
		assertEquals(Arrays.asList("2", 2, 893), Arrays.asList(copy.get(1), ((Number) copy.get(2)).intValue(), ((Number) copy.get(3)).intValue()));
		assertEquals(2, sentSince(before).size());
	}

	@Test
	public void channelStatusShowsAccountAndBalance() throws Exception {
		gateway.setBalance("demo", 77);
		ValueHolder vh = (ValueHolder) Runner.command("SMSChannelStatus", TestHost.ROOT);
		// Both channels report the same account and balance.
		assertEquals("账户名:demo,剩余短信数量:77", vh.get("message"));
		vh = (ValueHolder) Runner.command("SMSChannelStatus", TestHost.ROOT, "channel=2");
		assertEquals("账户名:demo,剩余短信数量:77", vh.get("message"));
	}
}
