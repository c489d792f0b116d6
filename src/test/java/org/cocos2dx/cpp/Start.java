/*
 * Drives the app under Robolectric from a text script: Game.launch starts it, then each line has
 * its placeholders filled in, is dispatched on its first word to a Game method, and is followed by
 * idle and report. The launch itself is reported as step 0. report keeps two static counters,
 * served and toasts, so each step shows only the server requests and toasts that are new since the
 * step before. Screens that have a size are drawn into numbered PNGs.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.easyndk.classes.AndroidNDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: launches AppActivity as the launcher does, with the stand-in server running, and plays the
 * step file named by -Dsteps, one step a line:
 * {@code GN_name {json}}, {@code type <view-id> <text>}, {@code click <view-id>}, {@code back},
 * {@code wait <ms>}, {@code js <Bridge>.<method> <args...>} (a page's script calling the bridge the code
 * registered on the WebView on top), {@code follow <url>} (the page on top following a link), {@code resume} (the screen on top back in front, as
 * when the screens over it closed: its onRestart, onStart, onResume). ${server} in a line is the stand-in server's address,
 * ${sms:<phone>} the SMS code it sent to that phone last. After each step it prints the
 * messages that went to the game, the latest new toast and the screen on top, and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void play() throws Exception {
        // Without -Dsteps the script defaults to examples/launch.steps, resolved against the
        // working directory.
        String steps = System.getProperty("steps", "examples/launch.steps");
        Game game = Game.launch();
        File screens = new File("target/screens");
        screens.mkdirs();
        report(game, 0, "launch", screens);
        List<String> lines = Files.readAllLines(Paths.get(steps));
        int n = 0;
        for (String raw : lines) {
            // ${server} becomes game.server.url(""), the server's base address, and is filled in
            // before the sms pass and the comment check.
            String line = raw.trim().replace("${server}", game.server.url(""));
            // ${sms:<phone>}: the SMS code the stand-in server sent to that phone last
            for (java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\$\\{sms:(\\d+)}").matcher(line); sms.find(); sms.reset(line)) {
                // Each pass replaces every copy of the first match, and reset rescans the changed
                // line from its start, so several different phones in one line each get their own
                // code; e.g. ${sms:123} becomes String.valueOf(smsCode("123")).
                line = line.replace(sms.group(), String.valueOf(standin.LoginRoutes.smsCode(sms.group(1))));
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // n counts only real steps, so blank and # lines leave no gaps in the PNG numbering.
            n++;
            // The limit of 3 keeps everything after the second word in one piece, so "type field a
            // b" types "a b" with its space.
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                case "type":
                    ((TextView) game.view(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                    break;
                case "click":
                    (parts.length > 2 ? game.view(parts[1], Integer.parseInt(parts[2])) : game.view(parts[1])).performClick();
                    break;
                case "download":
                    game.downloadAll();
                    break;
                case "back":
                    game.back();
                    break;
                case "resume":
                    game.resume();
                    break;
                case "js":
                    // Re-split without a limit so every word after Bridge.method is its own
                    // argument; an argument cannot contain spaces. E.g. "js App.pay 1 x" calls
                    // game.js("App", "pay", {"1", "x"}), and a target without a dot throws
                    // ArrayIndexOutOfBoundsException.
                    String[] js = line.split("\\s+");
                    String[] target = js[1].split("\\.", 2);
                    Object result = game.js(target[0], target[1], java.util.Arrays.copyOfRange(js, 2, js.length));
                    // The bridge's return value is appended to the line so report prints it after
                    // the step.
                    line += "  -> " + result;
                    break;
                case "follow":
                    game.follow(parts[1]);
                    break;
                case "wait":
                    // Real threads get the given milliseconds of wall time, with the game idled
                    // every 20 ms in between.
                    long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                    while (System.currentTimeMillis() < end) {
                        game.idle();
                        Thread.sleep(20);
                    }
                    // the main thread's clock goes on too: what the program posted for later comes due
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(parts[1])));
                    break;
                default:
                    // Any other first word is taken as a game message name, with the rest of the
                    // line as its JSON, or {} when nothing follows.
                    String[] call = line.split("\\s+", 2);
                    game.call(call[0], call.length > 1 ? call[1] : "{}");
            }
            // Lets work the step posted run before its state is reported.
            game.idle();
            report(game, n, line, screens);
        }
    }

    /**
     * Both counters are static and never reset, so they carry over from one step to the next and
     * from one run to the next within the same JVM.
     */
    private static int served;
    private static int toasts;

    private static void report(Game game, int n, String step, File screens) throws Exception {
        System.out.println("> " + step);
        for (AndroidNDKHelper.Message m : AndroidNDKHelper.takeMessages()) {
            System.out.println("  " + m);
        }
        for (android.content.Intent intent : game.outside) {
            System.out.println("  intent for another app: " + intent);
        }
        // Clearing after printing means each intent is reported once, at the step that produced
        // it.
        game.outside.clear();
        // Only requests from index served onward are new since the last report.
        for (String request : game.server.requests().subList(served, game.server.requests().size())) {
            System.out.println("  server took: " + request);
        }
        served = game.server.requests().size();
        // Only the latest toast's text is printed, so when one step shows two toasts, the first
        // goes unreported.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            toasts = ShadowToast.shownToastCount();
        }
        // A null top means no activity is left, so there is neither a name nor a view to draw.
        if (game.top() == null) {
            System.out.println("  screen: none, the game has ended");
            return;
        }
        System.out.println("  screen: " + game.screenName());
        View view = game.screen();
        // A view that has not been laid out has zero size, and createBitmap would throw
        // IllegalArgumentException for it, so such a step writes no PNG.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // %02d gives 00.png for the launch and 07.png for step 7; from step 100 the names have
            // three digits.
            File png = new File(screens, String.format("%02d.png", n));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  png: " + png);
        }
    }
}
