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
 *         &amp;lt;element name="getReceiptReturn" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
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
    "getReceiptReturn"
})
@XmlRootElement(name = "getReceiptResponse")
public class GetReceiptResponse {

    // The reply is a plain string; it stays null when the response has no getReceiptReturn
    // element, because required is not checked when unmarshalling.
    @XmlElement(required = true)
    protected String getReceiptReturn;

    /**
     * Gets the value of the getReceiptReturn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGetReceiptReturn() {
        return getReceiptReturn;
    }

    /**
     * Sets the value of the getReceiptReturn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGetReceiptReturn(String value) {
        this.getReceiptReturn = value;
    }

}
