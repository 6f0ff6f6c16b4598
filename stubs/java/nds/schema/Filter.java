/*
 * Stand-in for the host platform's filter (a saved condition). Its text form is a JSON object
 * {"expr": "<expression text>", "desc": "<description>"}, or the expression text alone; the
 * expression text is the text form of nds.query.Expression.
 */
package nds.schema;

import nds.query.Expression;

import org.json.JSONObject;

public class Filter {
	private final Expression expr;

	public Filter(JSONObject jo) {
		expr = new Expression(jo.optString("expr"), jo.optString("desc", null));
	}

	public Filter(String text) {
		this(text != null && text.trim().startsWith("{") ? new JSONObject(text.trim())
				: new JSONObject().put("expr", text == null ? "" : text));
	}

	public Expression getExprObject() {
		return expr;
	}
}
