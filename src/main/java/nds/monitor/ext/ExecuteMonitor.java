/*
 * Command that runs one monitor on demand. It looks up the monitor's type and runs an
 * ObjectActionMonitor for type obj, or a ListMonitor otherwise. It then runs a MessageDispatcher
 * for that monitor and the operator's client, and returns both result strings in one message. All
 * steps share one connection, which is closed at the end.
 */
package nds.monitor.ext;

import java.rmi.RemoteException;
import java.sql.Connection;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.query.QueryEngine;
import nds.schema.TableManager;
import nds.security.User;
import nds.util.NDSException;

import org.directwebremoting.WebContext;
import org.json.JSONObject;

public class ExecuteMonitor extends Command {

	public ExecuteMonitor() {
	}

	public boolean internalTransaction(DefaultWebEvent event) {
		return true;
	}

	public ValueHolder execute(DefaultWebEvent event) throws NDSException, RemoteException {
		Connection conn = null;
		try {
			conn = helper.getConnection(event);
			TableManager.getInstance();
			User user = helper.getOperator(event);
			JSONObject jo = (JSONObject) event.getParameterValue("jsonObject");
			// A missing id makes getInt throw, and the catch below turns that into an
			// NDSException.
			int adMonitorId = jo.getInt("id");
			String mtype = (String) QueryEngine.getInstance().doQueryOne(
					"select monitor_type from ad_monitor where id=? and isactive='Y'",
					new Object[] { adMonitorId }, conn);
			String msg = null;
			// No row means the id is unknown or the monitor is inactive.
			if (mtype == null)
				throw new NDSException("Could not find active monitor id=" + adMonitorId);
			if ("obj".equals(mtype)) {
				ObjectActionMonitor monitor = new ObjectActionMonitor();
				monitor.init(adMonitorId);
				Object req = null;
				WebContext ctx = (WebContext)jo.opt(WebContext.class.getName());
				if(ctx!=null){
					req = ctx.getHttpServletRequest();
				}else {
					req=jo.opt("javax.servlet.http.HttpServletRequest");
				}
				JSONObject cxt = new JSONObject();
				cxt.put("source", this);
				cxt.put("connection", conn);
				cxt.put("statemachine",helper.getStateMachine());
				if(req!=null){
					cxt.put("javax.servlet.http.HttpServletRequest",req);
				}
				
				msg = monitor.process();
			} else {
				ListMonitor monitor = new ListMonitor();
				monitor.init(adMonitorId);
				msg = monitor.process();
			}
			MessageDispatcher dp = new MessageDispatcher();
			dp.init(adMonitorId, user.adClientId, conn);
			// Dispatch always follows the monitor, whichever path ran.
			String dpmsg = dp.doIt();
			ValueHolder holder = new ValueHolder();
			holder.put("message", "Monitor:" + msg + " MessageDispatcher:" + dpmsg);
			return holder;
		} catch (Throwable e) {
			// An NDSException passes through unchanged; anything else is wrapped with its message
			// and cause.
			if (e instanceof NDSException) {
				throw (NDSException) e;
			} else {
				throw new NDSException(e.getMessage(), e);
			}
		} finally {
			// Errors while closing are ignored so they cannot replace the result or an exception
			// already thrown.
			try {
				if (conn != null)
					helper.closeConnection(conn, event);
			} catch (Exception ex) {
			}
		}
	}

}
