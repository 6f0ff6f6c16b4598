/*
 * Stand-in for the host platform's parameter of a process instance.
 */
package nds.process;

import nds.util.Tools;

public class ProcessInfoParameter {
	private final String name;
	private final Object value;

	public ProcessInfoParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getParameterName() {
		return name;
	}

	public Object getParameter() {
		return value;
	}

	public int getParameterAsInt() {
		return Tools.getInt(value, 0);
	}

	public String toString() {
		return name + "=" + value;
	}
}
