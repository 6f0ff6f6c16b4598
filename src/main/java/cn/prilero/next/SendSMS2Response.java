/*
 * Holds the result of a SendSMS2 call as a single string that JAXB binds to the XML element named
 * below.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Under field access JAXB reads and writes the field itself instead of going through the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sendSMS2Result"
})
@XmlRootElement(name = "SendSMS2Response")
public class SendSMS2Response {

    // Sets the capitalized element name the reply uses, which the field name would not give by
    // default.
    @XmlElement(name = "SendSMS2Result")
    protected String sendSMS2Result;

    /**
     * ªÒ»°SendSMS2Result◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSendSMS2Result() {
        // Returns null if no such element arrived.
        return sendSMS2Result;
    }

    /**
     * …Ë÷√SendSMS2Result◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSendSMS2Result(String value) {
        this.sendSMS2Result = value;
    }

}
