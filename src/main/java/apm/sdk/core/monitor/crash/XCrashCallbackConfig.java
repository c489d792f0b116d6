/*
 * Crash callback: logs the crash file's path, then, only when ApmManager answers HAS_PERMISSION,
 * reads the whole file as UTF-8 text and hands it to ReportDataManager as one "crash" record under
 * the key crash_log. A failed read propagates out of onCrash, which declares throws Exception.
 */
package apm.sdk.core.monitor.crash;

import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;
import com.galravex.apm.crash.xcrash.XCrash;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.common.CrashStatus;

/** Reports a crash's log as a "crash" record when the app may report crashes. */
public class XCrashCallbackConfig implements XCrash.CrashCallback {
    @Override
    public void onCrash(String logPath) throws Exception {
        ApmLogger.log("crash:" + logPath);
        if (ApmManager.crashStatus() != CrashStatus.HAS_PERMISSION) {
            return;
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("crash_log", new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8));
        ReportDataManager.get().reportSingleData("crash", content, null);
    }
}
