/*
 * Response element getBalanceResponse carrying an int count. Being primitive, it is always
 * marshalled, and it stays 0 when the element is absent during unmarshalling.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "count" })
@XmlRootElement(name = "getBalanceResponse")
public class GetBalanceResponse {

    protected int count;

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
