/*
 * Runs the app under Robolectric with activity and result handling done in the test itself. launch
 * resets state left by earlier tests, then builds AppActivity and takes it to resumed with window
 * focus. After that, call, idle, waitFor and the UI helpers drive it. idle is the hub: it drains
 * the main looper, hands results from finished activities to their starters, and builds each newly
 * started activity or files its intent in outside. It also tears down activities that finished.
 * stack, starters and controllers must change together, which push, start, idle and call all do.
 * Read-side helpers find the top window, views, WebViews and messages; the download helpers
 * emulate the download service.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easyndk.classes.AndroidNDKHelper;
import com.easyndk.classes.ExitGuard;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.global.GlobalTimerManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.Supplier;

import standin.AndroidKeyStoreProvider;
import standin.StandInServer;

/**
 * The program as a device runs it: AppActivity launched as the launcher does, with the stand-in server up;
 * calls from the game go through the engine stand-in, and each activity the code starts is created as
 * the system would. Intents for other apps are kept in {@link #outside}.
 */
public final class Game {
    /**
     * Activities newest first: push and peek work at the head, so top() is the activity shown
     * last.
     */
    public final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * Intents with no component, or one naming no Activity class, in the order they were started;
     * tests read them by index.
     */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Messages taken so far by messages(); takeMessages drains AndroidNDKHelper's queue, so once
     * taken they are kept only here.
     */
    public final List<AndroidNDKHelper.Message> received = new ArrayList<>();
    /**
     * The server tests address through server.url(...), for update checks and downloads.
     */
    public final StandInServer server = StandInServer.get();
    // each activity started here and the activity on top when it was started
    private final Map<Activity, Activity> starters = new IdentityHashMap<>();
    // each activity's controller, which takes it through its lifecycle as the system would
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    /**
     * Static, so it carries over between tests: the earliest moment a new launch may go on,
     * because the previous launch's delayed logout may still be pending.
     */
    private static long logoutDue;

