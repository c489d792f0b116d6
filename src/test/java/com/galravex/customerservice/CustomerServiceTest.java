/*
 * Drives customer service from both ends through the Game harness: GN_ calls play the game's side,
 * showing and dismissing the chat pop and the message-list pop, and SDKCustomerServiceJS bridge
 * calls play the page's side. The pops keep their WebView between shows, so tests move the page or
 * load about:blank first and then check whether showing reloads it. File-input tests give the
 * WebChromeClient a FileInput, answer the permission screen through the activity, then answer the
 * picker or camera intent found in game.outside; the page's callback puts each answer into
 * `answers`. launch() resets static state before each test.
 */
package com.galravex.customerservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravex.customerservice.view.CustomerServicePop;
import com.galravex.lib.constant.SDKConstant;

import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.core.permission.request.PermissionRequests;

/** Customer service from the game: the chat and message-list pops, the session, the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private Game game;
    private String chat;
    private String list;

    @Before
    public void launch() {
        // Both are static and would carry one test's requests and orientation into the next.
        PermissionRequests.requests.clear();
        SDKConstant.gameCustomerServiceCurrentPortrait = false;
        game = Game.launch();
        chat = game.server.url("/cs/chat?session=1");
        list = game.server.url("/cs/list");
    }

    /**
     * isGameClient picks the pop: true gives GameCustomerServicePop in landscape, false the plain
     * CustomerServicePop.
     */
    private void init(boolean gameClient) throws Exception {
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("")
                + "\",\"isGameClient\":" + gameClient + "}");
    }

    /**
     * Null also for a popup that was shown and closed, so assertNull(popup()) means nothing is up.
     */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private WebView web(String id) {
        return (WebView) game.view(id);
    }

    @Test
    public void chatPopShowsTheGamesUrlFullAndHalfAndLoadsItOnce() throws Exception {
        init(false);
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        assertTrue(popup() instanceof CustomerServicePop);
        WebView web = web("customerServiceWeb");
        assertEquals(chat, shadowOf(web).getLastLoadedUrl());
        // a page with script and the game's bridge takes no plain-http script or frame into https
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, game.view("backIcon").getVisibility());
        assertEquals(View.GONE, game.view("topBgView").getVisibility());

        // Nothing after this loads the chat address again, so a reload on the next show would
        // reset it to `chat`.
        web.loadUrl(chat + "#2"); // the page moves on by itself
        game.call("GN_DismissCustomerService", "{}");
        assertNull(popup());
        // A second show with isFullScreen false keeps the moved page and swaps the back icon for
        // the top background.
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\",\"isFullScreen\":false}");
        assertEquals(chat + "#2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, game.view("backIcon").getVisibility());
        assertEquals(View.VISIBLE, game.view("topBgView").getVisibility());
        // Clicking the background outside the half-screen page closes the pop.
        game.view("topBgView").performClick();
        assertNull(popup());
    }

    @Test
    public void messageListEntersAChatThenBackStepsBackAndCloses() throws Exception {
        init(false);
        game.call("GN_ShowMsgListPop", "{\"url\":\"" + list + "\"}");
        WebView web = web("messageListWeb");
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
        assertEquals("消息列表", ((TextView) game.view("messageListTitle")).getText().toString());
        assertEquals(View.GONE, game.view("stopSessionTv").getVisibility());

        // The page asks to enter a chat; follow loads it so the title and the stop button switch
        // to the chat.
        game.js("SDKCustomerServiceJS", "enterCustomerServiceChat", chat);
        game.follow(chat);
        assertEquals("在线客服", ((TextView) game.view("messageListTitle")).getText().toString());
        assertEquals(View.VISIBLE, game.view("stopSessionTv").getVisibility());

        // Back first steps the WebView back to the list, restoring its title and hiding the stop
        // button; only a second back closes.
        game.back();
        assertNotNull(popup());
        assertEquals(list, web.getUrl());
        assertEquals("消息列表", ((TextView) game.view("messageListTitle")).getText().toString());
        assertEquals(View.GONE, game.view("stopSessionTv").getVisibility());
        game.back();
        assertNull(popup());

        // the chat page entered from the list is the one the chat pop keeps: no reload
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        // Null: the chat pop's WebView never loaded anything, as the chat opened from the list is
        // the one it shows.
        assertNull(shadowOf(web("customerServiceWeb")).getLastLoadedUrl());
    }

    @Test
    public void sessionEndsFromTheGameAndFromTheStopButtonsDialog() throws Exception {
        init(false);
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        WebView web = web("customerServiceWeb");
        // Ending from the game runs the page's finallySession but leaves the pop open.
        game.call("GN_StopCurrentSession", "{}");
        assertEquals("javascript:finallySession()", shadowOf(web).getLastEvaluatedJavascript());
        assertNotNull(popup());
        // the ended session's page is not kept: showing it again loads it afresh
        game.call("GN_DismissCustomerService", "{}");
        // Blanked so the next show's load can be seen.
        web.loadUrl("about:blank");
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        assertEquals(chat, shadowOf(web).getLastLoadedUrl());

        // Resets the last evaluated script, so the cancel below is shown to run nothing.
        web.evaluateJavascript("", null);
        game.view("stopSessionTv").performClick();
        assertEquals("确定要结束当前会话吗？", ((TextView) game.view("tv_msg")).getText().toString());
        game.view("tv_cancel").performClick();
        assertEquals("", shadowOf(web).getLastEvaluatedJavascript());
        assertNotNull(popup());
        game.view("stopSessionTv").performClick();
        // The dialog's ok ends the session and closes the pop.
        game.view("tv_ok").performClick();
        assertEquals("javascript:finallySession()", shadowOf(web).getLastEvaluatedJavascript());
        assertNull(popup());

        // the message list's stop button once a chat is entered
        game.call("GN_ShowMsgListPop", "{\"url\":\"" + list + "\"}");
        WebView listWeb = web("messageListWeb");
        game.js("SDKCustomerServiceJS", "enterCustomerServiceChat", chat);
        game.view("stopSessionTv").performClick();
        game.view("tv_ok").performClick();
        assertEquals("javascript:finallySession()", shadowOf(listWeb).getLastEvaluatedJavascript());
        assertNull(popup());
    }

    @Test
    public void gameClientPopIsLandscapeAndThePageMayTurnItPortrait() throws Exception {
        init(true);
        // Portrait is set first to show that showing the pop forces sensor landscape.
        game.top().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        assertEquals("popup GameCustomerServicePop", game.screenName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.top().getRequestedOrientation());
        assertEquals(chat, shadowOf(web("customerServiceWeb")).getLastLoadedUrl());
        // The bridge answers 1 for a game client and 0 otherwise.
        assertEquals(1, game.js("SDKCustomerServiceJS", "isGameClient"));

        // The page may turn the pop portrait; the static flag records it until the pop closes.
        game.js("SDKCustomerServiceJS", "setPortraitScreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.top().getRequestedOrientation());
        assertTrue(SDKConstant.gameCustomerServiceCurrentPortrait);
        assertNotNull(popup());
        // Closing restores landscape and clears the flag.
        game.back();
        assertNull(popup());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.top().getRequestedOrientation());
        assertFalse(SDKConstant.gameCustomerServiceCurrentPortrait);
    }

    @Test
    public void thePageTellsTheGameOfUnreadAndNewMessagesAndOfTheSessionsEnd() throws Exception {
        init(false);
        game.call("GN_ShowMsgListPop", "{\"url\":\"" + list + "\"}");
        assertEquals(0, game.js("SDKCustomerServiceJS", "isGameClient"));
        // The count comes from the page as the string "3" and reaches the game as the number 3.
        game.js("SDKCustomerServiceJS", "getUnreadMessageNum", "3");
        assertEquals(3, game.message("NG_CustomerServiceUnreadNum").getInt("num"));
        game.js("SDKCustomerServiceJS", "notifyForNewMsg", "{\"session\":1,\"text\":\"hi\"}");
        // The message JSON is passed on as a string, unparsed.
        assertEquals("{\"session\":1,\"text\":\"hi\"}", game.message("NG_CustomerServiceNewMsg").getString("msg"));

        // the server ended the session: the game hears so and the list is loaded afresh next time
        WebView web = web("messageListWeb");
        // A server-ended session is reported to the game, and the list's page is not kept.
        game.js("SDKCustomerServiceJS", "autoFinallySession");
        assertNotNull(game.message("NG_CustomerServiceSessionStop"));
        game.call("GN_DismissMsgListPop", "{}");
        assertNull(popup());
        web.loadUrl("about:blank");
        game.call("GN_ShowMsgListPop", "{\"url\":\"" + list + "\"}");
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
    }

    /** What the page's file input asks for. */
    private static final class FileInput extends WebChromeClient.FileChooserParams {
        private final boolean capture;
        private final String type;

        FileInput(boolean capture, String type) {
            this.capture = capture;
            this.type = type;
        }

        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{type};
        }

        @Override
        public boolean isCaptureEnabled() {
            return capture;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // A GET_CONTENT intent for the one accepted type, openable items only.
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
        }
    }

    /**
     * Each callback answer in order; a null entry means the page got no file.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /** The chat page's file input is used; 300 ms on, the permission's description is up. */
    private WebView chooseFile(boolean capture, String type) throws Exception {
        init(false);
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        WebView web = web("customerServiceWeb");
        // True means the chooser took the request and will answer `answers` later.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new FileInput(capture, type)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return web;
    }

    /** The system's permission screen answers, through the activity as the system hands it back. */
    private void answerPermission(boolean grant) {
        // Asserts below use what was asked, so the answer lists exactly those names.
        Intent asked = asked();
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // One result per asked name, all granted or all denied; e.g. two names give a two-entry
        // array.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Also grants in the application, so later checks find the permission held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The system returns permission answers as an activity result, so it is passed back
        // through the activity.
        shadowOf(game.top()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        game.idle();
    }

    /** The system's permission screen, when the activity started it. */
    private Intent asked() {
        // Takes started-for-result intents off the queue until a permission request turns up, so a
        // second call will not see it again; null when none was started.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(game.top()).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        return null;
    }

    private Intent outside(String action) {
        // Searches the intents the game sent to other apps for the first with this action.
        for (Intent intent : game.outside) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aPictureFromThePickerReachesThePageAfterTheStoragePermission() throws Exception {
        chooseFile(false, "image/*");
        assertEquals("popup PermissionDescriptionPop", game.screenName());
        assertEquals("存储", ((TextView) game.view("popTitleTv")).getText().toString());
        // On this platform level storage for images asks for both image and video media
        // permissions.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
                Arrays.asList(shadowOf(game.top()).getLastRequestedPermission().requestedPermissions));

        answerPermission(true);
        assertEquals("popup CustomerServicePop", game.screenName());
        Intent picker = outside(Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", picker.getType());
        // Nothing reaches the page before the picker answers.
        assertTrue(answers.isEmpty());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(game.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picture}, answers.get(0));
        // The finished request is removed from the static list.
        assertTrue(PermissionRequests.requests.isEmpty());
    }

    @Test
    public void aPhotoOrVideoTakenThroughTheFileProviderReachesThePage() throws Exception {
        WebView web = chooseFile(true, "image/*");
        assertEquals("相机", ((TextView) game.view("popTitleTv")).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(game.top()).getLastRequestedPermission().requestedPermissions);
        answerPermission(true);
        Intent camera = outside(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The camera is given an address under the app's file provider to write into.
        assertEquals("com.galravex.security.fileprovider", output.getAuthority());

        // the camera app writes the photo where it was told
        try (OutputStream out = game.top().getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(game.top()).receiveResult(camera, Activity.RESULT_OK, null);
        // The page gets one file Uri for the photo, with the 3 bytes the camera wrote.
        assertEquals(1, answers.size());
        File photo = new File(answers.get(0)[0].getPath());
        assertEquals("file", answers.get(0)[0].getScheme());
        assertEquals(3, photo.length());

        // a page that takes only video gets a recording (the camera permission is had by now)
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new FileInput(true, "video/*"));
        game.idle();
        Intent video = outside(MediaStore.ACTION_VIDEO_CAPTURE);
        try (OutputStream out = game.top().getContentResolver().openOutputStream(video.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(new byte[]{4, 5});
        }
        shadowOf(game.top()).receiveResult(video, Activity.RESULT_OK, null);
        assertEquals(2, answers.size());
        // The recording is kept as an .mp4 with the 2 bytes written.
        assertTrue(answers.get(1)[0].getPath().endsWith(".mp4"));
        assertEquals(2, new File(answers.get(1)[0].getPath()).length());
    }

    @Test
    public void refusedPermissionOrCancelledChoiceAnswersThePageWithNothing() throws Exception {
        WebView web = chooseFile(true, "image/*");
        // Denied: no camera starts and the page is still answered, with null, so its input is not
        // left waiting.
        answerPermission(false);
        assertEquals("popup CustomerServicePop", game.screenName());
        assertNull(outside(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // granted before: no question, no description; a cancelled picker answers nothing too
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new FileInput(false, "image/*"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        game.idle();
        assertEquals("popup CustomerServicePop", game.screenName());
        assertNull(asked());
        Intent picker = outside(Intent.ACTION_GET_CONTENT);
        assertNotNull(picker);
        // A cancelled picker also answers null, as the second entry.
        shadowOf(game.top()).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
