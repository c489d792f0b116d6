package com.galravex.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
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

import lib.core.permission.request.PermissionRequests;

/** Customer service from the game: the chat and message-list pops, the session, the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private Game game;
    private String chat;
    private String list;

    @Before
    public void launch() {
        PermissionRequests.requests.clear();
        SDKConstant.gameCustomerServiceCurrentPortrait = false;
        game = Game.launch();
        chat = game.server.url("/cs/chat?session=1");
        list = game.server.url("/cs/list");
    }

    private void init(boolean gameClient) throws Exception {
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("")
                + "\",\"isGameClient\":" + gameClient + "}");
    }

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
        assertEquals(View.VISIBLE, game.view("backIcon").getVisibility());
        assertEquals(View.GONE, game.view("topBgView").getVisibility());

        web.loadUrl(chat + "#2"); // the page moves on by itself
        game.call("GN_DismissCustomerService", "{}");
        assertNull(popup());
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\",\"isFullScreen\":false}");
        assertEquals(chat + "#2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, game.view("backIcon").getVisibility());
        assertEquals(View.VISIBLE, game.view("topBgView").getVisibility());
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

        game.js("SDKCustomerServiceJS", "enterCustomerServiceChat", chat);
        game.follow(chat);
        assertEquals("在线客服", ((TextView) game.view("messageListTitle")).getText().toString());
        assertEquals(View.VISIBLE, game.view("stopSessionTv").getVisibility());

        game.back();
        assertNotNull(popup());
        assertEquals(list, web.getUrl());
        assertEquals("消息列表", ((TextView) game.view("messageListTitle")).getText().toString());
        assertEquals(View.GONE, game.view("stopSessionTv").getVisibility());
        game.back();
        assertNull(popup());

        // the chat page entered from the list is the one the chat pop keeps: no reload
        game.call("GN_ShowCustomerService", "{\"url\":\"" + chat + "\"}");
        assertNull(shadowOf(web("customerServiceWeb")).getLastLoadedUrl());
    }
}
