/*
 * Stand-in for the host platform's record action event. The context carries "connection"
 * (the connection of the action), "statemachine", "source" and, from web screens,
 * "javax.servlet.http.HttpServletRequest" and "phaseinstanceid".
 */
package nds.monitor;

import nds.security.User;

import org.json.JSONObject;

public class ObjectActionEvent {
	/** The ordinal is the position of the action in a monitor's checkActions. */
	public enum ActionType {
		CREATE(0), MODIFY(1), DELETE(2), SUBMIT(3), UNSUBMIT(4), AUDIT(5), ACCEPT(6), REJECT(7), WEBACTION(8), TASK(9);

		private final int ordinal;

		ActionType(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}

	private final int tableId;
	private final int objId;
	private final int clientId;
	private final ActionType actionType;
	private final User operator;
	private final JSONObject context;
	private int webActionId = -1;

	public ObjectActionEvent(int tableId, int objId, int clientId, ActionType actionType, User operator,
			JSONObject context) {
		this.tableId = tableId;
		this.objId = objId;
		this.clientId = clientId;
		this.actionType = actionType;
		this.operator = operator;
		this.context = context;
	}

	public ObjectActionEvent(int tableId, int objId, int clientId, int webActionId, User operator,
			JSONObject context) {
		this(tableId, objId, clientId, ActionType.WEBACTION, operator, context);
		this.webActionId = webActionId;
	}

	public int getTableId() {
		return tableId;
	}

	public int getObjId() {
		return objId;
	}

	public int getClientId() {
		return clientId;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public User getOperator() {
		return operator;
	}

	public JSONObject getContext() {
		return context;
	}

	public int getWebActionId() {
		return webActionId;
	}
}
