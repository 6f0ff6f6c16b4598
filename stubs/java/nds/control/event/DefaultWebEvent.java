/*
 * Stand-in for the host platform's web event: named parameters, not case-sensitive; values set
 * with put (such as "jsonObject") are read through getParameterValue as well.
 */
package nds.control.event;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nds.query.QuerySession;

public class DefaultWebEvent {
	private final String type;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private QuerySession querySession;
	private Locale locale = Locale.CHINA;

	public DefaultWebEvent(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setParameter(String name, String value) {
		params.put(name.toLowerCase(), value);
	}

	public void put(String name, Object value) {
		params.put(name.toLowerCase(), value);
	}

	public Object getParameterValue(String name) {
		return params.get(name.toLowerCase());
	}

	/** With trim, text values come without the spaces around them. */
	public Object getParameterValue(String name, boolean trim) {
		Object v = getParameterValue(name);
		return trim && v instanceof String ? ((String) v).trim() : v;
	}

	public QuerySession getQuerySession() {
		return querySession;
	}

	public void setQuerySession(QuerySession session) {
		this.querySession = session;
	}

	public Locale getLocale() {
		return locale;
	}

	public String toString() {
		return type + params;
	}
}
