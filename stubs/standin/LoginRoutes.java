/*
 * Part of the stand-in server: the login backend. It keeps the accounts it registered (name, password,
 * uid, current token, phone, real name and age status, log-off and bind-phone flags) and the one-key login
 * settings, and answers the login module's requests from them: register and password login, token login,
 * one-key login (its token carries the business id and the SIM's number, as QuickLogin's stand-in makes
 * it), fast-register offers, the game an account plays, and the real-name check of the id card.
 * It sends SMS codes (one per phone, printed and readable through smsCode, so a run can type it) and
 * answers what they prove: code login, a login sent to verification (a new device of an account with a
 * phone verifies by SMS; a correct password after 3 wrong ones must log in by code), bind and change
 * phone, change and reset passwords, finding an account, the identity check and the account log-off.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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
    public static final int NO_PHONE = 20031;
    public static final int PHONE_IN_USE = 20032;
    public static final int IDENTITY_MISMATCH = 20041;
    public static final int WRONG_CODE = 20050;
    public static final int BIND_PHONE = 2100;
    public static final int VERIFY_PHONE = 2101;
    public static final int LOGIN_VERIFY = 2102;
    /** wrong passwords after which a correct one must be confirmed by a code login */
    public static final int RISKY_FAILURES = 3;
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
        int failures;
        boolean loggedOff;
        boolean mustBindPhone;
        boolean identityChecked;
        final Set<String> devices = new HashSet<>();
    }

    /** A password login waiting for its SMS step (bind a phone or verify it), with the device it came from. */
    private static final class Pending {
        final Account account;
        final String device;

        Pending(Account account, String device) {
            this.account = account;
            this.device = device;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** the SMS code sent last to each phone */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, Pending> PENDING = new HashMap<>();
    /** a checked SMS code's token (for a new password) → its account */
    private static final Map<String, Account> PASSWORD_TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 100001;
    private static String businessId = "standin-business";
    private static int oneKeySwitch;
    private static int firstShow;
    private static int quickRegStatus = 1;
    private static boolean bindPhoneSent = true;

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
        server.route("/api/sms/send", request -> sendCode(CoreRoutes.params(request)));
        server.route("/api/sms/verify", request -> verifyCode(CoreRoutes.params(request)));
        server.route("/api/user/code_login", request -> codeLogin(CoreRoutes.params(request)));
        server.route("/api/user/verify_login", request -> verifyLogin(CoreRoutes.params(request)));
        server.route("/api/user/bind_phone", request -> bindPhone(CoreRoutes.params(request), request.header("X-Token")));
        server.route("/api/user/bind_phone_login", request -> bindPhoneLogin(CoreRoutes.params(request)));
        server.route("/api/user/change_phone", request -> changePhone(CoreRoutes.params(request), request.header("X-Token")));
        server.route("/api/user/change_password", request -> changePassword(CoreRoutes.params(request)));
        server.route("/api/user/reset_password", request -> resetPassword(CoreRoutes.params(request)));
        server.route("/api/user/find_account", request -> findAccount(CoreRoutes.params(request)));
        server.route("/api/user/identity_check", request -> identityCheck(CoreRoutes.params(request), request.header("X-Token")));
        server.route("/api/user/log_off", request -> accountLogOff(request.header("X-Token")));
    }

    /** The SMS code sent last to the phone (as the player reads it), null when none is waiting. */
    public static synchronized String smsCode(String phone) {
        return CODES.get(phone);
    }

    /** The account's phone, bound on another device. */
    public static synchronized void bindPhone(String username, String phone) {
        ACCOUNTS.get(username).mobile = phone;
    }

    /** The one-key login settings the server hands out (switch 1 = on, firstShow 1 = before the password page). */
    public static synchronized void oneKey(int switchOn, int showFirst, int fastRegister) {
        oneKey(switchOn, showFirst, fastRegister, "standin-business");
    }

    /** The same with that business id (null: the answer names none). */
    public static synchronized void oneKey(int switchOn, int showFirst, int fastRegister, String business) {
        oneKeySwitch = switchOn;
        firstShow = showFirst;
        quickRegStatus = fastRegister;
        businessId = business;
    }

    /** Whether the login answers carry bind_phone (false: left out). */
    public static synchronized void bindPhoneSent(boolean sent) {
        bindPhoneSent = sent;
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
        return a == null ? null : new JSONObject().put("uid", a.uid).put("token", a.token).put("mobile", a.mobile).put("password", a.password)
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
            account.failures++;
            return CoreRoutes.fail(WRONG_PASSWORD, "账号或密码错误");
        }
        String device = params.optString("device_id");
        if (account.mustBindPhone && account.mobile.isEmpty()) {
            PENDING.put("bind-" + account.uid, new Pending(account, device));
            return CoreRoutes.envelope(BIND_PHONE, "请先绑定手机号", new JSONObject().put("uToken", "bind-" + account.uid));
        }
        if (!account.mobile.isEmpty() && account.failures >= RISKY_FAILURES) {
            return CoreRoutes.fail(LOGIN_VERIFY, new JSONObject().put("phone", account.mobile)
                    .put("msg", "您的账号存在异常登录，请使用手机验证码登录").toString());
        }
        if (!account.mobile.isEmpty() && !device.isEmpty() && !account.devices.contains(device)) {
            String uToken = "verify-" + randomText(12);
            PENDING.put(uToken, new Pending(account, device));
            return CoreRoutes.envelope(VERIFY_PHONE, "您在新设备上登录，请验证手机号", new JSONObject()
                    .put("uPhone", account.mobile.substring(0, 3) + "****" + account.mobile.substring(7)).put("uToken", uToken));
        }
        return completeLogin(params, account, null, device);
    }

    /**
     * The login goes through unless the account is being logged off and the player has not cancelled that;
     * once through, the SMS code that proved it is used up, the wrong passwords are forgiven and the device
     * is known.
     */
    private static StandInServer.Response completeLogin(JSONObject params, Account account, String phone, String device) throws Exception {
        StandInServer.Response response = loginUnlessLoggedOff(params, account);
        if (!account.loggedOff) {
            CODES.remove(phone);
            account.failures = 0;
            if (device != null && !device.isEmpty()) {
                account.devices.add(device);
            }
        }
        return response;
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

    /** A code to {phone}, to the phone of the account {uid}, or to that of a login waiting for it {utoken}. */
    private static synchronized StandInServer.Response sendCode(JSONObject params) throws Exception {
        String phone = params.optString("phone");
        if (params.has("uid")) {
            Account account = byUid(params.optString("uid"));
            if (account == null) {
                return CoreRoutes.fail(NO_ACCOUNT, "用户不存在");
            }
            phone = account.mobile;
        } else if (params.has("utoken")) {
            Pending pending = PENDING.get(params.optString("utoken"));
            if (pending == null) {
                return CoreRoutes.fail(TOKEN_INVALID, "验证已失效，请重新登录");
            }
            phone = pending.account.mobile;
        }
        if (phone.isEmpty()) {
            return CoreRoutes.fail(NO_PHONE, "当前账户未绑定手机号");
        }
        if (!phone.matches("1\\d{10}")) {
            return CoreRoutes.fail(BAD_PARAMS, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(phone, code);
        System.out.println("[stand-in] SMS code " + code + " to " + phone);
        return CoreRoutes.ok(null);
    }

    private static boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(CODES.get(phone));
    }

    /** The account's own phone and its code {phone, code, uid}: a token that lets a new password be set. */
    private static synchronized StandInServer.Response verifyCode(JSONObject params) throws Exception {
        Account account = byUid(params.optString("uid"));
        if (account == null) {
            return CoreRoutes.fail(NO_ACCOUNT, "用户不存在");
        }
        String phone = params.optString("phone");
        if (account.mobile.isEmpty() || !account.mobile.equals(phone)) {
            return CoreRoutes.fail(BAD_PARAMS, "手机号与账号绑定的手机号不一致");
        }
        if (!codeMatches(phone, params.optString("code"))) {
            return CoreRoutes.fail(WRONG_CODE, "验证码错误");
        }
        CODES.remove(phone);
        String token = randomText(16);
        PASSWORD_TOKENS.put(token, account);
        return CoreRoutes.ok(token);
    }

    /** {phone, code}: the account of that phone (a new one for a new phone). */
    private static synchronized StandInServer.Response codeLogin(JSONObject params) throws Exception {
        String phone = params.optString("phone");
        if (!codeMatches(phone, params.optString("code"))) {
            return CoreRoutes.fail(WRONG_CODE, "验证码错误");
        }
        Account account = byMobile(phone);
        if (account == null) {
            account = create(phone, randomText(10));
            account.mobile = phone;
        }
        return completeLogin(params, account, phone, null);
    }

    /** {utoken, code}: the password login sent to verification, proved by the code to the account's phone. */
    private static synchronized StandInServer.Response verifyLogin(JSONObject params) throws Exception {
        Pending pending = PENDING.get(params.optString("utoken"));
        if (pending == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "验证已失效，请重新登录");
        }
        if (!codeMatches(pending.account.mobile, params.optString("code"))) {
            return CoreRoutes.fail(WRONG_CODE, "验证码错误");
        }
        StandInServer.Response response = completeLogin(params, pending.account, pending.account.mobile, pending.device);
        if (!pending.account.loggedOff) {
            PENDING.remove(params.optString("utoken"));
        }
        return response;
    }

    /** {phone, code}: the phone becomes the logged-in account's. */
    private static synchronized StandInServer.Response bindPhone(JSONObject params, String token) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return setPhone(account, params.optString("phone"), params.optString("code"));
    }

    private static StandInServer.Response setPhone(Account account, String phone, String code) throws Exception {
        if (!codeMatches(phone, code)) {
            return CoreRoutes.fail(WRONG_CODE, "验证码错误");
        }
        Account owner = byMobile(phone);
        if (owner != null && owner != account) {
            return CoreRoutes.fail(PHONE_IN_USE, "该手机号已绑定其他账号");
        }
        CODES.remove(phone);
        account.mobile = phone;
        return CoreRoutes.ok(null);
    }

    /** {phone, code, utoken}: the login that had to bind a phone binds it and goes through. */
    private static synchronized StandInServer.Response bindPhoneLogin(JSONObject params) throws Exception {
        Pending pending = PENDING.get(params.optString("utoken"));
        if (pending == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "验证已失效，请重新登录");
        }
        String phone = params.optString("phone");
        if (!codeMatches(phone, params.optString("code"))) {
            return CoreRoutes.fail(WRONG_CODE, "验证码错误");
        }
        Account owner = byMobile(phone);
        if (owner != null && owner != pending.account) {
            return CoreRoutes.fail(PHONE_IN_USE, "该手机号已绑定其他账号");
        }
        pending.account.mobile = phone;
        StandInServer.Response response = completeLogin(params, pending.account, phone, pending.device);
        if (!pending.account.loggedOff) {
            PENDING.remove(params.optString("utoken"));
        }
        return response;
    }

    /** {phone: the account's phone, newphone, code to the new phone}. */
    private static synchronized StandInServer.Response changePhone(JSONObject params, String token) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (!account.mobile.equals(params.optString("phone"))) {
            return CoreRoutes.fail(BAD_PARAMS, "原手机号不正确");
        }
        return setPhone(account, params.optString("newphone"), params.optString("code"));
    }

    /** {username, uid, password: the old one, newpassword}. */
    private static synchronized StandInServer.Response changePassword(JSONObject params) throws Exception {
        Account account = ACCOUNTS.get(params.optString("username"));
        if (account == null || !account.uid.equals(params.optString("uid"))) {
            return CoreRoutes.fail(NO_ACCOUNT, "用户不存在");
        }
        if (!account.password.equals(params.optString("password"))) {
            return CoreRoutes.fail(WRONG_PASSWORD, "原密码错误");
        }
        return newPassword(account, params.optString("newpassword"));
    }

    private static StandInServer.Response newPassword(Account account, String password) throws Exception {
        if (password.length() < 6) {
            return CoreRoutes.fail(BAD_PARAMS, "密码长度不得低于6位");
        }
        account.password = password;
        account.failures = 0;
        return CoreRoutes.ok(null);
    }

    /** {password, newpassword (the same again), pwdToken of a checked code}. */
    private static synchronized StandInServer.Response resetPassword(JSONObject params) throws Exception {
        String password = params.optString("password");
        if (!password.equals(params.optString("newpassword"))) {
            return CoreRoutes.fail(BAD_PARAMS, "两次输入的密码不一致");
        }
        Account account = PASSWORD_TOKENS.remove(params.optString("pwdToken"));
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "验证已失效，请重新获取验证码");
        }
        return newPassword(account, password);
    }

    /** {username}: the account whose password was forgotten, and the phone a code can go to. */
    private static synchronized StandInServer.Response findAccount(JSONObject params) throws Exception {
        Account account = ACCOUNTS.get(params.optString("username"));
        if (account == null) {
            return CoreRoutes.fail(NO_ACCOUNT, "用户不存在");
        }
        if (account.mobile.isEmpty()) {
            return CoreRoutes.fail(NO_PHONE, "当前账户未绑定手机号");
        }
        return CoreRoutes.ok(new JSONObject().put("uid", account.uid).put("username", account.username).put("mobile", account.mobile));
    }

    /** {name, idcard}: the owner's, as real-named (or, before any real name, a valid pair). */
    private static synchronized StandInServer.Response identityCheck(JSONObject params, String token) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String name = params.optString("name");
        String idcard = params.optString("idcard").toUpperCase();
        account.identityChecked = account.name.isEmpty()
                ? name.matches("[\\u4e00-\\u9fa5·]{2,15}") && birthDate(idcard) != null
                : account.name.equals(name) && account.idcard.equals(idcard);
        return account.identityChecked ? CoreRoutes.ok(null) : CoreRoutes.fail(IDENTITY_MISMATCH, "姓名或身份证号与账号实名信息不符");
    }

    /** The owner, identity checked, logs the account off: its login ends, a later one is told so. */
    private static synchronized StandInServer.Response accountLogOff(String token) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return CoreRoutes.fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (!account.identityChecked) {
            return CoreRoutes.fail(IDENTITY_MISMATCH, "请先完成身份验证");
        }
        account.identityChecked = false;
        account.loggedOff = true;
        account.token = "";
        return CoreRoutes.ok(new JSONObject().put("top", "账号注销申请已提交")
                .put("mid", "注销冷静期至" + LocalDate.now().plusDays(15))
                .put("down", "冷静期内登录该账号将撤销注销申请"));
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

    private static Account byUid(String uid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static Account byMobile(String mobile) {
        for (Account account : ACCOUNTS.values()) {
            if (!mobile.isEmpty() && account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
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
                .put("user_cancel", 0).put("is_first_login", first).put("bind_phone", bindPhoneSent ? 0 : null);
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
