/*
 * Hosts the cocos2d-x engine and acts as the Java side of a JSON message bridge. Before the base
 * activity starts, it loads a native library, preferring a hot-updated copy in the files
 * directory. It then registers itself with AndroidNDKHelper and passes every lifecycle callback to
 * SDKUtil. The GN_ methods each take a JSONObject and mostly hand it to SDKUtil or CQUtil. Results
 * go back to native code through runOnGLThread with NDKHelperCocosFunc and an NG_ event name. The
 * static appActivity, set in onCreate, is shared by the static helpers, so none of them may run
 * before onCreate has assigned it.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.tencent.bugly.library.Bugly;
import com.tencent.bugly.library.BuglyBuilder;
import com.tencent.bugly.library.BuglyLogLevel;
import com.tencent.feedback.eup.CrashHandleListener;
import com.galravex.statistics.StatisManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.business.DefaultDownloadWorker;
import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Log tag shared by onCreate and the env.json helpers; the other log calls use their own
     * literal tags.
     */
    private static final String TAG = "ContentValues";

    /**
     * Assigned in onCreate and dereferenced by setEnvJson, getFromAssets, initBugly, paste and
     * several instance methods, so any of those called before assignment throws.
     */
    static AppActivity appActivity;
    /**
     * Replaced on every call to initOrientationListener, which can run both from onCreate and from
     * initBugly; onDestroy disables only the listener stored last.
     */
    OrientationEventListener orientationListener = null;
    /**
     * Guards GN_initNativeFunc so the two broadcast receivers are registered at most once per
     * activity instance.
     */
    boolean isNatvieInit = false;
    String apkVersionUrl = "";
    /**
     * Last battery level reported by the BATTERY_CHANGED receiver; it stays 0 until the first
     * broadcast and becomes -1 if a broadcast lacks the level extra.
     */
    int batteryLevel = 0;
    BroadcastReceiver batteryRecv = null;
    IntentFilter batteryFilter = null;
    /**
     * Connection class from getConnectedType: -1 none or unknown, 0 Wi-Fi, 1 2G, 2 3G, 3 LTE. It
     * stays -1 until the first connectivity broadcast.
     */
    int networkDesc = -1;
    BroadcastReceiver networkRecv = null;
    IntentFilter networkFilter = null;
    /**
     * Last display rotation sent to native code; the listener only updates it for rotations 1 and
     * 3, while initOrientationListener and GN_accountLogin store whatever the display reports.
     */
    int deviceRotation = 1;
    String m_sSDKVersion = "";
    String m_sAlVersion = "";
    String m_sArrVersion = "";
	/**
	 * Sent unchanged as "code_java" in the appInfoNotify payload.
	 */
	String m_sJavaCode = "10001";


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity (the
	 * main thread), so SDKUtil.handleMessage always runs there, whichever thread calls
	 * sendMessage.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SDKUtil.handleMessage(msg);
		}
	};

	// Loads a hot-updated native library from the files dir if present, otherwise the bundled one
	protected void loadCocos2dxLib() {
		// The library name comes from the manifest meta-data "android.app.lib_name". The folder is
		// /stab/lib, or /beta/lib when a "verbeta" marker file exists in the files directory. The
		// name is appended without a separator, so a name "game" gives filesDir/stab/libgame.so.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String libName = ai.metaData.getString("android.app.lib_name");

			String location = "/stab/lib";
			String verbeta = getFilesDir().getAbsolutePath() + "/verbeta";
			File verbetafile = new File(verbeta);
			if (verbetafile.exists()) {
				location = "/beta/lib";
			}

			String newpath = getFilesDir().getAbsolutePath() + location + libName + ".so.new";
			String nativestaticlib = getFilesDir().getAbsolutePath() + location + libName + ".so";
			String librarypath = getFilesDir().getAbsolutePath() + location +libName+".so";

			// A pending ".so.new" file replaces the current .so before anything is loaded, so the
			// swap happens while the old file is not mapped into the process.
			File newver = new File(newpath);
			Log.d("OK", "attempt to check new ver [" + newpath + "]");
			if (newver.exists()) {
				Log.d("OK", "new version found [" + newpath + "]");
				File oldver = new File(nativestaticlib);
				oldver.delete();
				newver.renameTo(oldver);
			}

			File f = new File(librarypath);
			Log.d("OK", "onLoadNativeLibraries = [" + librarypath + "]isexists = " + f.exists());

			// If the stored copy fails to link, it is deleted together with
			// /stab/project.manifest, and the bundled library from the APK is loaded instead. A
			// stored copy that was just removed is therefore not tried again on the next launch.
			if (f.exists()) {
				try {
					System.load(f.getAbsolutePath());
				} catch (UnsatisfiedLinkError error) {
					Log.d("OK", "System.load " + librarypath + " failed! cleanup file and retry!");
					f.delete();
					String filepath = getFilesDir().getAbsolutePath() + "/stab/project.manifest";
					File fp = new File(filepath);
					if (fp.exists()) {
						fp.delete();
					}
					System.loadLibrary(libName);
				}
			} else {
				System.loadLibrary(libName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a MAIN action that carries the LAUNCHER category; a null intent or
	 * null category set gives false.
	 */
	private boolean isLaunchedFromLauncher() {
		Intent intent = getIntent();
		// 若Intent为空
		if (intent == null) {
			return false;
		}
		String action = intent.getAction();
		Set<String> categories = intent.getCategories();
		return Intent.ACTION_MAIN.equals(action)
				&& categories != null
				&& categories.contains(Intent.CATEGORY_LAUNCHER);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {


		// A launcher start into a task that already has other activities below this one runs only
		// the base onCreate and returns. Library loading, SDK setup and the appActivity assignment
		// are all skipped for this instance.
		if (!isTaskRoot() && isLaunchedFromLauncher()) {
			super.onCreate(savedInstanceState);
			return;
		}
		// Called before super.onCreate, so the chosen library is already loaded by the time the
		// base activity's creation runs.
		loadCocos2dxLib();

		super.onCreate(savedInstanceState);

		// Both static references are assigned before anything below that reads appActivity,
		// including initOrientationListener, getFromAssets and setEnvJson.
		SDKUtil.appActivity = this;
		appActivity = this;


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidNDKHelper.SetNDKReceiver(this);

        SDKUtil.onCreate(savedInstanceState);

        // The orientation listener starts here only when SDKUtil reports that privacy consent is
        // already given; otherwise initBugly starts it later.
        if(SDKUtil.getIsPrivacy())
		{
			initOrientationListener();
		}


		// Defaults to 0 when the launching intent has no "fromType" extra, and the value is stored
		// in env.json as "isBoxLogin".
		int fromType = getIntent().getIntExtra("fromType", 0);
		Log.d(TAG, "onCreate: " + fromType);

		try {
			// The bundled assets/env.json is read, given an "isBoxLogin" field and written to the
			// files directory. A missing asset yields "", and JSONObject then throws, which is
			// caught below, so nothing is written.
			String json_str = getFromAssets("env.json");
			JSONObject data = new JSONObject(json_str);

			String jsonObjectStr = data.put("isBoxLogin", fromType).toString();
			setEnvJson(jsonObjectStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Writes on a Timer thread rather than the caller's thread. The delay is 0 ms when
     * filesDir/env.json already exists and 2000 ms on first creation. After the write,
     * SDKUtil.onSDKLogout is called, and the timer cancels itself so its thread ends after this
     * single run.
     */
    public static void setEnvJson(String str){
		Log.d(TAG, "setEnvJson: " + str);

		String envPath = appActivity.getFilesDir().getAbsolutePath() + "/env.json";
		File file = new File(envPath);
		int delayTime = 0;
		if (!file.exists()){
			file = new File(envPath);
			Log.d(TAG, "setEnvJson: new file");
			delayTime = 2000;
		}

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "run: sdk logout");
				writeData(envPath, str);
				SDKUtil.onSDKLogout();
				timer.cancel();
			}
		}, delayTime);

	}

	/**
	 * Overwrites the whole file with the string's bytes in the platform default charset; an
	 * IOException is only printed.
	 */
	public static void writeData(String path , String str){
		try {
			Log.d(TAG, "setEnvJson: str = " + str);
			FileOutputStream out = new FileOutputStream(path);
			out.write(str.getBytes());

			out.close();
		}catch (IOException o){
			o.printStackTrace();
		}
	}

	//读取asset文件下的json文件，转换为String
	public static String getFromAssets(String fileName) {
		try {
			//获取assets资源管理器
			AssetManager assetManager = appActivity.getResources().getAssets();
			//通过管理器打开文件并读取
			InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName));
			BufferedReader bf = new BufferedReader(inputStreamReader);
			String line;
			// Lines are joined with their line breaks removed, which is harmless for JSON; any
			// failure, such as a missing asset, returns an empty string.
			String result = "";
			while ((line = bf.readLine()) != null) {
				result += line;
			}
			bf.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Starts crash reporting, then starts the orientation listener (again if onCreate already did)
	 * and sends the app info payload to native code.
	 */
	public void initBugly()
	{
		initBugly(this);
		initOrientationListener();
		appInfoNotify(0);
	}

	public void setSDKVersion(String str){
    	m_sSDKVersion =str;
	}

	public void setAlVersion(String str){
		m_sAlVersion = str;
	}

	public void setArrVersion(String str){
		m_sArrVersion = str;
	}
	/**
	 * uniqueId is set only when StatisManager.getOAID returns non-null. appVersion reads
	 * appActivity.getVersionName, so this must run after onCreate has assigned appActivity.
	 */
	public static void initBugly(final Context context) {
		BuglyBuilder buglyBuilder = new BuglyBuilder("YOUR_BUGLY_APP_ID", "YOUR_BUGLY_APP_KEY");
		String oaid = StatisManager.getOAID();
		if(oaid != null){
			buglyBuilder.uniqueId = oaid;
		}

		buglyBuilder.userId = "user_id";
		buglyBuilder.deviceModel = Build.MODEL;
		buglyBuilder.appVersion = appActivity.getVersionName();
		buglyBuilder.buildNumber = "builderNum";
		buglyBuilder.appVersionType = "Debug";
		buglyBuilder.appChannel = "appChannel";

		buglyBuilder.logLevel = BuglyLogLevel.LEVEL_DEBUG;
		buglyBuilder.enableAllThreadStackCrash = true;
		buglyBuilder.enableAllThreadStackAnr = true;
		buglyBuilder.enableCrashProtect = true;
		buglyBuilder.debugMode = false;

		// Only getCrashExtraMessage adds content; the other callbacks return false or an empty
		// array.
		buglyBuilder.setCrashHandleListener(new CrashHandleListener() {

			@Override
			public void onCrashHandleStart(boolean isNativeCrash) {

			}

			@Override
			public byte[] getCrashExtraData(boolean isNativeCrash, String crashType,
											String errorAddr, String processName, int pid, long crashTime) {
				return new byte[0];
			}

			@Override
			public boolean onCrashHandleEnd(boolean isNativeCrash) {
				return false;
			}

			@Override
			public String getCrashExtraMessage(boolean isNativeCrash, String crashType,
											   String errorAddr, String processName, int pid, long crashTime) {
				//backtrace中换行是#分隔的，导致发造后后台按行显示的时候不能每行显示一行"#"，比较丑,所以在这里修改成"\n#"
				processName = processName.replaceAll("#", "\n#");
				Log.d("6666666", crashType);
				// The message is a series of labelled lines, for example
				// "\ncrashType:…,\ncrashAddress:…,\ncrashTime:…," followed by the stack text held
				// in processName.
				String crashInfoCPP = "";

				crashInfoCPP += "\ncrashType:" + crashType + ",";
				crashInfoCPP += "\ncrashAddress:" + errorAddr + ",";
				crashInfoCPP += "\ncrashTime:" + crashTime + ",";
				crashInfoCPP += "\nerrorStack: \nnative:\n" + processName;
				// Native crashes also carry AndroidNDKHelper.GetUserData under a "lua:" label;
				// Java crashes do not.
				if (isNativeCrash)
				{
					crashInfoCPP += "\nlua:" + AndroidNDKHelper.GetUserData();
				}

				Log.d("OK", "getCrashExtraMessage come in:" + crashInfoCPP.length() + "," + crashInfoCPP);
				return crashInfoCPP;
			}

			@Override
			public boolean onCrashSaving(boolean isNativeCrash, String crashType, String errorAddr,
										 String logPath, String processName, int pid, long crashTime, String PackageVersionName,
										 String PackageVersionCode, String PackageName, String deviceIdentifier) {
				return false;
			}
		});

		Bugly.init(context, buglyBuilder);

	}

	private void initOrientationListener()
	{
		// Reacts only when the display rotation is 1 or 3 (Surface.ROTATION_90 or ROTATION_270)
		// and differs from the stored value. Turning to portrait values 0 or 2 is ignored, and a
		// later turn back to landscape is still detected.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				int rotation = appActivity.getWindowManager().getDefaultDisplay().getRotation();
				if ((rotation==1||rotation==3)&&(deviceRotation!=rotation)) {
					Log.d("OK", "rotation" + rotation);
					deviceRotation = rotation;
					appActivity.deviceRotationNotify();
				}
			}
		};

		// Devices without an orientation sensor keep the listener disabled, so native code only
		// receives the single initial report below.
		if (orientationListener.canDetectOrientation()) {
			Log.d("OK", "canDetectOrientation");
			orientationListener.enable();
		}
		else {
			Log.d("OK", "not canDetectOrientation");
			orientationListener.disable();
		}
		// Sends the current rotation once, whatever its value, so native code has a starting value
		// before any sensor event arrives.
		deviceRotation = appActivity.getWindowManager().getDefaultDisplay().getRotation();
		deviceRotationNotify();
	}

	private void deviceRotationNotify()
	{
		JSONObject param = new JSONObject();
		try {
			param.put("deviceRotation", deviceRotation);
		} catch (JSONException error) {
			error.printStackTrace();
		}
		// Posted to the GL thread as NG_DeviceRotationChanged with the payload {"deviceRotation":
		// n}.
		appActivity.runOnGLThread(new NDKHelperCocosFunc("NG_DeviceRotationChanged",param));
	}
    /**
     * Back and key events reach SDKUtil before the base class. SDKUtil's own result is ignored,
     * and the value returned is always the base class's.
     */
    @Override
    public void onBackPressed() {
        SDKUtil.onBackPressed();
        super.onBackPressed();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SDKUtil.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDKUtil.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        // For the lifecycle callbacks below, the base class runs first and SDKUtil is notified
        // afterwards.
        super.onResume();
        SDKUtil.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        SDKUtil.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtil.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        SDKUtil.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        SDKUtil.onStop();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtil.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The receivers exist only if GN_initNativeFunc has run, so the null checks stop
        // unregisterReceiver from failing when it never did.
        if(networkRecv != null)
        unregisterReceiver(networkRecv);
        if(batteryRecv != null)
        unregisterReceiver(batteryRecv);
        if(orientationListener != null)
        orientationListener.disable();
        SDKUtil.onDestroy();
        super.onDestroy();

    }
    /**
     * Posts through mHandler so that SDKUtil.handleMessage runs on the main thread, even when the
     * caller is a GL or background thread.
     */
    public void sendMessage(Message msg) {
    	mHandler.sendMessage(msg);
    }

    public void GN_appLaunchNotify(JSONObject obj)
    {
    	Log.d("OK","appLaunchNotify1 :" +obj);
        appInfoNotify(0);
    }
	
	/**
	 * Each receiver stores its new value and calls notifyNativeStatus only when the value changes.
	 * The flag is set last, after SDKUtil.GN_initNativeFunc returns, so repeated calls do nothing.
	 */
	public void GN_initNativeFunc(JSONObject obj){
		if(!isNatvieInit){
			networkRecv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("OK", "Attempt to retrieve connection type.");
					int networkType = getConnectedType(context);
					if (networkType != networkDesc) {
						networkDesc = networkType;
						Log.d("OK", "The network status changed, using " + networkDesc);
						notifyNativeStatus();
					}
				}
			};
			networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(networkRecv, networkFilter);

			batteryRecv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// For example, a stored level of 57 followed by a broadcast of 58 triggers one
					// notification, and a repeat broadcast of 58 triggers none.
					int level = intent.getIntExtra("level", -1);
					if (level != batteryLevel) {
						batteryLevel = level;
						Log.d("OK", "The battery level changed:" + batteryLevel);
						notifyNativeStatus();
					}
				}
			};
			// BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
			// soon as it is registered.
			batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
			registerReceiver(batteryRecv, batteryFilter);

			SDKUtil.GN_initNativeFunc(obj);
			
			isNatvieInit = true;
		}
	}
	
	/**
	 * A missing "apkVerUrl" key throws JSONException, which is printed, and no check starts;
	 * otherwise the URL is kept so that a retry can reuse it.
	 */
	public void GN_checkApkUpdate(JSONObject parameters) {
		Log.d("OK", "checkApkUpdate");
		try {
			String apkVerUrl = parameters.getString("apkVerUrl");
			Log.d("OK", "checkApkUpdate apkVerUrl:"+apkVerUrl);
			apkVersionUrl = apkVerUrl;
			checkApkUpdateImmediately();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only restartMode "cold" acts: the activity finishes, the package's launch intent is started
	 * with CLEAR_TOP and NEW_TASK, and System.exit ends the process. Any other mode, or a missing
	 * key, does nothing.
	 */
	public void GN_restartGame( JSONObject param)
	{
		Log.d("OK", "restartGame - begin");
        if (param == null) {
        	return;
        }
		try {
			String restartMode = param.getString("restartMode");
			if (restartMode!= null  &&  restartMode.equals("cold")) {
				this.finish();
				
				Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     startActivity(i);
			     System.exit(0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	 
	public void exitGame()
	{
		finish();
	}
	
	public void GN_setClipboardText( JSONObject param)
	{
        if (param == null) {
        	return;
        }
		try {
			String content = param.getString("content");
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null clipboard text is sent as "", and the result goes back as NG_recvClipboardText with
	 * the payload {"content": text}.
	 */
	public void GN_getClipboardText(JSONObject param)
	{
		Log.d("OK",  "GN_getClipboardText");

		try{
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			String content = clipboard.getText() == null ? "" : clipboard.getText().toString();

			Log.d("",  "GN_getClipboardText: "+ content);

			JSONObject result = new JSONObject();
			result.put("content", content);
			appActivity.runOnGLThread(new NDKHelperCocosFunc("NG_recvClipboardText",result));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void GN_LoadGameInfo(JSONObject param)
	{
		SDKUtil.GN_LoadGameInfo(param);
	}

	/**
	 * Returns the text of the first item of the primary clip, or "" when there is no clip.
	 * String.valueOf turns a null item text into the four-character string "null".
	 */
	public static String paste() {
		ClipboardManager clipboardManager = (ClipboardManager) appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		String addedTextString = "";
		if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
			CharSequence addedText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
			addedTextString = String.valueOf(addedText);
			if(!TextUtils.isEmpty(addedTextString)) {
				Log.d("test", "paste: addedTextString = "+addedTextString);
				return addedTextString;
			}
		}
		return addedTextString;
	}

	public void getPastData( boolean isBoxGame) {

		// Does nothing until SDKUtil reports a successful SDK initialisation.
		if(!SDKUtil.getIsInitSdkSucceed()) return;
		Log.d("OK",  "GN_getClipboardText");

		try{
			ClipboardManager clipboardManager = (ClipboardManager) appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			String addedTextString = "";
			if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
				CharSequence addedText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
				addedTextString = String.valueOf(addedText);
				if(!TextUtils.isEmpty(addedTextString)) {
					Log.d("test", "paste: addedTextString = " + addedTextString);
					// Non-empty clipboard text goes to SDKUtil.parseMes for a normal game, or to
					// SDKUtil.isBoxGame when the caller passes true.
					if(!isBoxGame) {
						SDKUtil.parseMes(addedTextString);
					} else {
						SDKUtil.isBoxGame(addedTextString);
					}
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public void GN_selectGameMod(JSONObject param){
		SDKUtil.GN_selectGameMod(param);
	}

	public void GN_accountLogin(JSONObject param)
	{
		Log.d("OK", "accountLogin");
		// After the login is forwarded, the current network, battery and rotation are pushed
		// again, so native code has fresh values right after login.
		SDKUtil.GN_accountLogin(param);
    	notifyNativeStatus();
		deviceRotation = appActivity.getWindowManager().getDefaultDisplay().getRotation();
   		deviceRotationNotify();
	}
	
	public void GN_accountLogout(JSONObject param)
	{
	    Log.d("OK", "accountLogout");
	    SDKUtil.GN_accountLogout(param);
	}
	
	public void GN_Mission(JSONObject param)
	{
		SDKUtil.GN_Mission(param);
	}
	
	public void GN_onCallOF(JSONObject param)
	{
		SDKUtil.GN_onCallOF(param);
	}
	
	public void GN_onUserIDUpdated(JSONObject param)
	{	
		SDKUtil.GN_onUserIDUpdated(param);
	}
	
	public void GN_onSelectServer(JSONObject param)
	{	
		SDKUtil.GN_onSelectServer(param);
	}
	
	public void GN_onNewRole(JSONObject param)
	{
		SDKUtil.GN_onNewRole(param);
	}
	
	public void GN_onEnterGame(JSONObject param)
	{
		SDKUtil.GN_onEnterGame(param);
	}
	
	public void GN_onLevelChanged(JSONObject param)
	{
		SDKUtil.GN_onLevelChanged(param);
	}
	
	public void GN_onQuestIDChanged(JSONObject param)
	{
		SDKUtil.GN_onQuestIDChanged(param);
	}

    public void GN_buyItemWithYB(JSONObject param)
    {
        SDKUtil.GN_buyItemWithYB(param);
    }

	public void GN_startQQ(JSONObject param)
	{
		// The QQ and WeChat entry points are delegated to CQUtil instead of SDKUtil.
		CQUtil.GN_startQQ(param);
	}
	public void GN_joinQQ(JSONObject param)
	{
		CQUtil.GN_joinQQ(param);
	}
	public  void GN_joinQQGroup(JSONObject param)
	{
		CQUtil.GN_joinQQGroup(param);
	}
	public void GN_startWX(JSONObject param)
	{
		CQUtil.GN_startWX(param);
	}
	public void GN_joinWXGroup(JSONObject param)
	{
		CQUtil.GN_joinWXGroup(param);
	}

	public void GN_requestRealName(JSONObject param)
	{
		SDKUtil.requestRealName(param);
	}

	public void GN_deleteAccount(JSONObject param)
	{
		SDKUtil.GN_deleteAccount(param);
	}

	public void GN_buglyReport(final JSONObject parameters) {

		// Posts on a new thread so the caller does not wait for the report. Missing "msg" or
		// "stack" keys are sent as "" because optString is used.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bugly.postException(6, "Flutter Exception",
						parameters.optString("msg"),
						parameters.optString("stack"),
						null);
			}
		}).start();
	}

	public void GN_buglyUserData(final JSONObject parameters) {
		// Missing keys become "" through optString, so an empty key can be stored.
		Bugly.putUserData(appActivity, parameters.optString("key"), parameters.optString("value"));
	}

	public void GN_ReportCustomEvent(JSONObject param)
	{
		SDKUtil.GN_ReportCustomEvent(param);
	}

	public void GN_customRePortData(JSONObject param)
	{
		SDKUtil.GN_customRePortData(param);
	}

	public void GN_DetachSucceedByServer(JSONObject param)
	{
		SDKUtil.GN_DetachSucceedByServer(param);
	}

	public void GN_ShowCustomerService(JSONObject param)
	{
		SDKUtil.showCustomerService(param);
	}
	public void GN_DismissCustomerService(JSONObject param)
	{
		SDKUtil.dismissCustomerService(param);
	}
	public void GN_ShowMsgListPop(JSONObject param)
	{
		SDKUtil.showMsgListPop(param);
	}
	public void GN_DismissMsgListPop(JSONObject param)
	{
		SDKUtil.dismissMsgListPop(param);
	}

	public void GN_StopCurrentSession(JSONObject param)
	{
		SDKUtil.stopCurrentSession();
	}
	public void GN_SendGameInfo(JSONObject param)
	{
		SDKUtil.GN_SendGameInfo(param);
	}

	public void GN_Game_Duration_State(JSONObject param)
	{
		SDKUtil.GN_Game_Duration_State(param);
	}

	public void GN_showTipsView(JSONObject param)
	{
		SDKUtil.GN_showTipsView(param);
	}
	public void GN_SDKinit(JSONObject param)
	{
		SDKUtil.GN_SDKinit(param);
	}

	public void GN_sendDataToSDK(JSONObject param)
	{
		SDKUtil.GN_sendDataToSDK(param);
	}

	public void GN_TradingBank_Interface(JSONObject param)
	{
		SDKUtil.GN_TradingBank_Interface(param);
	}

	public void GN_SetExpandInfo(JSONObject param)
	{
		SDKUtil.GN_SetExpandInfo(param);
	}

    public void GN_requestInitYD(JSONObject param)
    {
    }

    public void GN_requestSuspectInfo(JSONObject param)
    {
    }

    public void GN_umengUploadLevelChanged( JSONObject param)
    {

    }
    
    public void GN_umengUploadEnterGame( JSONObject param)
    {

    }
    
    public void GN_umengUploadNewRole( JSONObject param)
    {

    }
    
    public void GN_umengUploadRegister( JSONObject param)
    {

    }
    
    public void GN_umengUploadPay( JSONObject param)
    {

    }
    
    public void GN_umengSubmitPay( JSONObject param)
    {

    }
    
    public void GN_umengFinishPay( JSONObject param)
    {

    }

	public String getVersionName() {

		// Reads the installed package's versionName; initBugly uses it as the reported app
		// version.
		PackageManager packageManager = getBaseContext().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getBaseContext().getPackageName(),0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	
	public void appInfoNotify(int delay)
	{
		Log.d("OK", "appInfoNotify");
		// Builds the NG_recvData payload from package info, the SDK channel and server data, the
		// current network and battery values, total memory and an emulator flag.
		PackageManager packageManager = getBaseContext().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getBaseContext().getPackageName(),0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		try {
            JSONObject obj = new JSONObject();
            obj.put("srvlist", SDKUtil.getSrvlist());
            obj.put("channelId", SDKUtil.getPlatformID());
            obj.put("versionCode", packInfo.versionCode);
            obj.put("package", packInfo.packageName);
			obj.put("packageName", packInfo.applicationInfo.loadLabel(packageManager).toString());
            obj.put("network", networkDesc);
            obj.put("battery", batteryLevel);
            obj.put("totalMemSizeInByte", CQUtil.getTotalMemorySizeInByte());
            // Emulator detection is sent as the strings "1" or "0", not as a boolean.
            obj.put("isEMU", isRuningInEmulator()?"1":"0");
            obj.put("isUM", "1");
            obj.put("needPermission", "1");
            obj.put("hasPermission", "1");
			obj.put("code_java", m_sJavaCode);

            String envData = SDKUtil.getEnvData();
			Log.d("TAG", "appInfoNotify: envData = " + envData);
            // "envData" is added only when SDKUtil returns a non-empty value, so native code must
            // allow for the key being absent.
            if(!TextUtils.isEmpty(envData)){
				obj.put("envData", envData);
			}
            
            appActivity.runOnGLThread(new NDKHelperCocosFunc("NG_recvData", obj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is {"network": networkDesc, "battery": batteryLevel}.
	 */
	public void notifyNativeStatus()
	{
		JSONObject recvData = new JSONObject();
        try {
            recvData.put("network", networkDesc);
            recvData.put("battery", batteryLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends only while the window has focus. Changes made while unfocused stay in the fields
		// and go out with the next call, for example after login.
		synchronized (this) {
		    if (appActivity.hasWindowFocus()) {
		        appActivity.runOnGLThread(new NDKHelperCocosFunc("NG_NativeStatusChanged", recvData));
            }
		}

	}
	 
	/**
	 * For example, Wi-Fi gives 0, EDGE gives 1, HSPA gives 2 and LTE gives 3. A null context or no
	 * active connection gives -1.
	 */
	public static int getConnectedType(Context context) {
		int networkDesc = -1;
		if (context != null) {
		    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		            .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		    if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
		        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		        	networkDesc = 0;
		        }
		        else {
		        	// Get the detailed classification of sub type
		        	String subTypeName = mNetworkInfo.getSubtypeName();
		            switch (mNetworkInfo.getSubtype()) {
		            case TelephonyManager.NETWORK_TYPE_IDEN:// IDEN 2G
		            case TelephonyManager.NETWORK_TYPE_GPRS:// GPRS 2G
		            case TelephonyManager.NETWORK_TYPE_CDMA:// CDMA 2G
		            case TelephonyManager.NETWORK_TYPE_1xRTT:// 1xRTT 2G
		            case TelephonyManager.NETWORK_TYPE_EDGE:// EDGE 2G
		                networkDesc = 1;
		                break;
		            case TelephonyManager.NETWORK_TYPE_EHRPD:// EHRPD 3G
		            case TelephonyManager.NETWORK_TYPE_UMTS:// UMTS 3G
		            case TelephonyManager.NETWORK_TYPE_EVDO_0:// EVDO_0 3G
		            case TelephonyManager.NETWORK_TYPE_EVDO_A:// EVDO_A 3G
		            case TelephonyManager.NETWORK_TYPE_EVDO_B:// EVDO_B 3G
		            case TelephonyManager.NETWORK_TYPE_HSDPA:// HSDPA 3G
		            case TelephonyManager.NETWORK_TYPE_HSPA:// HSPA 3G
		            case TelephonyManager.NETWORK_TYPE_HSPAP:
		            case TelephonyManager.NETWORK_TYPE_HSUPA:// HSUPA 3G
		            	networkDesc = 2;
		                break;
		            case TelephonyManager.NETWORK_TYPE_LTE:// LTE 4G
		            	networkDesc = 3;
		                break;
		            // An unlisted subtype whose name is TD-SCDMA, WCDMA or CDMA2000 gives 2; any
		            // other unlisted subtype leaves -1, even though a connection exists.
		            default:
		                // TD-SCDMA, WCDMA and CDMA2000 subtypes not listed above are treated as 3G
		                // TD-SCDMA networkType is 17
		                if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
		                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
		                	networkDesc = 2;
		                }
		            }

		        }
		    }
		}
		return networkDesc;
	}
	 
	/**
	 * Returns the Wi-Fi NetworkInfo's isAvailable flag, and false for a null context or when no
	 * Wi-Fi info exists.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
		    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		            .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo mWiFiNetworkInfo = mConnectivityManager
		            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (mWiFiNetworkInfo != null) {
		    	return mWiFiNetworkInfo.isAvailable();
		        
		    }
		}
		return false;
	}


	/* -------- 版本更新相关 ------------------------------------------------------------------ */
	
	public void checkApkUpdateImmediately() {
		// Fetches the JSON at apkVersionUrl, downloads the APK without an update prompt, shows the
		// download dialog and installs automatically. Download errors open a retry dialog.
		Log.d("OK", "checkApkUpdateSlience apkVerUrl:"+apkVersionUrl);
		UpdateBuilder builder = UpdateBuilder.create();
		UpdateConfig.getConfig().url(apkVersionUrl).jsonParser(new UpdateParser() {
            @Override
            public Update parse(String httpResponse) throws Exception {
                // Missing fields fall back to "" or 0 through optString and optInt, and every
                // update is marked neither forced nor ignorable.
                JSONObject json = new JSONObject(httpResponse);
                Update update = new Update();
                update.setUpdateUrl(json.optString("update_url"));
                update.setVersionCode(json.optInt("update_ver_code"));
                update.setVersionName(json.optString("update_ver_name"));
                update.setUpdateContent(json.optString("update_content"));
                update.setForced(false);
                update.setIgnore(false);
                return update;
            }})
        .strategy(new UpdateStrategy(){

            @Override
            public boolean isShowUpdateDialog(Update update) {
                return false;
            }

            @Override
            public boolean isAutoInstall() {
                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }

        })
        .downloadCB(new UpdateDownloadCB(){

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadComplete(File apk) {

            }

            @Override
            public void onDownloadError(Throwable t) {
                Log.d("OK", "checkApkUpdate onDownloadError:" + Log.getStackTraceString(t));
                // Retry reruns the whole check with the same stored apkVersionUrl, so the dialog
                // can appear again on each failure.
                new AlertDialog.Builder(appActivity)
                    .setTitle("网络连接异常，请重试！")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    	@Override
                    	public void onClick(DialogInterface dialog, int which) {
                    		checkApkUpdateImmediately();
                    	} 
                    })
                    .show();
            }

            @Override
            public void onDownloadProgress(long current, long total) {
            }
        });
		// The default download worker is set on the builder before check() starts the request.
		builder.downloadWorker(new DefaultDownloadWorker());
		builder.check();
	}
}
