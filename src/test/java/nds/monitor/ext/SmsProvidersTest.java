/*
 * Switches the configured SMS sender class test by test and runs queued messages through
 * MessageDispatcher, checking message state, the outbox and the channel status text. setUp saves
 * the four sms.* properties; restore writes them back and re-inits SenderManager, so one test's
 * sender, URL or wrong password doesn't carry into the next. The helpers cover three outcomes.
 * sendsToTwoPhones ends in state 2 with both phones sent, failsWith ends in state 4 with the error
 * stored, and stopsWith throws and leaves the message in state 1.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import nds.control.util.ValueHolder;
import nds.gateway.Gateway;
import nds.monitor.ext.dodoca.DodocaSMSSender;
import nds.runner.Runner;
import nds.util.Configurations;
import nds.util.NDSException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each SMS sender that sms.sender can name, through its gateway stand-in: two phones sent, the
 * status text, and one failing case with the state, text and retry the sender's switch sets.
 */
public class SmsProvidersTest {
	private static final String[] KEYS = { "sms.sender", "sms.url", "sms.password", "sms.key" };
	/**
	 * One value per KEYS entry, read in setUp and written back after each test.
	 */
	private final String[] saved = new String[KEYS.length];
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		gateway = Gateway.start();
		gateway.setBalance("demo", 1000);
		for (int i = 0; i < KEYS.length; i++)
			saved[i] = Configurations.getInstance().getProperty(KEYS[i]);
	}

	@After
	public void restore() {
		for (int i = 0; i < KEYS.length; i++)
			Configurations.getInstance().setProperty(KEYS[i], saved[i]);
		// The restored properties take effect only after init.
		SenderManager.getInstance().init();
	}

	private void use(String sender, String path) {
		Configurations.getInstance().setProperty("sms.sender", sender);
		if (path != null)
			Configurations.getInstance().setProperty("sms.url", "http://127.0.0.1:8083" + path);
		SenderManager.getInstance().init();
	}

	/** Sends "hello" to two phones through the dispatcher and checks state and outbox. */
	private void sendsToTwoPhones(String gatewayName) throws Exception {
		// Scheduled 5 minutes ago, so the dispatcher treats it as due.
		int id = TestHost.queue("sms", "hello", 5, "13800000001", "13800000002");
		int before = gateway.outbox().size();
		Runner.process("MessageDispatcher", 37, "typefilter=sms");
		// State 2 with a success count of 2.
		assertEquals(Arrays.asList("2", 2), TestHost.state(id).subList(0, 2));
		List<String> out = gateway.outbox();
		assertEquals(Arrays.asList(gatewayName + " account=demo to=13800000001 text=hello",
				gatewayName + " account=demo to=13800000002 text=hello"), out.subList(before, out.size()));
	}

	private String status() throws Exception {
		return (String) ((ValueHolder) Runner.command("SMSChannelStatus", TestHost.ROOT)).get("message");
	}

	/** A message to the phone with the text fails for good with the error. */
	private void failsWith(String text, String phone, String error) throws Exception {
		int id = TestHost.queue("sms", text, 5, phone);
		Runner.process("MessageDispatcher", 37, "typefilter=sms");
		// State 4, with the sender's error text kept in errmsg.
		assertEquals(Arrays.asList("4", error), TestHost.rows("select state, errmsg from u_message where id=?", id).get(0));
	}

	/** A retryable failure stops the run and leaves the message queued. */
	private void stopsWith(String error) throws Exception {
		int id = TestHost.queue("sms", "hello", 5, "13800000001");
		try {
			Runner.process("MessageDispatcher", 37, "typefilter=sms");
			fail("run went on");
		} catch (NDSException e) {
			assertEquals(error, e.getMessage());
		}
		// The message stays queued in state 1 for a later run.
		assertEquals("1", TestHost.one("select state from u_message where id=?", id));
	}

	@Test
	public void burgeon() throws Exception {
		use("nds.monitor.ext.burgeon.BurgeonSMSSender", "/webservice/burgeonsmsservice.asmx");
		sendsToTwoPhones("burgeon");
		// A balance of 1000 less the two messages just sent gives 998.
		assertEquals(998, new org.json.JSONObject(status()).getInt("Balance"));
		failsWith("hello", "x13", "手机号码不正确");
		// A zero balance makes this sender stop the run.
		gateway.setBalance("demo", 0);
		stopsWith("企业欠费,余额已用完");
	}

	@Test
	public void emaySdk() throws Exception {
		use("nds.monitor.ext.emay.EMaySMSSender", null);
		sendsToTwoPhones("emay");
		assertEquals("账户名:demo,余额 :998.0", status());
		failsWith("hello", "23800000001", "目标电话号码不符合规则，电话号码必须是以0、1开头");
	}

	@Test
	public void emayXfire() throws Exception {
		use("nds.monitor.ext.emay.EMaySMSSender_xfire", null);
		sendsToTwoPhones("emay");
		assertEquals("账户名:demo,余额 :998.0", status());
		gateway.setBalance("demo", 0);
		failsWith("hello", "13800000001", "发送信息失败");
	}

	@Test
	public void emaySdk42() throws Exception {
		use("nds.monitor.ext.emaysdk42.EMaySDK42Sender", null);
		sendsToTwoPhones("emay");
		assertEquals("账户名:demo,余额 :998.0", status());
		gateway.setBalance("demo", 0);
		stopsWith("发送信息失败,检查账户或余额");
	}

	@Test
	public void eachWe() throws Exception {
		use("nds.monitor.ext.eachwe.EachWeSMSSender", "/api.php");
		sendsToTwoPhones("eachwe");
		assertEquals("账户名:demo,剩余短信数量:998", status());
		failsWith("hello", "1380000000a", "输入手机号码格式不正确");
		Configurations.getInstance().setProperty("sms.password", "wrong");
		stopsWith("登录信息错误");
	}

	@Test
	public void selriNex() throws Exception {
		use("nds.monitor.ext.selrinex.SelriNexSMSSender", "/WebServices/SmsService.asmx");
		sendsToTwoPhones("selrinex");
		assertEquals("账户名:demo,剩余短信数量:998", status());
		// 501 characters, long enough that this sender refuses the content.
		failsWith("x".repeat(501), "13800000001", "内容字符超长");
		Configurations.getInstance().setProperty("sms.password", "wrong");
		stopsWith("用户没有找到或密码错");
	}

	@Test
	public void selriNexOnTheSecondPackage() throws Exception {
		use("nds.monitor.ext.selrinex2.SelriNexSMSSender", "/WebServices/SmsService.asmx");
		sendsToTwoPhones("selrinex");
		assertEquals("账户名:demo,剩余短信数量:998", status());
		gateway.setBalance("demo", 0);
		stopsWith("余额不足");
	}

	@Test
	public void selriNex2() throws Exception {
		use("nds.monitor.ext.selrinex2.SelriNex2SMSSender", null);
		sendsToTwoPhones("selrinex2");
		assertEquals("账户名:demo,剩余短信数量:998", status());
		gateway.setBalance("demo", 0);
		stopsWith("余额不足");
		// With a wrong password this sender neither throws nor sends: the run reports 0 done and
		// the message stays in state 1.
		gateway.setBalance("demo", 10);
		Configurations.getInstance().setProperty("sms.password", "wrong");
		int id = TestHost.queue("sms", "hello", 5, "13800000001");
		assertTrue(Runner.process("MessageDispatcher", 37, "typefilter=sms").startsWith("完成 0条"));
		assertEquals("1", TestHost.one("select state from u_message where id=?", id));
	}

	/** A batch the gateway refuses counts nothing as sent, so the message ends in state 4. */
	@Test
	public void refusedBatchCountsNothing() throws Exception {
		// Each pair is a sender class and the error text it stores when a batch holding a phone
		// that starts with 2 is refused.
		String[][] cases = { { "nds.monitor.ext.selrinex2.SelriNex2SMSSender", "发送号码格式不正确" },
				{ "nds.monitor.ext.dodoca.DodocaSMSSender", "其他错误" } };
		for (String[] c : cases) {
			use(c[0], null);
			// Clears messages between cases so the single-row query reads this case's row.
			TestHost.exec("delete from u_message_addr");
			TestHost.exec("delete from u_message");
			ValueHolder vh = (ValueHolder) Runner.command("SendSMS", TestHost.ROOT, "phone=13800000001,23800000003", "content=hello");
			assertEquals(0, ((org.json.JSONObject) vh.get("restResult")).getInt("count"));
			assertEquals(Arrays.asList("4", 0, c[1]), TestHost.numbers(TestHost.rows("select state, success_cnt, errmsg from u_message")).get(0));
		}
	}

	@Test
	public void dodocaCheckToolSendsItsTestMessage() throws Exception {
		int before = gateway.outbox().size();
		// Runs the check tool with an account and password; it must send two messages, the first
		// to 13800000000.
		DodocaSMSSender.main(new String[] { "demo", "demo123" });
		List<String> out = gateway.outbox();
		assertEquals(2, out.size() - before);
		assertTrue(out.get(before), out.get(before).startsWith("dodoca account=demo to=13800000000 text="));
	}

	@Test
	public void registerEmay() throws Exception {
		// Registering with the configured key succeeds and with a wrong key throws; the
		// RegisterEmay command itself throws "No action".
		assertEquals("\u6ce8\u518c\u6210\u529f", new RegisterEmay().register());
		Configurations.getInstance().setProperty("sms.key", "wrong");
		try {
			new RegisterEmay().register();
			fail("wrong key registered");
		} catch (NDSException e) {
			assertEquals("\u5ba2\u6237\u7aef\u6ce8\u518c\u5931\u8d25", e.getMessage());
		}
		try {
			Runner.command("RegisterEmay", TestHost.ROOT);
			fail("execute acted");
		} catch (NDSException e) {
			assertEquals("No action", e.getMessage());
		}
	}
}
