/*
 * Part of the stand-in Oracle database: the functions and procedures of the Oracle schema that
 * H2 lacks, bound as H2 aliases by the stand-in's schema script.
 */
package nds.query;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.SimpleResultSet;

public class OracleFunctions {
	/** get_sequences('name'): the next value of sequence SEQ_NAME. */
	public static int getSequences(Connection conn, String name) throws Exception {
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select next value for SEQ_" + name.toUpperCase().replaceAll("\\W", ""))) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** to_number(text): the number of a text, null for null. */
	public static BigDecimal toNumber(String text) {
		return text == null || text.trim().length() == 0 ? null : new BigDecimal(text.trim());
	}

	/**
	 * u_message_check(clientId): the check the client's database runs before dispatch. It reports
	 * how many active messages of the client wait in the queue.
	 */
	public static ResultSet messageCheck(Connection conn, int clientId) throws Exception {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("CODE", java.sql.Types.INTEGER, 10, 0);
		rs.addColumn("MESSAGE", java.sql.Types.VARCHAR, 255, 0);
		if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection"))
			return rs;
		try (PreparedStatement ps = conn.prepareStatement(
				"select count(*) from u_message where ad_client_id=? and state='1' and isactive='Y'")) {
			ps.setInt(1, clientId);
			try (ResultSet r = ps.executeQuery()) {
				r.next();
				rs.addRow(0, r.getInt(1) + " messages waiting");
			}
		}
		return rs;
	}
}
