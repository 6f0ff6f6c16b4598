package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &amp;lt;element name="sendTimelyMessageReturn" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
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
    "sendTimelyMessageReturn"
})
@XmlRootElement(name = "sendTimelyMessageResponse")
public class SendTimelyMessageResponse {

    // Because the field is a primitive int, an absent element unmarshals to 0 rather than null.
    protected int sendTimelyMessageReturn;

    /**
     * Gets the value of the sendTimelyMessageReturn property.
     * 
     */
    public int getSendTimelyMessageReturn() {
        return sendTimelyMessageReturn;
    }

    /**
     * Sets the value of the sendTimelyMessageReturn property.
     * 
     */
    public void setSendTimelyMessageReturn(int value) {
        this.sendTimelyMessageReturn = value;
    }

}
