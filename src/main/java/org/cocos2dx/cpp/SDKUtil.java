/*
 * Routes the game's GN_ calls to the SDK managers and sends NG_ messages back as JSON objects,
 * which are run on the GL thread through NDKHelperCocosFunc. AppActivity must set appActivity
 * before calling onCreate, because nearly every method here dereferences it. onCreate loads the
 * shipped settings. GN_SDKinit then lays the game's gameId, channelId and baseUrl over those
 * settings and starts the statistics, APM, pay, update, customer-service and login modules, and
 * reports NG_SDKInitResult. Later calls such as GN_accountLogin and GN_buyItemWithYB depend on the
 * values that init loaded into HttpConstant and on the token and uid stored in the login
 * preferences. onDestroy shuts the modules down.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.galravex.apm.ApmManager;
import com.galravex.cloudphone.SDKCloudPhoneManager;
import com.galravex.cloudphone.callback.CloudExitGuideCallback;
import com.galravex.cloudphone.callback.CloudPhoneInitCallback;
import com.galravex.cloudphone.callback.SendDataToSDKCallback;
import com.galravex.apm.bean.ApmOptions;
import com.galravex.customerservice.SDKCustomerServiceManager;
import com.galravex.customerservice.callback.NewMsgCallback;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.authentication.LoginModuleInterface;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.global.GlobalThreadPoolManager;
import com.galravex.lib.global.GlobalTimerManager;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.util.GMAppUtil;
import com.galravex.pay.GMPayManager;
import com.galravex.tripartite.TripartiteSdkManager;
import com.galravex.pay.bean.PayBean;
import com.galravex.pay.callback.IPaySuccessCallback;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.StatisManager;
import com.galravex.statistics.bean.AuthBean;
import com.galravex.statistics.bean.ExpandInfoBean;
import com.galravex.statistics.bean.RoleStatisBean;
import com.galravex.statistics.constant.StatisConstant;
import com.urlhttp.HttpUtil;
import com.urlhttp.json.JsonConverter;

import com.hy.trading.bean.AppParamDataBean;
import com.urlhttp.json.TypeReference;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.IIdentificationCallback;
import com.galravex.login.callback.ILoginCallback;
import com.galravex.login.callback.ILogoutCallback;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import sdk.update.UpdateChecker;

/** Glue between the game (AppActivity) and the SDK's managers. */
public class SDKUtil {
	private static final String TAG = "SDKUtil";
	/**
	 * Holds only the privacy flag and is separate from xqhy_sp_login, the file that the login and
	 * pay code read the saved X-Token and uid from.
	 */
	private static final String SP_NAME = "xqhy_sp_game";
	private static final String KEY_PRIVACY = "privacy_agreed";
	/**
	 * The only code handleMessage acts on; onSDKLogout posts it so that logout does not run on the
	 * timer thread that called it.
	 */
	private static final int MSG_SDK_LOGOUT = 1;
	// the SDK's settings as shipped (HttpConstant's field names); GN_SDKinit lays the game's values over them
	private static final String SDK_CONFIG = "xqhy_sdk_config.json";
	// the game's GN_SDKinit keys and the settings they give
	private static final String[][] GAME_SETTINGS = {{"gameId", "SDK_GAME_ID"}, {"channelId", "SDK_CHANNEL_ID"}, {"baseUrl", "SDK_BASE_URL"}};

	// the login module's use_login: the game logs in through the SDK's own login
	private static final int USE_SDK_LOGIN = 1;

	/**
	 * No code in this class assigns it, so it must be set before onCreate; otherwise the first
	 * dereference throws NullPointerException.
	 */
	static AppActivity appActivity;
	/**
	 * Replaced on each successful GN_TradingBank_Interface; a parse failure leaves the previous
	 * value in place.
	 */
	static AppParamDataBean tradingBankParams;
	// a back press is waiting for the cloud phone's answer whether its exit guide shows
	private static boolean exitGuideAsked;

