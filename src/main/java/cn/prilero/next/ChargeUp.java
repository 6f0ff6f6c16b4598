package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so each field name is the XML element name in the request. Renaming a
 * field changes what the service receives. The getters and setters play no part in binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "userPwd",
    "cardNo",
    "cardPwd"
})
@XmlRootElement(name = "ChargeUp")
public class ChargeUp {

    // propOrder writes these as userID, userPwd, cardNo, cardPwd in that order. A new field must
    // also be listed there or JAXB rejects the class when the context is built. A null field is
    // left out of the marshalled XML.
    protected String userID;
    protected String userPwd;
    protected String cardNo;
    protected String cardPwd;

    /**
     * ªÒ»°UserID◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserID() {
        return userID;
    }

    /**
     * …Ë÷√UserID◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserID(String value) {
        this.userID = value;
    }

    /**
     * ªÒ»°UserPwd◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserPwd() {
        return userPwd;
    }

    /**
     * …Ë÷√UserPwd◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserPwd(String value) {
        this.userPwd = value;
    }

    /**
     * ªÒ»°CardNo◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * …Ë÷√CardNo◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardNo(String value) {
        this.cardNo = value;
    }

    /**
     * ªÒ»°CardPwd◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardPwd() {
        return cardPwd;
    }

    /**
     * …Ë÷√CardPwd◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardPwd(String value) {
        this.cardPwd = value;
    }

}
