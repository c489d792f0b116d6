/*
 * Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK's instance: init keeps the config and
 * starts app.events.RegisterTask, which registers the device with the register endpoint and keeps the
 * device_id / install_id / ssid it answers; each event tracked is kept ({event, params, level}) and posted,
 * with the ids, to the send endpoint on the host's worker once the device has its ids.
 */
package tracker.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.events.ErrorEvent;
import app.events.Globals;
import app.events.Host;
import app.events.HostListener;
import app.events.IdObservers;
import app.events.Logger;
import app.events.Reporter;

public final class AppLog implements Reporter, HostListener {
    public volatile TiktokInitParams params;
    public volatile Context context;
    public volatile Host host;
    private final Logger logger = new Logger();
    /** every event tracked, as tracked */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** tracked and not yet sent (the device had no ids yet); used on the host's worker only */
    private final List<JSONObject> unsent = new ArrayList<>();

    public void enableLogging(boolean enable) {
        logger.setEnabled(enable);
    }

    public void init(Context context, TiktokInitParams params) {
        if (host != null) host.getWorker().shutdownNow();
        this.context = context;
        host = Registration.register(this, context, params);
        this.params = params;
    }

    private String id(String key) {
        Host h = host;
        return h == null ? "" : h.getDeviceInfo().getHeader().optString(key);
    }

    public String getDid() { return id("device_id"); }

    public String getIid() { return id("install_id"); }

    public String getSsid() { return id("ssid"); }

    public void sendEvent(String name, JSONObject params, int level) {
        if (this.params == null) return;
        JSONObject event = new JSONObject();
        try {
            event.put("event", name).put("params", params).put("level", level);
        } catch (Exception ignored) {
        }
        events.add(event);
        host.getWorker().execute(() -> {
            unsent.add(event);
            if (!getDid().isEmpty()) onRegistered();
        });
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** No one observes the ids. */
    @Override
    public IdObservers getObservers() {
        return null;
    }

    @Override
    public void report(String name, JSONObject params, int level) {
        sendEvent(name, params, level);
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof ErrorEvent) logger.error(1, "Error event", ((ErrorEvent) event).getError());
    }

    /** The device has its ids: sends what waited for them. */
    @Override
    public void onRegistered() {
        for (JSONObject event : unsent) post(event);
        unsent.clear();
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
                    .put("device_id", getDid()).put("install_id", getIid()).put("ssid", getSsid()).put("event", event);
            Globals.INSTANCE.getNetwork().register(params.config.getSendUri(), body);
        } catch (Exception e) {
            logger.error(1, "send failed", e);
        }
    }
}
