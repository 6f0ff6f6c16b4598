/*
 * Stand-in for the host platform's query session: who runs a query.
 */
package nds.query;

import java.util.Locale;

public class QuerySession {
	private final int userId;
	private final int securityGrade;
	private final String name;
	private final Locale locale;

	public QuerySession(int userId, int securityGrade, String name, Locale locale) {
		this.userId = userId;
		this.securityGrade = securityGrade;
		this.name = name;
		this.locale = locale;
	}

	public int getUserId() {
		return userId;
	}

	public int getSecurityGrade() {
		return securityGrade;
	}

	public Locale getLocale() {
		return locale;
	}

	public String toString() {
		return name + "(user=" + userId + ")";
	}
}
