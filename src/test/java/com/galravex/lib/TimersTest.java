/*
 * Robolectric tests of the SDK's shared executors and its screen bookkeeping. GlobalTimerManager
 * keeps named tasks that can be checked and cancelled by name. GlobalThreadPoolManager runs DB
 * work on a worker thread, delivers results on the main thread, and passes exceptions to an error
 * callback. BaseActivity.clearAllActivity finishes every screen derived from BaseActivity. Each
 * test launches the game first, so these singletons run as they do in the game.
 */
package com.galravex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.global.GlobalThreadPoolManager;
import com.galravex.lib.global.GlobalTimerManager;

import org.cocos2dx.cpp.Game;
import org.cocos2dx.cpp.SDKUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The SDK's timer and DB thread, and closing the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    /**
     * An empty BaseActivity subclass, used as any SDK screen for clearAllActivity.
     */
    public static class SdkScreen extends BaseActivity {
    }

    @Test
    public void timerTasksRunOnceRepeatAndStopWhenCancelledOrTheGameEnds() throws Exception {
        Game game = Game.launch();
        List<String> runs = new ArrayList<>();
        // once runs a single time, tick repeats, and gone is cancelled by name before its first
        // run.
        GlobalTimerManager.INSTANCE.addTimeTask("once", 1, () -> { runs.add("once"); return Unit.INSTANCE; });
        GlobalTimerManager.INSTANCE.addPeriodicTask("tick", 1, 1, () -> { runs.add("tick"); return Unit.INSTANCE; });
        GlobalTimerManager.INSTANCE.addPeriodicTask("gone", 1, 1, () -> { runs.add("gone"); return Unit.INSTANCE; });
        GlobalTimerManager.INSTANCE.cancelTask("gone");

        // By the time tick has run twice, the one-shot task has run exactly once and left the
        // schedule, while tick stays scheduled.
        game.waitFor(() -> runs.stream().filter("tick"::equals).count() >= 2, 6000);
        assertEquals(1, runs.stream().filter("once"::equals).count());
        assertFalse(runs.contains("gone"));
        assertFalse(GlobalTimerManager.INSTANCE.isTaskScheduled("once"));
        assertTrue(GlobalTimerManager.INSTANCE.isTaskScheduled("tick"));

        // Destroying the SDK cancels the timer tasks that are still scheduled.
        SDKUtil.onDestroy(); // as AppActivity.onDestroy calls it
        assertFalse(GlobalTimerManager.INSTANCE.isTaskScheduled("tick"));
    }

    @Test
    public void dbTasksRunOffTheMainThreadAndAnswerOnIt() throws Exception {
        Game game = Game.launch();
        List<Object> got = new ArrayList<>();
        // The background callable returns its own thread. The success callback records that thread
        // and then its own, so the first entry is the worker and the second is the main looper's
        // thread.
        GlobalThreadPoolManager.INSTANCE.executeDbTask("t", () -> Thread.currentThread(),
                worker -> { got.add(worker); got.add(Thread.currentThread()); return Unit.INSTANCE; }, null);
        // A callable that throws skips the success callback, which is null here, and hands the
        // exception to the error callback, adding its message as the third entry.
        GlobalThreadPoolManager.INSTANCE.executeDbTask("bad", () -> { throw new IllegalStateException("no db"); },
                null, e -> { got.add(e.getMessage()); return Unit.INSTANCE; });
        game.waitFor(() -> got.size() == 3, 5000);
        assertNotEquals(got.get(1), got.get(0));
        assertEquals(Looper.getMainLooper().getThread(), got.get(1));
        assertEquals("no db", got.get(2));
    }

    @Test
    public void clearAllActivityFinishesTheSdkScreensOnly() {
        Game game = Game.launch();
        // Robolectric creates and resumes two SDK screens above the game's activity.
        Activity first = Robolectric.buildActivity(SdkScreen.class).setup().get();
        Activity second = Robolectric.buildActivity(SdkScreen.class).setup().get();
        BaseActivity.clearAllActivity();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // Only screens that extend BaseActivity are finished, so the game's own top activity keeps
        // running.
        assertFalse(game.top().isFinishing());
    }
}
