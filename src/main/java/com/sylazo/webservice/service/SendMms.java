package com.sylazo.webservice.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the anonymous complex type of element sendMms: in0 (xs:string), in1 (xs:string), in2 (xs:string).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "in0",
    "in1",
    "in2"
})
@XmlRootElement(name = "sendMms")
public class SendMms {

    @XmlElement(required = true)
    protected String in0;
    @XmlElement(required = true)
    protected String in1;
    @XmlElement(required = true)
    protected String in2;

    /**
     * Gets the value of the in0 property.
     */
    public String getIn0() {
        return in0;
    }

    /**
     * Sets the value of the in0 property.
     */
    public void setIn0(String value) {
        this.in0 = value;
    }

    /**
     * Gets the value of the in1 property.
     */
    public String getIn1() {
        return in1;
    }

    /**
     * Sets the value of the in1 property.
     */
    public void setIn1(String value) {
        this.in1 = value;
    }

    /**
     * Gets the value of the in2 property.
     */
    public String getIn2() {
        return in2;
    }

    /**
     * Sets the value of the in2 property.
     */
    public void setIn2(String value) {
        this.in2 = value;
    }

}
