package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the anonymous complex type of element sendBatchMessage: account (xs:string), password (xs:string), destmobile (xs:string), msgText (xs:string).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "account",
    "password",
    "destmobile",
    "msgText"
})
@XmlRootElement(name = "sendBatchMessage")
public class SendBatchMessage {

    @XmlElement(required = true)
    protected String account;
    @XmlElement(required = true)
    protected String password;
    @XmlElement(required = true)
    protected String destmobile;
    @XmlElement(required = true)
    protected String msgText;

    /**
     * Gets the value of the account property.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Sets the value of the account property.
     */
    public void setAccount(String value) {
        this.account = value;
    }

    /**
     * Gets the value of the password property.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the destmobile property.
     */
    public String getDestmobile() {
        return destmobile;
    }

    /**
     * Sets the value of the destmobile property.
     */
    public void setDestmobile(String value) {
        this.destmobile = value;
    }

    /**
     * Gets the value of the msgText property.
     */
    public String getMsgText() {
        return msgText;
    }

    /**
     * Sets the value of the msgText property.
     */
    public void setMsgText(String value) {
        this.msgText = value;
    }

}
