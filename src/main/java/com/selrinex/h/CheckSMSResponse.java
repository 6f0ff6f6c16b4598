/*
 * Response element checkSMSResponse holding one required string element, black. JAXB binds it
 * straight to the field, and a null value is left out when marshalling.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "black" })
@XmlRootElement(name = "checkSMSResponse")
public class CheckSMSResponse {

    @XmlElement(required = true)
    protected String black;

    public String getBlack() {
        return black;
    }

    public void setBlack(String value) {
        this.black = value;
    }

}
