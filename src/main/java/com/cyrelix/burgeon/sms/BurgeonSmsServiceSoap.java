/*
 * SOAP contract with six operations, each taking strings (two also take an int) and returning one
 * string element. The annotations, not the Java names, fix what goes on the wire: each operation
 * gets a capitalised operation name, its own SOAPAction under the shared namespace, and a result
 * element named after the operation with Result appended. BurgeonSmsServiceImpl points at this
 * interface through endpointInterface, so it takes on these mappings, and changing an annotation
 * value here changes the message shape for that class as well.
 */
package com.cyrelix.burgeon.sms;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "http://www.prilero.cn/next", name = "BurgeonSmsServiceSoap")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, use = SOAPBinding.Use.LITERAL)
public interface BurgeonSmsServiceSoap {

    /**
     * 发送手机短信
     */
    @WebMethod(operationName = "SendSMS2", action = "http://www.prilero.cn/next/SendSMS2")
    @WebResult(name = "SendSMS2Result", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String sendSMS2(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "userPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userPwd,
        @WebParam(name = "sendTime", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String sendTime,
        @WebParam(name = "mobiless", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String mobiless,
        @WebParam(name = "smsContent", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String smsContent,
        @WebParam(name = "addSerial", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String addSerial,
        @WebParam(name = "smstype", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String smstype,
        @WebParam(name = "channel", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String channel
    );

    /**
     * 修改短信密码
     */
    @WebMethod(operationName = "ModifyUserPassword", action = "http://www.prilero.cn/next/ModifyUserPassword")
    @WebResult(name = "ModifyUserPasswordResult", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String modifyUserPassword(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "oldPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String oldPwd,
        @WebParam(name = "newPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String newPwd
    );

    /**
     * 获取公司信息
     */
    @WebMethod(operationName = "GetCompanyInfo", action = "http://www.prilero.cn/next/GetCompanyInfo")
    @WebResult(name = "GetCompanyInfoResult", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String getCompanyInfo(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "userPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userPwd
    );

    /**
     * 注册通道
     */
    @WebMethod(operationName = "RegisterChannle", action = "http://www.prilero.cn/next/RegisterChannle")
    @WebResult(name = "RegisterChannleResult", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String registerChannle(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "userPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userPwd,
        @WebParam(name = "channleID", targetNamespace = "http://www.prilero.cn/next")
        int channleID
    );

    /**
     * 充值
     */
    @WebMethod(operationName = "ChargeUp", action = "http://www.prilero.cn/next/ChargeUp")
    @WebResult(name = "ChargeUpResult", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String chargeUp(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "userPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userPwd,
        @WebParam(name = "cardNo", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String cardNo,
        @WebParam(name = "cardPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String cardPwd
    );

    /**
     * 取消注册
     */
    @WebMethod(operationName = "UnRegister", action = "http://www.prilero.cn/next/UnRegister")
    @WebResult(name = "UnRegisterResult", targetNamespace = "http://www.prilero.cn/next")
    public java.lang.String unRegister(
        @WebParam(name = "userID", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userID,
        @WebParam(name = "userPwd", targetNamespace = "http://www.prilero.cn/next")
        java.lang.String userPwd,
        @WebParam(name = "channleID", targetNamespace = "http://www.prilero.cn/next")
        int channleID
    );
}
