/*
 * Stand-in for the host platform's REST helpers.
 */
package nds.rest;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class RestUtils {
	/** "k=v&k2=v2", values URL-encoded in UTF-8 when encode is set. */
	public static String delimit(Set<Map.Entry<String, String>> entries, boolean encode) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : entries) {
			if (sb.length() > 0)
				sb.append('&');
			String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
			sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(v, "UTF-8") : v);
		}
		return sb.toString();
	}

	/** The charset of a Content-Type header, UTF-8 when it names none. */
	public static String getChareset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
					return part.substring(8).replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}
}
