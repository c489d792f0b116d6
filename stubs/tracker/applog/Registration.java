/* Stand-in for the AppLog SDK: the device registration its init starts. */
package tracker.applog;

final class Registration {
    private Registration() {
    }

    static void register(AppLog log) {
    }
}
