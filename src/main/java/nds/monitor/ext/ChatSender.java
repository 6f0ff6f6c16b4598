/*
 * A sender whose send always fails: it records zero successes, reports every address as valid but
 * unsent, and throws. init ignores its parameters, and getStatus reports OK regardless.
 */
package nds.monitor.ext;

import org.json.JSONObject;

public class ChatSender implements MessageSender {

	@Override
	public void init(JSONObject param) throws Exception {

	}

	@Override
	public String getStatus() {
		return "OK";
	}

	@Override
	public void send(Message msg) throws MessageSendException {
		msg.setSuccessCount(0);
		RecipientAddress[] validSent = null, validUnsent = msg.getAddresses().toArray(new RecipientAddress[0]),
				invalid = null;
		throw new MessageSendException("No chat server", null, validSent, validUnsent, invalid);
	}

}
