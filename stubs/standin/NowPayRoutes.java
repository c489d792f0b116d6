/*
 * Part of the stand-in server: the NowPay server the NowPay plugin (pay ways 5 and 6) talks to; nothing
 * is ever paid here. POST /nowpay/funcode takes the plugin's forms: B001 (order init, the pre-sign form:
 * appId, mhtOrderNo, mhtOrderAmt in fen, payChannelType 12 or 13) keeps the order and answers its
 * nowPayOrderNo and orderSysReserveSign; B002 (voucher) answers, for a kept order with its sign, the
 * Alipay order string (tn) to pay it with; SK003 (query, JSON) answers the order's state, always
 * unpaid. Anything else answers a responseCode other than A001 with errorCode/respMsg. POST
 * /sdk/syncException takes a signed exception report (form + "&signature=" MD5(form + "&" + key)),
 * keeps it, and answers a signed form with responseCode A001 (E002 for a bad signature, E999 while a
 * test has made it busy).
 */
package standin;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NowPayRoutes {
    /** the merchant key shared with the plugin (its SignConfig.signKey) */
    public static volatile String key = "";

    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> exceptions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final AtomicInteger busy = new AtomicInteger();
    private static final AtomicInteger serial = new AtomicInteger();

    private NowPayRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/nowpay/funcode", NowPayRoutes::funcode);
        server.route("/sdk/syncException", NowPayRoutes::sync);
    }

    /** The exception reports taken, oldest first (form fields, the signature checked). */
    public static List<Map<String, String>> exceptions() {
        return new ArrayList<>(exceptions);
    }

    /** The next n exception reports are answered E999 (not taken). */
    public static void busy(int n) {
        busy.set(n);
    }

    private static StandInServer.Response funcode(StandInServer.Request request) throws Exception {
        String text = request.text().trim();
        Map<String, String> form;
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            form = new TreeMap<>();
            for (String k : json.keySet()) {
                form.put(k, json.optString(k));
            }
        } else {
            form = request.form();
        }
        String funcode = form.getOrDefault("funcode", "");
        Map<String, String> answer = new TreeMap<>();
        answer.put("funcode", funcode);
        switch (funcode) {
            // B001 here does not check any signature on the incoming form: it checks only that
            // appId, mhtOrderNo, a positive whole amount in fen and channel 12 or 13 are present.
            // The NowPay server verifies the merchant's signature on each request.
            case "B001": {
                String amount = form.getOrDefault("mhtOrderAmt", "");
                String channel = form.getOrDefault("payChannelType", "");
                if (form.getOrDefault("appId", "").isEmpty() || form.getOrDefault("mhtOrderNo", "").isEmpty()) {
                    return refuse(answer, "PE003", "appId_and_mhtOrderNo_needed");
                }
                if (!amount.matches("[1-9][0-9]*")) {
                    return refuse(answer, "PE003", "mhtOrderAmt_in_fen_needed");
                }
                if (!channel.equals("12") && !channel.equals("13")) {
                    return refuse(answer, "PE012", "payChannelType_" + channel + "_not_open");
                }
                String no = "NP" + System.currentTimeMillis() + serial.incrementAndGet();
                Map<String, String> order = new TreeMap<>(form);
                order.put("nowPayOrderNo", no);
                order.put("orderSysReserveSign", md5(no + "&" + form.get("mhtOrderNo") + "&" + amount + "&" + key));
                orders.put(no, order);
                answer.put("responseCode", "A001");
                answer.put("nowPayOrderNo", no);
                answer.put("orderSysReserveSign", order.get("orderSysReserveSign"));
                answer.put("mhtOrderNo", form.get("mhtOrderNo"));
                return form(answer);
            }
            case "B002": {
                Map<String, String> order = orders.get(form.getOrDefault("nowPayOrderNo", ""));
                if (order == null || !order.get("orderSysReserveSign").equals(form.get("orderSysReserveSign"))) {
                    return refuse(answer, "PE006", "no_such_order_or_bad_sign");
                }
                if (!order.get("appId").equals(form.get("appId")) || !order.get("payChannelType").equals(form.get("payChannelType"))) {
                    return refuse(answer, "PE003", "order_mismatch");
                }
                answer.put("responseCode", "A001");
                answer.put("nowPayOrderNo", order.get("nowPayOrderNo"));
                // The tn built here carries only out_trade_no, total_amount and subject, with no
                // app_id, sign or sign_type, so Alipay's SDK would not take it as a payable order
                // string. A real order string comes signed from the payment side.
                answer.put("tn", "out_trade_no=" + order.get("nowPayOrderNo") + "&total_amount="
                        + String.format("%.2f", Integer.parseInt(order.get("mhtOrderAmt")) / 100.0)
                        + "&subject=" + order.get("mhtOrderNo"));
                return form(answer);
            }
            case "SK003": {
                for (Map<String, String> order : orders.values()) {
                    if (order.get("mhtOrderNo").equals(form.get("mhtOrderNo")) && order.get("appId").equals(form.get("appId"))) {
                        answer.put("responseCode", "A001");
                        answer.put("transStatus", "A004");
                        answer.put("mhtOrderNo", order.get("mhtOrderNo"));
                        return form(answer);
                    }
                }
                return refuse(answer, "PE003", "no_such_order");
            }
            default:
                return refuse(answer, "PE003", "unknown_funcode");
        }
    }

    private static StandInServer.Response sync(StandInServer.Request request) throws Exception {
        String text = request.text();
        int at = text.lastIndexOf("&signature=");
        Map<String, String> answer = new TreeMap<>();
        answer.put("funcode", "SK002");
        if (at < 0 || !md5(text.substring(0, at) + "&" + key).equals(text.substring(at + "&signature=".length()))) {
            answer.put("responseCode", "E002");
        } else if (busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            answer.put("responseCode", "E999");
        } else {
            exceptions.add(StandInServer.parseForm(text.substring(0, at)));
            answer.put("responseCode", "A001");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : answer.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String body = signed + "&signature=" + md5(signed + "&" + key);
        return new StandInServer.Response(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Response refuse(Map<String, String> answer, String code, String msg) throws Exception {
        answer.put("responseCode", "E001");
        answer.put("errorCode", code);
        answer.put("respMsg", msg);
        return form(answer);
    }

    private static StandInServer.Response form(Map<String, String> fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return new StandInServer.Response(200, "text/plain; charset=utf-8", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
