/**
 * Qualifies every element of this package's bound classes with one namespace.
 */
@XmlSchema(namespace = "http://www.prilero.cn/next", elementFormDefault = XmlNsForm.QUALIFIED)
package cn.prilero.next;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
