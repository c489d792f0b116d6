/* Stand-in for the AppLog SDK: the device registration its init starts (app.events.RegisterTask on a new host). */
package tracker.applog;

import android.content.Context;

import app.events.Host;
import app.events.RegisterTask;

final class Registration {
    private Registration() {
    }

    static Host register(AppLog log, Context context, TiktokInitParams params) {
        Host host = new Host(context, params.appId, params.channel, params.config, params.enableDebug,
                params.enableDeviceId, params.dbName, log);
        host.setListener(log);
        new RegisterTask(host).schedule();
        return host;
    }
}
