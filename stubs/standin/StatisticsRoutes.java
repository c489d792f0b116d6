/*
 * Part of the stand-in server: the statistics / APM backend and its two log stores. POST
 * /api/v1/app/stsToken {appid, channel, timestamp, sign = md5(appid + timestamp + app key)} authorises a
 * registered app and issues a fresh STS token (the app's report platform, APM and pay switches with it);
 * POST /log/<aliyuncs.com|tencentcs.com>/<statis|apm>?appid=..&token=.. (the log service's host) takes one record (a JSON object) or a batch
 * (a JSON array of JSON texts) when the token is one issued to the app and not expired and the platform
 * is the app's, else answers code 401 / 400. What was taken is kept, per store, for a run to show.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StatisticsRoutes {
    private static final class App {
        final String key;
        final String platform;
        final Set<String> tokens = ConcurrentHashMap.newKeySet();

        App(String key, String platform) {
            this.key = key;
            this.platform = platform;
        }
    }

    private static final Map<String, App> apps = new ConcurrentHashMap<>();
    /** The share of sessions (percent) whose successful requests the APM reports, as the token's answer gives it. */
    public static volatile int netRate = 100;
    private static final List<JSONObject> received = new ArrayList<>();

    private StatisticsRoutes() {
    }

    static void register(StandInServer server) {
        // the app the shipped string resources name
        app("1001", "security-app-key", "aliyun");
        server.route("/api/v1/app/stsToken", StatisticsRoutes::stsToken);
        server.route("/log/", StatisticsRoutes::upload);
    }

    /** Registers an app id with its key and report platform ("aliyun" or "tencent"); tokens issued before are void. */
    public static void app(String appId, String key, String platform) {
        apps.put(appId, new App(key, platform));
    }

    /** The records taken into a store ("statis" or "apm"), oldest first; each names its "platform". */
    public static List<JSONObject> records(String store) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (received) {
            for (JSONObject record : received) {
                if (store.equals(record.optString("store"))) {
                    list.add(record.optJSONObject("record"));
                }
            }
        }
        return list;
    }

    /** The statistics events of that name taken so far. */
    public static List<JSONObject> events(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject event : records("statis")) {
            if (name.equals(event.optJSONObject("event").optString("name"))) {
                list.add(event);
            }
        }
        return list;
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private static StandInServer.Response stsToken(StandInServer.Request request) throws Exception {
        JSONObject params = CoreRoutes.params(request);
        String appId = params.optString("appid");
        App app = apps.get(appId);
        if (app == null || !md5(appId + params.optLong("timestamp") + app.key).equals(params.optString("sign"))) {
            return CoreRoutes.fail(403, "unknown app or bad sign");
        }
        String token = UUID.randomUUID().toString();
        app.tokens.add(token);
        return CoreRoutes.ok(new JSONObject().put("platform", app.platform).put("stsToken", token)
                .put("netPermission", 1).put("netRate", netRate).put("crashPermission", 1)
                .put("payPermission", PayRoutes.payPermission(appId))
                .put("tripartitePermission", AdRoutes.adPermission(appId)));
    }

    private static StandInServer.Response upload(StandInServer.Request request) throws Exception {
        String[] parts = request.path.replace("cs.com/", "/").split("/");
        App app = apps.get(request.query.get("appid"));
        if (parts.length != 4 || app == null || !app.tokens.contains(request.query.get("token"))) {
            return CoreRoutes.fail(401, "token expired");
        }
        if (!parts[2].equals(app.platform)) {
            return CoreRoutes.fail(400, "the app reports to " + app.platform);
        }
        Object body = new JSONTokener(request.text()).nextValue();
        JSONArray records = body instanceof JSONArray ? (JSONArray) body : new JSONArray().put(body);
        synchronized (received) {
            for (int i = 0; i < records.length(); i++) {
                Object record = records.get(i);
                JSONObject json = record instanceof JSONObject ? (JSONObject) record : new JSONObject((String) record);
                received.add(new JSONObject().put("store", parts[3]).put("record", json.put("platform", parts[2])));
            }
        }
        return CoreRoutes.ok(records.length());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
