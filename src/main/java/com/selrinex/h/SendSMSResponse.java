/*
 * Response element sendSMSResponse with one int, send. The primitive is always marshalled and is 0
 * whenever the element is missing on input.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "send" })
@XmlRootElement(name = "sendSMSResponse")
public class SendSMSResponse {

    protected int send;

    public int getSend() {
        return send;
    }

    public void setSend(int value) {
        this.send = value;
    }

}
