/*
 * Monitor trigger that calls a database stored procedure, named at construction, with the acted-on
 * object id as its only argument. It returns the procedure's result.
 */
package nds.monitor.ext;

import java.sql.Connection;
import java.util.ArrayList;

import nds.monitor.MonitorTrigger;
import nds.monitor.ObjectActionEvent;
import nds.query.QueryEngine;
import nds.query.SPResult;

public class DefaultDBMonitorTrigger implements MonitorTrigger {
	private String procName;

	public DefaultDBMonitorTrigger(String procName) {
		this.procName = procName;
	}

	@Override
	public SPResult onAction(ObjectActionEvent event) throws Exception {
		int objId = event.getObjId();
		// Runs on the caller's connection, taken from the event context.
		Connection conn = (Connection) event.getContext().get("connection");
		ArrayList params = new ArrayList();
		params.add(objId);
		return QueryEngine.getInstance().executeStoredProcedure (procName,params, true, conn);
	}

}
