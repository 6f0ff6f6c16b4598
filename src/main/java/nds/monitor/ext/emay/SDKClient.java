package nds.monitor.ext.emay;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Contract of the EMay SDK web service, as EMaySMSSender_xfire and RegisterEmay call it. The
 * client builds its service model from these annotations.
 */
@WebService(targetNamespace = "http://emay.ext.monitor.nds", name = "SDKClient")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, use = SOAPBinding.Use.LITERAL)
public interface SDKClient {

    /**
     * The balance of the account.
     */
    @WebMethod(operationName = "getBalance")
    @WebResult(name = "return", targetNamespace = "http://emay.ext.monitor.nds")
    public double getBalance(
        @WebParam(name = "account", targetNamespace = "http://emay.ext.monitor.nds")
        String account,
        @WebParam(name = "password", targetNamespace = "http://emay.ext.monitor.nds")
        String password);

    /**
     * Sends one text to the phones; 0 is success, any other value an EMay error code.
     */
    @WebMethod(operationName = "sendSMS")
    @WebResult(name = "return", targetNamespace = "http://emay.ext.monitor.nds")
    public int sendSMS(
        @WebParam(name = "account", targetNamespace = "http://emay.ext.monitor.nds")
        String account,
        @WebParam(name = "password", targetNamespace = "http://emay.ext.monitor.nds")
        String password,
        @WebParam(name = "sendTime", targetNamespace = "http://emay.ext.monitor.nds")
        String sendTime,
        @WebParam(name = "mobiles", targetNamespace = "http://emay.ext.monitor.nds")
        List<String> mobiles,
        @WebParam(name = "smsContent", targetNamespace = "http://emay.ext.monitor.nds")
        String smsContent,
        @WebParam(name = "addSerial", targetNamespace = "http://emay.ext.monitor.nds")
        String addSerial,
        @WebParam(name = "srcCharset", targetNamespace = "http://emay.ext.monitor.nds")
        String srcCharset,
        @WebParam(name = "smsPriority", targetNamespace = "http://emay.ext.monitor.nds")
        int smsPriority);

    /**
     * Registers the account with its key; 0 is success, any other value an EMay error code.
     */
    @WebMethod(operationName = "registEx")
    @WebResult(name = "return", targetNamespace = "http://emay.ext.monitor.nds")
    public int registEx(
        @WebParam(name = "account", targetNamespace = "http://emay.ext.monitor.nds")
        String account,
        @WebParam(name = "password", targetNamespace = "http://emay.ext.monitor.nds")
        String password,
        @WebParam(name = "key", targetNamespace = "http://emay.ext.monitor.nds")
        String key);
}
