/*
 * Reports the status of one message channel. The "channel" parameter picks SMS by default, the
 * second SMS channel for "2" and MMS for "m". A sender for that type is created by SenderManager,
 * initialised without client context and asked for its status.
 */
package nds.monitor.ext;

import java.rmi.RemoteException;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.util.NDSException;

public class SMSChannelStatus extends Command {

	@Override
	public boolean internalTransaction(DefaultWebEvent event) {
		return false;
	}

	@Override
	public ValueHolder execute(DefaultWebEvent event) throws NDSException,
			RemoteException {
		ValueHolder v = new ValueHolder();
		try {
			String channelNo = (String) event.getParameterValue("channel", true);
			MessageType mt = MessageType.SMS;
			// Any other value, including null, keeps SMS.
			if("2".equals(channelNo))
				mt = MessageType.SMS2;
			else if("m".equals(channelNo))
				mt = MessageType.MMS;
			MessageSender sms = SenderManager.getInstance().createMessageSender(
					mt);
			sms.init(null);
			v.put("message", sms.getStatus());
			v.put("code", 0);
			return v;
		} catch (NDSException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new NDSException(t.getMessage(), t);
		}
	}

}
