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
 *         &amp;lt;element name="modifyPasswordReturn" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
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
    "modifyPasswordReturn"
})
@XmlRootElement(name = "modifyPasswordResponse")
public class ModifyPasswordResponse {

    // A primitive int, so a response lacking this element unmarshals to 0, the same as an explicit
    // 0.
    protected int modifyPasswordReturn;

    /**
     * Gets the value of the modifyPasswordReturn property.
     * 
     */
    public int getModifyPasswordReturn() {
        return modifyPasswordReturn;
    }

    /**
     * Sets the value of the modifyPasswordReturn property.
     * 
     */
    public void setModifyPasswordReturn(int value) {
        this.modifyPasswordReturn = value;
    }

}
