/*
 * Server-side class that the annotations tie to the BurgeonSmsServiceSoap contract. Each of its
 * six operations throws UnsupportedOperationException, so any call that reaches this class fails
 * instead of returning a result string.
 */
package com.cyrelix.burgeon.sms;

import javax.jws.WebService;

/**
 * endpointInterface names the contract by its fully qualified name as a plain string, so moving or
 * renaming that interface means updating this value too. Operation names, SOAP actions and element
 * names come from the interface's annotations, not from the methods below.
 */
@WebService(
                      serviceName = "BurgeonSmsService",
                      targetNamespace = "http://www.prilero.cn/next",
                      endpointInterface = "com.cyrelix.burgeon.sms.BurgeonSmsServiceSoap")
                      
public class BurgeonSmsServiceImpl implements BurgeonSmsServiceSoap {

    public java.lang.String sendSMS2(java.lang.String userID,java.lang.String userPwd,java.lang.String sendTime,java.lang.String mobiless,java.lang.String smsContent,java.lang.String addSerial,java.lang.String smstype,java.lang.String channel) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String modifyUserPassword(java.lang.String userID,java.lang.String oldPwd,java.lang.String newPwd) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String getCompanyInfo(java.lang.String userID,java.lang.String userPwd) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String registerChannle(java.lang.String userID,java.lang.String userPwd,int channleID) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String chargeUp(java.lang.String userID,java.lang.String userPwd,java.lang.String cardNo,java.lang.String cardPwd) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String unRegister(java.lang.String userID,java.lang.String userPwd,int channleID) { 
        throw new UnsupportedOperationException();
    }

}
