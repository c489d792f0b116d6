package apm.sdk.core.monitor.crash;

/** The ANR handler's settings (ANRs are caught by the native part only, which this build has not). */
public class XCrashAnrConfig {
}
