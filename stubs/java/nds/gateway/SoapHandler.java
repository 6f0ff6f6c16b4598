/*
 * Part of the gateway stand-in: serves one annotated web service interface (document/literal,
 * wrapped, as the module's XFire clients call it) from an implementation object. The operation
 * is the element in the SOAP body, the arguments its child elements by @WebParam name; the
 * answer is <operation>Response holding the @WebResult element, an exception a SOAP fault.
 */
package nds.gateway;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SoapHandler implements HttpHandler {
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private final Class<?> contract;
	private final Object service;
	private final String namespace;

	public SoapHandler(Class<?> contract, Object service) {
		this.contract = contract;
		this.service = service;
		this.namespace = contract.getAnnotation(WebService.class).targetNamespace();
	}

	public void handle(HttpExchange ex) {
		String answer;
		int status = 200;
		try {
			Document doc = DocumentHelper.parseText(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// Only the first child element of the SOAP Body is read; the SOAP Header and the
			// SOAPAction HTTP header are never looked at.
			Element call = (Element) doc.getRootElement().element("Body").elements().get(0);
			answer = invoke(call);
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException)
				t = t.getCause();
			status = 500;
			answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(t.getMessage())) + "</faultstring></soap:Fault>");
		}
		try {
			Gateway.reply(ex, status, "text/xml", answer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String invoke(Element call) throws Exception {
		String op = call.getName();
		for (Method m : contract.getMethods()) {
			WebMethod wm = m.getAnnotation(WebMethod.class);
			// Operations are matched by the local name of the body element alone, so the request's
			// namespace is not checked.
			String name = wm != null && wm.operationName().length() > 0 ? wm.operationName() : m.getName();
			if (!name.equals(op))
				continue;
			Object[] args = new Object[m.getParameterTypes().length];
			Annotation[][] pa = m.getParameterAnnotations();
			for (int i = 0; i < args.length; i++) {
				String pname = null;
				for (Annotation a : pa[i])
					if (a instanceof WebParam)
						pname = ((WebParam) a).name();
				args[i] = value(call.element(pname), m.getParameterTypes()[i]);
			}
			Object ret = m.invoke(service, args);
			String rname = m.getAnnotation(WebResult.class).name();
			Element resp = DocumentHelper.createElement(new org.dom4j.QName(op + "Response", Namespace.get("ns1", namespace)));
			resp.addElement(new org.dom4j.QName(rname, Namespace.get("ns1", namespace))).setText(String.valueOf(ret));
			return envelope(resp.asXML());
		}
		throw new IllegalArgumentException("operation " + op + " not served");
	}

	private static Object value(Element e, Class<?> type) {
		if (e == null)
			return type == int.class ? 0 : (type == double.class ? 0d : null);
		if (List.class.isAssignableFrom(type)) {
			List<String> list = new ArrayList<String>();
			for (Iterator it = e.elementIterator(); it.hasNext();)
				list.add(((Element) it.next()).getText());
			return list;
		}
		String text = e.getText();
		if (type == int.class)
			return Integer.parseInt(text.trim());
		if (type == double.class)
			return Double.parseDouble(text.trim());
		return text;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
