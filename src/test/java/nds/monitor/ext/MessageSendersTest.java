/*
 * Tests the mail, notice and chat senders. Each test queues a message with message(), adds address
 * rows with TestHost.address and runs MessageDispatcher with a type filter. It then checks what
 * the in-process SMTP server received, the u_note rows written, and the message and address
 * states.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import nds.mail.MailServer;
import nds.runner.Runner;
import nds.util.Configurations;

import org.junit.Before;
import org.junit.Test;
import org.subethamail.wiser.WiserMessage;

/**
 * The mail, notice and chat senders through the dispatcher (jobs 18 to 20).
 */
public class MessageSendersTest {
	private MailServer mail;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		mail = MailServer.startServer();
		// The server's store is cleared so that counts and lookups see only this test's mail.
		mail.getMessages().clear();
	}

	private int message(String type, String subject, String html, String text, String rule, Integer monitorId,
			String attachUrl, int ownerId) throws Exception {
		// The message is queued with no addresses; each test adds its own address rows.
		int id = TestHost.queue(type, text, 5);
		TestHost.exec("update u_message set subject=?, body_html=?, priorityrule=?, ad_monitor_id=?, attachurl=?, attachfilename=?, ownerid=? where id=?",
				subject, html, rule, monitorId == null ? (Object) Integer.class : monitorId, attachUrl,
				attachUrl == null ? null : "report.csv", ownerId, id);
		return id;
	}

	/**
	 * Returns the first message whose envelope recipient matches; if none matches, the test fails
	 * with an AssertionError.
	 */
	private MimeMessage received(String to) throws Exception {
		for (WiserMessage m : mail.getMessages())
			if (m.getEnvelopeReceiver().equals(to))
				return m.getMimeMessage();
		throw new AssertionError("no mail to " + to);
	}

	@Test
	public void mailGoesToToAndCcWithTheMonitorFolderAttachment() throws Exception {
		File folder = new File(Configurations.getInstance().getProperty("export.root.nds"), "demo/monitor/5");
		folder.mkdirs();
		Files.write(new File(folder, "report.csv").toPath(), "a,b\r\n1,2\r\n".getBytes());
		int id = message("mail", "Daily report", "<b>Hello</b>", "Hello", "1", 5, "5/report.csv", TestHost.ROOT);
		// The last argument decides the header: 1 lands in To and 2 in Cc, as asserted below.
		TestHost.address(id, 1, "zhang@demo.example", "Zhang", 1);
		TestHost.address(id, 2, "li@demo.example", "Li", 2);

		Runner.process("MessageDispatcher", 37, "typefilter=mail");

		assertEquals(Arrays.asList("2", 2), TestHost.state(id).subList(0, 2));
		// The server records one copy per envelope recipient, hence two.
		assertEquals(2, mail.getMessages().size());
		MimeMessage m = received("li@demo.example");
		assertEquals("Daily report", m.getSubject());
		assertTrue(m.getHeader("To")[0], m.getHeader("To")[0].contains("zhang@demo.example"));
		assertTrue(m.getHeader("Cc")[0], m.getHeader("Cc")[0].contains("li@demo.example"));
		// Priority rule 1 becomes X-Priority 1, and From is taken from the owner's user record.
		assertEquals("1", m.getHeader("X-Priority")[0]);
		assertTrue(m.getFrom()[0].toString(), m.getFrom()[0].toString().contains("root@demo.example"));
		Multipart parts = (Multipart) m.getContent();
		// The HTML body is the first part and the attachment the second.
		assertTrue(new String(parts.getBodyPart(0).getInputStream().readAllBytes()).contains("<b>Hello</b>"));
		assertEquals("report.csv", parts.getBodyPart(1).getFileName());
		assertEquals("a,b\r\n1,2\r\n", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
	}

	@Test
	public void priorityAndSenderFallBackAndTextGoesPlain() throws Exception {
		// User 901 has no mail address, so the sender falls back to the monitor address; the row
		// is removed in finally because the users table is shared.
		TestHost.exec("insert into users(id, ad_client_id, name, isactive) values(901, 37, 'nomail', 'Y')");
		try {
			int low = message("mail", "low", null, "plain text", "4", null, null, 901);
			TestHost.address(low, 1, "zhang@demo.example", null, 1);
			int normal = message("mail", "normal", null, "x", "3", null, null, 901);
			TestHost.address(normal, 1, "li@demo.example", null, 1);

			Runner.process("MessageDispatcher", 37, "typefilter=mail");

			MimeMessage m = received("zhang@demo.example");
			// Rule 4 becomes X-Priority 5, rule 3 adds no such header, and a message without HTML
			// is sent as plain text.
			assertEquals("5", m.getHeader("X-Priority")[0]);
			assertTrue(m.getFrom()[0].toString().contains("monitor@demo.example"));
			assertEquals("plain text", ((Multipart) m.getContent()).getBodyPart(0).getContent().toString().trim());
			assertNull(received("li@demo.example").getHeader("X-Priority"));
		} finally {
			TestHost.exec("delete from users where id=901");
		}
	}

	@Test
	public void mailTakesTheAttachmentOfAnAttachmentURL() throws Exception {
		// The URL's objectid 7 names the file 7.txt under attach.root/demo/U_RECIPIENT/ADDR_EMAIL,
		// which is written here first.
		File folder = new File(Configurations.getInstance().getProperty("attach.root"), "demo/U_RECIPIENT/ADDR_EMAIL");
		folder.mkdirs();
		Files.write(new File(folder, "7.txt").toPath(), "attached".getBytes());
		int id = message("mail", "with file", null, "see file", "3", null,
				"/servlets/binserv/Attach?table=20&column=2005&objectid=7", TestHost.ROOT);
		TestHost.address(id, 1, "zhang@demo.example", null, 1);

		Runner.process("MessageDispatcher", 37, "typefilter=mail");

		Multipart parts = (Multipart) received("zhang@demo.example").getContent();
		assertEquals("7.txt", parts.getBodyPart(1).getFileName());
		assertEquals("attached", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
	}

	@Test
	public void refusedRecipientLeavesTheMessagePartlySent() throws Exception {
		int id = message("mail", "some", null, "hi", "3", null, null, TestHost.ROOT);
		TestHost.address(id, 1, "zhang@demo.example", "Zhang", 1);
		TestHost.address(id, 2, "nobody@nowhere.invalid", "Nobody", 1);

		Runner.process("MessageDispatcher", 37, "typefilter=mail");

		// One success out of two addresses gives state 5; only the refused address row is marked
		// 4, and one mail arrives.
		assertEquals(Arrays.asList("5", 1), TestHost.state(id).subList(0, 2));
		assertEquals(Arrays.asList(Arrays.asList("nobody@nowhere.invalid", "4"), Arrays.asList("zhang@demo.example", "2")),
				TestHost.rows("select addr, state from u_message_addr where u_message_id=? order by addr", id));
		assertEquals(1, mail.getMessages().size());
	}

	@Test
	public void noticeWritesANoteForEachActiveUserAddressed() throws Exception {
		TestHost.exec("insert into users(id, ad_client_id, name, isactive) values(902, 37, 'gone', 'N')");
		try {
			int id = message("notice", "Notice", "<p>Meeting</p>", "Meeting", "3", null, null, TestHost.ROOT);
			// Notice addresses are user ids; 902 is inactive, so only 893 gets a note and the
			// success count is 1.
			TestHost.address(id, 1, "893", "root", 1);
			TestHost.address(id, 2, "902", "gone", 1);

			Runner.process("MessageDispatcher", 37, "typefilter=notice");

			assertEquals(Arrays.asList("2", 1), TestHost.state(id).subList(0, 2));
			List note = (List) TestHost.rows("select user_id, no, title, docstatus, cast(description as varchar2(4000)) from u_note").get(0);
			// The note is numbered MSG plus the message id, is in INIT status and carries the HTML
			// body as its description.
			assertEquals(Arrays.asList(893, "MSG" + id, "Notice", "INIT", "<p>Meeting</p>"),
					Arrays.asList(((Number) note.get(0)).intValue(), note.get(1), note.get(2), note.get(3), note.get(4)));
			assertEquals(1, TestHost.rows("select id from u_note").size());
		} finally {
			TestHost.exec("delete from users where id=902");
		}
	}

	@Test
	public void chatFailsEachMessageAndTheRunGoesOn() throws Exception {
		int first = message("chat", "a", null, "a", "3", null, null, TestHost.ROOT);
		TestHost.address(first, 1, "893", "root", 1);
		int second = message("chat", "b", null, "b", "3", null, null, TestHost.ROOT);
		TestHost.address(second, 1, "893", "root", 1);

		// Each chat message fails with the same error, and the run still goes on to the second
		// one.
		String summary = Runner.process("MessageDispatcher", 37, "typefilter=chat");

		assertTrue(summary, summary.startsWith("完成 2条信息处理,0条发送成功"));
		for (int id : new int[] { first, second }) {
			assertEquals(Arrays.asList("4", 0, "No chat server"), TestHost.state(id));
			assertEquals("4", TestHost.one("select state from u_message_addr where u_message_id=?", id));
		}
	}
}
