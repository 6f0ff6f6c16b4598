package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the anonymous complex type of element getUserInfo: account (xs:string), password (xs:string).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "account",
    "password"
})
@XmlRootElement(name = "getUserInfo")
public class GetUserInfo {

    @XmlElement(required = true)
    protected String account;
    @XmlElement(required = true)
    protected String password;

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

}
