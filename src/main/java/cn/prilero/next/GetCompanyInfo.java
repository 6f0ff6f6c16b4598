package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element GetCompanyInfo with userID then userPwd. Element names come from the field names,
 * so both must keep their exact spelling and casing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "userPwd"
})
@XmlRootElement(name = "GetCompanyInfo")
public class GetCompanyInfo {

    // A null value is left out of the marshalled request rather than sent as an empty element.
    protected String userID;
    protected String userPwd;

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

}
