/*
 * Stand-in for the application server's naming context (named by jndi.properties): looking up
 * "mail/MailSession" gives a javax.mail Session made of the mail.* entries of the environment,
 * which point at the SMTP stand-in. Nothing else is bound.
 */
package nds.mail;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class MailContextFactory implements InitialContextFactory {
	public Context getInitialContext(Hashtable<?, ?> environment) {
		Properties props = new Properties();
		for (Map.Entry<?, ?> e : environment.entrySet())
			if (String.valueOf(e.getKey()).startsWith("mail."))
				props.put(e.getKey(), e.getValue());
		Session session = Session.getInstance(props);
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("lookup")) {
						if ("mail/MailSession".equals(String.valueOf(args[0])))
							return session;
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					if (method.getName().equals("close"))
						return null;
					throw new OperationNotSupportedException(method.getName());
				});
	}
}