	// a login's result and a logout go back to the game
	private static final ILoginCallback LOGIN_CALLBACK = new ILoginCallback() {
		@Override
		public void loginSuccess(LoginBean data) {
			// isBox is read from the login manager when the callback fires and is not taken from
			// data.
			toGame("NG_accountLoginSuccess", "uid", data.getUid(), "token", data.getToken(), "userName", data.getUserName(),
					"ageStatus", data.getAgeStatus(), "isBox", SDKLoginManager.INSTANCE.isBoxLogin());
			// A register event is reported only while SDK_IS_REGISTER is set, and it always comes
			// before the login event for the same uid.
			if (HttpConstant.SDK_IS_REGISTER) {
				TripartiteSdkManager.onRegister("account", data.getUid());
			}
			TripartiteSdkManager.onLogin("account", data.getUid());
		}

		@Override
		public void loginDefeat(int code, String msg) {
			toGame("NG_accountLoginFail", "code", code, "msg", msg);
		}
	};
	private static final ILogoutCallback LOGOUT_CALLBACK = () -> toGame("NG_accountLogout");
	private static final IIdentificationCallback REAL_NAME_CALLBACK = ageStatus -> toGame("NG_realNameResult", "ageStatus", ageStatus);

	// work posted to the main thread through appActivity.sendMessage
	public static void handleMessage(Message msg) {
		// Only MSG_SDK_LOGOUT is handled; any other code is logged at debug level and dropped.
		switch (msg.what) {
			case MSG_SDK_LOGOUT:
				logout();
				break;
			default:
				Log.d(TAG, "handleMessage: unknown " + msg.what);
		}
	}

	public static void onCreate(Bundle savedInstanceState) {
		SDKContextHolder.setContext(appActivity);
		GMSDKUtil.getDefaultInitParams();
		// the shipped settings, which the ad pre-init reads
		try {
			// A missing or malformed asset is only logged, so the pre-init still runs with
			// whatever values HttpConstant already held.
			HttpConstant.load(new JSONObject(AppActivity.getFromAssets(SDK_CONFIG)));
		} catch (Exception e) {
			Log.e(TAG, "onCreate", e);
		}
		TripartiteSdkManager.preInit(appActivity);
	}

	// the game asks for SDK init once the player has agreed to its privacy terms
	public static boolean getIsPrivacy() {
		return prefs().getBoolean(KEY_PRIVACY, false);
	}

	public static boolean getIsInitSdkSucceed() {
		// This class sets the flag only on the last steps of a GN_SDKinit that passed every check,
		// so any early return leaves it false.
		return GMSDKUtil.INSTANCE.getInited();
	}

	// called from a timer thread once files/env.json is written
	public static void onSDKLogout() {
		// Posted rather than called directly, so logout runs through handleMessage on the
		// activity's thread.
		appActivity.sendMessage(Message.obtain(null, MSG_SDK_LOGOUT));
	}

	private static void logout() {
		SDKLoginManager.INSTANCE.logout();
	}

