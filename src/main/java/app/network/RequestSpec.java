/*
 * url is final while method and body stay mutable; getUrl parses anew on each call, so a bad
 * address fails only then, with MalformedURLException.
 */
package app.network;

import java.net.MalformedURLException;
import java.net.URL;

/** A request for HttpFetcher: address, method (1 = POST, else GET) and body. */
public final class RequestSpec {
    public final String url;
    public int method;
    public String body;

    public RequestSpec(String url, int method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public URL getUrl() throws MalformedURLException {
        return new URL(url);
    }
}
