package com.sylazo.webservice.service;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.sylazo.webservice.service package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sylazo.webservice.service
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetSmsStates }
     * 
     */
    public GetSmsStates createGetSmsStates() {
        // JAXB finds the bound classes of this package through this registry, so a class added to
        // the package needs a create method here as well.
        return new GetSmsStates();
    }

    /**
     * Create an instance of {@link SendMmsResponse }
     * 
     */
    public SendMmsResponse createSendMmsResponse() {
        // Each create method returns a new empty instance with no field filled in; callers set
        // every value themselves before marshalling.
        return new SendMmsResponse();
    }

    /**
     * Create an instance of {@link GetMmsStatesResponse }
     * 
     */
    public GetMmsStatesResponse createGetMmsStatesResponse() {
        return new GetMmsStatesResponse();
    }

    /**
     * Create an instance of {@link GetMmsStates }
     * 
     */
    public GetMmsStates createGetMmsStates() {
        return new GetMmsStates();
    }

    /**
     * Create an instance of {@link SendLongSmsAsXml }
     * 
     */
    public SendLongSmsAsXml createSendLongSmsAsXml() {
        return new SendLongSmsAsXml();
    }

    /**
     * Create an instance of {@link GetAmount }
     * 
     */
    public GetAmount createGetAmount() {
        return new GetAmount();
    }

    /**
     * Create an instance of {@link SendSmsAsNormal }
     * 
     */
    public SendSmsAsNormal createSendSmsAsNormal() {
        return new SendSmsAsNormal();
    }

    /**
     * Create an instance of {@link SendMms }
     * 
     */
    public SendMms createSendMms() {
        return new SendMms();
    }

    /**
     * Create an instance of {@link SendSmsAsNormalResponse }
     * 
     */
    public SendSmsAsNormalResponse createSendSmsAsNormalResponse() {
        return new SendSmsAsNormalResponse();
    }

    /**
     * Create an instance of {@link SendSmsAsXml }
     * 
     */
    public SendSmsAsXml createSendSmsAsXml() {
        return new SendSmsAsXml();
    }

    /**
     * Create an instance of {@link GetMoList }
     * 
     */
    public GetMoList createGetMoList() {
        // This factory has no JAXBElement methods, so the classes it makes are marshalled only as
        // whole elements, never wrapped under another element name.
        return new GetMoList();
    }

    /**
     * Create an instance of {@link SendLongSmsAsNormalResponse }
     * 
     */
    public SendLongSmsAsNormalResponse createSendLongSmsAsNormalResponse() {
        return new SendLongSmsAsNormalResponse();
    }

    /**
     * Create an instance of {@link GetMoListResponse }
     * 
     */
    public GetMoListResponse createGetMoListResponse() {
        return new GetMoListResponse();
    }

    /**
     * Create an instance of {@link GetAmountResponse }
     * 
     */
    public GetAmountResponse createGetAmountResponse() {
        return new GetAmountResponse();
    }

    /**
     * Create an instance of {@link SendSmsAsXmlResponse }
     * 
     */
    public SendSmsAsXmlResponse createSendSmsAsXmlResponse() {
        return new SendSmsAsXmlResponse();
    }

    /**
     * Create an instance of {@link SendLongSmsAsXmlResponse }
     * 
     */
    public SendLongSmsAsXmlResponse createSendLongSmsAsXmlResponse() {
        return new SendLongSmsAsXmlResponse();
    }

    /**
     * Create an instance of {@link GetSmsStatesResponse }
     * 
     */
    public GetSmsStatesResponse createGetSmsStatesResponse() {
        return new GetSmsStatesResponse();
    }

    /**
     * Create an instance of {@link SendLongSmsAsNormal }
     * 
     */
    public SendLongSmsAsNormal createSendLongSmsAsNormal() {
        return new SendLongSmsAsNormal();
    }

}
