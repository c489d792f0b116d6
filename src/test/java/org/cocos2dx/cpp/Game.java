package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import standin.StandInServer;

/**
 * The program as a device runs it: AppActivity launched as the launcher does, with the stand-in server up;
 * calls from the game go through the engine stand-in, and each activity the code starts is created as
 * the system would. Intents for other apps are kept in {@link #outside}.
 */
public final class Game {
    public final Deque<Activity> stack = new ArrayDeque<>();
    public final List<Intent> outside = new ArrayList<>();
    public final List<AndroidNDKHelper.Message> received = new ArrayList<>();
    public final StandInServer server = StandInServer.get();

    public static Game launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static Game launch(Intent intent) {
        Game game = new Game();
        AndroidNDKHelper.takeMessages();
        intent.setClassName(RuntimeEnvironment.getApplication(), AppActivity.class.getName());
        game.stack.push(Robolectric.buildActivity(AppActivity.class, intent).setup().windowFocusChanged(true).get());
        game.idle();
        return game;
    }

    /** A call from the game's native code. */
    public void call(String name, String json) throws Exception {
        AndroidNDKHelper.callFromGame(name, new JSONObject(json));
        idle();
    }

    /** Runs the main looper until nothing is due, starting the activities the code started. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            start(next);
        }
        stack.removeIf(Activity::isFinishing);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<?> type = null;
        if (intent.getComponent() != null) {
            try {
                type = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            outside.add(intent);
            return;
        }
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().windowFocusChanged(true).get());
    }

    /** Runs the looper until the condition gives a value (not null, not false), for at most ms. */
    public <T> T waitFor(Supplier<T> condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    public Activity top() {
        return stack.peek();
    }

    /** What shows on top: a showing popup, a showing dialog, or the top activity's window. */
    public View screen() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public String screenName() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return "popup " + popup.getClass().getSimpleName();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return "dialog over " + top().getClass().getSimpleName();
        }
        return top().getClass().getSimpleName();
    }

    /** The view with that id name on the screen on top. */
    public View view(String idName) {
        View root = screen();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = root.getResources().getIdentifier(idName, "id", pkg);
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screenName());
        }
        return view;
    }

    /** The user comes back to the activity on top (from another app or a closed screen): the system pauses and resumes it. */
    public void resume() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(top());
        instrumentation.callActivityOnResume(top());
        idle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        idle();
    }

    /** Every message sent to the game so far, oldest first (clear it to start afresh). */
    public List<AndroidNDKHelper.Message> messages() {
        received.addAll(AndroidNDKHelper.takeMessages());
        return received;
    }

    /** The latest message of that name sent to the game, or null. */
    public JSONObject message(String name) {
        List<AndroidNDKHelper.Message> all = messages();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).name.equals(name)) {
                return all.get(i).params;
            }
        }
        return null;
    }
}
