/*
 * Lets JAXB build every request and reply class of this package and declares one global string
 * element in the package namespace. A JAXBContext created for the package discovers the factory
 * through its registry annotation.
 */
package cn.prilero.next;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The registry mark is what makes JAXB look here for element declarations such as createString.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Pairs the package namespace with the local name string, and it must match the namespace in
     * the element declaration below.
     */
    private final static QName _String_QNAME = new QName("http://www.prilero.cn/next", "string");

    public ObjectFactory() {
    }

    public GetCompanyInfoResponse createGetCompanyInfoResponse() {
        return new GetCompanyInfoResponse();
    }

    public RegisterChannleResponse createRegisterChannleResponse() {
        return new RegisterChannleResponse();
    }

    public SendSMS2Response createSendSMS2Response() {
        return new SendSMS2Response();
    }

    public ModifyUserPasswordResponse createModifyUserPasswordResponse() {
        return new ModifyUserPasswordResponse();
    }

    public UnRegisterResponse createUnRegisterResponse() {
        return new UnRegisterResponse();
    }

    public ModifyUserPassword createModifyUserPassword() {
        return new ModifyUserPassword();
    }

    public RegisterChannle createRegisterChannle() {
        return new RegisterChannle();
    }

    public GetCompanyInfo createGetCompanyInfo() {
        return new GetCompanyInfo();
    }

    public ChargeUp createChargeUp() {
        return new ChargeUp();
    }

    public UnRegister createUnRegister() {
        return new UnRegister();
    }

    public ChargeUpResponse createChargeUpResponse() {
        return new ChargeUpResponse();
    }

    public SendSMS2 createSendSMS2() {
        return new SendSMS2();
    }

    /**
     * Declares a top-level element that holds plain text with no wrapper class.
     */
    @XmlElementDecl(namespace = "http://www.prilero.cn/next", name = "string")
    public JAXBElement<String> createString(String value) {
        // The null scope marks the element as global rather than local to some enclosing class.
        return new JAXBElement<>(_String_QNAME, String.class, null, value);
    }

}
