/*
 * Declares the SOAP contract for a remote SMS service, with every operation wrapped and literal
 * under one namespace and every call carrying the account name and password. SMSServiceClient
 * builds an XFire service model from these annotations and returns proxies typed as this
 * interface. SelriNex2SMSSender calls validateUser once in init, then getBalance for its status
 * line and sendSMS for delivery. SMSServiceImpl implements the interface with bodies that only
 * throw.
 */
package nds.monitor.ext.selrinex2;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "http://h.selrinex.com", name = "SMSService")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, use = SOAPBinding.Use.LITERAL)
public interface SMSService {

    /**
     * Returns a String in the element named content; no caller in this code uses it, so the
     * meaning of the result is set by the remote service alone.
     */
    @WebMethod(operationName = "formatSMS")
    @WebResult(name = "content", targetNamespace = "http://h.selrinex.com")
    public String formatSMS(
        @WebParam(name = "smsContent", targetNamespace = "http://h.selrinex.com")
        String smsContent,
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * Same arguments as formatSMS, but the result comes back in an element named black; nothing
     * here calls it.
     */
    @WebMethod(operationName = "checkSMS")
    @WebResult(name = "black", targetNamespace = "http://h.selrinex.com")
    public String checkSMS(
        @WebParam(name = "smsContent", targetNamespace = "http://h.selrinex.com")
        String smsContent,
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * SelriNex2SMSSender.getStatus places this value after its remaining-message-count label, and
     * any remote fault there is caught and turned into a status string.
     */
    @WebMethod(operationName = "getBalance")
    @WebResult(name = "count", targetNamespace = "http://h.selrinex.com")
    public int getBalance(
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * SelriNex2SMSSender treats 1 as valid credentials and maps -1, -2, -3 and -10 to distinct
     * errors.
     */
    @WebMethod(operationName = "validateUser")
    @WebResult(name = "valib", targetNamespace = "http://h.selrinex.com")
    public int validateUser(
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * Takes only the credentials and returns an int under the element name count, the same element
     * name getBalance uses; nothing here calls it.
     */
    @WebMethod(operationName = "getSingleCount")
    @WebResult(name = "count", targetNamespace = "http://h.selrinex.com")
    public int getSingleCount(
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * Takes the message text and credentials and returns an int in the element amount; no caller
     * in this code interprets it.
     */
    @WebMethod(operationName = "getSMSAmount")
    @WebResult(name = "amount", targetNamespace = "http://h.selrinex.com")
    public int getSMSAmount(
        @WebParam(name = "smsContent", targetNamespace = "http://h.selrinex.com")
        String smsContent,
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * SelriNex2SMSSender passes several numbers in mobiles, separated by semicolons, and treats a
     * return of 1 as accepted and anything else as an error code.
     */
    @WebMethod(operationName = "sendSMS")
    @WebResult(name = "send", targetNamespace = "http://h.selrinex.com")
    public int sendSMS(
        @WebParam(name = "smsContent", targetNamespace = "http://h.selrinex.com")
        String smsContent,
        @WebParam(name = "mobiles", targetNamespace = "http://h.selrinex.com")
        String mobiles,
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

    /**
     * Returns a String in the element signature for the given account; nothing in this code calls
     * it.
     */
    @WebMethod(operationName = "getSignature")
    @WebResult(name = "signature", targetNamespace = "http://h.selrinex.com")
    public String getSignature(
        @WebParam(name = "userName", targetNamespace = "http://h.selrinex.com")
        String userName,
        @WebParam(name = "password", targetNamespace = "http://h.selrinex.com")
        String password);

}
