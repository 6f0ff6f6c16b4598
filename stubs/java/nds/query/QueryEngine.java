/*
 * Stand-in for the host platform's query engine, on JDBC to the stand-in Oracle database (H2 in
 * Oracle mode, URL from the setting db.url). Every connection rewrites Oracle SQL (OracleSQL).
 * An empty database gets the host's schema and seed rows (host-schema.sql) and the module's
 * schema (schema.sql) on first use. Inside a transaction begun by EJBUtils.getUserTransaction()
 * getConnection() hands out that transaction's connection, which close() leaves open.
 */
package nds.query;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.serial.SerialClob;

import nds.util.Configurations;

public class QueryEngine {
	private static QueryEngine instance;
	private static final ThreadLocal<Connection> transaction = new ThreadLocal<Connection>();
	private final String url;

	private QueryEngine() throws Exception {
		url = Configurations.getInstance().getProperty("db.url", "jdbc:h2:./data/nds;MODE=Oracle;NON_KEYWORDS=VALUE");
		try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery(
					"select count(*) from information_schema.tables where table_name='U_MESSAGE'");
			rs.next();
			if (rs.getInt(1) == 0) {
				try {
					st.execute("runscript from 'classpath:/host-schema.sql' charset 'UTF-8'");
					st.execute("runscript from 'classpath:/schema.sql' charset 'UTF-8'");
				} catch (Exception e) {
					st.execute("drop all objects");
					throw e;
				}
			}
		}
	}

	public static synchronized QueryEngine getInstance() {
		if (instance == null) {
			try {
				instance = new QueryEngine();
			} catch (Exception e) {
				throw new IllegalStateException("fail to open database: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/** A new connection (auto-commit), or the running transaction's. */
	public Connection getConnection() throws java.sql.SQLException {
		Connection tx = transaction.get();
		if (tx != null)
			return OracleSQL.wrap(tx, true);
		return OracleSQL.wrap(DriverManager.getConnection(url), false);
	}

	/** Binds a new connection to this thread for EJBUtils' transaction. */
	public void beginTransaction() throws java.sql.SQLException {
		if (transaction.get() != null)
			throw new IllegalStateException("transaction already begun");
		Connection conn = DriverManager.getConnection(url);
		conn.setAutoCommit(false);
		transaction.set(conn);
	}

	/** Commits or rolls back and closes the thread's transaction connection. */
	public void endTransaction(boolean commit) throws java.sql.SQLException {
		Connection conn = transaction.get();
		if (conn == null)
			throw new IllegalStateException("no transaction");
		transaction.remove();
		try {
			if (commit)
				conn.commit();
			else
				conn.rollback();
		} finally {
			conn.close();
		}
	}

	public boolean inTransaction() {
		return transaction.get() != null;
	}

	private static void bind(PreparedStatement ps, Object[] params) throws java.sql.SQLException {
		if (params == null)
			return;
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p instanceof Class) {
				Class c = (Class) p;
				ps.setNull(i + 1, c == String.class ? Types.VARCHAR
						: (java.util.Date.class.isAssignableFrom(c) ? Types.TIMESTAMP : Types.INTEGER));
			} else if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp))
				ps.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) p).getTime()));
			else
				ps.setObject(i + 1, p);
		}
	}

	private static Object value(ResultSet rs, int i) throws java.sql.SQLException {
		Object v = rs.getObject(i);
		if (v instanceof Clob)
			v = new SerialClob(((Clob) v).getSubString(1, (int) ((Clob) v).length()).toCharArray());
		return v;
	}

	/** Rows of the query: the value itself for one column, else a list of values per row. */
	public List doQueryList(String sql, Object[] params, Connection conn) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				List list = new ArrayList();
				while (rs.next()) {
					if (n == 1) {
						list.add(value(rs, 1));
					} else {
						List row = new ArrayList();
						for (int i = 1; i <= n; i++)
							row.add(value(rs, i));
						list.add(row);
					}
				}
				return list;
			}
		}
	}

	public List doQueryList(String sql, Object[] params) throws Exception {
		try (Connection conn = getConnection()) {
			return doQueryList(sql, params, conn);
		}
	}

	public List doQueryList(String sql, Connection conn) throws Exception {
		return doQueryList(sql, null, conn);
	}

	public List doQueryList(String sql) throws Exception {
		return doQueryList(sql, (Object[]) null);
	}

	/** The first column of the first row, or null. */
	public Object doQueryOne(String sql, Object[] params, Connection conn) throws Exception {
		List list = doQueryList(sql, params, conn);
		if (list.size() == 0)
			return null;
		Object v = list.get(0);
		return v instanceof List ? ((List) v).get(0) : v;
	}

	public Object doQueryOne(String sql, Object[] params) throws Exception {
		try (Connection conn = getConnection()) {
			return doQueryOne(sql, params, conn);
		}
	}

	public Object doQueryOne(String sql, Connection conn) throws Exception {
		return doQueryOne(sql, null, conn);
	}

	public Object doQueryOne(String sql) throws Exception {
		return doQueryOne(sql, (Object[]) null);
	}

	public int executeUpdate(String sql, Object[] params, Connection conn) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		}
	}

	public int executeUpdate(String sql, Object[] params) throws Exception {
		try (Connection conn = getConnection()) {
			return executeUpdate(sql, params, conn);
		}
	}

	/** Next value of the sequence of the named table (SEQ_NAME). */
	public int getSequence(String name, Connection conn) throws Exception {
		return OracleFunctions.getSequences(conn, name);
	}

	public int getSequence(String name) throws Exception {
		try (Connection conn = getConnection()) {
			return getSequence(name, conn);
		}
	}

	public Clob getClob(StringBuffer text, Connection conn) throws Exception {
		if (text == null)
			return null;
		Clob clob = conn.createClob();
		clob.setString(1, text.toString());
		return clob;
	}

	/**
	 * Calls the procedure with the parameters. With a return value, the procedure answers a row
	 * (code, message) or a code alone; code 0 is success. Without one, the call succeeds unless it
	 * throws.
	 */
	public SPResult executeStoredProcedure(String name, List params, boolean hasReturnValue, Connection conn)
			throws Exception {
		StringBuilder sql = new StringBuilder("call ").append(name).append('(');
		for (int i = 0; i < params.size(); i++)
			sql.append(i > 0 ? ",?" : "?");
		sql.append(')');
		try (CallableStatement cs = conn.prepareCall(sql.toString())) {
			for (int i = 0; i < params.size(); i++)
				cs.setObject(i + 1, params.get(i));
			boolean hasResult = cs.execute();
			if (!hasReturnValue || !hasResult)
				return new SPResult(0, null);
			try (ResultSet rs = cs.getResultSet()) {
				if (!rs.next())
					return new SPResult(0, null);
				if (rs.getMetaData().getColumnCount() == 1) {
					Object v = rs.getObject(1);
					if (v instanceof ResultSet) {
						ResultSet inner = (ResultSet) v;
						if (!inner.next())
							return new SPResult(0, null);
						return new SPResult(inner.getInt(1), inner.getString(2));
					}
					return v instanceof Number ? new SPResult(((Number) v).intValue(), null)
							: new SPResult(0, v == null ? null : v.toString());
				}
				return new SPResult(rs.getInt(1), rs.getString(2));
			}
		}
	}

	public QueryRequestImpl createRequest(QuerySession session) {
		return new QueryRequestImpl(session);
	}

	public QueryResult doQuery(QueryRequestImpl query, Connection conn) throws QueryException {
		try {
			List list = doQueryList(query.toSQL(), null, conn);
			List<List<Object>> rows = new ArrayList<List<Object>>();
			for (Object row : list)
				rows.add(row instanceof List ? (List<Object>) row : java.util.Collections.singletonList(row));
			return new QueryResult(rows);
		} catch (QueryException e) {
			throw e;
		} catch (Exception e) {
			throw new QueryException(e.getMessage(), e);
		}
	}
}
