/**
 * Binds this package's elements to the namespace below, qualifying child elements too.
 */
@XmlSchema(namespace = "http://h.selrinex.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.selrinex.h;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
