package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request body for RegisterChannle, sent as userID, userPwd, channleID in that order. Element
 * names are taken from the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "userPwd",
    "channleID"
})
@XmlRootElement(name = "RegisterChannle")
public class RegisterChannle {

    protected String userID;
    protected String userPwd;
    // A primitive int, so it is never null. An unset ID goes out as 0 and the element is always
    // present, unlike the string fields, which are dropped when null.
    protected int channleID;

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
     * ªÒ»°ChannleID◊÷∂Œµƒ÷µ°£
     * 
     */
    public int getChannleID() {
        return channleID;
    }

    /**
     * …Ë÷√ChannleID◊÷∂Œµƒ÷µ°£
     * 
     */
    public void setChannleID(int value) {
        this.channleID = value;
    }

}
