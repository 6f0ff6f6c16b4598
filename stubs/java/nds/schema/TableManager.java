/*
 * Stand-in for the host platform's dictionary, read from the stand-in database's ad_table and
 * ad_column rows at each call, so rows added later are seen at once.
 */
package nds.schema;

import java.util.List;
import java.util.Locale;

import nds.query.QueryEngine;
import nds.util.Tools;

public class TableManager {
	private static final TableManager instance = new TableManager();

	public static TableManager getInstance() {
		return instance;
	}

	public Locale getDefaultLocale() {
		return Locale.CHINA;
	}

	private Table load(String where, Object key) {
		try {
			QueryEngine engine = QueryEngine.getInstance();
			List rows = engine.doQueryList(
					"select id, name, realname, description, pk_column, ak_column from ad_table where " + where,
					new Object[] { key });
			if (rows.size() == 0)
				return null;
			List r = (List) rows.get(0);
			Table t = new Table(Tools.getInt(r.get(0), -1), (String) r.get(1), (String) r.get(2), (String) r.get(3),
					(String) r.get(4), (String) r.get(5));
			List cols = engine.doQueryList(
					"select id, name, description, ref_table_id from ad_column where ad_table_id=? order by id",
					new Object[] { t.getId() });
			for (Object o : cols) {
				List c = (List) o;
				t.columns.add(new Column(Tools.getInt(c.get(0), -1), (String) c.get(1), (String) c.get(2), t,
						Tools.getInt(c.get(3), -1)));
			}
			return t;
		} catch (Exception e) {
			throw new IllegalStateException("fail to read dictionary: " + e.getMessage(), e);
		}
	}

	public Table getTable(int id) {
		return load("id=?", id);
	}

	public Table getTable(String name) {
		return load("upper(name)=upper(?)", name);
	}

	/** The table by its id (a number or its text) or by its name. */
	public Table findTable(Object key) {
		if (key instanceof Number)
			return getTable(((Number) key).intValue());
		int id = Tools.getInt(key, -1);
		return id != -1 ? getTable(id) : getTable(String.valueOf(key));
	}

	public Column getColumn(int id) {
		try {
			Object tableId = QueryEngine.getInstance().doQueryOne("select ad_table_id from ad_column where id=?",
					new Object[] { id });
			if (tableId == null)
				return null;
			for (Column c : getTable(Tools.getInt(tableId, -1)).columns)
				if (c.getId() == id)
					return c;
			return null;
		} catch (Exception e) {
			throw new IllegalStateException("fail to read dictionary: " + e.getMessage(), e);
		}
	}
}
