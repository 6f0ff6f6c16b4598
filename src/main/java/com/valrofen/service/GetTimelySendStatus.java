package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for anonymous complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType&gt;
 *   &amp;lt;complexContent&gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &amp;lt;sequence&gt;
 *         &amp;lt;element name="account" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &amp;lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &amp;lt;element name="datetime_from" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &amp;lt;element name="datetime_to" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &amp;lt;/sequence&gt;
 *     &amp;lt;/restriction&gt;
 *   &amp;lt;/complexContent&gt;
 * &amp;lt;/complexType&gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "account",
    "password",
    "datetimeFrom",
    "datetimeTo"
})
@XmlRootElement(name = "getTimelySendStatus")
public class GetTimelySendStatus {

    // propOrder lists Java field names, not XML names, which is why the datetime fields appear
    // there as datetimeFrom and datetimeTo.
    @XmlElement(required = true)
    protected String account;
    // JAXB does not check required, so a null account or password is omitted from the request
    // instead of failing locally.
    @XmlElement(required = true)
    protected String password;
    // The XML element keeps the underscore form datetime_from; the Java field can be renamed only
    // if this name and the propOrder entry are kept in step.
    @XmlElement(name = "datetime_from", required = true)
    protected String datetimeFrom;
    // Both bounds are free-form strings; nothing here checks their format or that the start comes
    // before the end.
    @XmlElement(name = "datetime_to", required = true)
    protected String datetimeTo;

    /**
     * Gets the value of the account property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccount() {
        return account;
    }

    /**
     * Sets the value of the account property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccount(String value) {
        this.account = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the datetimeFrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatetimeFrom() {
        return datetimeFrom;
    }

    /**
     * Sets the value of the datetimeFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatetimeFrom(String value) {
        this.datetimeFrom = value;
    }

    /**
     * Gets the value of the datetimeTo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatetimeTo() {
        return datetimeTo;
    }

    /**
     * Sets the value of the datetimeTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatetimeTo(String value) {
        this.datetimeTo = value;
    }

}
