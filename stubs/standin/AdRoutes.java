/*
 * Part of the stand-in server: the ad and attribution backends. Whether an app may report to its ad
 * platform is told with its auth (StatisticsRoutes asks adPermission; allowed unless a test refused it).
 * POST /service/2/device_register/ (the AppLog SDK's device register, {header: {...}}) gives each device
 * (its openudid) its own device_id / install_id / ssid, new_user on its first register; POST
 * /service/2/app_log/ keeps each AppLog event it is sent; GET /api/v1/tiktok/active {appid, channel,
 * user_id, event_type} answers userback 1 for a user's first login that this server saw no
 * active_register of (a returning user), else 0; POST /api/v1/order/check {order, ...} answers an order
 * PayRoutes placed: payStatus 0 while unpaid, 1 with its pushData once a test marked it paid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AdRoutes {
    private static final Set<String> adsRefused = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private static final Set<String> activeUsers = ConcurrentHashMap.newKeySet();
    private static final AtomicLong serial = new AtomicLong(7_000_000_000L);
    /** every AppLog event sent, as sent ({app_id, channel, device_id, install_id, ssid, event}) */
    public static final List<JSONObject> appLogEvents = new CopyOnWriteArrayList<>();
    /** every order check asked, as asked */
    public static final List<JSONObject> orderChecks = new CopyOnWriteArrayList<>();

    private AdRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/service/2/device_register/", AdRoutes::deviceRegister);
        server.route("/service/2/app_log/", request -> {
            appLogEvents.add(new JSONObject(request.text()));
            return StandInServer.Response.json(new JSONObject().put("message", "success").toString());
        });
        server.route("/api/v1/tiktok/active", AdRoutes::active);
        server.route("/api/v1/order/check", AdRoutes::check);
    }

    /** A test's own call: the app may (not) report to its ad platform. */
    public static void allowAds(String appId, boolean allowed) {
        if (allowed) {
            adsRefused.remove(appId);
        } else {
            adsRefused.add(appId);
        }
    }

    static int adPermission(String appId) {
        return adsRefused.contains(appId) ? 0 : 1;
    }

    private static StandInServer.Response deviceRegister(StandInServer.Request request) throws Exception {
        JSONObject header = new JSONObject(request.text()).optJSONObject("header");
        String udid = header == null ? "" : header.optString("openudid");
        if (udid.isEmpty()) {
            return StandInServer.Response.json(new JSONObject().put("message", "openudid is needed").toString());
        }
        boolean first = !devices.containsKey(udid);
        JSONObject ids = devices.computeIfAbsent(udid, k -> {
            try {
                return new JSONObject().put("device_id", String.valueOf(serial.incrementAndGet()))
                        .put("install_id", String.valueOf(serial.incrementAndGet()))
                        .put("ssid", java.util.UUID.nameUUIDFromBytes(k.getBytes()).toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return StandInServer.Response.json(new JSONObject(ids.toString()).put("new_user", first ? 1 : 0).toString());
    }

    private static StandInServer.Response active(StandInServer.Request request) throws Exception {
        JSONObject params = CoreRoutes.params(request);
        String user = params.optString("user_id");
        boolean known = !activeUsers.add(user);
        int userback = "active_login".equals(params.optString("event_type")) && !known ? 1 : 0;
        return CoreRoutes.ok(new JSONObject().put("userback", userback));
    }

    private static StandInServer.Response check(StandInServer.Request request) throws Exception {
        JSONObject params = CoreRoutes.params(request);
        orderChecks.add(params);
        Object[] placed = PayRoutes.placed(params.optString("order"));
        if (placed == null) {
            return CoreRoutes.fail(404, "no such order");
        }
        JSONObject order = (JSONObject) placed[0];
        JSONObject data = new JSONObject().put("payStatus", (Boolean) placed[1] ? 1 : 0);
        if ((Boolean) placed[1]) {
            data.put("pushData", new JSONArray().put(new JSONObject().put("product_type", "props")
                    .put("product_name", order.optString("props_name")).put("product_id", order.optString("prodid"))
                    .put("order", params.optString("order")).put("payment_channel", params.optString("pay_channel"))
                    .put("amount", order.optString("price")).put("appear_event", new JSONArray().put("active_pay"))));
        }
        return CoreRoutes.ok(data);
    }
}
