/**
 * Places this package's JAXB elements in the service namespace, qualifying local element names
 * too.
 */
@XmlSchema(namespace = "http://service.webservice.sylazo.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sylazo.webservice.service;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
