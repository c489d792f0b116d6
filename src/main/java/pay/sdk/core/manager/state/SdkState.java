/*
 * One shared instance holds the flags and the current pay request for the whole process. Every
 * field is volatile, so a value written on one thread is seen by the next read on another.
 */
package pay.sdk.core.manager.state;

import com.bramelio.plugin.manager.route.dto.RequestParams;

/** The plugin's state: inited, main thread checked, native library loaded, the pay in hand. */
public final class SdkState {
    public static final SdkState instance = new SdkState();

    public volatile boolean pluginInited;
    public volatile boolean mainThreadChecked;
    public volatile boolean soLoaded;
    public volatile RequestParams payParams;
    public volatile String version;

    /** Before a pay: no pay in hand yet. */
    public void init() {
        payParams = null;
        version = null;
    }

    /** After a pay ended. */
    public void reset() {
        payParams = null;
        version = null;
    }
}
