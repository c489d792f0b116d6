/*
 * Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK's instance: init keeps the config and
 * registers the device with the register endpoint (keeping the device_id / install_id / ssid it answers);
 * each event tracked before or after is kept ({event, params, level}) and posted, with the ids, to the
 * send endpoint on a background thread.
 */
package tracker.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppLog {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    public volatile TiktokInitParams params;
    public volatile Context context;
    public volatile boolean logging = true;
    private volatile String did = "", iid = "", ssid = "";
    /** every event tracked, as sent */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public void enableLogging(boolean enable) {
        logging = enable;
    }

    public void init(Context context, TiktokInitParams params) {
        this.context = context;
        this.params = params;
        worker.execute(() -> Registration.register(this));
    }

    /** The ids the register endpoint gave. */
    public void setIds(String did, String iid, String ssid) {
        this.did = did;
        this.iid = iid;
        this.ssid = ssid;
    }

    public String getDid() { return did; }

    public String getIid() { return iid; }

    public String getSsid() { return ssid; }

    public void sendEvent(String name, JSONObject params, int level) {
        if (this.params == null) return;
        JSONObject event = new JSONObject();
        try {
            event.put("event", name).put("params", params).put("level", level);
        } catch (Exception ignored) {
        }
        events.add(event);
        worker.execute(() -> post(event));
    }

    public void track(String name, JSONObject params, int level) {
        sendEvent(name, params, level);
    }

    public void sendCustomEvent(String name, JSONObject params) {
        sendEvent(name, params, 0);
    }

    private void post(JSONObject event) {
        try {
            JSONObject body = new JSONObject().put("app_id", params.appId).put("channel", params.channel)
                    .put("device_id", did).put("install_id", iid).put("ssid", ssid).put("event", event);
            send(params.config.getSendUri(), body);
        } catch (Exception e) {
            if (logging) Log.w("AppLog", "send failed", e);
        }
    }

    /** POSTs a JSON body, answers the JSON it gets back. */
    public static JSONObject send(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
