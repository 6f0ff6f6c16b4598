/*
 * Request element sendSMS carrying an SMS text, its recipients, and the user name and password, in
 * that element order. All four are required strings bound by field access.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "smsContent", "mobiles", "userName", "password" })
@XmlRootElement(name = "sendSMS")
public class SendSMS {

    @XmlElement(required = true)
    protected String smsContent;
    // Recipients travel as one string rather than a list, so how several numbers are joined is
    // left to the caller and the receiver. Nothing here splits or checks the string.
    @XmlElement(required = true)
    protected String mobiles;
    @XmlElement(required = true)
    protected String userName;
    @XmlElement(required = true)
    protected String password;

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String value) {
        this.smsContent = value;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String value) {
        this.mobiles = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

}
