/*
 * Only an execute() result of 0 with a non-null responseBody yields text; any other outcome gives
 * "", so a failure and an empty reply look alike.
 */
package app.plugin.sdk.http;

import app.network.HttpFetcher;
import app.network.RequestSpec;

/** POSTs a body through HttpFetcher; the answer's text, or "" when there is none. */
public final class HttpClient {
    private HttpClient() {
    }

    public static String post(String url, String body) {
        HttpFetcher fetcher = new HttpFetcher(new RequestSpec(url, 1, body), null);
        return fetcher.execute() == 0 && fetcher.responseBody != null ? fetcher.responseBody : "";
    }
}
