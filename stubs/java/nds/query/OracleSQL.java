/*
 * Part of the stand-in Oracle database (H2 in Oracle mode). Every connection that QueryEngine
 * hands out passes its SQL through toH2, which rewrites the two Oracle forms H2 lacks:
 * - outer joins written "o.col(+)=p.col" (or "p.col=o.col(+)") in the WHERE clause, over a
 *   comma list of tables, become "LEFT JOIN <table> o ON o.col=p.col";
 * - the pseudo column rowid becomes H2's _ROWID_.
 * Timestamps bound to statements lose their fraction of a second, as they do in an Oracle DATE
 * (H2 would round them).
 */
package nds.query;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleSQL {
	private static final Pattern OUTER_LEFT = Pattern
			.compile("(\\w+)\\.(\\w+)\\s*\\(\\+\\)\\s*=\\s*(\\w+)\\.(\\w+)");
	private static final Pattern OUTER_RIGHT = Pattern
			.compile("(\\w+)\\.(\\w+)\\s*=\\s*(\\w+)\\.(\\w+)\\s*\\(\\+\\)");
	private static final Pattern ROWID = Pattern.compile("(?i)\\browid\\b");

	public static String toH2(String sql) {
		if (sql == null)
			return null;
		if (sql.contains("(+)"))
			sql = rewriteOuterJoins(sql);
		if (ROWID.matcher(sql).find())
			sql = outsideQuotes(sql);
		return sql;
	}

	private static String outsideQuotes(String sql) {
		StringBuilder sb = new StringBuilder();
		String[] parts = sql.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append('\'');
			sb.append(i % 2 == 0 ? ROWID.matcher(parts[i]).replaceAll("_ROWID_") : parts[i]);
		}
		return sb.toString();
	}

	private static String rewriteOuterJoins(String sql) {
		while (true) {
			Matcher m = OUTER_LEFT.matcher(sql);
			String outer, cond;
			if (m.find()) {
				outer = m.group(1);
				cond = m.group(1) + "." + m.group(2) + "=" + m.group(3) + "." + m.group(4);
			} else {
				m = OUTER_RIGHT.matcher(sql);
				if (!m.find())
					return sql;
				outer = m.group(3);
				cond = m.group(3) + "." + m.group(4) + "=" + m.group(1) + "." + m.group(2);
			}
			sql = removeCondition(sql, m.start(), m.end());
			sql = joinTable(sql, outer, cond);
		}
	}

	/** Drops the condition at [start,end) with the "and" that ties it to its neighbours. */
	private static String removeCondition(String sql, int start, int end) {
		String before = sql.substring(0, start);
		String after = sql.substring(end);
		Matcher and = Pattern.compile("(?i)\\s+and\\s*$").matcher(before);
		if (and.find())
			return before.substring(0, and.start()) + after;
		Matcher nextAnd = Pattern.compile("(?i)^\\s*and\\s+").matcher(after);
		if (nextAnd.find())
			return before + after.substring(nextAnd.end());
		Matcher where = Pattern.compile("(?i)\\s+where\\s*$").matcher(before);
		if (where.find())
			return before.substring(0, where.start()) + " " + after;
		return before + after;
	}

	/** Moves "table alias" of the outer side out of the FROM comma list into a LEFT JOIN. */
	private static String joinTable(String sql, String alias, String cond) {
		Matcher item = Pattern.compile("(?i),\\s*(\\w+)\\s+" + alias + "\\b").matcher(sql);
		if (item.find())
			return sql.substring(0, item.start()) + " LEFT JOIN " + item.group(1) + " " + alias + " ON " + cond
					+ sql.substring(item.end());
		// the outer table stands first: join the next table to it from the right
		Matcher first = Pattern.compile("(?i)\\bfrom\\s+(\\w+)\\s+" + alias + "\\s*,\\s*(\\w+)\\s+(\\w+)\\b")
				.matcher(sql);
		if (first.find())
			return sql.substring(0, first.start()) + "from " + first.group(1) + " " + alias + " RIGHT JOIN "
					+ first.group(2) + " " + first.group(3) + " ON " + cond + sql.substring(first.end());
		throw new IllegalArgumentException("cannot rewrite outer join on " + alias + ": " + sql);
	}

	/**
	 * Wraps a JDBC connection so that its SQL is rewritten; with keepOpen, close() leaves the
	 * connection open (the connection of a running transaction).
	 */
	public static Connection wrap(Connection conn, boolean keepOpen) {
		InvocationHandler h = (proxy, method, args) -> {
			String name = method.getName();
			if (keepOpen && name.equals("close"))
				return null;
			if (keepOpen && name.equals("isClosed"))
				return false;
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("prepare") || name.equals("nativeSQL")))
				args[0] = toH2((String) args[0]);
			Object ret = invoke(conn, method, args);
			if (ret instanceof Statement && name.equals("createStatement"))
				return wrapStatement((Statement) ret, (Connection) proxy);
			if (ret instanceof PreparedStatement)
				return wrapPrepared((PreparedStatement) ret, (Connection) proxy);
			return ret;
		};
		return (Connection) Proxy.newProxyInstance(OracleSQL.class.getClassLoader(),
				new Class[] { Connection.class }, h);
	}

	private static Statement wrapStatement(Statement st, Connection owner) {
		InvocationHandler h = (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String)
				args[0] = toH2((String) args[0]);
			if (method.getName().equals("getConnection"))
				return owner;
			return invoke(st, method, args);
		};
		return (Statement) Proxy.newProxyInstance(OracleSQL.class.getClassLoader(),
				new Class[] { Statement.class }, h);
	}

	private static PreparedStatement wrapPrepared(PreparedStatement ps, Connection owner) {
		InvocationHandler h = (proxy, method, args) -> {
			if (method.getName().equals("getConnection"))
				return owner;
			if (args != null && args.length > 1 && args[1] instanceof Timestamp) {
				Timestamp t = (Timestamp) args[1];
				args[1] = new Timestamp(t.getTime() - Math.floorMod(t.getTime(), 1000L));
			}
			return invoke(ps, method, args);
		};
		Class<?> type = ps instanceof CallableStatement ? CallableStatement.class : PreparedStatement.class;
		return (PreparedStatement) Proxy.newProxyInstance(OracleSQL.class.getClassLoader(), new Class[] { type }, h);
	}

	private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
