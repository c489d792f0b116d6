/*
 * Each call gets a fresh HttpEventMonitor; the call itself is not passed on to it.
 */
package network.metrics;

import com.urlhttp.Call;
import com.urlhttp.EventListener;

/** Measures every call of the HTTP client, each with its own HttpEventMonitor. */
public class UrlHttpListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        return new HttpEventMonitor();
    }
}