	/**
	 * {gameId, channelId[, baseUrl]}: the game's values over the shipped settings; the game learns the
	 * result through NG_SDKInitResult {success, msg}.
	 */
	public static void GN_SDKinit(JSONObject param) {
		// The flag is stored before anything can fail, so getIsPrivacy reports true even if this
		// init then returns early.
		prefs().edit().putBoolean(KEY_PRIVACY, true).apply();
		appActivity.initBugly();
		JSONObject settings;
		try {
			// The asset is read again on every call rather than taken from HttpConstant, so a
			// second init starts from the shipped values and not from an earlier game overlay.
			settings = new JSONObject(AppActivity.getFromAssets(SDK_CONFIG));
			// Game values replace shipped ones, and getString turns a number into text; for
			// example, gameId 1001 is stored as "1001".
			for (String[] key : GAME_SETTINGS) {
				if (param.has(key[0])) {
					settings.put(key[1], param.getString(key[0]));
				}
			}
			// Runs after the overlay, so a key may come from either source. The first key still
			// empty ends init: with no channelId anywhere, the game gets {false, "channelId is
			// needed"} and HttpConstant keeps its earlier values.
			for (String[] key : GAME_SETTINGS) {
				if (settings.optString(key[1]).isEmpty()) {
					sendInitResult(false, key[0] + " is needed");
					return;
				}
			}
			HttpConstant.load(settings);
			// Set after load so these two values always override whatever the settings file holds.
			HttpConstant.SDK_APPID = SDKConstant.DEFAULT_APP_ID;
			HttpConstant.SDK_PACK_NAME = appActivity.getPackageName();
			// A token saved by an earlier login is attached to later requests as the X-Token
			// header.
			HttpRequestHelper.addHeader("X-Token", appActivity.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("X-Token", ""));
			GMSDKUtil.INSTANCE.setUserAgent();
		} catch (Exception e) {
			// Any failure while reading or applying the settings reports failure and skips every
			// module init; String.valueOf turns a null exception message into "null".
			Log.e(TAG, "GN_SDKinit", e);
			sendInitResult(false, String.valueOf(e.getMessage()));
			return;
		}
		// each module's init
		ApmManager.preInit();
		// The listener is taken from APM after its pre-init, so HttpUtil requests are observed
		// from here on.
		HttpUtil.setEventListenerFactory(ApmManager.getURLHttpListener());
		SDKConfigure.preInit(appActivity.getApplication());
		InitParameter app = GMSDKUtil.getInitParameter(SDKConstant.DEFAULT_APP_ID);
		// Module permissions arrive only in this auth callback, so APM, pay and third-party init
		// wait for it while the steps below run at once. NG_SDKInitResult true is therefore sent
		// without waiting for this callback, and a failed auth only logs and leaves those modules
		// without init.
		SDKConfigure.init(appActivity, app.getAppId(), app.getAppKey(), app.getChannel(), true, new SDKConfigure.InitCallback() {
			@Override
			public void onInitSuccess(AuthBean auth) {
				ApmManager.init(auth.getNetPermission(), auth.getNetRate(), auth.getCrashPermission());
				payModuleInit(auth.getPayPermission());
				TripartiteSdkManager.INSTANCE.tripartiteSdkInit(auth.getTripartitePermission());
				// The debug flag follows the debuggable bit of the application's manifest.
				TripartiteSdkManager.init(appActivity, (appActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}

			@Override
			public void onInitFailed(int code, String msg) {
				Log.e(TAG, "statistics auth failed: " + code + " " + msg);
			}
		});
		UpdateChecker.INSTANCE.requestUpdate(appActivity);
		SDKCustomerServiceManager.INSTANCE.init(appActivity, new NewMsgCallback() {
			@Override
			public void sessionStopNotify() {
				toGame("NG_CustomerServiceSessionStop");
			}

			@Override
			public void unReadMessageNum(int num) {
				toGame("NG_CustomerServiceUnreadNum", "num", num);
			}

			@Override
			public void onHandleNewMsg(String msgJson) {
				toGame("NG_CustomerServiceNewMsg", "msg", msgJson);
			}
		}, param.optBoolean("isGameClient"));
		LoginModuleInterface login = SDKServiceUtil.getLoginService();
		// When no login service is registered, the module init is skipped without an error.
		if (login != null) {
			login.loginModuleInit(appActivity, USE_SDK_LOGIN);
		}
		GMSDKUtil.INSTANCE.setInited(true);
		sendInitResult(true, "");
		// An absent fromType or a fromType of 0 in the launching intent gives false.
		appActivity.getPastData(appActivity.getIntent().getIntExtra("fromType", 0) != 0);
	}

	/** An NG_ message to the game: its JSON from key, value pairs. */
	private static void toGame(String name, Object... keysAndValues) {
		try {
			JSONObject json = new JSONObject();
			// Entries are read two at a time as key then value. An odd count or a non-String key
			// throws inside the try, is logged, and the message is not sent. A null value becomes
			// JSONObject.NULL so its key still appears: toGame("X", "msg", null) sends
			// {"msg":null}.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
			}
			// Posted to the GL thread so the native side receives every message on its own thread,
			// whatever thread the SDK callback arrived on.
			appActivity.runOnGLThread(new NDKHelperCocosFunc(name, json));
		} catch (Exception e) {
			Log.e(TAG, name, e);
		}
	}

	// the pay module, allowed (1) or not by the server's init
	private static void payModuleInit(int payPermission) {
		// Any value other than 1, such as 0 or 2, turns pay off.
		SDKConstant.IS_INIT_PAY = payPermission == 1;
		GMPayManager.INSTANCE.onPayInit(payPermission);
	}

	private static void sendInitResult(boolean success, String msg) {
		try {
			// Built directly rather than through toGame; a JSON failure is logged and the game
			// then gets no result.
			appActivity.runOnGLThread(new NDKHelperCocosFunc("NG_SDKInitResult", new JSONObject().put("success", success).put("msg", msg)));
		} catch (Exception e) {
			Log.e(TAG, "sendInitResult", e);
		}
	}

	/* -------- what the game reads at launch ------------------------------------------------ */

	// the game's server list from env.json
	public static Object getSrvlist() {
		JSONObject env = readEnv();
		// Returns "" when the file is missing or unreadable or has no srvlist; otherwise returns
		// the raw value, which may be an array or an object.
		return env == null ? "" : env.opt("srvlist") == null ? "" : env.opt("srvlist");
	}

	// the channel this package belongs to
	public static Object getPlatformID() {
		// getIdentifier returns 0 when the package has no channel_id string resource.
		int id = appActivity.getResources().getIdentifier("channel_id", "string", appActivity.getPackageName());
		return id == 0 ? "" : appActivity.getString(id);
	}

	// files/env.json as written at launch, "" when there is none
	public static String getEnvData() {
		JSONObject env = readEnv();
		return env == null ? "" : env.toString();
	}

	private static JSONObject readEnv() {
		File file = new File(appActivity.getFilesDir(), "env.json");
		try {
			// Any read or parse failure is logged at debug level and gives null, which the callers
			// turn into "".
			return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
		} catch (Exception e) {
			Log.d(TAG, "readEnv", e);
			return null;
		}
	}

	private static SharedPreferences prefs() {
		return appActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/* -------- lifecycle ---------------------------------------------------------------------- */

	public static void onBackPressed() {
		askExitGuide();
	}

	public static void dispatchKeyEvent(KeyEvent event) {
	}

	public static void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askExitGuide();
		}
	}

