/*
 * SOAP contract with nine operations, each taking only strings and returning a single string in an
 * element named out. The parameters have no descriptive names, only in0 upward by position, so
 * their meaning depends entirely on argument order. esmsserviceClient builds its service model and
 * proxies from these annotations, and esmsserviceImpl declares this interface as its endpoint
 * interface. Edits here therefore change both the messages the client sends and the contract the
 * server side exposes.
 */
package com.sylazo.webservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * WRAPPED literal style puts each request inside an element named after the operation, with the in
 * elements as its children in declared order. All of them sit in the one namespace that the
 * client's port and binding names also use.
 */
@WebService(targetNamespace = "http://service.webservice.sylazo.com", name = "esmsservicePortType")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, use = SOAPBinding.Use.LITERAL)
public interface esmsservicePortType {

    /**
     * Every action in this interface is empty, so requests carry an empty SOAPAction and the
     * wrapper element in the body is the only thing that names the operation.
     */
    @WebMethod(operationName = "getSmsStates", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String getSmsStates(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1
    );

    /**
     * Takes six strings, identical in order and names to sendSmsAsNormal; only the operation name,
     * and so the wrapper element, tells the two apart.
     */
    @WebMethod(operationName = "sendLongSmsAsNormal", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String sendLongSmsAsNormal(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2,
        @WebParam(name = "in3", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in3,
        @WebParam(name = "in4", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in4,
        @WebParam(name = "in5", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in5
    );

    /**
     * Shares its three-string shape with sendSmsAsXml, getMoList, sendMms and getAmount. Swapping
     * two arguments still compiles and still produces a well-formed message, but the values end up
     * under the wrong elements.
     */
    @WebMethod(operationName = "sendLongSmsAsXml", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String sendLongSmsAsXml(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2
    );

    @WebMethod(operationName = "sendSmsAsXml", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String sendSmsAsXml(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2
    );

    /**
     * Like every operation here, the result is a plain string with no declared structure, so any
     * parsing of it happens outside this contract.
     */
    @WebMethod(operationName = "getMoList", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String getMoList(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2
    );

    @WebMethod(operationName = "sendMms", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String sendMms(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2
    );

    /**
     * All six values are positional strings. A caller that builds them from a list must keep the
     * in0 to in5 order exactly.
     */
    @WebMethod(operationName = "sendSmsAsNormal", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String sendSmsAsNormal(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2,
        @WebParam(name = "in3", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in3,
        @WebParam(name = "in4", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in4,
        @WebParam(name = "in5", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in5
    );

    /**
     * Same two-string signature as getSmsStates, so a call meant for one of them still type-checks
     * when made on the other.
     */
    @WebMethod(operationName = "getMmsStates", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String getMmsStates(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1
    );

    @WebMethod(operationName = "getAmount", action = "")
    @WebResult(name = "out", targetNamespace = "http://service.webservice.sylazo.com")
    public java.lang.String getAmount(
        @WebParam(name = "in0", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in0,
        @WebParam(name = "in1", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in1,
        @WebParam(name = "in2", targetNamespace = "http://service.webservice.sylazo.com")
        java.lang.String in2
    );
}
