/*
 * Sends SMS through the SendSMS command and checks what lands in u_message and u_message_addr,
 * starting each test from the tables TestHost.setUp empties.
 */
package nds.monitor.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import nds.control.util.ValueHolder;
import nds.runner.Runner;
import nds.util.NDSException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SendSMSTest {
	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void futureSendTimeQueuesOneMessageWithAnAddressPerPhone() throws Exception {
		// Recipient 5 shares the second phone, so that address row gets its id and description
		// while the first phone's row has nulls.
		TestHost.exec("insert into u_recipient(id, ad_client_id, description, addr_phone) values(5, 37, 'Zhang', '13800000002')");
		// A future send time queues the message in state 1 instead of sending it; count 0 says
		// nothing went out yet.
		ValueHolder vh = (ValueHolder) Runner.command("SendSMS", TestHost.ROOT, "phone=13800000001,13800000002",
				"content=hello", "sendtime=2030-01-01 10:00:00");

		JSONObject res = (JSONObject) vh.get("restResult");
		assertEquals("在队列中等待发送", res.getString("result"));
		assertEquals(0, res.getInt("count"));
		List msg = (List) TestHost.rows("select msgtype, state, recipient_cnt, to_char(scheduletime,'YYYY-MM-DD HH24:MI') from u_message").get(0);
		// String.valueOf lets the count compare equal whatever numeric type the query returns.
		assertEquals(Arrays.asList("sms", "1", "2", "2030-01-01 10:00"), Arrays.asList(msg.get(0), msg.get(1),
				String.valueOf(msg.get(2)), msg.get(3)));
		List addrs = TestHost.rows("select addr, state, u_recipient_id, description from u_message_addr order by addr");
		assertEquals(Arrays.asList("13800000001", "1", null, null), addrs.get(0));
		assertEquals("13800000002", ((List) addrs.get(1)).get(0));
		assertEquals(5, ((Number) ((List) addrs.get(1)).get(2)).intValue());
		assertEquals("Zhang", ((List) addrs.get(1)).get(3));
	}

	@Test
	public void emptyContentIsRefusedAndStoresNothing() throws Exception {
		try {
			// Empty content throws, and no message row is stored.
			Runner.command("SendSMS", TestHost.ROOT, "phone=13800000001", "content=");
			fail("empty content accepted");
		} catch (NDSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("content is null"));
		}
		assertEquals(0, ((Number) TestHost.one("select count(*) from u_message")).intValue());
	}
}
