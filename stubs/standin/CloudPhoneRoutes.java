/*
 * Part of the stand-in server: the cloud phone backend and its H5 pages. Each game it serves is known by
 * its app id (header x-Appid) and signs its params with its app key (sign = md5 of the params sorted by
 * name as k=v joined by '&', then "&key=" and the key). POST /cloudphone/sdk/init (a form with the
 * channel's JWT, or JSON with the channel's user id) registers the channel's user on first sight and
 * answers the session: token, uid, H5 addresses, the float ball's settings and the game's cloud account.
 * With the session's X-token: GET onlineTime {onlineMinute} opens the ball once the minutes online reach
 * the game's need, GET nonOnlineTime opens it within the game's time slot (HH:mm-HH:mm, server clock),
 * GET diversionInfo / exitGuide give the game's failed-start guide and exit guide settings, POST
 * clickReport counts the user's taps on the ball. GET afkInfo gives the player menu's AFK button (shown,
 * the bind reward while the user has no phone, its pages), GET afkClick answers whether the user may go
 * AFK (has a bound phone), GET failGuide {errorCode, typeCode} whether that code of the game's list has a
 * guide page, POST gameData keeps the game's data sent. POST /cloudphone/h5api/<name> keeps an H5 page's
 * post; PUT /cloudphone/screenshot/<name> keeps an uploaded JPEG (GET gives the last one back).
 * GET /cloudphone/h5/<page> serves the pages, whose buttons call the app's UserCloudPhoneJS bridge.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Games and users live in static maps for the whole process. init must come first, because every
 * other sdk route finds the user by the X-token that init issued and checks it against the x-Appid
 * game. A later init for the same channel user issues a new token and drops the old one, so the
 * earlier session stops working.
 */
public final class CloudPhoneRoutes {
    /** A game the server serves, and what it tells the game's SDK (tests may change it). */
    public static final class Game {
        public final String gameId;
        public final String appKey;
        public volatile int showIconNeedMinute;
        public volatile String timeSlotToShow = "";
        public volatile int unreadMsgNum;
        public volatile boolean customerCentre = true;
        public volatile int tipsDailyMax = 2;
        public volatile int tipsSeconds = 5;
        public volatile String tipsText = "云手机挂机，离线也能玩";
        public volatile int autoCollapseDelayMillis = 3000;
        public volatile int exitGuideOpen = 1;
        public volatile int exitGuideDailyMax = 1;
        public volatile boolean failGuide;
        /** the failed-start error codes with a guide page, by health type code */
        public final Map<Integer, List<Integer>> guideCodes = new ConcurrentHashMap<>();
        public volatile boolean afkButton = true;
        public volatile int bindRewardMinutes = 1440;

        Game(String gameId, String appKey) {
            this.gameId = gameId;
            this.appKey = appKey;
        }
    }

    /** A channel's user as the server knows them. */
    public static final class User {
        public final String uid;
        public final String appId;
        public volatile String token;
        public volatile int onlineMinute;
        public final AtomicInteger clicks = new AtomicInteger();
        /** the phone the user bound, or null */
        public volatile String phone;
        /** the game data the user's game sent, in order */
        public final List<String> gameData = new CopyOnWriteArrayList<>();

        User(String uid, String appId) {
            this.uid = uid;
            this.appId = appId;
        }
    }

    private static final Map<String, Game> games = new ConcurrentHashMap<>();
    private static final Map<String, User> usersByChannel = new ConcurrentHashMap<>();
    private static final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    /** what the H5 pages posted (name -> params) and the screenshots put (name -> JPEG bytes) */
    public static final Map<String, List<JSONObject>> h5Posts = new ConcurrentHashMap<>();
    public static final Map<String, List<byte[]>> screenshots = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUid = new AtomicInteger(10000);
    private static StandInServer server;

    private CloudPhoneRoutes() {
    }

