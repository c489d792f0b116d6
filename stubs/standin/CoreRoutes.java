/*
 * Part of the stand-in server: the SDK servers' common answer {code, msg, data} (code 200 = success, as
 * com.urlhttp.HttpUtil.isSucceedRequestWithCode reads it) and the request params the SDK sends (a form,
 * a query or a JSON body), for every part's routes to use.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;

public final class CoreRoutes {
    public static final int OK = 200;

    private CoreRoutes() {
    }

    /** Success carrying data (a JSONObject, JSONArray, string, number or null). */
    public static StandInServer.Response ok(Object data) throws Exception {
        return envelope(OK, "success", data);
    }

    public static StandInServer.Response fail(int code, String msg) throws Exception {
        return envelope(code, msg, null);
    }

    public static StandInServer.Response envelope(int code, String msg, Object data) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("code", code).put("msg", msg)
                .put("data", data == null ? JSONObject.NULL : data).toString());
    }

    /** What the request sent: its JSON body, else its form fields or query. */
    public static JSONObject params(StandInServer.Request request) throws Exception {
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            return new JSONObject(request.text());
        }
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> e : request.form().entrySet()) {
            params.put(e.getKey(), e.getValue());
        }
        return params;
    }
}
