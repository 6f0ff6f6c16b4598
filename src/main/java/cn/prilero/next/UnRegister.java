package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Same element layout as RegisterChannle (userID, userPwd, channleID) but under the UnRegister
 * root element. The root name alone tells the two requests apart.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "userPwd",
    "channleID"
})
@XmlRootElement(name = "UnRegister")
public class UnRegister {

    protected String userID;
    protected String userPwd;
    // Primitive int: never null, 0 when unset, and always marshalled even if never assigned.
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
