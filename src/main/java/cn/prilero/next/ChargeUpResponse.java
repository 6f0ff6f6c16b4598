/*
 * Carries the result of a ChargeUp call as one text value, which JAXB fills from the reply's XML
 * or writes back out.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the protected field directly, so the getter and setter exist only for
 * callers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "chargeUpResult"
})
@XmlRootElement(name = "ChargeUpResponse")
public class ChargeUpResponse {

    // This explicit name keeps the capitalized element name, which the lowercase field name would
    // not produce on its own.
    @XmlElement(name = "ChargeUpResult")
    protected String chargeUpResult;

    /**
     * ªÒ»°ChargeUpResult◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChargeUpResult() {
        // Null when the reply held no ChargeUpResult element, because JAXB leaves absent fields
        // unset.
        return chargeUpResult;
    }

    /**
     * …Ë÷√ChargeUpResult◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChargeUpResult(String value) {
        this.chargeUpResult = value;
    }

}
