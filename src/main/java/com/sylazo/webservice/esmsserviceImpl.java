/*
 * Server-side class bound to esmsservicePortType through endpointInterface. Each of its nine
 * operations throws UnsupportedOperationException, so no request served through it returns a
 * result.
 */
package com.sylazo.webservice;

import javax.jws.WebService;

/**
 * Wire names, the empty SOAP actions and the out result element all come from the interface's
 * annotations. The positional in0 to in5 names here only mirror them. The string in
 * endpointInterface must be kept in step with any rename or move of the interface.
 */
@WebService(
                      serviceName = "esmsservice",
                      targetNamespace = "http://service.webservice.sylazo.com",
                      endpointInterface = "com.sylazo.webservice.esmsservicePortType")
                      
public class esmsserviceImpl implements esmsservicePortType {

    public java.lang.String getSmsStates(java.lang.String in0,java.lang.String in1) { 
        throw new UnsupportedOperationException();
    }

    /**
     * Has the same six-string shape as sendSmsAsNormal below, and the arguments are told apart
     * only by their position.
     */
    public java.lang.String sendLongSmsAsNormal(java.lang.String in0,java.lang.String in1,java.lang.String in2,java.lang.String in3,java.lang.String in4,java.lang.String in5) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String sendLongSmsAsXml(java.lang.String in0,java.lang.String in1,java.lang.String in2) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String sendSmsAsXml(java.lang.String in0,java.lang.String in1,java.lang.String in2) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String getMoList(java.lang.String in0,java.lang.String in1,java.lang.String in2) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String sendMms(java.lang.String in0,java.lang.String in1,java.lang.String in2) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String sendSmsAsNormal(java.lang.String in0,java.lang.String in1,java.lang.String in2,java.lang.String in3,java.lang.String in4,java.lang.String in5) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String getMmsStates(java.lang.String in0,java.lang.String in1) { 
        throw new UnsupportedOperationException();
    }

    public java.lang.String getAmount(java.lang.String in0,java.lang.String in1,java.lang.String in2) { 
        throw new UnsupportedOperationException();
    }

}
