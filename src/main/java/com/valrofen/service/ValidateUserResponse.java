package com.valrofen.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &amp;lt;element name="validateUserReturn" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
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
    "validateUserReturn"
})
@XmlRootElement(name = "validateUserResponse")
public class ValidateUserResponse {

    // A primitive int, so 0 is what remains when the response carries no validateUserReturn
    // element.
    protected int validateUserReturn;

    /**
     * Gets the value of the validateUserReturn property.
     * 
     */
    public int getValidateUserReturn() {
        return validateUserReturn;
    }

    /**
     * Sets the value of the validateUserReturn property.
     * 
     */
    public void setValidateUserReturn(int value) {
        this.validateUserReturn = value;
    }

}
