/**
 * Binds these JAXB classes to their namespace, so local elements are namespace-qualified.
 */
@XmlSchema(namespace = "http://service.valrofen.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valrofen.service;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
