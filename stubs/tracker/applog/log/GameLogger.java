/* Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK: its logger, over android.util.Log. */
package tracker.applog.log;

import android.util.Log;

import java.util.List;

public class GameLogger {
    private static final GameLogger INSTANCE = new GameLogger();

    public static GameLogger getInstance() {
        return INSTANCE;
    }

    public void logError(List<String> tags, String msg, Throwable t) {
        Log.e("AppLog" + tags, msg, t);
    }
}
