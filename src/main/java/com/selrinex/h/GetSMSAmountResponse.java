/*
 * Response element getSMSAmountResponse with one int, amount. As a primitive it has no null state:
 * it is always written, and it reads as 0 if the element is missing.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "amount" })
@XmlRootElement(name = "getSMSAmountResponse")
public class GetSMSAmountResponse {

    protected int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int value) {
        this.amount = value;
    }

}
