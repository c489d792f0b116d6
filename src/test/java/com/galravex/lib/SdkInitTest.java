/*
 * Robolectric tests of SDK initialisation, driven the way the game drives it through the
 * GN_SDKinit call, and of RoleRequest round trips once init has run. Before each test the game is
 * launched, and its local server is told how to answer /test/role: it echoes the name, raises the
 * level by one, and records the request headers in seen. Results are read from the
 * NG_SDKInitResult message, from the static HttpConstant fields and from the AbsBaseRequest
 * callbacks, which arrive asynchronously and are waited for.
 */
package com.galravex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

import org.cocos2dx.cpp.Game;
import org.cocos2dx.cpp.SDKUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;

/** SDK init from the game, and requests through AbsBaseRequest once it is inited. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private Game game;
    /**
     * Headers of the latest /test/role request, keyed by header name. A later request overwrites
     * an earlier one.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void launch() {
        // SDK state is static and outlives a test, so the inited flag and the HttpConstant
        // settings are cleared before each launch. The failed-init test relies on SDK_CHANNEL_ID
        // starting empty.
        GMSDKUtil.INSTANCE.setInited(false);
        HttpConstant.SDK_CHANNEL_ID = "";
        HttpConstant.SDK_BASE_URL = "";
        game = Game.launch();
        game.server.route("/test/role", request -> {
            JSONObject params = CoreRoutes.params(request);
            seen.put("User-Agent", request.header("User-Agent"));
            seen.put("X-Token", request.header("X-Token"));
            // optString gives an empty string for a missing key, so an absent name and an empty
            // name both answer code 4001.
            if (params.optString("name").isEmpty()) {
                return CoreRoutes.fail(4001, "name is needed");
            }
            // Worked example: name hero with level 4 answers roleName hero, role_level 5 and items
            // [sword]. RoleBean reads these as level 5.
            return CoreRoutes.ok(new JSONObject().put("roleName", params.getString("name"))
                    .put("role_level", params.getInt("level") + 1).put("items", new JSONArray().put("sword")));
        });
    }

    private void init(String json) throws Exception {
        game.call("GN_SDKinit", json);
    }

    @Test
    public void initFromTheGameSetsTheSettingsAndHeaders() throws Exception {
        // The token is saved in the login preferences before init. The X-Token assertion below
        // shows that requests carry it as a header.
        game.top().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit().putString("X-Token", "tok-1").commit();
        init("{\"gameId\":\"77\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");

        JSONObject result = game.message("NG_SDKInitResult");
        assertTrue(result.getBoolean("success"));
        assertTrue(SDKUtil.getIsInitSdkSucceed());
        assertEquals("77", HttpConstant.SDK_GAME_ID);
        assertEquals("1", HttpConstant.SDK_CHANNEL_ID);
        assertEquals("android", HttpConstant.CLIENT_ENV);

        Map<String, Object> got = new HashMap<>();
        RoleRequest request = new RoleRequest();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<RoleBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<RoleBean> bean) {
                got.put("bean", bean);
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("name", "hero");
        params.put("level", 4);
        request.sendPostRequest(params);
        // waitFor polls for up to 5 s until the lambda gives a non-null value, which here is the
        // bean stored by the success callback.
        @SuppressWarnings("unchecked")
        ResponseBean<RoleBean> bean = (ResponseBean<RoleBean>) game.waitFor(() -> got.get("bean"), 5000);
        assertNotNull(bean);
        assertEquals(new RoleBean("hero", 5, java.util.Collections.singletonList("sword")), bean.getData());
        assertEquals("tok-1", seen.get("X-Token"));
        // The User-Agent carries the SDK version, with the slash URL-encoded as %2F.
        assertTrue(seen.get("User-Agent").contains("sdk%2F1.4.5.2"));
    }

    @Test
    public void initWithoutTheNeededKeysFailsAndInitsNothing() throws Exception {
        // gameId is left out. The failure message names that key, and the remaining assertions
        // show that init stops before it marks success or sets any HttpConstant field.
        init("{\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");

        JSONObject result = game.message("NG_SDKInitResult");
        assertFalse(result.getBoolean("success"));
        assertTrue(result.getString("msg").contains("gameId"));
        assertFalse(SDKUtil.getIsInitSdkSucceed());
        assertEquals("", HttpConstant.SDK_CHANNEL_ID);
    }

    @Test
    public void aRequestThatFailsReachesOnRequestDefeat() throws Exception {
        init("{\"gameId\":\"77\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        // Each defeat call sends its own request with empty params, so both calls hit the
        // missing-name branch and get 4001 with its message.
        assertEquals(4001, defeat(new HashMap<>()).getCode());
        assertEquals("name is needed", defeat(new HashMap<>()).getMsg());

        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // A request to it therefore cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        HttpConstant.SDK_BASE_URL = "http://127.0.0.1:" + closed;
        // The changed base address is used by the next request, whose connection failure reaches
        // onRequestDefeat with code -1.
        assertEquals(-1, defeat(new HashMap<>()).getCode());
    }

    /**
     * Sends one RoleRequest and waits up to 5 s for onRequestDefeat. It returns that bean, or null
     * if no defeat arrives in time, because the success callback is not overridden here.
     */
    private ResponseBean<?> defeat(Map<String, Object> params) throws InterruptedException {
        Map<String, ResponseBean<?>> got = new HashMap<>();
        RoleRequest request = new RoleRequest();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<RoleBean>>() {
            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                got.put("defeat", responseBean);
            }
        });
        request.sendPostRequest(params);
        return game.waitFor(() -> got.get("defeat"), 5000);
    }
}