	// back: the cloud phone's exit guide when it shows (its exit button ends the game), else the game ends
	private static void askExitGuide() {
		// Repeated back presses while the cloud phone has not yet answered start only one check.
		if (exitGuideAsked) {
			return;
		}
		exitGuideAsked = true;
		SDKCloudPhoneManager.INSTANCE.checkShowExitGuide(new CloudExitGuideCallback() {
			@Override
			public void isShowPop(boolean show) {
				// Cleared before acting so that a later back press can ask again.
				exitGuideAsked = false;
				if (show) {
					SDKCloudPhoneManager.INSTANCE.showUserGuideWindow();
				} else {
					appActivity.exitGame();
				}
			}

			@Override
			public void exitGame() {
				appActivity.exitGame();
			}
		});
	}

	public static void onResume() {
		// Marks the app as foreground for statistics; the login module resumes only once
		// IS_INIT_LOGIN is set and a login service exists.
		GMAppUtil.isForeground = true;
		StatisConstant.INSTANCE.onReception();
		LoginModuleInterface login = SDKServiceUtil.getLoginService();
		if (login != null && SDKConstant.IS_INIT_LOGIN) {
			login.onResume(appActivity);
		}
		TripartiteSdkManager.onResume(appActivity);
	}

	public static void onStart() {
	}

	public static void onRestart() {
	}

	public static void onPause() {
		// Mirrors onResume: background flag, then statistics, then the login module under the same
		// condition, then third-party.
		GMAppUtil.isForeground = false;
		StatisConstant.INSTANCE.onBackstage();
		LoginModuleInterface login = SDKServiceUtil.getLoginService();
		if (login != null && SDKConstant.IS_INIT_LOGIN) {
			login.onPause();
		}
		TripartiteSdkManager.onPause(appActivity);
	}

	public static void onStop() {
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the customer-service module receives activity results here.
		SDKCustomerServiceManager.INSTANCE.onHandleActivityResult(requestCode, resultCode, data);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SDKCustomerServiceManager.INSTANCE.onRequestPermissionsResult(appActivity, requestCode, permissions, grantResults);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
	}

