/*
 * Stand-in for the host platform's query request: the SQL of a main table from the dictionary,
 * with selections of its columns, of constants and of column links (each link through its
 * references becomes a LEFT JOIN), and conditions (Expression), all joined with AND.
 * SQL form: select <selections> from <real name> <NAME> [left join ...] [where ...]
 */
package nds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nds.schema.Column;
import nds.schema.Table;
import nds.schema.TableManager;

public class QueryRequestImpl {
	private final QuerySession session;
	private Table mainTable;
	private final List<String> selections = new ArrayList<String>();
	private final List<Expression> params = new ArrayList<Expression>();
	/** join path ("c1,c2") to its alias and its JOIN text */
	private final Map<String, String[]> joins = new LinkedHashMap<String, String[]>();

	QueryRequestImpl(QuerySession session) {
		this.session = session;
	}

	public QuerySession getSession() {
		return session;
	}

	public void setMainTable(int tableId) throws QueryException {
		mainTable = TableManager.getInstance().getTable(tableId);
		if (mainTable == null)
			throw new QueryException("table id=" + tableId + " not found");
	}

	public void addSelection(int columnId) {
		addSelection(new int[] { columnId }, false, null);
	}

	/** A constant value as a column. */
	public void addSelection(String constant, String desc) {
		selections.add(constant);
	}

	public void addSelection(int[] columnLink, boolean showValue, String desc) {
		selections.add(columnSQL(columnLink));
	}

	public void addParam(Expression expr) {
		if (expr != null && !expr.isEmpty())
			params.add(expr);
	}

	/** alias.column of the link's last column, with the joins that reach it. */
	String columnSQL(int[] ids) {
		String alias = mainTable.getName();
		StringBuilder path = new StringBuilder();
		TableManager tm = TableManager.getInstance();
		for (int i = 0; i < ids.length - 1; i++) {
			Column col = tm.getColumn(ids[i]);
			Table ref = col.getReferenceTable();
			path.append(ids[i]).append(',');
			String[] join = joins.get(path.toString());
			if (join == null) {
				String a = "J" + (joins.size() + 1);
				join = new String[] { a, " left join " + ref.getRealTableName() + " " + a + " on " + a + "."
						+ ref.getPrimaryKey().getName() + "=" + alias + "." + col.getName() };
				joins.put(path.toString(), join);
			}
			alias = join[0];
		}
		return alias + "." + tm.getColumn(ids[ids.length - 1]).getName();
	}

	private String fromWhere() {
		StringBuilder where = new StringBuilder();
		for (Expression e : params) {
			where.append(where.length() == 0 ? " where " : " and ").append(e.toSQL(this));
		}
		StringBuilder sb = new StringBuilder(" from ").append(mainTable.getRealTableName()).append(' ')
				.append(mainTable.getName());
		for (String[] j : joins.values())
			sb.append(j[1]);
		return sb.append(where).toString();
	}

	public String toSQL() {
		String fw = fromWhere();
		return "select " + String.join(", ", selections) + fw;
	}

	public String toCountSQL() {
		return "select count(*)" + fromWhere();
	}

	/** The descriptions of the conditions, joined by " AND ". */
	public String getParamDesc(boolean showAll) {
		StringBuilder sb = new StringBuilder();
		for (Expression e : params) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(e.getDescription());
		}
		return sb.toString();
	}
}
