/*
 * Declares a SOAP web service contract through JSR-181 annotations, in document-literal wrapped
 * style, with every operation, result and parameter bound to an element name in one target
 * namespace. BusinessServiceServiceClient turns this interface into XFire proxies. DodocaSMSSender
 * calls validateUser once, then sendBatchMessage followed by getReceipt for each batch, and
 * getUserInfo for status. There is no session: each operation takes the account and password
 * again, so callers keep both for the life of the proxy.
 */
package nds.monitor.ext.dodoca;

@javax.jws.WebService(targetNamespace = "http://service.valrofen.com", name = "BusinessService")
@javax.jws.soap.SOAPBinding(use = javax.jws.soap.SOAPBinding.Use.LITERAL, parameterStyle = javax.jws.soap.SOAPBinding.ParameterStyle.WRAPPED)
public interface BusinessService {

    /**
     * Takes the same four arguments as sendBatchMessage; the int result is the whole reply, with
     * no separate fault detail in the signature.
     */
    @javax.jws.WebResult(name = "sendMessageReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "sendMessage", action = "")
    public int sendMessage(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "destmobile", targetNamespace = "http://service.valrofen.com")
    String destmobile,
    @javax.jws.WebParam(name = "msgText", targetNamespace = "http://service.valrofen.com")
    String msgText);

    /**
     * DodocaSMSSender passes destmobile as up to 1000 numbers joined by ';' and reads the int like
     * this: a positive value is a task id handed to getReceipt, and zero or below is an error
     * code, with -1 to -9 each given a message there.
     */
    @javax.jws.WebResult(name = "sendBatchMessageReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "sendBatchMessage", action = "")
    public int sendBatchMessage(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "destmobile", targetNamespace = "http://service.valrofen.com")
    String destmobile,
    @javax.jws.WebParam(name = "msgText", targetNamespace = "http://service.valrofen.com")
    String msgText);

    /**
     * Both callers in this document treat 0 as rejected credentials and any other value as
     * accepted.
     */
    @javax.jws.WebResult(name = "validateUserReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "validateUser", action = "")
    public int validateUser(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password);

    /**
     * Unlike the other operations, this one takes the current password as oldPassword plus its
     * replacement, and reports only an int.
     */
    @javax.jws.WebResult(name = "modifyPasswordReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "modifyPassword", action = "")
    public int modifyPassword(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "oldPassword", targetNamespace = "http://service.valrofen.com")
    String oldPassword,
    @javax.jws.WebParam(name = "newPassword", targetNamespace = "http://service.valrofen.com")
    String newPassword);

    /**
     * The window bounds travel as plain strings, so their format is checked only by the remote
     * side, not by this contract.
     */
    @javax.jws.WebResult(name = "getTimelySendStatusReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "getTimelySendStatus", action = "")
    public String getTimelySendStatus(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "datetime_from", targetNamespace = "http://service.valrofen.com")
    String datetimeFrom,
    @javax.jws.WebParam(name = "datetime_to", targetNamespace = "http://service.valrofen.com")
    String datetimeTo);

    /**
     * taskID is the positive result of a send call; the sender only logs the returned string and
     * does not parse it.
     */
    @javax.jws.WebResult(name = "getReceiptReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "getReceipt", action = "")
    public String getReceipt(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "taskID", targetNamespace = "http://service.valrofen.com")
    int taskID);

    /**
     * DodocaSMSSender.getStatus shows this string as it is, after a remaining-message label, and
     * main prints it before and after a test send.
     */
    @javax.jws.WebResult(name = "getUserInfoReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "getUserInfo", action = "")
    public String getUserInfo(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password);

    @javax.jws.WebResult(name = "getReceivedMsgReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "getReceivedMsg", action = "")
    public String getReceivedMsg(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "param", targetNamespace = "http://service.valrofen.com")
    int param);

    /**
     * Takes the same arguments as sendMessage, with a sendDateTime string placed before
     * destmobile.
     */
    @javax.jws.WebResult(name = "sendTimelyMessageReturn", targetNamespace = "http://service.valrofen.com")
    @javax.jws.WebMethod(operationName = "sendTimelyMessage", action = "")
    public int sendTimelyMessage(

    @javax.jws.WebParam(name = "account", targetNamespace = "http://service.valrofen.com")
    String account,
    @javax.jws.WebParam(name = "password", targetNamespace = "http://service.valrofen.com")
    String password,
    @javax.jws.WebParam(name = "sendDateTime", targetNamespace = "http://service.valrofen.com")
    String sendDateTime,
    @javax.jws.WebParam(name = "destmobile", targetNamespace = "http://service.valrofen.com")
    String destmobile,
    @javax.jws.WebParam(name = "msgText", targetNamespace = "http://service.valrofen.com")
    String msgText);
}