    static void register(StandInServer s) {
        server = s;
        // the game the shipped assets/xqhy_cloudPhone_sdk.json names
        game("cp-1001", "1001", "cp-key-1001");
        // the cloud phone's own statistics app, as its string resources name it for this app ("_security")
        StatisticsRoutes.app("cloudphone_security", "cloudphone-key_security", "aliyun");
        s.route("/cloudphone/sdk/init", CloudPhoneRoutes::init);
        s.route("/cloudphone/sdk/onlineTime", r -> user(r, (game, user, params) -> {
            user.onlineMinute = Math.max(user.onlineMinute, params.optInt("onlineMinute"));
            boolean open = user.onlineMinute >= game.showIconNeedMinute;
            return CoreRoutes.ok(onlineAnswer(game, user, open, open ? "" : "在线时长不足"));
        }));
        s.route("/cloudphone/sdk/nonOnlineTime", r -> user(r, (game, user, params) -> {
            boolean open = inSlot(game.timeSlotToShow, LocalTime.now());
            return CoreRoutes.ok(onlineAnswer(game, user, open, open ? "" : "不在展示时段"));
        }));
        s.route("/cloudphone/sdk/diversionInfo", r -> user(r, (game, user, params) -> CoreRoutes.ok(new JSONObject()
                .put("showSdkFailGuide", game.failGuide)
                .put("errorPageUrl", s.url("/cloudphone/h5/error.html"))
                .put("pullSdkFailBindPhonePageUrl", s.url("/cloudphone/h5/bindPhone.html"))
                .put("typeList", typeList(game)))));
        s.route("/cloudphone/sdk/failGuide", r -> user(r, (game, user, params) -> {
            List<Integer> codes = game.guideCodes.get(params.optInt("typeCode"));
            return CoreRoutes.ok(game.failGuide && codes != null && codes.contains(params.optInt("errorCode")));
        }));
        s.route("/cloudphone/sdk/afkInfo", r -> user(r, (game, user, params) -> CoreRoutes.ok(new JSONObject()
                .put("btnShow", game.afkButton).put("hasBoundPhone", user.phone != null)
                .put("canReceiveBindReward", user.phone == null).put("rewardTagShow", user.phone == null)
                .put("freeTrialDuration", game.bindRewardMinutes).put("tagText", "绑定送")
                .put("btnText", "").put("openAppPageUrl", s.url("/cloudphone/h5/afk.html"))
                .put("bindPhonePageUrl", s.url("/cloudphone/h5/bindPhone.html")))));
        s.route("/cloudphone/sdk/afkClick", r -> user(r, (game, user, params) -> CoreRoutes.ok(user.phone != null)));
        s.route("/cloudphone/sdk/gameData", r -> user(r, (game, user, params) -> {
            user.gameData.add(params.optString("gameData"));
            return CoreRoutes.ok(new JSONObject().put("received", user.gameData.size()));
        }));
        s.route("/cloudphone/h5api/", r -> {
            List<JSONObject> posts = h5Posts.computeIfAbsent(r.path.substring("/cloudphone/h5api/".length()),
                    k -> new CopyOnWriteArrayList<>());
            posts.add(CoreRoutes.params(r));
            return CoreRoutes.ok(posts.size());
        });
        s.route("/cloudphone/screenshot/", r -> {
            String name = r.path.substring("/cloudphone/screenshot/".length());
            List<byte[]> shots = screenshots.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
            if ("PUT".equals(r.method)) {
                boolean jpeg = r.body.length > 3 && (r.body[0] & 0xff) == 0xff && (r.body[1] & 0xff) == 0xd8;
                if (!jpeg || !"image/jpeg".equals(r.header("content-type"))) {
                    return new StandInServer.Response(415, "text/plain", "a JPEG is wanted".getBytes(StandardCharsets.UTF_8));
                }
                shots.add(r.body);
                return new StandInServer.Response(200, "text/plain", new byte[0]);
            }
            return shots.isEmpty() ? StandInServer.Response.notFound()
                    : new StandInServer.Response(200, "image/jpeg", shots.get(shots.size() - 1));
        });
        s.route("/cloudphone/sdk/exitGuide", r -> user(r, (game, user, params) -> CoreRoutes.ok(new JSONObject()
                .put("id", "guide-" + game.gameId).put("applicationId", user.appId)
                .put("isOpen", game.exitGuideOpen).put("dailyMaxPopTimes", game.exitGuideDailyMax)
                .put("pageUrl", s.url("/cloudphone/h5/guide.html")).put("pageName", "退出引导"))));
        s.route("/cloudphone/sdk/clickReport", r -> user(r, (game, user, params) -> CoreRoutes.ok(user.clicks.incrementAndGet())));
        s.route("/cloudphone/h5/", CloudPhoneRoutes::page);
    }

    /** Registers a game by its app id, with its game id and app key. */
    public static Game game(String appId, String gameId, String appKey) {
        Game game = new Game(gameId, appKey);
        games.put(appId, game);
        return game;
    }

    public static Game game(String appId) {
        return games.get(appId);
    }

    /** The user a session token belongs to, or null. */
    public static User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    private interface UserHandler {
        StandInServer.Response handle(Game game, User user, JSONObject params) throws Exception;
    }

