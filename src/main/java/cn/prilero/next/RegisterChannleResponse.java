/*
 * Carries the reply to a RegisterChannle call as one text value that JAXB fills from the reply's
 * XML or writes back out.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes the type anonymous inside the RegisterChannleResponse root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "registerChannleResult"
})
@XmlRootElement(name = "RegisterChannleResponse")
public class RegisterChannleResponse {

    // Keeps the capitalized element name; without it JAXB would use the lowercase field name and
    // miss the reply's element.
    @XmlElement(name = "RegisterChannleResult")
    protected String registerChannleResult;

    /**
     * ªÒ»°RegisterChannleResult◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegisterChannleResult() {
        // Null when that element was missing from the reply.
        return registerChannleResult;
    }

    /**
     * …Ë÷√RegisterChannleResult◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegisterChannleResult(String value) {
        this.registerChannleResult = value;
    }

}
