/*
 * Response element formatSMSResponse returning one required string, content. JAXB binds the field
 * directly, and a null content produces no child element on output.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "formatSMSResponse")
public class FormatSMSResponse {

    @XmlElement(required = true)
    protected String content;

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

}
