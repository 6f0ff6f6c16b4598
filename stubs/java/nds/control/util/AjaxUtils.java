/*
 * Stand-in for the host platform's query parser of screen requests: "table" is the main table
 * and "param_str" a URL query whose names are column links of that table (the text form of
 * nds.query.ColumnLink, the table name may be left out) and whose values are conditions (the
 * condition text of nds.query.Expression).
 */
package nds.control.util;

import java.net.URLDecoder;
import java.util.Locale;

import nds.query.ColumnLink;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.schema.Column;
import nds.schema.Table;
import nds.schema.TableManager;

import org.json.JSONObject;

public class AjaxUtils {
	public static QueryRequestImpl parseQuery(JSONObject jo, QuerySession session, int userId, Locale locale)
			throws Exception {
		Table table = TableManager.getInstance().findTable(jo.get("table"));
		QueryRequestImpl req = QueryEngine.getInstance().createRequest(session);
		req.setMainTable(table.getId());
		req.addSelection(table.getPrimaryKey().getId());
		String ps = jo.optString("param_str");
		for (String pair : ps.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 1)
				continue;
			String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (value.trim().length() == 0)
				continue;
			ColumnLink link = new ColumnLink(name.contains(".") ? name : table.getName() + "." + name);
			StringBuilder desc = new StringBuilder();
			for (Column c : link.getColumns())
				desc.append(desc.length() > 0 ? "." : "").append(c.getDescription(locale));
			req.addParam(new Expression(link, value, desc.append(' ').append(value).toString()));
		}
		return req;
	}
}
