/*
 * Drives notices and MMS through the runner and checks the rows and outbox lines they leave. setUp
 * clears the tables, funds the demo account with 1000 and adds two recipients with phones, only
 * the first linked to user 893. It then waits for the MMS state call to report "0". The helpers
 * notice and mms insert the records that each test then processes or submits. Assertions read
 * outbox entries only from the size recorded before the call, so lines left by earlier tests don't
 * count.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import nds.gateway.Gateway;
import nds.monitor.ext.sylazo.SylazoSender;
import nds.runner.Runner;
import nds.util.Configurations;
import nds.util.NDSException;

import org.junit.Before;
import org.junit.Test;

/**
 * Enhanced notices and MMS (jobs 14 to 16, 22, 23 for Sylazo).
 */
public class NoticeAndMmsTest {
	/**
	 * Written as the MMS's first picture; the sent XML must hold exactly the Base64 form of these
	 * bytes.
	 */
	private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		// Must run first: on first use it points the host at the in-memory database, and every
		// time it empties the message, recipient, notice and MMS tables.
		TestHost.setUp();
		gateway = Gateway.start();
		gateway.setBalance("demo", 1000);
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, user_id, addr_phone) values(1,37,'Zhang',893,'13800000001')");
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, addr_phone) values(2,37,'Li','13800000002')");
		// Spins without pause until the state call for the demo account returns "0", so the tests
		// start only after that.
		while (!"0".equals(new com.sylazo.webservice.esmsserviceClient().getesmsserviceHttpPort().getMmsStates("demo", "demo123")))
			;
	}

	/**
	 * Inserts a notice for client 37 to recipients 1 and 2 with an HTML body. sysdate minus n/1440
	 * days is n minutes earlier, so minutesAgo 10 is due and -60 is an hour ahead.
	 */
	private static void notice(int id, int status, String type, int minutesAgo) throws Exception {
		TestHost.exec("insert into u_notice2(id, ad_client_id, no, msgtype, priorityrule, title, recipients, description, scheduletime, status, ownerid)"
				+ " values(?,37,?,?,'3','Meeting','U_RECIPIENT.ID in (1,2)','<p>Meeting <b>today</b></p>',sysdate-?/1440.0,?,893)",
				id, "N" + id, type, minutesAgo, status);
	}

	@Test
	public void processTurnsDueSubmittedNoticesIntoMessages() throws Exception {
		// Only notice 1 is both status 2 and due: notice 2 is an hour ahead and notice 3 is still
		// status 1, so exactly one message is expected.
		notice(1, 2, "sms", 10);
		notice(2, 2, "sms", -60);
		notice(3, 1, "sms", 10);
		Runner.process("Notice2MessageProcess", 37);
		// The tags are gone from the body text, eventinfo is the table name plus the notice
		// number, and both recipients are counted.
		assertEquals(Arrays.asList(Arrays.asList("U_NOTICE2.N1", "sms", "Meeting today", 2, "1")), TestHost.numbers(TestHost.rows(
				"select eventinfo, msgtype, cast(body_text as varchar2(100)), recipient_cnt, state from u_message")));
		// The notice itself gets the recipient count and a handle time.
		assertEquals(2, ((Number) TestHost.one("select recipient_cnt from u_notice2 where id=1 and handletime is not null")).intValue());
	}

	@Test
	public void submittingANoticeSendsItAndUnreachableRecipientsRefuseIt() throws Exception {
		// A status 1 sms notice, due now, submitted by user 893.
		notice(1, 1, "sms", 0);
		int before = gateway.outbox().size();
		HashMap res = (HashMap) Runner.run("notice", "1", "893");
		assertEquals(1, res.get("code"));
		assertTrue(res.get("message").toString(), res.get("message").toString().contains("全部发送成功"));
		// One outbox line per phone, in recipient order; afterwards the notice is at status 2.
		assertEquals(Arrays.asList("dodoca account=demo to=13800000001 text=Meeting today",
				"dodoca account=demo to=13800000002 text=Meeting today"), gateway.outbox().subList(before, before + 2));
		assertEquals(2, ((Number) TestHost.one("select status from u_notice2 where id=1")).intValue());

		// Neither recipient has an email address, so submitting a mail notice throws and it stays
		// at status 1.
		notice(2, 1, "mail", 0);
		try {
			Runner.run("notice", "2", "893");
			fail("notice without reachable recipients sent");
		} catch (NDSException e) {
			assertTrue(e.getMessage().startsWith("\u8bbe\u7f6e\u7684\u63a5\u53d7\u4eba"));
		}
		assertEquals(1, ((Number) TestHost.one("select status from u_notice2 where id=2")).intValue());
	}

	/**
	 * Inserts a status 1 MMS to recipients 1 and 2 with one picture and two text pages. It then
	 * writes IMAGE under attach.root/demo/U_MMS/IMG1 as <id>.png, whose bytes the sent XML is
	 * expected to carry.
	 */
	private static void mms(int id, String text2) throws Exception {
		TestHost.exec("insert into u_mms(id, ad_client_id, no, priorityrule, title, recipients, img1, txt1, txt2, status, ownerid)"
				+ " values(?,37,?,'3','Promotion','U_RECIPIENT.ID in (1,2)','pic.png','Page one',?,1,893)", id, "M" + id, text2);
		File folder = new File(Configurations.getInstance().getProperty("attach.root"), "demo/U_MMS/IMG1");
		// The attachment root is a fresh temporary folder, so the path must be created.
		folder.mkdirs();
		Files.write(new File(folder, id + ".png").toPath(), IMAGE);
	}

	@Test
	public void submittedMmsIsSentAndPollingConfirmsTheDeliveries() throws Exception {
		mms(7, "Page two");
		int before = gateway.outbox().size();
		HashMap res = (HashMap) Runner.run("mms", "7", "893");
		assertEquals(1, res.get("code"));
		// Only the lines added by this run: one per phone, each an XML document.
		List<String> out = gateway.outbox().subList(before, gateway.outbox().size());
		assertEquals(2, out.size());
		String xml = out.get(0);
		assertTrue(xml, xml.startsWith("sylazo account=demo to=13800000001 text=<?xml"));
		assertTrue(xml, xml.contains("<subject>Promotion</subject>") && xml.contains("<text>Page two</text>")
				&& xml.contains("<img type=\"png\">" + Base64.getEncoder().encodeToString(IMAGE) + "</img>"));
		// Looked up now so its addresses can be checked after polling.
		int msgId = ((Number) TestHost.one("select id from u_message where eventinfo='U_MMS.M7'")).intValue();
		assertEquals(2, ((Number) TestHost.one("select status from u_mms where id=7")).intValue());

		// Polling marks both addresses delivered (state 2) and sets success_cnt to 2; the summary
		// counts one message and two phones.
		String summary = Runner.process("MMSService", 37);
		assertEquals("共1 条消息被更新状态, 2 个手机的实际接收情况被确认", summary);
		assertEquals(Arrays.asList("2", "2"), TestHost.rows("select state from u_message_addr where u_message_id=?", msgId));
		assertEquals(2, ((Number) TestHost.one("select success_cnt from u_message where id=?", msgId)).intValue());
	}

	@Test
	public void mmsOverTheLengthLimitIsRefused() throws Exception {
		// Sets the MMS length threshold for client 37 to 100, which this MMS exceeds, so
		// submitting throws and the status stays 1.
		TestHost.exec("insert into ad_param(id, ad_client_id, name, value) values(1,37,'portal.mms.length','100')");
		mms(8, "Page two");
		try {
			Runner.run("mms", "8", "893");
			fail("long mms accepted");
		} catch (NDSException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("彩信长度(") && e.getMessage().contains("超过阈值(100)"));
		}
		assertEquals(1, ((Number) TestHost.one("select status from u_mms where id=8")).intValue());
	}

	@Test
	public void mmsChannelStatusAndCheckTool() throws Exception {
		// The status for channel=m must report the balance set just here, 42.
		gateway.setBalance("demo", 42);
		assertEquals("账户名:demo,剩余彩信数量:42",
				((nds.control.util.ValueHolder) Runner.command("SMSChannelStatus", TestHost.ROOT, "channel=m")).get("message"));
		// Runs the sender's check tool with no arguments; the test only needs it to finish without
		// throwing.
		SylazoSender.main(new String[0]);
	}
}
