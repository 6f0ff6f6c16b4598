/*
 * Registry that JAXB consults for this package's element classes, with one no-argument factory per
 * request and response type. Every method returns a new, empty instance. Because each class
 * carries @XmlRootElement, no JAXBElement wrappers are needed. If the context is built from the
 * package name, a new bound class needs its own factory method here.
 */
package com.selrinex.h;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB instantiates the registry reflectively, so the public no-argument constructor must
     * stay.
     */
    public ObjectFactory() {
    }

    public GetSMSAmountResponse createGetSMSAmountResponse() {
        return new GetSMSAmountResponse();
    }

    public GetSingleCount createGetSingleCount() {
        return new GetSingleCount();
    }

    public GetSMSAmount createGetSMSAmount() {
        return new GetSMSAmount();
    }

    public SendSMSResponse createSendSMSResponse() {
        return new SendSMSResponse();
    }

    public CheckSMSResponse createCheckSMSResponse() {
        return new CheckSMSResponse();
    }

    public GetBalance createGetBalance() {
        return new GetBalance();
    }

    public CheckSMS createCheckSMS() {
        return new CheckSMS();
    }

    public GetSignatureResponse createGetSignatureResponse() {
        return new GetSignatureResponse();
    }

    public FormatSMS createFormatSMS() {
        return new FormatSMS();
    }

    public SendSMS createSendSMS() {
        return new SendSMS();
    }

    public ValidateUser createValidateUser() {
        return new ValidateUser();
    }

    public FormatSMSResponse createFormatSMSResponse() {
        return new FormatSMSResponse();
    }

    public GetSignature createGetSignature() {
        return new GetSignature();
    }

    public ValidateUserResponse createValidateUserResponse() {
        return new ValidateUserResponse();
    }

    public GetBalanceResponse createGetBalanceResponse() {
        return new GetBalanceResponse();
    }

    public GetSingleCountResponse createGetSingleCountResponse() {
        return new GetSingleCountResponse();
    }

}