    /**
     * The plain launcher intent, with no extras.
     */
    public static Game launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static Game launch(Intent intent) {
        Game game = new Game();
        // Discards messages left by earlier tests, so message() sees only this launch's.
        AndroidNDKHelper.takeMessages();
        // a launch is a new process: no timer task of an earlier test (Robolectric drops a due run
        // posted to the main looper at a test's end, which left its tag scheduled with nothing to run it)
        GlobalTimerManager.INSTANCE.exit();
        // nor statistics rows an earlier test's upload left queued (its answer dropped with that test's
        // looper), which the kept database would offer again and the queue refuse for ever
        if (GMSDKUtil.INSTANCE.getInitParameterMap() != null) {
            for (String appId : GMSDKUtil.INSTANCE.getInitParameterMap().keySet()) {
                List<?> queued = GMSDKUtil.INSTANCE.getStatisticList(appId);
                if (queued != null) {
                    queued.clear();
                }
            }
        }
        // nor an earlier launch's SDK logout still to come (its timer waits 2 s when files/env.json was missing)
        try {
            // Sleeps out what remains of the previous launch's window. For example, a launch at
            // 1000 without env.json sets the due time to 3300, and a launch at 2000 then sleeps
            // 1300 ms; Math.max keeps the wait at zero once it has passed.
            Thread.sleep(Math.max(0, logoutDue - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, rather than dropping it.
            Thread.currentThread().interrupt();
        }
        boolean envWritten = new File(RuntimeEnvironment.getApplication().getFilesDir(), "env.json").exists();
        // Checked before this launch can write env.json: without the file, this launch's logout
        // timer runs 2 s, so the next launch waits 2300 ms, a 300 ms margin.
        logoutDue = System.currentTimeMillis() + (envWritten ? 0 : 2300);
        // a device has an ANDROID_ID
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // Set only when absent, so a value already there is kept.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
        }
        // a device has its AndroidKeyStore
        AndroidKeyStoreProvider.install();
        // Points the intent at AppActivity whatever it carried before; the caller's intent object
        // is changed in place.
        intent.setClassName(RuntimeEnvironment.getApplication(), AppActivity.class.getName());
        // push takes it through setup (create, start, postCreate, resume, visible) and window
        // focus.
        game.push(Robolectric.buildActivity(AppActivity.class, intent));
        // Runs posted startup work and starts any activities AppActivity launched while coming up.
        game.idle();
        return game;
    }

    /** A call from the game's native code. */
    public void call(String name, String json) throws Exception {
        // ExitGuard.exits() counts process exits, so a different count after the call means the
        // call ended the process.
        int exits = ExitGuard.exits();
        // The JSON is parsed before the call, so malformed text throws here and the game never
        // sees it.
        AndroidNDKHelper.callFromGame(name, new JSONObject(json));
        if (ExitGuard.exits() != exits) {
            // System.exit ended the process: its activities are gone without their callbacks
            stack.clear();
            controllers.clear();
            starters.clear();
        }
        // Lets the call's posted work, results and started activities happen before the caller
        // asserts.
        idle();
    }

    /** Runs the main looper until nothing is due, starting the activities the code started. */
    public void idle() {
        // At most 20 rounds, so activities that keep starting each other cannot hang a test. Each
        // round drains the looper, hands over results and starts at most one activity; the loop
        // stops after a round that did neither.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean delivered = deliverResults();
            // getNextStartedActivity also removes the intent from the shadow's queue, so each
            // intent is handled once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !delivered) {
                break;
            }
            if (next != null) {
                start(next);
            }
        }
        // an activity that finished leaves the stack through its pause, stop and destroy, as on a device
        for (Activity finished : new ArrayList<>(stack)) {
            if (finished.isFinishing()) {
                stack.remove(finished);
                // Removing the controller both forgets the activity and returns the controller
                // that drives its teardown; the looper is drained after each so onDestroy's posted
                // work runs.
                controllers.remove(finished).pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<?> type = null;
        // Without a component the intent is implicit and goes to outside; so does a class name
        // that cannot be loaded or is not an Activity.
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
        // Read before push, so it is the activity that was on top when the start happened; start
        // records it as the target for any result.
        Activity starter = stack.peek();
        push(Robolectric.buildActivity((Class<? extends Activity>) type, intent));
        starters.put(stack.peek(), starter);
    }

    private void push(ActivityController<? extends Activity> controller) {
        // Window focus is given after resume, as the system does for the activity it shows.
        stack.push(controller.setup().windowFocusChanged(true).get());
        controllers.put(controller.get(), controller);
    }

    /**
     * As the system does: an activity started for a result that finished hands its result to the activity
     * that started it. True when one did.
     */
    private boolean deliverResults() {
        boolean delivered = false;
        for (Activity finished : new ArrayList<>(stack)) {
            // Only finishing activities are considered, and remove hands each result over at most
            // once; the launched AppActivity has no starter and is skipped.
            Activity starter = finished.isFinishing() ? starters.remove(finished) : null;
            // Skipped when the starter is itself finishing or the intent was not started for a
            // result (request code below 0).
            if (starter == null || starter.isFinishing() || requestCode(finished.getIntent()) < 0) {
                continue;
            }
            // Passes the original intent so the shadow can match it to the starter's pending
            // request.
            shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            delivered = true;
        }
        return delivered;
    }

    /** The request code the intent was started with (-1: not for a result). */
    private static int requestCode(Intent intent) {
        try {
            // Reaches a private lookup of Robolectric's instrumentation shadow by reflection; any
            // reflective failure, such as the method not existing, gives -1, so no result is
            // delivered.
            Object instrumentation = Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            Method find = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object found = find.invoke(instrumentation, intent);
            Field code = found.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(found);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** Runs the looper until the condition gives a value (not null, not false), for at most ms. */
    public <T> T waitFor(Supplier<T> condition, long ms) throws InterruptedException {
        // The deadline is wall-clock time. The condition is checked at least once, even with ms 0,
        // and null comes back after the deadline.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            T value = condition.get();
            // Boolean.FALSE counts as not yet, so a boolean condition works; a TRUE result is
            // returned as is.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            // The 20 ms pause lets background threads, such as network reads, progress between
            // looper runs.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper's clock on, 100 ms a turn, until the condition gives a value, for at most 10 s. */
    public <T> T runUntil(Supplier<T> condition) throws InterruptedException {
        // Each check first moves the looper clock 100 ms, so delayed posts and timers become due;
        // waitFor's 10 s limit is wall time, not looper time.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
            return condition.get();
        }, 10000);
    }

    /**
     * The system's download service, which Robolectric leaves out: the first {@code percent} of the
     * queued URI into its destination, then, when whole, the completion broadcast. Returns the whole body.
     */
    public byte[] download(long id, int percent) throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // The whole body is fetched before anything is written; the percentage only decides how
        // much of it reaches the file.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        byte[] body;
        try (InputStream in = connection.getInputStream()) {
            body = in.readAllBytes();
        }
        // Rounds up: a 1000-byte body at 33 gives (33000 + 99) / 100 = 330 bytes, and 1001 bytes
        // gives (33033 + 99) / 100 = 331. Any percent above 0 writes at least one byte of a
        // non-empty body, and 100 writes all of it.
        int done = (body.length * percent + 99) / 100;
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(destination.toPath())) {
            out.write(body, 0, done);
        }
        request.setTotalSize(body.length);
        request.setBytesSoFar(done);
        // The status stays running until the file is whole; only then is it successful and the
        // completion broadcast sent, so the code sees a partial download as still in progress.
        request.setStatus(done == body.length ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        if (done == body.length) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idle();
        return body;
    }

    /** Runs every queued download to its end. */
    public void downloadAll() throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        // STATUS_PENDING and STATUS_RUNNING are bit flags, so the OR matches either status.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
            }
        }
        // The ids are collected and the cursor closed before any download runs, because download
        // changes the statuses being queried.
        for (long id : ids) {
            download(id, 100);
        }
    }

    public Activity top() {
        return stack.peek();
    }

    /** What shows on top: the popup or dialog window shown last, or the top activity's window. */
    public View screen() {
        View window = topWindow(false);
        return window != null ? window : top().getWindow().getDecorView();
    }

    public String screenName() {
        View window = topWindow(false);
        if (window == null) {
            return top().getClass().getSimpleName();
        }
        try {
            // a popup's window is its PopupWindow's inner PopupDecorView
            Field owner = window.getClass().getDeclaredField("this$0");
            owner.setAccessible(true);
            return "popup " + owner.get(window).getClass().getSimpleName();
        } catch (ReflectiveOperationException e) {
            return "dialog over " + top().getClass().getSimpleName();
        }
    }

    /**
     * The popup or dialog window added last and still shown over the top activity (one that takes keys
     * when focusable), or null when the activity's own window is on top.
     */
    private View topWindow(boolean focusable) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View activity = top().getWindow().getDecorView();
        String[] names = windows.getViewRootNames();
        // View roots are scanned newest first; reaching the activity's own decor view means
        // nothing shown is above it.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root == activity) {
                return null;
            }
            // Hidden roots, and roots without window layout params, are not counted as windows on
            // top.
            if (root == null || root.getVisibility() != View.VISIBLE
                    || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            // TYPE_BASE_APPLICATION marks activity windows, which are skipped. With focusable
            // true, windows flagged FLAG_NOT_FOCUSABLE are also skipped, so a popup that takes no
            // keys lets back reach the window below.
            if (params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && (!focusable || (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)) {
                return root;
            }
        }
        return null;
    }

    /** The view with that id name on the screen on top. */
    public View view(String idName) {
        View root = screen();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = root.getResources().getIdentifier(idName, "id", pkg);
        // getIdentifier returns 0 for an unknown name, and 0 is never searched for.
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screenName());
        }
        return view;
    }

    /** The n-th view (0 = first, in layout order) with that id on the screen on top, e.g. one icon of a list. */
    public View view(String idName, int n) {
        View root = screen();
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        // Depth-first in layout order: children are pushed to the front in reverse, so the first
        // child comes out next. For a root with children A and B, the order is root, A, A's
        // subtree, then B.
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(List.of(root));
        while (!todo.isEmpty()) {
            View v = todo.removeFirst();
            if (v.getId() == id && id != 0) {
                found.add(v);
            }
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    todo.addFirst(g.getChildAt(i));
                }
            }
        }
        // n counts from 0, so with two matches only 0 and 1 are valid; anything higher throws and
        // names the screen.
        if (n >= found.size()) {
            throw new IllegalArgumentException("no view " + idName + " #" + n + " on " + screenName());
        }
        return found.get(n);
    }

    /**
     * The user comes back to the activity on top (from another app or the screens over it closed): the
     * system had paused and stopped it, and restarts, starts and resumes it.
     */
    public void resume() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The full pause, stop, restart, start and resume sequence runs on the top activity only;
        // activities below it get no callbacks.
        instrumentation.callActivityOnPause(top());
        instrumentation.callActivityOnStop(top());
        instrumentation.callActivityOnRestart(top());
        instrumentation.callActivityOnStart(top());
        instrumentation.callActivityOnResume(top());
        idle();
    }

    /** The back key, to the window on top that takes keys. */
    public void back() {
        // Asks only for windows that take keys, so a non-focusable popup does not catch the back
        // key.
        View window = topWindow(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (window == null) {
            top().onBackPressed();
        } else if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() == window) {
            dialog.onBackPressed();
        } else {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    /**
     * Calls a page's bridge method as the page's script would: {@code bridge} is the name the code gave
     * addJavascriptInterface on a WebView of the screen on top; each arg is converted to the parameter's type.
     */
    public Object js(String bridge, String method, String... args) throws Exception {
        Object target = javascriptInterface(screen(), bridge);
        if (target == null) {
            throw new IllegalArgumentException("no " + bridge + " on " + screenName());
        }
        for (Method m : target.getClass().getMethods()) {
            // Only @JavascriptInterface methods with that name and argument count qualify, and the
            // first match from getMethods is used.
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    // Only int, long and boolean parameters are converted; every other parameter
                    // type gets the string as it is.
                    values[i] = type == int.class ? Integer.valueOf(args[i]) : type == long.class ? Long.valueOf(args[i])
                            : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                }
                // a device's WebView calls the bridge on its own JavaBridge thread, not the main one
                Object[] result = new Object[1];
                Throwable[] failure = new Throwable[1];
                Thread bridgeThread = new Thread(() -> {
                    try {
                        result[0] = m.invoke(target, values);
                    } catch (Throwable t) {
                        // Unwraps InvocationTargetException, so the bridge method's own exception
                        // becomes the cause thrown on the test's thread.
                        failure[0] = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    }
                }, "JavaBridge");
                bridgeThread.start();
                // join waits for the call to finish; the idle afterwards runs whatever the bridge
                // posted to the main thread.
                bridgeThread.join();
                if (failure[0] != null) {
                    throw new IllegalStateException(bridge + "." + method, failure[0]);
                }
                idle();
                return result[0];
            }
        }
        throw new IllegalArgumentException("no " + bridge + "." + method + " with " + args.length + " args");
    }

    /**
     * The page on top follows a link to url, as its script would; Robolectric's WebView runs no page and
     * keeps no history of its loads, so the page it had loaded goes into the history first.
     */
    public void follow(String url) {
        WebView web = webView(screen());
        if (web == null) {
            throw new IllegalArgumentException("no page on " + screenName());
        }
        // Only on the first follow, while the history is still empty, does the loaded page go in,
        // so going back returns to it.
        if (web.copyBackForwardList().getSize() == 0 && web.getUrl() != null) {
            shadowOf(web).pushEntryToHistory(web.getUrl());
        }
        shadowOf(web).pushEntryToHistory(url);
        idle();
    }

    /**
     * Depth-first in child order; the first WebView found wins.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webView(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first; the first WebView holding an interface of that name wins, and WebViews without
     * one are passed over.
     */
    private static Object javascriptInterface(View view, String name) {
        if (view instanceof WebView) {
            Object target = shadowOf((WebView) view).getJavascriptInterface(name);
            if (target != null) {
                return target;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object target = javascriptInterface(((ViewGroup) view).getChildAt(i), name);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    /** Every message sent to the game so far, oldest first (clear it to start afresh). */
    public List<AndroidNDKHelper.Message> messages() {
        // Each call drains the helper's queue onto the list, so the list keeps growing until a
        // caller clears it.
        received.addAll(AndroidNDKHelper.takeMessages());
        return received;
    }

    /** The latest message of that name sent to the game, or null. */
    public JSONObject message(String name) {
        List<AndroidNDKHelper.Message> all = messages();
        // Searched from the end, so among repeated messages the newest is returned.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).name.equals(name)) {
                return all.get(i).params;
            }
        }
        return null;
    }
}
