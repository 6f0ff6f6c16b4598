/*
 * Request element getSMSAmount, shaped like checkSMS and formatSMS: SMS content, user name and
 * password, each a required string, written in that order. JAXB accesses the fields directly, so
 * any logic added to these accessors would not run during marshalling or unmarshalling.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "smsContent", "userName", "password" })
@XmlRootElement(name = "getSMSAmount")
public class GetSMSAmount {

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
