/*
 * The SMTP stand-in (SubEthaSMTP's Wiser) that the mail session of jndi.properties points at.
 * It refuses recipients in the reserved top-level domain ".invalid" and keeps every message it
 * takes, printing a MAIL line for each.
 * Start: stubs/run.sh main nds.mail.MailServer
 */
package nds.mail;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.subethamail.wiser.Wiser;

public class MailServer extends Wiser {
	private static MailServer instance;

	public static void main(String[] args) throws Exception {
		startServer();
		System.out.println("mail stand-in started");
	}

	/** Starts the server in this process once, on the port of jndi.properties. */
	public static synchronized MailServer startServer() throws Exception {
		if (instance == null) {
			Properties jndi = new Properties();
			try (InputStream in = MailServer.class.getClassLoader().getResourceAsStream("jndi.properties")) {
				jndi.load(in);
			}
			MailServer server = new MailServer();
			server.setPort(Integer.parseInt(jndi.getProperty("mail.smtp.port")));
			server.getServer().setBindAddress(InetAddress.getByName(jndi.getProperty("mail.smtp.host")));
			server.start();
			instance = server;
		}
		return instance;
	}

	public boolean accept(String from, String recipient) {
		return !recipient.toLowerCase().endsWith(".invalid");
	}

	public void deliver(String from, String recipient, InputStream data) throws java.io.IOException,
			org.subethamail.smtp.TooMuchDataException {
		super.deliver(from, recipient, data);
		System.out.println("MAIL from=" + from + " to=" + recipient);
	}
}
