/*
 * Delivers SMS messages through the SOAP SMSService proxy. init reads the account and password
 * from the web configuration, builds the proxy, and fails unless validateUser returns 1, so
 * getStatus and sendSMS rely on init having run and set service. sendSMS splits recipients into
 * batches of up to 50, sends each batch as one semicolon-separated number list, and records on the
 * message how many numbers were in batches the service accepted.
 */
package nds.monitor.ext.selrinex2;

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
import nds.util.Validator;

import org.json.JSONObject;

public class SelriNex2SMSSender extends SMSSender {

    private Logger logger = LoggerManager.getInstance().getLogger(SelriNex2SMSSender.class.getName());
    private String account;
    private String password;
    private SMSService service;

    @Override
    public void init(JSONObject context) throws Exception {
        super.init(context);

        // The Configurations object is looked up from the servlet context manager under the key
        // nds.web.configs.
        Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");

        this.account = conf.getProperty("sms.account");
        this.password = conf.getProperty("sms.password");

        SMSServiceClient client = new SMSServiceClient();
        this.service = client.getSMSServiceSOAP();

        // Credentials are checked once here. Any code other than 1 aborts init with an
        // NDSException naming the cause, and an unmapped code has its raw number appended.
        int code = this.service.validateUser(this.account, this.password);
        if (code != 1) {
            String msg = "";
            switch (code) {
            case -10:
                msg = "系统错误";
                break;
            case -3:
                msg = "通道未初始化";
                break;
            case -2:
                msg = "余额不足";
                break;
            case -1:
                msg = "账号密码错误";
                break;
            default:
                msg = "未知错误:" + code;
            }
            throw new NDSException("error sms username or password: " + msg);
        }
    }

    @Override
    public String getStatus() {
        try {
            // Queries the balance on every call; any Throwable, including a remote fault, is
            // logged and returned as text rather than thrown.
            return "账户名:" + this.account + ",剩余短信数量:" + this.service.getBalance(account, password);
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

        // The postfix from SMSSender is added once, so every batch carries the same body.
        String body = msg.getBodyText().toString();
        if (postfix != null)
            body += postfix;
        
        // send in batches of at most 50 recipients
        for (int j = 0; j < Math.ceil(cnt / 50D); j++) {
            StringBuffer sb = new StringBuffer();
            // Snapshot taken before this batch is counted, so a failing batch reports only numbers
            // from earlier accepted batches.
            int sentBefore = successCount;
            // With 120 recipients the outer loop runs ceil(2.4) = 3 times, and this loop covers
            // indices 0–49, 50–99 and 100–119.
            for (int i = 0; i < 50 && j * 50 + i < cnt; i++) {
                String addr = ras.get(j * 50 + i).getAddress();
                // Blank addresses are skipped and not counted.
                if (Validator.isNotNull(addr)) {
                    sb.append(addr).append(";");
                    successCount++;
                }
            }

            // A batch whose addresses were all blank leaves the buffer empty and sends nothing.
            if (sb.length() > 2) {
                // Removes the trailing semicolon left by the append loop.
                sb.deleteCharAt(sb.length() - 1);

                int result = this.service.sendSMS(body, sb.toString(), this.account, this.password);

                logger.debug("send sms for msgid=" + msg.getId() + ", with result=" + result);

                // Only 1 means accepted; any other value stops the whole message, so later batches
                // are never sent.
                if (result != 1) {
                    String msgerror = null;
                    boolean canRetry = false;
                    switch (result) {
                    case -10:
                        msgerror = "系统错误";
                        break;
                    case -9:
                        msgerror = "消息内容超过字数限制";
                        break;
                    case -8:
                        msgerror = "消息内容含有禁用词语";
                        break;
                    case -7:
                        msgerror = "发送号码格式不正确";
                        break;
                    case -6:
                        msgerror = "发送号码为空";
                        break;
                    case -5:
                        msgerror = "短信内容为空";
                        break;
                    case -4:
                        msgerror = "输入内容为空";
                        break;
                    case -3:
                        msgerror = "通道未初始化";
                        // canRetry is set only for channel not initialised (-3), insufficient
                        // balance (-2) and wrong account or password (-1); it is passed into
                        // MessageSendException.
                        canRetry = true;
                        break;
                    case -2:
                        msgerror = "余额不足";
                        canRetry = true;
                        break;
                    case -1:
                        msgerror = "账号密码错误";
                        canRetry = true;
                        break;
                    default:
                        msgerror = "未知错误";
                    }
                    // For example, with 120 recipients where the second batch fails, sentBefore is
                    // 50, so the message records 50 and the third batch is skipped.
                    msg.setSuccessCount(sentBefore);
                    throw new MessageSendException(canRetry, msgerror, null);
                }

                logger.debug("result msg: success");
            }
        }
        
        // The count covers non-blank numbers in batches the service accepted with 1, not confirmed
        // deliveries.
        msg.setSuccessCount(successCount);
    }
}
