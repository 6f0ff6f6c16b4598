/*
 * Stand-in for the host platform's query result: the rows of a QueryRequestImpl, read whole.
 */
package nds.query;

import java.util.List;

public class QueryResult {
	private final List<List<Object>> rows;
	private int cursor = -1;

	QueryResult(List<List<Object>> rows) {
		this.rows = rows;
	}

	public boolean next() {
		return ++cursor < rows.size();
	}

	/** Column position starts at 1. */
	public String getString(int column) {
		Object v = rows.get(cursor).get(column - 1);
		return v == null ? null : v.toString();
	}
}
