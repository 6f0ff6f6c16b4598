/*
 * Stand-in for the host platform's nds.util.JSONUtils.
 */
package nds.util;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class JSONUtils {
	/** The object as a URL query string, key=value pairs encoded in UTF-8. */
	public static String toURLQuery(JSONObject jo) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (jo == null)
			return "";
		for (Iterator it = jo.keys(); it.hasNext();) {
			String key = (String) it.next();
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(jo.get(key)), "UTF-8"));
		}
		return sb.toString();
	}
}
