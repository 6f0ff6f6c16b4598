/*
 * Server-side skeleton for the BusinessService contract, published as BusinessServiceService in
 * the same namespace. Every operation throws UnsupportedOperationException, so a deployment of
 * this class answers every call with that exception; callers in this document go through client
 * proxies instead.
 */
package nds.monitor.ext.dodoca;

import javax.jws.WebService;

/**
 * endpointInterface makes the operation, parameter and result mappings come from BusinessService's
 * annotations rather than from this class.
 */
@WebService(serviceName = "BusinessServiceService", targetNamespace = "http://service.valrofen.com", endpointInterface = "nds.monitor.ext.dodoca.BusinessService")
public class BusinessServiceServiceImpl
        implements BusinessService {

    public int sendMessage(String account, String password, String destmobile, String msgText) {
        throw new UnsupportedOperationException();
    }

    public int sendBatchMessage(String account, String password, String destmobile, String msgText) {
        throw new UnsupportedOperationException();
    }

    public int validateUser(String account, String password) {
        throw new UnsupportedOperationException();
    }

    public int modifyPassword(String account, String oldPassword, String newPassword) {
        throw new UnsupportedOperationException();
    }

    public String getTimelySendStatus(String account, String password, String datetimeFrom, String datetimeTo) {
        throw new UnsupportedOperationException();
    }

    public String getReceipt(String account, String password, int taskID) {
        throw new UnsupportedOperationException();
    }

    public String getUserInfo(String account, String password) {
        throw new UnsupportedOperationException();
    }

    public String getReceivedMsg(String account, String password, int param) {
        throw new UnsupportedOperationException();
    }

    public int sendTimelyMessage(String account, String password, String sendDateTime, String destmobile, String msgText) {
        throw new UnsupportedOperationException();
    }
}
