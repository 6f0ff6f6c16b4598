/*
 * Stand-in for the host platform's cross-tab report command. Run by the state machine it writes
 * a placeholder report file <folder>/<filename>.<filetype> as its jsonObject asks (HostCommand). Its static
 * helpers build the report's query and read the report process's parameters.
 */
package nds.control.ejb.command;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nds.control.ejb.Command;
import nds.control.ejb.HostCommand;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.schema.Table;
import nds.util.NDSException;


public class ExecuteCxtab extends Command {
	public boolean internalTransaction(DefaultWebEvent event) {
		return true;
	}

	public ValueHolder execute(DefaultWebEvent event) throws NDSException {
		return new HostCommand("ExecuteCxtab").execute(event);
	}

	/** The query of the report's fact table, with the process instance condition when given. */
	public static QueryRequestImpl constructQuery(Table table, QuerySession session, int userId, Locale locale,
			Expression piCond) throws Exception {
		QueryRequestImpl req = QueryEngine.getInstance().createRequest(session);
		req.setMainTable(table.getId());
		req.addSelection(table.getPrimaryKey().getId());
		req.addParam(piCond);
		return req;
	}

	/**
	 * Puts the value given in props for each process parameter (rows of name, valuetype,
	 * nullable, orderno) into jparams, and describes them as "name=value" joined by " AND ".
	 */
	public static String addJparams(List params, HashMap jparams, int cxtabId, HashMap props, QuerySession session,
			int userId, Locale locale, Connection conn) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : params) {
			String name = (String) ((List) o).get(0);
			Object value = props.get(name);
			if (value == null)
				continue;
			jparams.put(name, value);
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(name).append('=').append(value);
		}
		return sb.toString();
	}
}
