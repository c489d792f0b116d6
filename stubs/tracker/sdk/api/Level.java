/* Stand-in for the AppLog SDK: how many of the app's parameters a request URL carries (L0 none, L1 the app's). */
package tracker.sdk.api;

public enum Level {
    L0, L1
}
