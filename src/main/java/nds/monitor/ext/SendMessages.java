/*
 * Runs a monitor's actions for a batch of records on request. It reads the table, record ids,
 * monitor id, an optional recipient filter, a condition flag and message types from the request
 * JSON, and configures one ObjectActionMonitor with them. It then fires one TASK ObjectActionEvent
 * per record. All events share one context holding this command, the connection, the state machine
 * and the HTTP request. The connection is closed in finally after every event has been handled.
 */
package nds.monitor.ext;

import com.liferay.util.Validator;

import java.rmi.RemoteException;
import java.sql.Connection;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.monitor.ObjectActionEvent;
import nds.schema.Filter;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.security.User;
import nds.util.NDSException;

import org.directwebremoting.WebContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessages extends Command {

	public SendMessages() {
	}

	/*
	 * 重载，避免事务自动管理
	 */
	@Override
	public boolean internalTransaction(DefaultWebEvent event) {
		return true;
	}

	public ValueHolder execute(DefaultWebEvent event) throws NDSException,
			java.rmi.RemoteException {
		ValueHolder v = null;
		Connection conn = null;
		try {
			conn = helper.getConnection(event);
			TableManager manager = TableManager.getInstance();
			User user = helper.getOperator(event);

			JSONObject jo = (JSONObject) event.getParameterValue("jsonObject");
			Table table = manager.findTable(jo.get("table"));
			JSONArray ids = jo.getJSONArray("records");
			int monitorId = jo.getInt("ad_monitor_id");
			String recipients = jo.optString("recipients");
			Filter recipientFilter = null;
			// An empty recipients string leaves the monitor's recipients untouched here.
			if (Validator.isNotNull(recipients))
				recipientFilter = new Filter(recipients);
			// The "usecondition" flag, false when absent, is passed unchanged to
			// setOmitConditionTriggers.
			boolean omitTriggerConditions = jo.optBoolean("usecondition", false);
			JSONArray smsTypes = jo.getJSONArray("msgtypes");
			// The array has one entry per element of "msgtypes"; for example, ["sms","mail"] gives
			// two types, each parsed by MessageType.parse.
			MessageType sts[] = new MessageType[smsTypes.length()];
			for (int i = 0; i < sts.length; i++)
				sts[i] = MessageType.parse(smsTypes.getString(i));

			ObjectActionMonitor m = new ObjectActionMonitor();
			m.init(monitorId);
			m.setOmitConditionTriggers(omitTriggerConditions);
			m.setSenderTypes(sts);
			if (recipientFilter != null)
				m.setRecipients(recipientFilter, event.getQuerySession());

			// The WebContext must be present in the JSON; without it, ctx is null, the
			// getHttpServletRequest call fails, and the catch wraps that as an NDSException.
			WebContext ctx = (WebContext)jo.opt("org.directwebremoting.WebContext");
			JSONObject cxt = new JSONObject();
			cxt.put("source", this);
			cxt.put("connection", conn);
			cxt.put("statemachine", helper.getStateMachine());
			cxt.put("javax.servlet.http.HttpServletRequest", ctx.getHttpServletRequest());
			
			// Events are handled one after another; an exception stops the loop, and the records
			// already handled are not undone here.
			for (int i = 0; i < ids.length(); i++) {
				ObjectActionEvent evt = new ObjectActionEvent(table.getId(),
						ids.getInt(i), user.adClientId, ObjectActionEvent.ActionType.TASK,
						user, cxt);
				m.onAction(evt);
			}
			v = new ValueHolder();
			v.put("message", "@complete@");
			return v;
		} catch (Throwable t) {
			if (t instanceof NDSException)
				throw (NDSException) t;
			else
				throw new NDSException(t.getMessage(), t);
		} finally {
			try {
				if (conn != null)
					helper.closeConnection(conn, event);
			} catch (Exception ex) {
			}
		}

	}

}
