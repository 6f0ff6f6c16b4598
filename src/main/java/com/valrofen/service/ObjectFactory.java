package com.valrofen.service;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.valrofen.service package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.valrofen.service
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ValidateUserResponse }
     * 
     */
    public ValidateUserResponse createValidateUserResponse() {
        // JAXB discovers this package's bound classes through this registry, so each class added
        // here needs its own create method.
        return new ValidateUserResponse();
    }

    /**
     * Create an instance of {@link SendTimelyMessageResponse }
     * 
     */
    public SendTimelyMessageResponse createSendTimelyMessageResponse() {
        return new SendTimelyMessageResponse();
    }

    /**
     * Create an instance of {@link ModifyPassword }
     * 
     */
    public ModifyPassword createModifyPassword() {
        return new ModifyPassword();
    }

    /**
     * Create an instance of {@link ModifyPasswordResponse }
     * 
     */
    public ModifyPasswordResponse createModifyPasswordResponse() {
        return new ModifyPasswordResponse();
    }

    /**
     * Create an instance of {@link GetUserInfo }
     * 
     */
    public GetUserInfo createGetUserInfo() {
        // Every method returns a new instance with no fields set; primitive int fields start at 0
        // and strings at null.
        return new GetUserInfo();
    }

    /**
     * Create an instance of {@link GetTimelySendStatusResponse }
     * 
     */
    public GetTimelySendStatusResponse createGetTimelySendStatusResponse() {
        return new GetTimelySendStatusResponse();
    }

    /**
     * Create an instance of {@link GetReceivedMsgResponse }
     * 
     */
    public GetReceivedMsgResponse createGetReceivedMsgResponse() {
        return new GetReceivedMsgResponse();
    }

    /**
     * Create an instance of {@link ValidateUser }
     * 
     */
    public ValidateUser createValidateUser() {
        return new ValidateUser();
    }

    /**
     * Create an instance of {@link SendMessage }
     * 
     */
    public SendMessage createSendMessage() {
        return new SendMessage();
    }

    /**
     * Create an instance of {@link SendBatchMessage }
     * 
     */
    public SendBatchMessage createSendBatchMessage() {
        return new SendBatchMessage();
    }

    /**
     * Create an instance of {@link SendBatchMessageResponse }
     * 
     */
    public SendBatchMessageResponse createSendBatchMessageResponse() {
        return new SendBatchMessageResponse();
    }

    /**
     * Create an instance of {@link SendMessageResponse }
     * 
     */
    public SendMessageResponse createSendMessageResponse() {
        return new SendMessageResponse();
    }

    /**
     * Create an instance of {@link GetTimelySendStatus }
     * 
     */
    public GetTimelySendStatus createGetTimelySendStatus() {
        return new GetTimelySendStatus();
    }

    /**
     * Create an instance of {@link GetReceipt }
     * 
     */
    public GetReceipt createGetReceipt() {
        // The classes shown here carry their own root element names, so no JAXBElement factory
        // methods are needed to marshal them.
        return new GetReceipt();
    }

    /**
     * Create an instance of {@link GetUserInfoResponse }
     * 
     */
    public GetUserInfoResponse createGetUserInfoResponse() {
        return new GetUserInfoResponse();
    }

    /**
     * Create an instance of {@link SendTimelyMessage }
     * 
     */
    public SendTimelyMessage createSendTimelyMessage() {
        return new SendTimelyMessage();
    }

    /**
     * Create an instance of {@link GetReceiptResponse }
     * 
     */
    public GetReceiptResponse createGetReceiptResponse() {
        return new GetReceiptResponse();
    }

    /**
     * Create an instance of {@link GetReceivedMsg }
     * 
     */
    public GetReceivedMsg createGetReceivedMsg() {
        return new GetReceivedMsg();
    }

}
