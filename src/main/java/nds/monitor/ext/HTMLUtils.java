package nds.monitor.ext;

import java.util.regex.Pattern;

/**
 * Plain text of HTML bodies, for channels that carry text only (SMS).
 */
public class HTMLUtils {
	private static final Pattern HIDDEN = Pattern.compile("(?is)<(script|style|head)[^>]*>.*?</\\1\\s*>");
	private static final Pattern BREAK = Pattern.compile("(?i)<\\s*(br|/p|/div|/tr|/li|/h[1-6])[^>]*>");
	private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");

	/**
	 * Drops scripts, styles and tags, turns line and block ends into line breaks, decodes the
	 * common entities and folds runs of blanks. Null gives null.
	 */
	public static String extractText(String html) {
		if (html == null)
			return null;
		String s = HIDDEN.matcher(html).replaceAll("");
		s = BREAK.matcher(s).replaceAll("\n");
		s = TAG.matcher(s).replaceAll("");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
		s = s.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\n[ \n]*", "\n");
		return s.trim();
	}
}
