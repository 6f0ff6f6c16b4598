/*
 * Wraps the company-info reply as a single string element, which JAXB reads and writes through the
 * field named in the property order.
 */
package cn.prilero.next;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name makes this an anonymous type nested in the GetCompanyInfoResponse root
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getCompanyInfoResult"
})
@XmlRootElement(name = "GetCompanyInfoResponse")
public class GetCompanyInfoResponse {

    // Maps the field to the capitalized GetCompanyInfoResult element; the default would use the
    // field's own lowercase name.
    @XmlElement(name = "GetCompanyInfoResult")
    protected String getCompanyInfoResult;

    /**
     * ªÒ»°GetCompanyInfoResult◊÷∂Œµƒ÷µ°£
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGetCompanyInfoResult() {
        // Returns null if the reply omitted that element.
        return getCompanyInfoResult;
    }

    /**
     * …Ë÷√GetCompanyInfoResult◊÷∂Œµƒ÷µ°£
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGetCompanyInfoResult(String value) {
        this.getCompanyInfoResult = value;
    }

}
