/*
 * Stand-in for the host platform's own commands that the module only triggers
 * (ExecuteWebAction, PrintJasper, ExecuteJReport, <TABLE>Submit, <TABLE>Delete,
 * <TABLE>Unsubmit ...): a report command (PrintJasper, ExecuteJReport, ExecuteCxtab) writes a
 * placeholder file where it is asked to; every command logs what it was asked and answers OK.
 */
package nds.control.ejb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.util.NDSException;

import org.json.JSONObject;

public class HostCommand extends Command {
	private final String name;

	public HostCommand(String name) {
		this.name = name;
	}

	public boolean internalTransaction(DefaultWebEvent event) {
		return true;
	}

	public ValueHolder execute(DefaultWebEvent event) throws NDSException {
		logger.info("host command " + name + " asked: " + event);
		JSONObject jo = (JSONObject) event.getParameterValue("jsonObject");
		try {
			if ("PrintJasper".equals(name)) {
				JSONObject p = jo.getJSONObject("params");
				writeReport(p.getString("folder"), p.getString("destfile") + "." + p.optString("fmt", "pdf"),
						"template " + p.opt("template") + " of table " + p.opt("table") + " id " + p.opt("id"));
			} else if ("ExecuteJReport".equals(name) || "ExecuteCxtab".equals(name)) {
				writeReport(jo.getString("folder"), jo.getString("filename") + "." + jo.optString("filetype"),
						"report of cxtab " + jo.opt("cxtab") + " query " + jo.opt("query"));
			}
		} catch (Exception e) {
			throw new NDSException(e.getMessage(), e);
		}
		ValueHolder holder = new ValueHolder();
		holder.put("code", 0);
		holder.put("message", name + " done");
		return holder;
	}

	/** Writes a placeholder report file in the folder. */
	private static void writeReport(String folder, String fileName, String content) throws Exception {
		File dir = new File(folder);
		dir.mkdirs();
		Files.write(new File(dir, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
