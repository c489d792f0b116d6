/*
 * Example: with sampled false, 200 is dropped but 0, -1 and 404 are reported; with sampled true
 * every code is reported.
 */
package network.metrics;

/**
 * What of the network records is reported: failures always (code <= 0 or >= 400), the rest only in a
 * sampled session (ApmManager.init rolls it).
 */
public class ApmConfig {
    public boolean sampled;

    public boolean shouldReport(int statusCode) {
        return sampled || statusCode <= 0 || statusCode >= 400;
    }

    public static final class Holder {
        public static final ApmConfig instance = new ApmConfig();
    }
}
