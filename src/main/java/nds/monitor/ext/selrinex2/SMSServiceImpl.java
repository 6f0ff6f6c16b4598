/*
 * Server-side class bound to the SMSService contract under the same service name and namespace.
 * Every operation throws UnsupportedOperationException, so any call routed to this class fails at
 * once.
 */
package nds.monitor.ext.selrinex2;

import javax.jws.WebService;

/**
 * endpointInterface takes the operation names, parameter names and binding style from SMSService
 * rather than from this class.
 */
@WebService(serviceName = "SMSService", targetNamespace = "http://h.selrinex.com", endpointInterface = "nds.monitor.ext.selrinex2.SMSService")
public class SMSServiceImpl
    implements SMSService
{

    @Override
    public int getBalance(String userName, String password) {
        // The same unconditional throw is repeated in every method below.
        throw new UnsupportedOperationException();
    }

    @Override
    public int sendSMS(String smsContent, String mobiles, String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSMSAmount(String smsContent, String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSingleCount(String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int validateUser(String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String formatSMS(String smsContent, String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSignature(String userName, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String checkSMS(String smsContent, String userName, String password) {
        throw new UnsupportedOperationException();
    }

}
