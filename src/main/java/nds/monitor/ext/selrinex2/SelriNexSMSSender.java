/*
 * Delivers SMS messages by calling an HTTP web service directly instead of through a SOAP proxy.
 * Each operation is a request to serverURL plus an operation path with encoded parameters, and the
 * XML reply is scanned with indexOf for one element's text. init reads the corp id, account,
 * password and server URL, which getStatus and sendSMS then use. sendSMS batches recipients 50 at
 * a time as comma-separated numbers and adds up the counts the service returns. Transport or parse
 * failures become Integer.MIN_VALUE, which sendSMS reports as its own error.
 */
package nds.monitor.ext.selrinex2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.monitor.ext.SMSSender;
import nds.query.QueryUtils;
import nds.rest.RestUtils;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.json.JSONObject;

public class SelriNexSMSSender extends SMSSender {

    private Logger logger = LoggerManager.getInstance().getLogger(SelriNexSMSSender.class.getName());
    private String account;
    private String password;
    private String corpId;
    private String serverURL;

    @Override
    public void init(JSONObject context) throws Exception {
        super.init(context);

        Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
        this.corpId = conf.getProperty("sms.corpid");
        this.account = conf.getProperty("sms.account");
        this.password = conf.getProperty("sms.password");
        // The given default address is used when sms.url is not configured.
        this.serverURL = conf.getProperty("sms.url", "http://203.0.113.10:8083/WebServices/SmsService.asmx");
    }

    /**
     * The encoded parameters are written to the connection's output stream, not appended to the
     * URL, whatever method is passed. The reply is decoded with the charset taken from its
     * Content-Type header.
     */
    private String sendRequest(String apiURL, Map<String, String> params, String method) throws Exception {
        // With null params an empty body is written.
        String queryString = params == null ? "" : RestUtils.delimit(params.entrySet(), true);
        HttpURLConnection conn = openHttpConnection(apiURL, method);

        conn.connect();
        // getBytes() with no argument encodes the parameters in the platform's default charset.
        conn.getOutputStream().write(queryString.getBytes());
        String charset = RestUtils.getChareset(conn.getContentType());
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
        String line;
        StringBuffer buffer = new StringBuffer();
        // readLine drops line breaks, so the reply becomes one string, which the indexOf scans
        // below rely on.
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        reader.close();
        conn.disconnect();

        String msg = buffer.toString();
        return msg;
    }

    /**
     * Takes the text between the first <double tag's closing > and the next </double>; for <double
     * xmlns="x">120</double> that is 120. A missing marker returns Integer.MIN_VALUE, while
     * exceptions from sendRequest propagate to getStatus.
     */
    private int getBalance() throws Exception {
        String url = this.serverURL + "/GetBalance";
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the corp id is sent for a balance query; the account and password are not.
        map.put("CoreId", this.corpId);

        String msg = sendRequest(url, map, "GET");

        int pidx = msg.indexOf("<double");
        if (pidx < 0)
            return Integer.MIN_VALUE;

        pidx = msg.indexOf(">", pidx);
        if (pidx < 0)
            return Integer.MIN_VALUE;

        int eidx = msg.indexOf("</double>", pidx);
        if (eidx < 0)
            return Integer.MIN_VALUE;

        return Tools.getInt(msg.substring(pidx + 1, eidx), Integer.MIN_VALUE);
    }

