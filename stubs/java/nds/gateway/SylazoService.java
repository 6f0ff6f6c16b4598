/*
 * Part of the gateway stand-in: the Sylazo MMS gateway (esmsservicePortType contract).
 * getAmount(account, password, -) answers the balance, or -1 for a wrong account or password;
 * sendMms(xml, account, password) takes the MMS XML (<mms><subject/><phone>a,b</phone>
 * <spnumber/><pages>...), answers 0 when taken, -1 wrong login, -2 no balance, -3 bad XML, and
 * keeps a delivery report per phone (DELIVRD, or UNDELIV for a wrong number); getMmsStates
 * answers up to 50 waiting reports as <smsResult><result><spnumber/><phone/><status/>
 * <sendtime/></result>...</smsResult>, or "0" when none wait.
 */
package nds.gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.sylazo.webservice.esmsserviceImpl;

public class SylazoService extends esmsserviceImpl {
	private final Gateway gateway;
	private final List<String[]> reports = new ArrayList<String[]>();

	SylazoService(Gateway gateway) {
		this.gateway = gateway;
	}

	public String getAmount(String in0, String in1, String in2) {
		return gateway.login(in0, in1) ? String.valueOf(gateway.balance(in0)) : "-1";
	}

	public synchronized String sendMms(String in0, String in1, String in2) {
		if (!gateway.login(in1, in2))
			return "-1";
		Document doc;
		try {
			doc = DocumentHelper.parseText(in0);
		} catch (Exception e) {
			return "-3";
		}
		List<String> phones = Gateway.phones(doc.valueOf("/mms/phone"), ",");
		if (phones.isEmpty() || doc.selectNodes("/mms/pages/page").isEmpty())
			return "-3";
		if (gateway.balance(in1) < phones.size())
			return "-2";
		gateway.accept("sylazo", in1, phones, in0);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (String p : phones)
			reports.add(new String[] { doc.valueOf("/mms/spnumber"), p,
					Gateway.validPhones(Collections.singletonList(p)) ? "DELIVRD" : "UNDELIV", time });
		return "0";
	}

	public synchronized String getMmsStates(String in0, String in1) {
		if (!gateway.login(in0, in1) || reports.isEmpty())
			return "0";
		Element root = DocumentHelper.createElement("smsResult");
		for (int i = 0; i < 50 && !reports.isEmpty(); i++) {
			String[] r = reports.remove(0);
			Element e = root.addElement("result");
			e.addElement("spnumber").setText(r[0]);
			e.addElement("phone").setText(r[1]);
			e.addElement("status").setText(r[2]);
			e.addElement("sendtime").setText(r[3]);
		}
		return root.asXML();
	}
}
