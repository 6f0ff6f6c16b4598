/*
 * Response element getSignatureResponse holding one required string, signature. It is bound
 * through the field rather than the accessors, and a null signature is omitted from marshalled
 * output.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "signature" })
@XmlRootElement(name = "getSignatureResponse")
public class GetSignatureResponse {

    @XmlElement(required = true)
    protected String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String value) {
        this.signature = value;
    }

}
