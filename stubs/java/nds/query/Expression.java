/*
 * Stand-in for the host platform's query condition. Text form: a SQL condition over the
 * columns of the query's main table, each written TABLE.COLUMN (the main table's alias is its
 * dictionary name), e.g. "C_ORDER.AMOUNT>100 and C_ORDER.STATUS=2"; an empty text is no
 * condition. An expression on a column link holds the link and a condition text such as "=5",
 * ">3", "in (1,2)", "like 'A%'", "is null"; any other text is compared with "=" as a string.
 * combine joins two expressions with AND (1) or OR (2).
 */
package nds.query;

import nds.schema.Column;

public class Expression {
	public static final int SQL_AND = 1;
	public static final int SQL_OR = 2;
	public static final Expression EMPTY_EXPRESSION = new Expression("");

	private String text;
	private ColumnLink link;
	private String condition;
	private Expression left, right;
	private int operator;
	private String desc;

	public Expression(String text) {
		this(text, null);
	}

	public Expression(String text, String desc) {
		this.text = text == null ? "" : text.trim();
		this.desc = desc;
	}

	public Expression(ColumnLink link, String condition, String desc) {
		this.link = link;
		this.condition = condition == null ? "" : condition.trim();
		this.desc = desc;
	}

	private Expression(Expression left, Expression right, int operator, String desc) {
		this.left = left;
		this.right = right;
		this.operator = operator;
		this.desc = desc;
	}

	public boolean isEmpty() {
		return link == null && left == null && (text == null || text.length() == 0);
	}

	public Expression combine(Expression other, int operator, String desc) {
		if (other == null || other.isEmpty())
			return this;
		if (isEmpty())
			return other;
		return new Expression(this, other, operator, desc);
	}

	/** The SQL of this condition in the query, which adds the joins its links need. */
	String toSQL(QueryRequestImpl query) {
		if (left != null)
			return "(" + left.toSQL(query) + (operator == SQL_OR ? " or " : " and ") + right.toSQL(query) + ")";
		if (link != null)
			return "(" + query.columnSQL(link.getColumnIDs()) + " " + conditionSQL() + ")";
		return "(" + text + ")";
	}

	private String conditionSQL() {
		String c = condition.toLowerCase();
		if (c.matches("^(=|<|>|!=|in\\s|in\\(|like\\s|not\\s|is\\s|between\\s).*"))
			return condition;
		return "='" + condition.replace("'", "''") + "'";
	}

	/** A description for people: the given one, else one made from the parts. */
	public String getDescription() {
		if (desc != null)
			return desc;
		if (left != null)
			return "(" + left.getDescription() + (operator == SQL_OR ? " OR " : " AND ") + right.getDescription()
					+ ")";
		if (link != null) {
			StringBuilder sb = new StringBuilder();
			for (Column c : link.getColumns()) {
				if (sb.length() > 0)
					sb.append('.');
				sb.append(c.getDescription(null));
			}
			return sb.append(' ').append(condition).toString();
		}
		return text;
	}

	public String toString() {
		return getDescription();
	}
}
