/*
 * Lets the game open QQ chats, cards and groups, WeChat and WeChat group links, and read the
 * device's total memory. Every method goes through the static AppActivity.appActivity, so that
 * activity must be set first. The link helpers build a URI and start an ACTION_VIEW intent; when
 * no app handles it, a toast says the app is missing.
 */
package org.cocos2dx.cpp;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/** QQ / WeChat entry points for the game, and the device's memory size. */
public class CQUtil {
	private static final String TAG = "CQUtil";

	// {qq}: chat with a QQ number
	public static void GN_startQQ(JSONObject param) {
		// optString gives "" for a missing qq, so the URI still opens, with an empty uin.
		open("mqqwpa://im/chat?chat_type=wpa&uin=" + param.optString("qq"), "未检测到安装QQ");
	}

	// {qq}: show a QQ number's card to add it
	public static void GN_joinQQ(JSONObject param) {
		open("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=person&uin="
				+ param.optString("qq"), "未检测到安装QQ");
	}

	// {key}: join a QQ group by its key
	public static void GN_joinQQGroup(JSONObject param) {
		// The key is URL-encoded because it goes inside the url parameter, which is itself already
		// encoded.
		open("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
				+ Uri.encode(param.optString("key")), "未检测到安装QQ");
	}

	// opens WeChat
	public static void GN_startWX(JSONObject param) {
		Context context = AppActivity.appActivity;
		// Uses WeChat's launch intent; null means the package is not installed, which shows a
		// toast instead.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (intent == null) {
			Toast.makeText(context, "未检测到安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}

	// {url}: a WeChat group's invitation link
	public static void GN_joinWXGroup(JSONObject param) {
		// The link is opened as given; an empty or missing url parses to an empty URI, which
		// usually finds no handler and shows the toast.
		open(param.optString("url"), "未检测到安装微信");
	}

	private static void open(String uri, String notInstalled) {
		Context context = AppActivity.appActivity;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught here; it is logged with the URI before the
			// toast.
			Log.d(TAG, "open: " + uri, e);
			Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
		}
	}

	public static long getTotalMemorySizeInByte() {
		ActivityManager manager = (ActivityManager) AppActivity.appActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		// totalMem is the device's total RAM in bytes, as reported by ActivityManager.
		return info.totalMem;
	}
}