    /**
     * Never throws: transport errors and unparsable replies are both logged and returned as
     * Integer.MIN_VALUE, which sendSMS maps to its own message.
     */
    private int sendBatchMessage(String content, String phones) {
        String url = this.serverURL + "/SendSms";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("CoreId", this.corpId);
        map.put("Userid", this.account);
        map.put("Password", this.password);
        map.put("Phone", phones);
        map.put("Content", content);
        // SendTime and ModuleName are always sent, with empty values.
        map.put("SendTime", "");
        map.put("ModuleName", "");

        String msg = null;
        try {
            msg = sendRequest(url, map, "GET");
        } catch (Throwable tx) {
            logger.error("Fail to process: content=" + content + ", phones=" + phones, tx);
            return Integer.MIN_VALUE;
        }

        // Same three-step scan as getBalance, but for the <int> element, and each failure step
        // logs the raw reply.
        int pidx = msg.indexOf("<int");
        if (pidx < 0) {
            logger.error("Fail to parse msg returned from selrinex:" + msg);
            return Integer.MIN_VALUE;
        }

        pidx = msg.indexOf(">", pidx);
        if (pidx < 0) {
            logger.error("Fail to parse msg returned from selrinex:" + msg);
            return Integer.MIN_VALUE;
        }

        int eidx = msg.indexOf("</int>", pidx);
        if (eidx < 0) {
            logger.error("Fail to parse msg returned from selrinex:" + msg);
            return Integer.MIN_VALUE;
        }

        // Integer.MIN_VALUE here also covers element text that Tools.getInt cannot read as an int.
        int rt = Tools.getInt(msg.substring(pidx + 1, eidx), Integer.MIN_VALUE);
        if(rt == Integer.MIN_VALUE)
        	logger.error("Fail to parse msg returned from selrinex:" + msg);
        
        return rt;
    }

    @Override
    public String getStatus() {
        try {
            return "账户名:" + this.account + ",剩余短信数量:" + getBalance();
        } catch (Throwable t) {
            logger.error("Fail to check connection status of transport of mail session", t);
            return "Fail to get connection status:" + t;
        }
    }

    @Override
    protected void sendSMS(Message msg) throws MessageSendException {
        String content = msg.getBodyText().toString();
        if (postfix != null)
            content += postfix;

        List<RecipientAddress> ras = msg.getAddresses();
        int cnt = ras.size();

        int successCount = 0;
        // successCount counts non-blank numbers queued, while realSuccessCount sums the counts
        // returned by the service; only realSuccessCount is stored on the message.
        int realSuccessCount = 0;
        
        // send in batches of at most 50 recipients
        for (int j = 0; j < Math.ceil(cnt / 50D); j++) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 50 && j * 50 + i < cnt; i++) {
                String addr = ras.get(j * 50 + i).getAddress();
                if (Validator.isNotNull(addr)) {
                    // Numbers are separated by commas here, not by semicolons as in
                    // SelriNex2SMSSender.
                    sb.append(addr).append(",");
                    successCount++;
                }
            }

            // A batch whose addresses were all blank leaves the buffer empty and is not sent;
            // otherwise the trailing comma is removed next.
            if (sb.length() > 2) {
                sb.deleteCharAt(sb.length() - 1);

                int result = sendBatchMessage(content, sb.toString());

                logger.debug("send sms for msgid=" + msg.getId() + ", with result=" + result);

                // Any negative result stops the whole message; zero or positive is taken as the
                // number accepted. For example, with results 50, 50 and then -30, the message
                // records 100 and the exception has canRetry set to true.
                if (result < 0) {
                    String msgerror = null;
                    boolean canRetry = false;
                    switch (result) {
                    case -10:
                        msgerror = "内容字符超长";
                        break;
                    case -20:
                        msgerror = "用户没有找到或密码错";
                        // canRetry is set only for the user or password error (-20) and
                        // insufficient balance (-30).
                        canRetry = true;
                        break;
                    case -30:
                        msgerror = "余额不足";
                        canRetry = true;
                        break;
                    case -40:
                        msgerror = "系统错误，发送号码为空";
                        break;
                    case -50:
                        msgerror = "系统错误，发送内容为空";
                        break;
                    // Transport or parse failure from sendBatchMessage; the message carries the
                    // current time, formatted with the shared formatter, next to the error already
                    // logged.
                    case Integer.MIN_VALUE:
                    	msgerror = "发送异常,检查日志 "
                    	        + ((SimpleDateFormat) QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());
                    	break;
                    default:
                        msgerror = "未知错误";
                    }
                    // Records only the service-reported counts of batches that succeeded before
                    // the failure.
                    msg.setSuccessCount(realSuccessCount);
                    throw new MessageSendException(canRetry, msgerror, null);
                }

                logger.debug("msg count:" + result);
                
                // Adds up the service's own count rather than the number of addresses sent, so the
                // two totals can differ.
                realSuccessCount += result;
            }
        }
        
        msg.setSuccessCount(realSuccessCount);
    }
}
