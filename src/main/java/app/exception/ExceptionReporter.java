/*
 * Signs a content string once, then posts it to the sync URL until a response is accepted or the
 * retries run out. Both the signing key and the URL come from SignConfig. The retry counter lives
 * on ReportRetry, and this code increments it but never resets it.
 */
package app.exception;

import com.alipay.sdk.app.PayResultActivity;
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

import app.plugin.sdk.http.HttpClient;
import pay.sdk.core.log.SdkLog;
import pay.sdk.core.manager.response.ResponseParser;
import app.plugin.sdk.util.sign.SignUtil;

public final class ExceptionReporter implements Runnable {

  public final String content;

  public ExceptionReporter(String content) {
    this.content = content;
  }

  @Override
  public final void run() {
    // The content is signed before the loop, so every retry resends the same message.
    String message = SignUtil.sign(SignConfig.signKey, this.content.getBytes());
    while (true) {
      SdkLog.debug("post exception = " + message);
      String resp = HttpClient.post(
        SignConfig.syncUrl(), message
      );
      SdkLog.debug(resp);
      if (StringUtils.isBlank(resp)) {
        // The counter is only incremented here. Starting from 0, it allows two retries, which is
        // three posts in all.
        if (ReportRetry.retryCount < 2) {
          ReportRetry.retryCount++;
          continue;
        }
      } else {
        HashMap resultMap = ResponseParser.parse(resp);
        SdkLog.debug("Exception resp = " + resultMap);
        //检验签名
        if (PayResultActivity.Util.isSignValid(ResponseParser.toSignString(resultMap), 
          (String) resultMap.get("signature"), SignConfig.signKey)) {
          //失败
          if (!StringUtils.isEquals("A001", (String) resultMap.get("responseCode"))) {
            if (ReportRetry.retryCount < 2) {
              ReportRetry.retryCount++;
              continue;
            }
          }
        }
      }
      // Reached when the response is accepted, when its signature is invalid, or when the retry
      // counter has reached 2.
      break;
    }
  }
}
