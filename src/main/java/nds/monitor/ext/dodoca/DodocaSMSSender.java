/*
 * Sends SMS messages through the remote BusinessService SOAP operations. init obtains an HTTP
 * proxy, lets the superclass configure its XFire client, and reads and validates the account and
 * password from the web configuration, so it must run before getStatus or sendSMS. sendSMS splits
 * the recipients into chunks of 1000, sends each chunk as one batch call, and records how many
 * addresses went out.
 */
package nds.monitor.ext.dodoca;

import java.util.List;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.monitor.ext.SMSSender;
import nds.util.Configurations;
import nds.util.NDSException;
import nds.util.NativeTools;
import nds.util.Validator;

import org.codehaus.xfire.client.Client;
import org.json.JSONObject;

/**
 * support for sms server of dodoca.com with webservice
 */
public class DodocaSMSSender extends SMSSender {
    private Logger logger = LoggerManager.getInstance().getLogger(DodocaSMSSender.class.getName());

    /**
     * Set once by init and reused by every later call; init may replace password with its
     * decrypted form.
     */
    private BusinessService service;
    private String account;
    private String password;

    @Override
    public void init(JSONObject context) throws Exception {
        super.init(context);

        service = new BusinessServiceServiceClient().getBusinessService();
        initHttpClient(Client.getInstance(service));

        Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
        account = conf.getProperty("sms.account");
        password = conf.getProperty("sms.password");
        // A 0 reply means rejection, so the stored value is decrypted and tried once more. A
        // second 0 aborts init with NDSException, and password is left holding the decrypted text.
        if (0 == service.validateUser(account, password)) {
            // the configured password may be stored encrypted
            password = NativeTools.decrypt(password);
            if (0 == service.validateUser(account, password)) {
                throw new NDSException("error sms username or password");
            }
        }
    }

    /**
     * Any failure, including errors thrown by the remote call, is logged and turned into a status
     * string instead of propagating.
     */
    @Override
    public String getStatus() {
        try {
            return "账户名:" + account + ",剩余短信数量:" + service.getUserInfo(account, password);
        } catch (Throwable t) {
            logger.error("Fail to check connection status of transport of mail session", t);
            return "Fail to get connection status:" + t;
        }
    }

    @Override
    protected void sendSMS(Message msg) throws MessageSendException {
        List<RecipientAddress> ras = msg.getAddresses();
        int cnt = ras.size();
        int successCount = 0;
        String body = msg.getBodyText().toString();
        if (null != postfix) {
            body += postfix;
        }
        // send 1000 (at most) receivers to once send
        for (int j = 0; j < Math.ceil(cnt / 1000.0); j++) {
            StringBuffer sb = new StringBuffer();
            // Holds the count of addresses sent in earlier chunks; on a failed batch it becomes
            // the reported success count, so the failing chunk's addresses are not counted.
            int sentBefore = successCount;
            // Chunk j covers indexes j*1000 to j*1000+999, capped at cnt: with 2500 recipients the
            // outer loop runs ceil(2.5)=3 times, covering 0-999, 1000-1999 and 2000-2499.
            // Addresses that fail Validator.isNotNull are skipped and not counted.
            for (int i = 0; i < 1000 && j * 1000 + i < cnt; i++) {
                String addr = ras.get(j * 1000 + i).getAddress();
                if (Validator.isNotNull(addr)) {
                    sb.append(addr).append(";");
                    successCount++;
                }
            }

            // A chunk whose addresses were all skipped leaves the buffer empty, so no request is
            // sent for it.
            if (sb.length() > 2) {
                sb.deleteCharAt(sb.length() - 1);// delete the last ";"
                int result = service.sendBatchMessage(account, password, sb.toString(), body);
                logger.debug("send sms for msgid=" + msg.getId() + ", with result=" + result);

                // A result of 0 or below is an error code: -1 to -4 yield a retryable
                // MessageSendException, while -5 to -9 and any other value yield one that is not
                // retryable.
                if (result <= 0) {
                    String msgerror = null;
                    boolean canRetry = false;
                    switch (result) {
                        case -1:
                            msgerror = "余额不足";
                            canRetry = true;
                            break;
                        case -2:
                            msgerror = "帐号或密码错误";
                            canRetry = true;
                            break;
                        case -3:
                            msgerror = "连接服务商失败";
                            canRetry = true;
                            break;
                        case -4:
                            msgerror = "超时";
                            canRetry = true;
                            break;
                        case -5:
                            msgerror = "其他错误";
                            break;
                        case -6:
                            msgerror = "短信内容为空";
                            break;
                        case -7:
                            msgerror = "目标号码为空";
                            break;
                        case -8:
                            msgerror = "用户通道设置不对，需要设置三个通道";
                            break;
                        case -9:
                            msgerror = "捕获未知异常";
                            break;
                        default:
                            msgerror = "未知错误";
                    }
                    msg.setSuccessCount(sentBefore);
                    throw new MessageSendException(canRetry, msgerror, null);
                }

                // fetch send status of this taskid
                String rs = service.getReceipt(account, password, result);
                logger.debug("result msg:" + rs);
            }
        }
        // Reached only when no batch failed; the count is of validated addresses submitted, not of
        // confirmed deliveries.
        msg.setSuccessCount(successCount);
    }

    /**
     * Manual check that takes the account and password as args[0] and args[1]; unlike init it does
     * not try decryption, and it prints the getUserInfo reply before and after one test batch.
     */
    public static void main(String[] args) throws Exception {
        BusinessService service = new BusinessServiceServiceClient().getBusinessService();
        String account = args[0];
        String password = args[1];
        System.out.println("account=" + account + ", passwd=" + password);
        if (0 == service.validateUser(account, password)) {
            throw new NDSException("error sms username or password");
        }
        System.out.println("======= remain fee ==========");
        System.out.println(service.getUserInfo(account, password));

        System.out.println("======= test msg to 13800000000 ========== 13900000000");
        int result = service.sendBatchMessage(account, password, "13800000000;1380000000", "这是张三的测试短信");

        System.out.println(result);

        // fetch send status of this taskid
        String rs = service.getReceipt(account, password, result);
        System.out.println("result msg:" + rs);

        System.out.println(service.getUserInfo(account, password));
    }

}
