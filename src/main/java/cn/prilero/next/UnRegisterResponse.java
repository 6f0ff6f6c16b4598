/*
 * Wraps the reply to an UnRegister call as one text element that JAXB maps to and from the
 * UnRegisterResponse root.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name marks this as an anonymous type nested in that root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "unRegisterResult"
})
@XmlRootElement(name = "UnRegisterResponse")
public class UnRegisterResponse {

    // The name must keep its capital letter to match the reply, because the default would be the
    // lowercase field name.
    @XmlElement(name = "UnRegisterResult")
    protected String unRegisterResult;

    /**
     * ªÒ»°UnRegisterResult◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnRegisterResult() {
        return unRegisterResult;
    }

    /**
     * …Ë÷√UnRegisterResult◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnRegisterResult(String value) {
        // The value is stored without checks, and null leaves the element out.
        this.unRegisterResult = value;
    }

}