	public static void onDestroy() {
		// Shuts down pay and cloud phone first, then statistics and APM, and the shared timer and
		// thread pool last.
		GMPayManager.INSTANCE.exit();
		SDKCloudPhoneManager.INSTANCE.finishCloudSDK(appActivity);
		TripartiteSdkManager.onExit();
		StatisConstant.INSTANCE.exitGame();
		ApmManager.exit();
		GlobalTimerManager.INSTANCE.exit();
		GlobalThreadPoolManager.INSTANCE.exit();
	}

	/* -------- calls from the game ------------------------------------------------------------ */

	public static void GN_initNativeFunc(JSONObject param) {
	}

	public static void GN_LoadGameInfo(JSONObject param) {
	}

	// the clipboard's text at init of a launch not from the box (no fromType): no box token
	public static void parseMes(String text) {
	}

	// the clipboard's text at init of a launch from the box: its token, which the next login tries first
	public static void isBoxGame(String text) {
		// Stored for GN_accountLogin, where a non-null clipboard token chooses autoLogin.
		SDKLoginManager.INSTANCE.setClipboardToken(text);
	}

	/**
	 * {mode: "cloud", channelUid, channelJwt, channelId, channelType}: the cloud phone inits for the channel's
	 * user; the game learns the result as NG_CloudPhoneInitResult {success, code, msg}, and what the cloud
	 * phone asks it to pay as NG_CloudPhonePayment {data}.
	 */
	public static void GN_selectGameMod(JSONObject param) {
		// Any mode other than "cloud", including none, does nothing and sends the game no result.
		if (!"cloud".equals(param.optString("mode"))) {
			return;
		}
		// When absent, channelJwt is null, channelId falls back to the init's channel, and
		// channelType is 0.
		SDKCloudPhoneManager.INSTANCE.init(appActivity, param.optString("channelUid"), param.optString("channelJwt", null),
				param.optString("channelId", HttpConstant.SDK_CHANNEL_ID), param.optInt("channelType"), new CloudPhoneInitCallback() {
					@Override
					public void initSuccess() {
						// A success always reports code 200 with an empty message.
						toGame("NG_CloudPhoneInitResult", "success", true, "code", 200, "msg", "");
					}

					@Override
					public void initError(int code, String msg) {
						toGame("NG_CloudPhoneInitResult", "success", false, "code", code, "msg", msg);
					}

					@Override
					public void payment(String data) {
						toGame("NG_CloudPhonePayment", "data", data);
					}
				});
	}

	/**
	 * {[gameId], [channelId]} (default: SDK init's): with a saved login or a box token the auto login, else the
	 * login (one-key or the password page). The game learns NG_accountLoginSuccess {uid, token, userName,
	 * ageStatus, isBox} or NG_accountLoginFail {code, msg}, later NG_accountLogout, and NG_realNameResult {ageStatus}
	 * when the account is real-named; a log-off asked for in the account centre's More gives NG_clickAccountLogOff
	 * (the game answers GN_DetachSucceedByServer) and, while playing, NG_exitGameRequestLogOff.
	 */
	public static void GN_accountLogin(JSONObject param) {
		// The defaults are read at call time, so they are only meaningful after GN_SDKinit has
		// loaded HttpConstant.
		String gameId = param.optString("gameId", HttpConstant.SDK_GAME_ID);
		String channelId = param.optString("channelId", HttpConstant.SDK_CHANNEL_ID);
		// Every callback is set before the login starts, so no result or later event can arrive
		// before it has a receiver.
		SDKLoginManager.INSTANCE.addLogoutCallback(LOGOUT_CALLBACK);
		SDKLoginManager.INSTANCE.setIdentificationCallback(REAL_NAME_CALLBACK);
		SDKLoginManager.INSTANCE.setClickAccountLogOffCallback(() -> toGame("NG_clickAccountLogOff"));
		SDKLoginManager.INSTANCE.setExitGameRequestLogOffCallback(() -> toGame("NG_exitGameRequestLogOff"));
		// A stored non-empty X-Token counts as a saved login. A fresh install with no token and no
		// clipboard token goes to the login pages.
		boolean saved = !appActivity.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("X-Token", "").isEmpty();
		if (saved || SDKLoginManager.INSTANCE.getClipboardToken() != null) {
			SDKLoginManager.autoLogin(appActivity, gameId, channelId, LOGIN_CALLBACK);
		} else {
			SDKLoginManager.INSTANCE.login(appActivity, gameId, channelId, LOGIN_CALLBACK);
		}
	}

