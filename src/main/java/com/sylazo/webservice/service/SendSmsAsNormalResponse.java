package com.sylazo.webservice.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the anonymous complex type of element sendSmsAsNormalResponse: out (xs:string).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "sendSmsAsNormalResponse")
public class SendSmsAsNormalResponse {

    @XmlElement(required = true)
    protected String out;

    /**
     * Gets the value of the out property.
     */
    public String getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     */
    public void setOut(String value) {
        this.out = value;
    }

}
