/*
 * Stand-in for the host platform's command helper: the operator of the event (parameter
 * "operatorid"), its connection and the state machine.
 */
package nds.control.ejb;

import java.sql.Connection;

import nds.control.event.DefaultWebEvent;
import nds.control.util.SecurityUtils;
import nds.query.QueryEngine;
import nds.security.User;
import nds.util.NDSException;
import nds.util.Tools;

import org.json.JSONObject;

public class CommandHelper {
	public User getOperator(DefaultWebEvent event) throws NDSException {
		int id = Tools.getInt(event.getParameterValue("operatorid"), -1);
		if (id == -1)
			throw new NDSException("operatorid not set");
		return SecurityUtils.getUser(id);
	}

	/** The connection handed in the event's jsonObject ("java.sql.Connection"), or a new one. */
	public Connection getConnection(DefaultWebEvent event) throws Exception {
		Connection conn = given(event);
		return conn != null ? conn : QueryEngine.getInstance().getConnection();
	}

	/** Closes the connection unless the event handed it in. */
	public void closeConnection(Connection conn, DefaultWebEvent event) throws Exception {
		if (conn != given(event))
			conn.close();
	}

	private Connection given(DefaultWebEvent event) {
		Object jo = event.getParameterValue("jsonObject");
		return jo instanceof JSONObject ? (Connection) ((JSONObject) jo).opt("java.sql.Connection") : null;
	}

	public StateMachine getStateMachine() {
		return StateMachine.getInstance();
	}
}
