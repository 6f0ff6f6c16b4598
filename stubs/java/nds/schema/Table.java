/*
 * Stand-in for the host platform's table of the dictionary (ad_table): a dictionary name, the
 * real table name, and columns (ad_column).
 */
package nds.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Table {
	private final int id;
	private final String name;
	private final String realTableName;
	private final String description;
	private final String pkName;
	private final String akName;
	final List<Column> columns = new ArrayList<Column>();

	Table(int id, String name, String realTableName, String description, String pkName, String akName) {
		this.id = id;
		this.name = name;
		this.realTableName = realTableName;
		this.description = description;
		this.pkName = pkName;
		this.akName = akName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRealTableName() {
		return realTableName;
	}

	public String getDescription(Locale locale) {
		return description;
	}

	public Column getColumn(String columnName) {
		for (Column c : columns)
			if (c.getName().equalsIgnoreCase(columnName))
				return c;
		return null;
	}

	public Column getPrimaryKey() {
		return getColumn(pkName);
	}

	/** The column that names a record to people; the primary key when none is set. */
	public Column getAlternateKey() {
		return akName == null ? getPrimaryKey() : getColumn(akName);
	}

	public boolean equals(Object o) {
		return o instanceof Table && ((Table) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
