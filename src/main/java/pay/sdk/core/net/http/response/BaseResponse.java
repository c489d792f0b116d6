/*
 * A plain holder filled by the request code; mask starts as an empty map, so a new response has no
 * null map to check.
 */
package pay.sdk.core.net.http.response;

import java.util.HashMap;
import java.util.Map;

/** A funcode answer: its form fields (mask) and the parts the plugin reads. */
public class BaseResponse {
    public String funcode;
    public String responseCode;
    public String errorCode;
    public String respMsg;
    public Map mask = new HashMap();
}
