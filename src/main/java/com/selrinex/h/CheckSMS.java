/*
 * Request element checkSMS carrying an SMS text plus a user name and password. JAXB reads and
 * writes the fields directly (FIELD access) and marshals them in propOrder order. Each is marked
 * required in the schema, but a null value is simply left out of the output.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "smsContent", "userName", "password" })
@XmlRootElement(name = "checkSMS")
public class CheckSMS {

    @XmlElement(required = true)
    protected String smsContent;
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
