/*
 * Stand-in for the host platform's column link: a path of columns that starts in one table and
 * passes through the tables its columns refer to. Text form: "TABLE.COLUMN;COLUMN2;COLUMN3",
 * e.g. "U_RECIPIENT.USER_ID;NAME" is the NAME of the USERS row that U_RECIPIENT.USER_ID refers
 * to. Names are not case-sensitive.
 */
package nds.query;

import java.util.ArrayList;
import java.util.List;

import nds.schema.Column;
import nds.schema.Table;
import nds.schema.TableManager;

public class ColumnLink {
	private final int[] columnIds;

	public ColumnLink(int[] columnIds) {
		this.columnIds = columnIds;
	}

	public ColumnLink(String text) throws QueryException {
		int dot = text.indexOf('.');
		if (dot < 0)
			throw new QueryException("column link without table: " + text);
		Table table = TableManager.getInstance().getTable(text.substring(0, dot).trim());
		if (table == null)
			throw new QueryException("table not found in column link: " + text);
		List<Integer> ids = new ArrayList<Integer>();
		for (String name : text.substring(dot + 1).split(";")) {
			if (table == null)
				throw new QueryException("column link passes a column without reference: " + text);
			Column col = table.getColumn(name.trim());
			if (col == null)
				throw new QueryException("column " + name + " not found in column link: " + text);
			ids.add(col.getId());
			table = col.getReferenceTable();
		}
		columnIds = new int[ids.size()];
		for (int i = 0; i < columnIds.length; i++)
			columnIds[i] = ids.get(i);
	}

	public int[] getColumnIDs() {
		return columnIds;
	}

	/** The columns of the path, first to last. */
	public Column[] getColumns() {
		Column[] cols = new Column[columnIds.length];
		for (int i = 0; i < cols.length; i++)
			cols[i] = TableManager.getInstance().getColumn(columnIds[i]);
		return cols;
	}
}
