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
 *         &amp;lt;element name="sendBatchMessageReturn" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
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
    "sendBatchMessageReturn"
})
@XmlRootElement(name = "sendBatchMessageResponse")
public class SendBatchMessageResponse {

    // The result is a primitive int, so a missing element reads back as 0 and cannot be told apart
    // from a returned 0.
    protected int sendBatchMessageReturn;

    /**
     * Gets the value of the sendBatchMessageReturn property.
     * 
     */
    public int getSendBatchMessageReturn() {
        return sendBatchMessageReturn;
    }

    /**
     * Sets the value of the sendBatchMessageReturn property.
     * 
     */
    public void setSendBatchMessageReturn(int value) {
        this.sendBatchMessageReturn = value;
    }

}
