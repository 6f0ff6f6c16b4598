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
 *         &amp;lt;element name="sendMessageReturn" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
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
    "sendMessageReturn"
})
@XmlRootElement(name = "sendMessageResponse")
public class SendMessageResponse {

    // Primitive int: the value is always present, with 0 standing in for an absent element after
    // unmarshalling.
    protected int sendMessageReturn;

    /**
     * Gets the value of the sendMessageReturn property.
     * 
     */
    public int getSendMessageReturn() {
        return sendMessageReturn;
    }

    /**
     * Sets the value of the sendMessageReturn property.
     * 
     */
    public void setSendMessageReturn(int value) {
        this.sendMessageReturn = value;
    }

}
