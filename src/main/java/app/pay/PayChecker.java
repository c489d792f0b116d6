/*
 * Runs the pre-payment checks and then hands the request to PayMethodActivity. checkEnvironment
 * must be called first. It stores the context in PayContext, requires the plugin to be
 * initialised, and requires a main-thread call. It then turns String input into RequestParams by
 * reflection or takes a RequestParams as given, checks the channel sub-package, and loads the
 * native library. launchPayMethodActivity then sends the stored fields in an Intent. Flags on
 * SdkStateHolder.INSTANCE carry state between calls. Each failure posts a Toast and returns false.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import pay.sdk.core.task.listener.PayListener;
import app.exception.PayContext;
import pay.sdk.core.exception.code.PayErrorCode;
import pay.sdk.core.log.SdkLog;
import app.plugin.sdk.manager.error.ErrorHolderSingleton;
import pay.sdk.core.manager.state.SdkState;
import app.plugin.sdk.manager.state.SdkStateHolder;
import app.plugin.sdk.util.async.result.TaskResult;
import app.channel.ChannelChecker;

public final class PayChecker implements PayListener{
	
    /**
     * Sent to PayMethodActivity under the key PRE_SIGN_STR.
     */
    public String preSignStr;
    public RequestParams params;
	
    @Override
	public final void onResult(TaskResult result) {
    	
    }
    
    /** 
     * 针对字符串形式的请求参数进行解析 ;
     * 创建request对象
     * 
     * @param reqStr 输入字符串 
     * @return 转换成功true;转换失败false.
     */
	private boolean buildCreateReq(String reqStr) {
		// Every declared RequestParams field whose name equals a parsed key gets that key's value.
		// Any Throwable during parsing or assignment discards the whole object.
		RequestParams reqParams = new RequestParams();
		try {
			HashMap<String, String> map = StringUtils.parseFormString(reqStr,
					true);
			Field[] fields = reqParams.getClass().getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String mapKey = entry.getKey();
					// Example: with a parsed key mhtOrderAmt mapped to 100, the field mhtOrderAmt
					// is set to the string 100.
					if (StringUtils.isEquals(fieldName, mapKey)) {
						field.set(reqParams, entry.getValue());
					}
				}
			}
		} catch (Throwable e) {
			reqParams = null;
		}
		this.params = reqParams;
		// Success needs a non-blank mhtOrderAmt. A string that sets other fields but not this one
		// still fails.
		if (params != null && !StringUtils.isBlank(reqParams.mhtOrderAmt)) {
			this.preSignStr = reqStr;
			SdkLog.info("请求串转换成功");
			return true;
		}
		
		Context appContext = PayContext.appContext;
		// A null context is only logged. The Toast is still posted with it.
		if (appContext == null) {
			SdkLog.error("Context为空");
		}
		// Posting to the main looper lets the Toast show even when this runs on another thread.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "支付信息解析失败", Toast.LENGTH_LONG)
				.show());
		SdkLog.error("请求串转换失败");
		return false;
	}

	public final boolean checkEnvironment(Context context, Object obj){
    	SdkState sdk = SdkStateHolder.INSTANCE;
		// init runs on every check, before any of the flags below are read.
		sdk.init();
		PayContext.appContext = context;
		// 检查插件是否已初始化
		if (!sdk.pluginInited) {
			Log.e("sdk_plugin", "未进行插件初始化");
			return false;
		}
		SdkLog.info("SDK开始进行环境检查");
		// 进行主线程调用验证
		if (!sdk.mainThreadChecked) {
			if (!(Looper.myLooper() == Looper.getMainLooper())) {
				Context appContext = PayContext.appContext;
				if (appContext == null) {
					SdkLog.error("Context为空");
				}
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "请传入请在主线程调用插件",
						Toast.LENGTH_LONG).show());
				SdkLog.error("主线程调用验证失败");
				sdk.mainThreadChecked = false;
				return false;
			} else {
				SdkLog.info("主线程调用验证成功");
				sdk.mainThreadChecked = true;
			}
		}

		// 通过反射转义解析
		if (obj instanceof String) {
			// 对参数进行转换
			String reqStr = (String) obj;
			// A parse failure has already shown its own Toast.
			if (!buildCreateReq(reqStr)) {
				return false;
			}
		}
		// For any other obj type, params keeps whatever an earlier call stored.
		if (obj instanceof RequestParams) {
			// 直接赋值
			this.params = (RequestParams) obj;
			this.preSignStr = null;
		}
		
		sdk.payParams = params;
		SdkStateHolder.INSTANCE.version = params.version;
		String payChannelType = params.payChannelType;
		if ("13".equals(payChannelType)) {
			// 查询微信客户端的启动Intent
			context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		}
		// 检测该支付渠道是否已添加
		if (ChannelChecker.isChannelSupported(this.params.payChannelType)) {
			// 加载动态库
			if (sdk.soLoaded == false) {
				boolean soloaded = true;
				try {
					System.loadLibrary("plugin_phone");
				} catch (Throwable e) {
					soloaded = false;
					// The load error is kept in ErrorHolderSingleton before the Toast is shown.
					ErrorHolderSingleton.INSTANCE.record(e);
					Log.e("so_error", e.getMessage());
				}
				if (!soloaded) {
					Context appContext = PayContext.appContext;
					if (appContext == null) {
						SdkLog.error("Context为空");
					}
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "加载动态库失败",
							Toast.LENGTH_LONG).show());
					sdk.soLoaded = false;
					SdkLog.info("SDK加载动态库失败");
					return false;
				}
			}
			sdk.soLoaded = true;
			sdk.payParams = this.params;
			SdkLog.info("SDK环境检查完毕");
			return true;
		} else {
			Context appContext = PayContext.appContext;
			if (appContext == null) {
				SdkLog.error("Context为空");
			}
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "未添加该支付渠道子包",
					Toast.LENGTH_LONG).show());
			// Records PE012 so the missing channel sub-package can be reported later.
			ErrorHolderSingleton.INSTANCE
					.record(PayErrorCode.PE012.name(), PayErrorCode.PE012.getMessage());
			SdkLog.info("未添加" + params.payChannelType + "渠道子包");
			return false;
		}

	
    }
    
    
    /**
     * This uses params and preSignStr from earlier checkEnvironment calls. preSignStr is only set
     * from String input; RequestParams input clears it.
     */
    public final void launchPayMethodActivity() {
		SdkLog.info("SDK准备启动PayMethodActivity");
		RequestParams request = this.params;
		String preSignStr = this.preSignStr;
		// Uses the context stored by checkEnvironment both to build the Intent and to start the
		// activity.
		Intent intent = new Intent(PayContext.appContext, PayMethodActivity.class);
		Bundle bundle = new Bundle();
		// RequestParams travels as a Serializable extra.
		bundle.putSerializable("REQUEST_PARAMS", request);
		bundle.putString("PRE_SIGN_STR", preSignStr);
		intent.putExtras(bundle);
		PayContext.appContext.startActivity(intent);
	}
    
}
