/*
 * Response element validateUserResponse with a single int named valib. It is always present when
 * marshalled and is 0 if absent when unmarshalled.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "valib" })
@XmlRootElement(name = "validateUserResponse")
public class ValidateUserResponse {

    protected int valib;

    public int getValib() {
        return valib;
    }

    public void setValib(int value) {
        this.valib = value;
    }

}
