/*
 * Part of the stand-in server: the login backend. It keeps the accounts it registered (name, password,
 * uid, current token, phone, real name and age status, log-off and bind-phone flags) and the one-key login
 * settings, and answers the login module's requests from them: register and password login, token login,
 * one-key login (its token carries the business id and the SIM's number, as QuickLogin's stand-in makes
 * it), fast-register offers, the game an account plays, and the real-name check of the id card.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LoginRoutes {
    /** the codes the login module reads */
    public static final int NO_ACCOUNT = 20001;
    public static final int WRONG_PASSWORD = 20002;
    public static final int ACCOUNT_EXISTS = 20003;
    public static final int TOKEN_INVALID = 20010;
    public static final int BAD_PARAMS = 20020;
    public static final int REAL_NAME_REFUSED = 20040;
    public static final int ACCOUNT_LOGGED_OFF = 20054;
    public static final int BIND_PHONE = 2100;
    /** ageStatus: 0 not real-named, 1 under 18, 2 adult */
    public static final int MINOR = 1;
    public static final int ADULT = 2;

    private static final class Account {
        String uid;
        String username;
        String password;
        String token = "";
        String mobile = "";
        String name = "";
        String idcard = "";
        String gameId = "";
        int ageStatus;
        int logins;
        boolean loggedOff;
        boolean mustBindPhone;
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 100001;
    private static String businessId = "standin-business";
    private static int oneKeySwitch;
    private static int firstShow;
    private static int quickRegStatus = 1;

    private LoginRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/api/user/onekey/config", request -> oneKeyConfig());
        server.route("/api/user/register", request -> registerOrLogin(CoreRoutes.params(request)));
        server.route("/api/user/login", request -> passwordLogin(CoreRoutes.params(request)));
        server.route("/api/user/token_login", request -> tokenLogin(CoreRoutes.params(request), request.header("X-Token")));
        server.route("/api/user/onekey/login", request -> oneKeyLogin(CoreRoutes.params(request)));
        server.route("/api/user/fast_register_info", request -> fastRegisterOffer());
        server.route("/api/user/update_game", request -> updateGame(CoreRoutes.params(request), request.header("X-Token")));
        server.route("/api/user/real_name", request -> realName(CoreRoutes.params(request), request.header("X-Token")));
    }

    /** The one-key login settings the server hands out (switch 1 = on, firstShow 1 = before the password page). */
    public static synchronized void oneKey(int switchOn, int showFirst, int fastRegister) {
        oneKeySwitch = switchOn;
        firstShow = showFirst;
        quickRegStatus = fastRegister;
    }

    /** The account must bind a phone before it may log in again. */
    public static synchronized void mustBindPhone(String username) {
        ACCOUNTS.get(username).mustBindPhone = true;
    }

    /** The account is being logged off (its owner asked for it). */
    public static synchronized void logOff(String username) {
        ACCOUNTS.get(username).loggedOff = true;
    }

    /** What the server keeps of an account, null when there is none. */
    public static synchronized JSONObject account(String username) throws Exception {
        Account a = ACCOUNTS.get(username);
        return a == null ? null : new JSONObject().put("uid", a.uid).put("token", a.token).put("mobile", a.mobile)
                .put("name", a.name).put("ageStatus", a.ageStatus).put("gameId", a.gameId).put("loggedOff", a.loggedOff);
    }

    private static synchronized StandInServer.Response oneKeyConfig() throws Exception {
        return CoreRoutes.ok(new JSONObject().put("businessId", businessId).put("switch", oneKeySwitch)
                .put("firstShow", firstShow).put("quickRegStatus", quickRegStatus));
    }

    private static synchronized StandInServer.Response registerOrLogin(JSONObject params) throws Exception {
        String username = params.optString("username");
        String password = params.optString("password");
        if (username.isEmpty() || password.isEmpty()) {
            return CoreRoutes.fail(BAD_PARAMS, "账号和密码不能为空");
        }
        if (!"1".equals(params.optString("type"))) {
            return login(params, ACCOUNTS.get(username), password);
        }
        Account existing = ACCOUNTS.get(username);
        if (existing != null) {
            return existing.loggedOff ? CoreRoutes.fail(ACCOUNT_LOGGED_OFF, "该账号已注销或正在注销中")
                    : CoreRoutes.fail(ACCOUNT_EXISTS, "账号已存在");
        }
        Account account = create(username, password);
        return CoreRoutes.ok(loggedIn(account).put("reigster", 1));
    }

    private static synchronized StandInServer.Response passwordLogin(JSONObject params) throws Exception {
        if (params.optString("device_id").isEmpty()) {
            return CoreRoutes.fail(BAD_PARAMS, "设备信息缺失");
        }
        return login(params, ACCOUNTS.get(params.optString("username")), params.optString("password"));
    }

    private static StandInServer.Response login(JSONObject params, Account account, String password) throws Exception {
        if (account == null) {
            return CoreRoutes.fail(NO_ACCOUNT, "账号不存在");
        }
        if (!account.password.equals(password)) {
            return CoreRoutes.fail(WRONG_PASSWORD, "账号或密码错误");
        }
        if (account.mustBindPhone && account.mobile.isEmpty()) {
            return CoreRoutes.envelope(BIND_PHONE, "请先绑定手机号", new JSONObject().put("uToken", "bind-" + account.uid));
        }
        return loginUnlessLoggedOff(params, account);
    }

    /** An account being logged off logs in only once the player cancels the log-off (is_cancel 1). */
    private static StandInServer.Response loginUnlessLoggedOff(JSONObject params, Account account) throws Exception {
        if (account.loggedOff) {
            if (params.optInt("is_cancel") != 1) {
                return CoreRoutes.ok(new JSONObject().put("user_cancel", 1).put("userName", account.username));
            }
            account.loggedOff = false;
        }
        return CoreRoutes.ok(loggedIn(account));
    }

    private static synchronized StandInServer.Response tokenLogin(JSONObject params, String token) throws Exception {
        for (Account account : ACCOUNTS.values()) {
            // a box app's token comes without the uid the SDK saved
            String uid = params.optString("uid");
            if ((uid.isEmpty() || account.uid.equals(uid)) && !account.token.isEmpty() && account.token.equals(token)) {
                return CoreRoutes.ok(bean(account, false));
            }
        }
        return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
    }

    private static synchronized StandInServer.Response oneKeyLogin(JSONObject params) throws Exception {
        String mobile;
        try {
            String[] carried = new String(Base64.getUrlDecoder().decode(params.optString("token")), StandardCharsets.UTF_8).split(":");
            mobile = carried.length == 2 && carried[0].equals(businessId) && oneKeySwitch == 1 ? carried[1] : null;
        } catch (IllegalArgumentException e) {
            mobile = null;
        }
        if (mobile == null || params.optString("accessToken").isEmpty()) {
            return CoreRoutes.fail(TOKEN_INVALID, "一键登录校验失败");
        }
        Account account = null;
        for (Account a : ACCOUNTS.values()) {
            if (a.mobile.equals(mobile)) {
                account = a;
            }
        }
        if (account == null) {
            account = create(mobile, randomText(10));
            account.mobile = mobile;
        }
        return loginUnlessLoggedOff(params, account);
    }

    /** An account name nobody has yet and a password, both of letters and digits. */
    private static synchronized StandInServer.Response fastRegisterOffer() throws Exception {
        String account;
        do {
            account = "gm" + (100000 + RANDOM.nextInt(900000));
        } while (ACCOUNTS.containsKey(account));
        return CoreRoutes.ok(new JSONObject().put("account", account).put("password", randomText(8)));
    }

    private static synchronized StandInServer.Response updateGame(JSONObject params, String token) throws Exception {
        Account account = byToken(token);
        if (account == null || !account.uid.equals(params.optString("user_id"))) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        account.gameId = params.optString("game_id");
        return CoreRoutes.ok(null);
    }

    /** The owner's name (2 to 15 Chinese characters) and id card (GB 11643: birth date, check digit) give the age status. */
    private static synchronized StandInServer.Response realName(JSONObject params, String token) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String name = params.optString("name");
        String idcard = params.optString("idcard").toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return CoreRoutes.fail(REAL_NAME_REFUSED, "姓名格式不正确");
        }
        LocalDate birth = birthDate(idcard);
        if (birth == null) {
            return CoreRoutes.fail(REAL_NAME_REFUSED, "身份证号不正确");
        }
        account.name = name;
        account.idcard = idcard;
        account.ageStatus = Period.between(birth, LocalDate.now()).getYears() >= 18 ? ADULT : MINOR;
        return CoreRoutes.ok(new JSONObject().put("ageStatus", account.ageStatus));
    }

    private static LocalDate birthDate(String idcard) {
        if (!idcard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idcard.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static Account create(String username, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username;
        account.password = password;
        ACCOUNTS.put(username, account);
        return account;
    }

    private static Account byToken(String token) {
        for (Account account : ACCOUNTS.values()) {
            if (!account.token.isEmpty() && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    /** A new login: a fresh token (the old one stops working). */
    private static JSONObject loggedIn(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.logins++;
        return bean(account, account.logins == 1);
    }

    private static JSONObject bean(Account account, boolean first) throws Exception {
        return new JSONObject().put("uid", account.uid).put("token", account.token).put("userName", account.username)
                .put("mobile", account.mobile).put("ageStatus", account.ageStatus).put("chat_service", "")
                .put("user_cancel", 0).put("is_first_login", first).put("bind_phone", 0);
    }

    private static String randomText(int length) {
        String letters = "abcdefghjkmnpqrstuvwxyz";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(i % 2 == 0 ? letters.charAt(RANDOM.nextInt(letters.length())) : (char) ('0' + RANDOM.nextInt(10)));
        }
        return text.toString();
    }
}
