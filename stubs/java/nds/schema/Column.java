/*
 * Stand-in for the host platform's column of the dictionary (ad_column), with the table it
 * refers to when it holds a foreign key.
 */
package nds.schema;

import java.util.Locale;

public class Column {
	private final int id;
	private final String name;
	private final String description;
	private final Table table;
	private final int referenceTableId;

	Column(int id, String name, String description, Table table, int referenceTableId) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.table = table;
		this.referenceTableId = referenceTableId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription(Locale locale) {
		return description;
	}

	public Table getTable() {
		return table;
	}

	/** The table this column refers to, or null. */
	public Table getReferenceTable() {
		return referenceTableId > 0 ? TableManager.getInstance().getTable(referenceTableId) : null;
	}

	public boolean equals(Object o) {
		return o instanceof Column && ((Column) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
