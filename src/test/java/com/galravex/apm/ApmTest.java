/*
 * Tests that HTTP requests sent through AbsBaseRequest produce APM records, which the statistics
 * routes collect under "apm". A request sent before the APM has its token is stored, then uploaded
 * once the token arrives, which leaves the track-log table empty. After the token, failures are
 * reported at once, while successes are reported only when the server samples the session. Records
 * are found by a URL substring and polled through Game.waitFor.
 */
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

    /**
     * Posts to the SDK base URL with any path, so the test server sets the status: a routed path
     * answers 200 and an unrouted one gives 404.
     */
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

    /**
     * Scans the current apm records on every call and returns the first whose event_content url
     * contains urlPart, or null.
     */
    private static JSONObject record(String urlPart) throws Exception {
        for (JSONObject record : StatisticsRoutes.records("apm")) {
            if (record.getJSONObject("event_content").getString("url").contains(urlPart)) {
                return record;
            }
        }
        return null;
    }

    /** The record of a request to that address, waited for (null when none came). */
    private static JSONObject recorded(Game game, String urlPart) throws InterruptedException {
        return game.waitFor(() -> {
            try {
                return record(urlPart);
            } catch (Exception e) {
                // The waitFor supplier cannot throw checked exceptions, so JSON errors are
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    @Test
    public void requestsBeforeTheStsTokenAreStoredThenUploaded() throws Exception {
        // init's update check goes out before the APM has its token
        Game game = StatisticsTest.initedGame();
        JSONObject record = recorded(game, "/api/v1/app/upgrade");
        assertNotNull(record);
        assertEquals("http_request", record.getString("event_type"));
        assertEquals("aliyun", record.getString("platform"));
        assertEquals("1001", record.getString("appid"));
        JSONObject content = record.getJSONObject("event_content");
        assertEquals("POST", content.getString("method"));
        assertEquals(200, content.getInt("status_code"));
        assertTrue(content.getInt("response_size") > 0);
        // An empty track-log table shows the stored record was uploaded and removed rather than
        // left waiting.
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
        // The token request itself is never recorded.
        assertNull(record("stsToken"));
    }

    /** A success and a failure after the token, in a session the server samples at that rate; the failure's record waited for. */
    private static Game probed(int netRate) throws Exception {
        // The rate applies only while the game initialises; the finally block puts back 100 even
        // if init fails, so later tests are not affected.
        StatisticsRoutes.netRate = netRate;
        Game game;
        try {
            game = StatisticsTest.initedGame();
        } finally {
            StatisticsRoutes.netRate = 100;
        }
        game.server.route("/apm-test/ok", request -> CoreRoutes.ok(null));
        new Probe("/apm-test/ok").sendPostRequest(new HashMap<>());
        new Probe("/apm-test/missing").sendPostRequest(new HashMap<>());
        JSONObject failed = recorded(game, "/apm-test/missing");
        assertNotNull(failed);
        assertEquals(404, failed.getJSONObject("event_content").getInt("status_code"));
        return game;
    }

    @Test
    public void afterTheTokenFailuresAreReportedAtOnceAndSuccessesNotInAnUnsampledSession() throws Exception {
        probed(0);
        // With a sampling rate of 0 the success is never reported, and nothing is left stored
        // either.
        assertNull(record("/apm-test/ok"));
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }

    @Test
    public void aSampledSessionReportsSuccessesAfterTheToken() throws Exception {
        Game game = probed(100);
        assertNotNull(recorded(game, "/apm-test/ok"));
    }
}
