/*
 * Holds the outcome of a password change as one text element that JAXB maps to and from the
 * ModifyUserPasswordResponse root.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads the field directly under field access, so changing the getter or setter does not
 * alter the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "modifyUserPasswordResult"
})
@XmlRootElement(name = "ModifyUserPasswordResponse")
public class ModifyUserPasswordResponse {

    // This name must match the capitalized element in the reply; the field name alone would give a
    // lowercase one.
    @XmlElement(name = "ModifyUserPasswordResult")
    protected String modifyUserPasswordResult;

    /**
     * ªÒ»°ModifyUserPasswordResult◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModifyUserPasswordResult() {
        return modifyUserPasswordResult;
    }

    /**
     * …Ë÷√ModifyUserPasswordResult◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModifyUserPasswordResult(String value) {
        // Stores the value as is, with no check, so null clears the element on output.
        this.modifyUserPasswordResult = value;
    }

}
