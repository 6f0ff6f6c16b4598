package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written as userID, oldPwd, newPwd in that order, named after the fields because
 * binding is by field. Both the order and the names form the request layout.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "oldPwd",
    "newPwd"
})
@XmlRootElement(name = "ModifyUserPassword")
public class ModifyUserPassword {

    // A new field must be added to propOrder as well, or JAXB rejects the class when the context
    // is built.
    protected String userID;
    protected String oldPwd;
    protected String newPwd;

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
     * ªÒ»°OldPwd◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOldPwd() {
        return oldPwd;
    }

    /**
     * …Ë÷√OldPwd◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOldPwd(String value) {
        this.oldPwd = value;
    }

    /**
     * ªÒ»°NewPwd◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNewPwd() {
        return newPwd;
    }

    /**
     * …Ë÷√NewPwd◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNewPwd(String value) {
        this.newPwd = value;
    }

}
