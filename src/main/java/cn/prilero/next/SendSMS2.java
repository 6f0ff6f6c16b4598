package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eight elements, written in exactly this order. Reordering propOrder changes the marshalled XML.
 * Each element name equals its field name, so the spellings mobiless and smstype are part of the
 * request format and must stay as they are.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userID",
    "userPwd",
    "sendTime",
    "mobiless",
    "smsContent",
    "addSerial",
    "smstype",
    "channel"
})
@XmlRootElement(name = "SendSMS2")
public class SendSMS2 {

    // Any field left null is omitted from the request entirely rather than sent as an empty
    // element.
    protected String userID;
    protected String userPwd;
    // Every field is a plain string with no format check here. sendTime, mobiless, smsContent and
    // the rest go out exactly as the caller set them.
    protected String sendTime;
    protected String mobiless;
    protected String smsContent;
    protected String addSerial;
    // smstype and channel are strings in this request, while RegisterChannle and UnRegister carry
    // channleID as an int. No conversion happens between them.
    protected String smstype;
    protected String channel;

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
     * ªÒ»°SendTime◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSendTime() {
        return sendTime;
    }

    /**
     * …Ë÷√SendTime◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSendTime(String value) {
        this.sendTime = value;
    }

    /**
     * ªÒ»°Mobiless◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMobiless() {
        return mobiless;
    }

    /**
     * …Ë÷√Mobiless◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMobiless(String value) {
        this.mobiless = value;
    }

    /**
     * ªÒ»°SmsContent◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmsContent() {
        return smsContent;
    }

    /**
     * …Ë÷√SmsContent◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmsContent(String value) {
        this.smsContent = value;
    }

    /**
     * ªÒ»°AddSerial◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddSerial() {
        return addSerial;
    }

    /**
     * …Ë÷√AddSerial◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddSerial(String value) {
        this.addSerial = value;
    }

    /**
     * ªÒ»°Smstype◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmstype() {
        return smstype;
    }

    /**
     * …Ë÷√Smstype◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmstype(String value) {
        this.smstype = value;
    }

    /**
     * ªÒ»°Channel◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannel() {
        return channel;
    }

    /**
     * …Ë÷√Channel◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannel(String value) {
        this.channel = value;
    }

}
