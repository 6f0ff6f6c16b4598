/*
 * Stand-in for the host platform's command result: named values; "code" 0 (or none) is OK.
 */
package nds.control.util;

import java.util.LinkedHashMap;
import java.util.Map;

import nds.util.Tools;

public class ValueHolder {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public boolean isOK() {
		return Tools.getInt(values.get("code"), 0) == 0;
	}

	public String toDebugString() {
		return values.toString();
	}

	public String toString() {
		return toDebugString();
	}
}
