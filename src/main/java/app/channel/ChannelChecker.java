/*
 * Checks whether the app bundles the sub-package for a requested payment channel by probing for
 * one marker class per channel with Class.forName. The static isChannelSupported does not touch
 * the permission list that the constructor fills in.
 */
package app.channel;

import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;

import app.plugin.sdk.exception.funcode.PayChannel;

/**
 * 功能描述:支付子渠道包的验证检查
 */
public final class ChannelChecker {

	/**
	 * Filled by the constructor with three Android permission name strings.
	 */
	public ArrayList permissions = null;

	public ChannelChecker() {
		this.permissions = new ArrayList();
		permissions.add("android.permission.INTERNET");
		permissions.add("android.permission.ACCESS_NETWORK_STATE");
		permissions.add("android.permission.ACCESS_WIFI_STATE");
	}

	/**
	 * 功能描述:判断支付渠道类是否加入
	 */
	public static boolean isChannelSupported(String payChannelType) {
		// The result starts true and turns false only when a probe fails for the very channel
		// requested. A missing class for any other channel leaves it unchanged.
		boolean flag = true;
		boolean empty = StringUtils.isBlank(payChannelType);
		boolean found;
		try {
			Class.forName("com.baidu.paysdk.api.BaiduPay");
			found = true;
		} catch (ClassNotFoundException e) {
			found = false;
		}
		if (!found) {
			// Example: if the BaiduPay class is absent and payChannelType equals the BAIDU_PAY
			// code, the method returns false. If the type is the QQ_PAY code instead, this probe
			// has no effect.
			if (StringUtils.isEquals(PayChannel.BAIDU_PAY.getCode(), payChannelType)) {
				flag = false;
			}
		}

		try {
			Class.forName("com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity");
			found = true;
		} catch (ClassNotFoundException e) {
			found = false;
		}
		if (!found) {
			if (StringUtils.isEquals(PayChannel.QQ_PAY.getCode(), payChannelType)) {
				flag = false;
			}
		}
		
		try {
			Class.forName("com.unionpay.UPPayAssistEx");
			found = true;
		} catch (ClassNotFoundException e) {
			found = false;
		}
		if (!found) {
			if (StringUtils.isEquals(PayChannel.UPMP.getCode(), payChannelType)) {
				flag = false;
			}
		}
		
		// 未指定渠道时直接通过
		if (empty) {
			// A blank type returns true whatever the three probes found.
			flag = true;
		}
		return flag;
	}
}
