package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.StatisticsTest;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.CoreRoutes;
import standin.StatisticsRoutes;

/** Every SDK HTTP request measured and reported as an http_request APM record. */
@RunWith(RobolectricTestRunner.class)
public class ApmTest {

    private static class Probe extends AbsBaseRequest {
        private final String path;

        Probe(String path) {
            this.path = path;
        }

        @Override
        public String setUrl() {
            return path;
        }

        @Override
        public String setBaseUrl() {
            return HttpConstant.SDK_BASE_URL;
        }
    }

    private static JSONObject record(String urlPart) throws Exception {
        for (JSONObject record : StatisticsRoutes.records("apm")) {
            if (record.getJSONObject("event_content").getString("url").contains(urlPart)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void requestsBeforeTheStsTokenAreStoredThenUploaded() throws Exception {
        // init's first uploads (oaid_error, device_login) go out before the APM has its token
        Game game = StatisticsTest.initedGame();
        JSONObject record = game.waitFor(() -> {
            try {
                return record("/log/aliyun/statis");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
        assertNotNull(record);
        assertEquals("http_request", record.getString("event_type"));
        assertEquals("aliyun", record.getString("platform"));
        assertEquals("1001", record.getString("appid"));
        JSONObject content = record.getJSONObject("event_content");
        assertEquals("POST", content.getString("method"));
        assertEquals(200, content.getInt("status_code"));
        assertTrue(content.getInt("response_size") > 0);
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
        assertNull(record("stsToken"));
    }

    @Test
    public void afterTheTokenFailuresAreReportedAtOnceAndSuccessesNot() throws Exception {
        Game game = StatisticsTest.initedGame();
        game.server.route("/apm-test/ok", request -> CoreRoutes.ok(null));
        new Probe("/apm-test/ok").sendPostRequest(new HashMap<>());
        new Probe("/apm-test/missing").sendPostRequest(new HashMap<>());

        JSONObject failed = game.waitFor(() -> {
            try {
                return record("/apm-test/missing");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
        assertNotNull(failed);
        assertEquals(404, failed.getJSONObject("event_content").getInt("status_code"));
        assertNull(record("/apm-test/ok"));
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }
}