    private static StandInServer.Response init(StandInServer.Request request) throws Exception {
        String appId = request.header("x-Appid");
        Game game = appId == null ? null : games.get(appId);
        JSONObject params = CoreRoutes.params(request);
        if (game == null || !signed(params, game.appKey)) {
            return CoreRoutes.fail(401, "unknown app or bad sign");
        }
        if (!game.gameId.equals(params.optString("gameId"))) {
            return CoreRoutes.fail(400, "the app is not of game " + params.optString("gameId"));
        }
        String channelUser = params.optInt("channelType") == 2 ? params.optString("channelUserId") : params.optString("channelJwt");
        if (channelUser.isEmpty()) {
            return CoreRoutes.fail(401, "no channel user");
        }
        User user = usersByChannel.computeIfAbsent(appId + "/" + params.optString("channelId") + "/" + channelUser,
                k -> new User(String.valueOf(nextUid.incrementAndGet()), appId));
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        String h5 = server.url("/cloudphone/h5");
        return CoreRoutes.ok(new JSONObject()
                .put("token", user.token).put("uid", user.uid).put("username", "cp" + user.uid)
                .put("h5Url", h5).put("h5CustomerUrl", game.customerCentre ? h5 + "/customer.html" : "")
                .put("unreadMsgNum", game.unreadMsgNum).put("fireFoxFloatIcon", "")
                .put("floatConfig", new JSONObject().put("initSize", 54).put("isLeft", true).put("position", 0.4)
                        .put("collapsedVisibleScale", 0.5).put("collapseAlpha", 0.5)
                        .put("autoCollapseDelayMillis", game.autoCollapseDelayMillis).put("isHide", false).put("iconUrl", ""))
                .put("floatPopConfig", new JSONObject().put("isOpen", 1).put("dailyMaxPopTimes", game.tipsDailyMax)
                        .put("popHiddenSeconds", game.tipsSeconds).put("floatText", game.tipsText))
                .put("serverToken", md5(user.token + game.appKey)).put("proId", game.gameId).put("memId", user.uid)
                .put("appLicenseId", appId).put("pollingFrequency", 5).put("timeSlotToShow", game.timeSlotToShow)
                .put("sdkH5Version", "1.0.0").put("serverVersion", "1.0.0"));
    }

    private static StandInServer.Response user(StandInServer.Request request, UserHandler handler) throws Exception {
        String appId = request.header("x-Appid");
        Game game = appId == null ? null : games.get(appId);
        JSONObject params = CoreRoutes.params(request);
        User user = userByToken(request.header("X-token"));
        if (game == null || !signed(params, game.appKey) || user == null || !user.appId.equals(appId)) {
            return CoreRoutes.fail(401, "unknown app, bad sign or no session");
        }
        return handler.handle(game, user, params);
    }

    private static JSONArray typeList(Game game) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, List<Integer>> type : game.guideCodes.entrySet()) {
            JSONArray codes = new JSONArray();
            for (int code : type.getValue()) {
                codes.put(new JSONObject().put("errorCode", code));
            }
            list.put(new JSONObject().put("typeCode", type.getKey()).put("errorCodes", codes));
        }
        return list;
    }

    private static JSONObject onlineAnswer(Game game, User user, boolean open, String reason) throws Exception {
        return new JSONObject().put("onlineMinute", user.onlineMinute).put("open", open ? 1 : 0)
                .put("showIconNeedMinute", game.showIconNeedMinute).put("payTag", "").put("openReason", reason);
    }

    /** Whether now is within "HH:mm-HH:mm" (both ends in). */
    static boolean inSlot(String slot, LocalTime now) {
        String[] ends = slot == null ? new String[0] : slot.split("-");
        if (ends.length != 2) {
            return false;
        }
        try {
            LocalTime start = LocalTime.parse(ends[0].trim());
            LocalTime end = LocalTime.parse(ends[1].trim());
            return !now.isBefore(start) && !now.isAfter(end.withSecond(59));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean signed(JSONObject params, String key) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String name : params.keySet()) {
            if (!"sign".equals(name)) {
                sorted.put(name, String.valueOf(params.get(name)));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(text + "key=" + key).equals(params.optString("sign"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static final String[][] PAGES = {
            {"index.html", "我的云手机", "showUserCustomerWindow()|客服中心", "showPortraitFullPop(location.origin+'/cloudphone/h5/portrait.html')|云应用",
                    "showUnReadMsgView(1)|未读", "eventDataReport('c_cloudphone_page_view','{}')|上报", "hidePopWindow()|关闭"},
            {"customer.html", "客服中心", "hideUnReadMsgView()|已读"},
            {"guide.html", "退出引导", "exitGame()|退出游戏", "finishGuidePop()|继续游戏", "oneClickIdleMode()|一键挂机"},
            {"portrait.html", "云应用"},
            {"error.html", "启动失败", "exitCloudPhone(1)|退出"},
            {"bindPhone.html", "绑定手机", "bindPhoneNumber()|绑定"},
            {"afk.html", "高端挂机", "hidePopWindow()|关闭"},
    };

    private static StandInServer.Response page(StandInServer.Request request) {
        String name = request.path.substring("/cloudphone/h5/".length());
        for (String[] page : PAGES) {
            if (page[0].equals(name)) {
                StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>")
                        .append(page[1]).append("</title></head><body><h3>").append(page[1]).append("</h3>");
                for (int i = 2; i < page.length; i++) {
                    String[] button = page[i].split("\\|");
                    html.append("<button onclick=\"UserCloudPhoneJS.").append(button[0].replace("\"", "&quot;"))
                            .append("\">").append(button[1]).append("</button>");
                }
                return new StandInServer.Response(200, "text/html; charset=utf-8",
                        html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return StandInServer.Response.notFound();
    }
}
