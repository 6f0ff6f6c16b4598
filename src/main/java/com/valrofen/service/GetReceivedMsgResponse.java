package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for anonymous complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType&gt;
 *   &amp;lt;complexContent&gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &amp;lt;sequence&gt;
 *         &amp;lt;element name="getReceivedMsgReturn" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &amp;lt;/sequence&gt;
 *     &amp;lt;/restriction&gt;
 *   &amp;lt;/complexContent&gt;
 * &amp;lt;/complexType&gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getReceivedMsgReturn"
})
@XmlRootElement(name = "getReceivedMsgResponse")
public class GetReceivedMsgResponse {

    // Null after unmarshalling means the response lacked the element; JAXB raises no error for a
    // missing required element.
    @XmlElement(required = true)
    protected String getReceivedMsgReturn;

    /**
     * Gets the value of the getReceivedMsgReturn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGetReceivedMsgReturn() {
        return getReceivedMsgReturn;
    }

    /**
     * Sets the value of the getReceivedMsgReturn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGetReceivedMsgReturn(String value) {
        this.getReceivedMsgReturn = value;
    }

}
