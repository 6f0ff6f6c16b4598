/*
 * Stand-in for the host platform's nds.util.MessagesHolder. The host translates "@key@" tokens
 * from its resource bundles; this stand-in has no bundles and gives the text as it is.
 */
package nds.util;

import java.util.Locale;

public class MessagesHolder {
	private static final MessagesHolder instance = new MessagesHolder();

	public static MessagesHolder getInstance() {
		return instance;
	}

	public String translateMessage(String message, Locale locale) {
		return message;
	}
}
