/*
 * Stand-in for the host platform's nds.query.QueryUtils.
 */
package nds.query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class QueryUtils {
	public static final ThreadLocal<SimpleDateFormat> dateTimeSecondsFormatter = ThreadLocal
			.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	public static QuerySession createQuerySession(int userId, int securityGrade, String name, Locale locale) {
		return new QuerySession(userId, securityGrade, name, locale);
	}

	/** The text of a Clob or of any other value; null stays null. */
	public static String parseClobOrString(Object value) throws Exception {
		if (value == null)
			return null;
		if (value instanceof Clob) {
			Clob c = (Clob) value;
			return c.getSubString(1, (int) c.length());
		}
		return value.toString();
	}

	/**
	 * Writes the rows of the SQL to a CSV file (UTF-8), with a first line of column names when
	 * withHeader is set. Missing folders are created.
	 */
	public static void queryToFile(String sql, String filePath, Connection conn, boolean withHeader) throws Exception {
		File file = new File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql);
				Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			if (withHeader) {
				for (int i = 1; i <= n; i++)
					w.write((i > 1 ? "," : "") + csv(md.getColumnLabel(i)));
				w.write("\r\n");
			}
			while (rs.next()) {
				for (int i = 1; i <= n; i++)
					w.write((i > 1 ? "," : "") + csv(parseClobOrString(rs.getObject(i))));
				w.write("\r\n");
			}
		}
	}

	private static String csv(String s) {
		if (s == null)
			return "";
		if (s.contains(",") || s.contains("\"") || s.contains("\n"))
			return "\"" + s.replace("\"", "\"\"") + "\"";
		return s;
	}
}
