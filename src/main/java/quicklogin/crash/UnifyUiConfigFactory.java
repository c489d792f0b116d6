/*
 * Static helpers only, behind a private constructor. create builds the quick-login page config,
 * and getIp and getDns read the active network's link properties through link. The dialog and
 * toast helpers show the login flow's messages. The network helpers return an empty string when
 * nothing can be read, so callers can pass the result on without a null check.
 */
package quicklogin.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.text.TextUtils;

import com.galravex.lib.util.GMToastUtils;
import com.galravex.login.view.BindPhoneActivity;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;

import java.net.Inet4Address;
import java.net.InetAddress;

import sdk.login.core.widget.dialog.BasicDialogHolder;

/**
 * The one-key login's page look, the device's network address for its crash reports, and the login
 * flow's messages around it (no network, bind a phone, welcome).
 */
public final class UnifyUiConfigFactory {
    private static final String NO_NETWORK = "网络不给力哦！请检查网络";

    private UnifyUiConfigFactory() {
    }

    public static UnifyUiConfig create(Context context) {
        return new UnifyUiConfig.Builder().setNavigationTitle("一键登录").build();
    }

    /** The device's IPv4 address on the network in use, "" without one. */
    public static String getIp(Context context) {
        // Only the first IPv4 address counts; IPv6 entries are skipped, so a network with IPv6
        // alone gives "".
        LinkProperties link = link(context);
        if (link != null) {
            for (LinkAddress address : link.getLinkAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    /** The DNS servers of the network in use, comma-separated. */
    public static String getDns(Context context) {
        LinkProperties link = link(context);
        StringBuilder dns = new StringBuilder();
        if (link != null) {
            for (InetAddress server : link.getDnsServers()) {
                dns.append(dns.length() == 0 ? "" : ",").append(server.getHostAddress());
            }
        }
        return dns.toString();
    }

    private static LinkProperties link(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager there are no link properties, and both callers then return
        // "".
        return manager == null ? null : manager.getLinkProperties(manager.getActiveNetwork());
    }

    /** The account has no phone yet: asks the player to bind one. */
    public static void showBindPhoneDialog(Context context) {
        // Only an Activity can host the dialog and start the next screen; any other context shows
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        BasicDialogHolder dialog = new BasicDialogHolder(activity);
        dialog.setOnConfirm(() -> {
            activity.startActivity(new Intent(activity, BindPhoneActivity.class).putExtra("KEY_BOOLEAN", true));
            // The confirm handler is a Kotlin function type, so this Java lambda must return Unit.
            return kotlin.Unit.INSTANCE;
        });
        dialog.show("为了您的账号安全，请绑定手机号");
    }

    /** The last step of a login: welcomes the account back. */
    public static void loginWithAccount(Context context, String password, String account) {
        // An empty or null account shows no welcome.
        if (!TextUtils.isEmpty(account)) {
            GMToastUtils.INSTANCE.show("欢迎回来，" + account);
        }
    }

    /** No usable network: says so. */
    public static void showOtherReasonDialog(Activity activity) {
        new BasicDialogHolder(activity).show(NO_NETWORK);
    }

    /** Registering is not possible now: back to the login page under this screen. */
    public static void backToLogin(Activity activity) {
        // Shows the same no-network text as showOtherReasonDialog, then closes this screen.
        GMToastUtils.INSTANCE.show(NO_NETWORK);
        activity.finish();
    }
}