	public static void GN_accountLogout(JSONObject param) {
		logout();
	}

	// the real-name screen; the game learns NG_realNameResult {ageStatus}
	public static void requestRealName(JSONObject param) {
		// Set again here so that the result reaches the game even when GN_accountLogin was never
		// called.
		SDKLoginManager.INSTANCE.setIdentificationCallback(REAL_NAME_CALLBACK);
		SDKLoginManager.INSTANCE.openIdentification(appActivity);
	}

	// the account log-off screens (conditions, agreement, identity, confirm)
	public static void GN_deleteAccount(JSONObject param) {
		SDKLoginManager.INSTANCE.startAccountLogOff(appActivity);
	}

	/**
	 * The game's server answers the log-off check that NG_clickAccountLogOff asked for: {code: 0 may log off,
	 * 1 has transactions, 2 paid over the limit, -1 check failed; isPlaying}. More goes on to the log-off, or
	 * says why not; while playing it asks the game to exit first (NG_exitGameRequestLogOff).
	 */
	public static void GN_DetachSucceedByServer(JSONObject param) {
		// A missing code becomes -1, meaning the check failed; a missing isPlaying keeps the
		// manager's current value. Both are stored before checkAccountLogOff so that the check
		// reads them.
		SDKLoginManager.INSTANCE.setLogOffCode(param.optInt("code", -1));
		SDKLoginManager.INSTANCE.setPlaying(param.optBoolean("isPlaying", SDKLoginManager.INSTANCE.isPlaying()));
		SDKLoginManager.INSTANCE.checkAccountLogOff();
	}

	// a mission / quest {task_id, task_name, role fields}: a role_task event
	public static void GN_Mission(JSONObject param) {
		StatisConstant.INSTANCE.setRoleTask(role(param), null, null);
	}

	public static void GN_onCallOF(JSONObject param) {
	}

	// {userId}: the user later events and APM records carry; a user_login event
	public static void GN_onUserIDUpdated(JSONObject param) {
		String userId = param.optString("userId");
		// apmOptions creates the options object on first use, so a user set before any server
		// choice shares the same object.
		apmOptions().userId = userId;
		StatisConstant.INSTANCE.setLogin(userId, null, null);
	}

	// {server_id}: the server APM records carry
	public static void GN_onSelectServer(JSONObject param) {
		apmOptions().serverId = param.optString("server_id");
	}

	// the role fields (RoleStatisBean's names): create_role
	public static void GN_onNewRole(JSONObject param) {
		StatisConstant.INSTANCE.setCreateRole(role(param), null, null);
		// role_id and role_name are "" when absent.
		TripartiteSdkManager.onCreateRole(param.optString("role_id"), param.optString("role_name"));
	}

	// game_login; the game's duration is counted from here
	public static void GN_onEnterGame(JSONObject param) {
		StatisConstant.INSTANCE.enterGame(role(param), null, null);
	}

	// the role at its new role_level: role_task
	public static void GN_onLevelChanged(JSONObject param) {
		StatisConstant.INSTANCE.setRoleTask(role(param), null, null);
		// role_level is 0 when absent.
		TripartiteSdkManager.onUpdateLevel(param.optInt("role_level"));
	}

	// {task_id, task_name, role fields}: role_task
	public static void GN_onQuestIDChanged(JSONObject param) {
		StatisConstant.INSTANCE.setRoleTask(role(param), null, null);
	}

	private static RoleStatisBean role(JSONObject param) {
		// Builds a fresh bean from the whole param on every call, so nothing carries over from one
		// role event to the next.
		return (RoleStatisBean) JsonConverter.toObject(new RoleStatisBean(), param.toString());
	}

	private static ApmOptions apmOptions() {
		// Creates and installs one ApmOptions when none exists, so userId and serverId land on the
		// same object.
		if (ApmManager.getApmOptions() == null) {
			ApmManager.setApmOptions(new ApmOptions());
		}
		return ApmManager.getApmOptions();
	}

	/**
	 * {price, role_id, role_name, server_id, server_name, game_id, prodid, props_name, trade_no, ...}: the
	 * cashier for the logged-in user; keys a purchase does not hold go to the server as they are. The
	 * game hears NG_PayOrderResult {success, order_no, payType, ext | msg} and NG_PayResult {success,
	 * payType, order_no | msg}.
	 */
	public static void GN_buyItemWithYB(JSONObject param) {
		PayBean payBean = (PayBean) JsonConverter.toObject(new PayBean(), param.toString());
		// An empty userId is filled from the uid saved by the last login, and an empty game_id is
		// filled from the init's game id.
		if (payBean.getUserId().isEmpty()) {
			payBean.setUserId(appActivity.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", ""));
		}
		if (payBean.getGame_id().isEmpty()) {
			payBean.setGame_id(HttpConstant.SDK_GAME_ID);
		}
		Map<String, Object> custom = new LinkedHashMap<>();
		JSONObject held;
		try {
			// The bean is serialized back to find which keys it holds; a failure is thrown as
			// IllegalStateException and the game gets no pay message.
			held = new JSONObject(JsonConverter.objectToJson(payBean));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Keys the bean does not hold go into custom in the order param gives them. For {price,
		// game_id, extra}, where extra is not a bean field, custom is {extra}.
		for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!held.has(key)) {
				custom.put(key, param.opt(key));
			}
		}
		IPaySuccessCallback callback = new IPaySuccessCallback() {
			@Override
			public void orderResultSuccess(String order, int payType, String ext) {
				toGame("NG_PayOrderResult", "success", true, "order_no", order, "payType", payType, "ext", ext);
				// The third-party order report uses the price cut to whole yuan by amount.
				TripartiteSdkManager.onOrderSubmit("props", payBean.getProps_name(), order, amount(payBean));
			}

			@Override
			public void orderResultError(String msg) {
				toGame("NG_PayOrderResult", "success", false, "msg", msg);
			}

			@Override
			public void payResultSuccess(int payType, String order) {
				toGame("NG_PayResult", "success", true, "payType", payType, "order_no", order);
				TripartiteSdkManager.onPay("props", payBean.getProps_name(), payBean.getProdid(), order, String.valueOf(payType), amount(payBean));
			}

			@Override
			public void payResultError(String msg) {
				toGame("NG_PayResult", "success", false, "msg", msg);
			}
		};
		// The overload that takes a custom map is used only when at least one extra key exists.
		if (custom.isEmpty()) {
			GMPayManager.getPayGame(appActivity, payBean, callback);
		} else {
			GMPayManager.getPayGame(appActivity, payBean, custom, callback);
		}
	}

	// {name, ...}: a custom event of that name, carrying the other keys, to the ad platform
	public static void GN_ReportCustomEvent(JSONObject param) {
		JSONObject properties = new JSONObject();
		// Every key except name is copied. A call with only a name sends empty properties, and a
		// missing name gives "".
		for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.equals("name")) {
				try {
					properties.put(key, param.opt(key));
				} catch (Exception e) {
					Log.e(TAG, "GN_ReportCustomEvent", e);
				}
			}
		}
		TripartiteSdkManager.onCustomEvents(param.optString("name"), properties);
	}

	// a price such as "6.00" in whole yuan
	private static int amount(PayBean payBean) {
		try {
			// The fraction is dropped, not rounded: "6.99" gives 6, and a price that is not a
			// number gives 0.
			return (int) Double.parseDouble(payBean.getPrice());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// {name, ...}: a custom event of that name carrying the other keys
	public static void GN_customRePortData(JSONObject param) {
		// The same split as GN_ReportCustomEvent, but sent as a map to the statistics module
		// instead of the ad platform.
		Map<String, Object> properties = new LinkedHashMap<>();
		for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.equals("name")) {
				properties.put(key, param.opt(key));
			}
		}
		StatisManager.setOnEvent(param.optString("name"), properties);
	}

	// {url[, isFullScreen]}: the chat page; a game client's pop is always full height, in landscape
	public static void showCustomerService(JSONObject param) {
		String url = param.optString("url");
		// The game-client pop ignores isFullScreen; for the other pop, isFullScreen defaults to
		// true.
		if (SDKCustomerServiceManager.INSTANCE.isGameClient()) {
			SDKCustomerServiceManager.INSTANCE.showGameCustomerServicePop(appActivity, url);
		} else {
			SDKCustomerServiceManager.INSTANCE.showCustomerServicePop(appActivity, url, param.optBoolean("isFullScreen", true));
		}
	}

	public static void dismissCustomerService(JSONObject param) {
		SDKCustomerServiceManager.INSTANCE.dismissCustomerServicePop();
	}

	// {url}: the message list page
	public static void showMsgListPop(JSONObject param) {
		SDKCustomerServiceManager.INSTANCE.showMsgListPop(appActivity, param.optString("url"));
	}

	public static void dismissMsgListPop(JSONObject param) {
		SDKCustomerServiceManager.INSTANCE.dismissMsgListPop();
	}

	public static void stopCurrentSession() {
		SDKCustomerServiceManager.INSTANCE.stopCurrentSession();
	}

	// {eventName, data: {...}}: a game event into the cloud phone's statistics
	public static void GN_SendGameInfo(JSONObject param) {
		JSONObject data = param.optJSONObject("data");
		// A missing data value, or one that is not an object, is sent as "{}".
		SDKCloudPhoneManager.INSTANCE.eventDataReport(param.optString("eventName"), data == null ? "{}" : data.toString());
	}

	// {pause: true|false}: the game stops / starts counting its duration
	public static void GN_Game_Duration_State(JSONObject param) {
		// The user-pause flag is stored before the timer call so the two agree; a missing pause
		// counts as false and resumes the timer.
		StatisConstant.INSTANCE.setMIsUserPauseDuration(param.optBoolean("pause"));
		if (param.optBoolean("pause")) {
			StatisConstant.INSTANCE.onPauseTimer();
		} else {
			StatisConstant.INSTANCE.onResumeTimer();
		}
	}

	// {tips, isFollowFloatDismiss}: the tip strip beside the cloud phone's float ball
	public static void GN_showTipsView(JSONObject param) {
		SDKCloudPhoneManager.INSTANCE.showTipsView(param.optString("tips"), param.optBoolean("isFollowFloatDismiss"));
	}

	// the game's data (the whole JSON) to the cloud phone's server; the game learns NG_sendDataToSDKResult {success, data | code, msg}
	public static void GN_sendDataToSDK(JSONObject param) {
		// The whole param is sent as one string, not a single field of it.
		SDKCloudPhoneManager.INSTANCE.sendDataToSDK(param.toString(), new SendDataToSDKCallback() {
			@Override
			public void onSuccess(String data) {
				toGame("NG_sendDataToSDKResult", "success", true, "data", data);
			}

			@Override
			public void onFail(int code, String msg) {
				toGame("NG_sendDataToSDKResult", "success", false, "code", code, "msg", msg);
			}
		});
	}

	// the trading bank's settings from the game, kept as given
	public static void GN_TradingBank_Interface(JSONObject param) {
		try {
			// The TypeReference passes the full bean type to the converter; a failure is logged
			// with the raw param.
			tradingBankParams = (AppParamDataBean) JsonConverter.jsonToObject(param.toString(),
					new TypeReference<AppParamDataBean>() {});
		} catch (Exception e) {
			Log.d(TAG, "GN_TradingBank_Interface: " + param, e);
		}
	}

	// {roleLevel, roleAtt, expandInfo: {...}}: what later duration events carry
	public static void GN_SetExpandInfo(JSONObject param) {
		// Each call replaces any earlier expand info as a whole.
		StatisConstant.INSTANCE.setExpandInfo((ExpandInfoBean) JsonConverter.toObject(new ExpandInfoBean(), param.toString()));
	}
}
