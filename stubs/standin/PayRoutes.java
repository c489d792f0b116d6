/*
 * Part of the stand-in server: the pay backend (billing; nothing is ever paid here). POST
 * /api/v1/pay/types {game_id, price, uid} lists the pay methods a game offers; GET /api/v1/pay/channel
 * {game_id} tells whether its pay goes over the cloud phone's bridge; POST /api/v1/pay/order places an
 * order for a logged-in user (X-Token and uid) and keeps it, unpaid, answering what its pay way pays
 * with (an Alipay order string, a NowPay pre-sign string, a mini-program order, an H5 page's address, or
 * a QR code as a PNG); POST /api/v1/pay/status {order_no} answers "success" only for an order a test
 * marked paid (markPaid), else "unpaid"; GET /pay/h5/<order_no> is the H5 ways' pay page. Whether an
 * app may take payments at all is told with its auth (StatisticsRoutes asks payPermission).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PayRoutes {
    /** pay_way: its name in the cashier */
    private static final Map<Integer, String> WAYS = new java.util.LinkedHashMap<>();

    static {
        WAYS.put(1, "支付宝");
        WAYS.put(2, "微信支付");
        WAYS.put(12, "花呗");
        WAYS.put(5, "支付宝(现在支付)");
        WAYS.put(6, "微信(现在支付)");
        WAYS.put(22, "支付宝小程序");
        WAYS.put(24, "微信H5");
    }

    private static final class Order {
        final String no;
        final JSONObject params;
        volatile boolean paid;

        Order(String no, JSONObject params) {
            this.no = no;
            this.params = params;
        }
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Map<String, int[]> gameWays = new ConcurrentHashMap<>();
    private static final Set<String> payRefused = ConcurrentHashMap.newKeySet();
    private static final Set<String> bridgeOff = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger serial = new AtomicInteger();

    private PayRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/api/v1/pay/types", PayRoutes::types);
        server.route("/api/v1/pay/channel", request ->
                CoreRoutes.ok(!bridgeOff.contains(CoreRoutes.params(request).optString("game_id"))));
        server.route("/api/v1/pay/order", request -> order(server, request));
        server.route("/api/v1/pay/status", PayRoutes::status);
        server.route("/pay/h5/", PayRoutes::page);
    }

    /** An order placed here: its params, and whether it is paid; null for an order never placed. */
    static Object[] placed(String orderNo) {
        Order order = orders.get(orderNo);
        return order == null ? null : new Object[]{order.params, order.paid};
    }

    /** A test's (or the start's) own call: the order is paid. False for an order never placed. */
    public static boolean markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order != null) {
            order.paid = true;
        }
        return order != null;
    }

    /** The pay ways a game offers, in the cashier's order; none given = every way. */
    public static void ways(String gameId, int... ways) {
        if (ways.length == 0) {
            gameWays.remove(gameId);
        } else {
            gameWays.put(gameId, ways);
        }
    }

    /** Whether the app's auth lets it take payments. */
    public static void allowPay(String appId, boolean allowed) {
        if (allowed) {
            payRefused.remove(appId);
        } else {
            payRefused.add(appId);
        }
    }

    static int payPermission(String appId) {
        return payRefused.contains(appId) ? 0 : 1;
    }

    /** Whether a game's pay goes over the cloud phone's bridge (on unless turned off). */
    public static void bridge(String gameId, boolean on) {
        if (on) {
            bridgeOff.remove(gameId);
        } else {
            bridgeOff.add(gameId);
        }
    }

    private static double price(JSONObject params) {
        try {
            return Double.parseDouble(params.optString("price"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static StandInServer.Response types(StandInServer.Request request) throws Exception {
        JSONObject params = CoreRoutes.params(request);
        if (params.optString("game_id").isEmpty() || price(params) <= 0) {
            return CoreRoutes.fail(4001, "game_id and a price are needed");
        }
        int[] ways = gameWays.get(params.optString("game_id"));
        JSONArray list = new JSONArray();
        for (int way : ways == null ? WAYS.keySet().stream().mapToInt(Integer::intValue).toArray() : ways) {
            list.put(new JSONObject().put("pay_way", way).put("main_title", WAYS.get(way))
                    .put("promotion_title", "").put("promotion_channel", "").put("folding", 0));
        }
        return CoreRoutes.ok(list);
    }

    private static StandInServer.Response order(StandInServer server, StandInServer.Request request) throws Exception {
        JSONObject params = CoreRoutes.params(request);
        String token = request.header("X-Token");
        if (token == null || token.isEmpty() || params.optString("uid").isEmpty()) {
            return CoreRoutes.fail(401, "not logged in");
        }
        int way = params.optInt("pay_way");
        if (!WAYS.containsKey(way) && way != 3 && way != 4) {
            return CoreRoutes.fail(4001, "unknown pay_way " + params.optString("pay_way"));
        }
        for (String key : new String[]{"game_id", "role_id", "server_id"}) {
            if (params.optString(key).isEmpty()) {
                return CoreRoutes.fail(4001, key + " is needed");
            }
        }
        double price = price(params);
        if (price <= 0) {
            return CoreRoutes.fail(4001, "a price is needed");
        }
        String no = String.format("SO%d%04d", System.currentTimeMillis(), serial.incrementAndGet());
        orders.put(no, new Order(no, params));
        String page = server.url("/pay/h5/" + no);
        JSONObject data = new JSONObject().put("order_no", no).put("ext", params.optString("trade_no"));
        switch (way) {
            case 1:
            case 12:
                data.put("order", form("out_trade_no", no, "total_amount", params.optString("price"),
                        "subject", params.optString("props_name"), "pay_way", String.valueOf(way)));
                break;
            case 2:
                data.put("mweb_url", page).put("referer", server.url(""));
                break;
            case 5:
            case 6:
                data.put("order", form("appId", params.optString("game_id"), "mhtOrderNo", no,
                        "mhtOrderName", params.optString("props_name"), "mhtOrderAmt", String.valueOf(Math.round(price * 100)),
                        "payChannelType", way == 5 ? "12" : "13", "version", "1.0.0"));
                break;
            case 22:
                data.put("order", new JSONObject().put("order_no", no).put("amount", params.optString("price")).toString());
                break;
            case 24:
                data.put("order", page);
                break;
            default: // 3, 4: a QR code of the pay page, good for 5 minutes
                data.put("url", page).put("qr_img", "data:image/png;base64," + Base64.getEncoder().encodeToString(code(page)))
                        .put("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 300));
        }
        return CoreRoutes.ok(data);
    }

    private static StandInServer.Response status(StandInServer.Request request) throws Exception {
        Order order = orders.get(CoreRoutes.params(request).optString("order_no"));
        if (order == null) {
            return CoreRoutes.fail(4004, "no such order");
        }
        return CoreRoutes.ok(new JSONObject().put("order_no", order.no).put("status", order.paid ? "success" : "unpaid"));
    }

    private static StandInServer.Response page(StandInServer.Request request) {
        Order order = orders.get(request.path.substring("/pay/h5/".length()));
        if (order == null) {
            return StandInServer.Response.notFound();
        }
        String html = "<html><body><h3>" + order.params.optString("props_name") + "</h3><p>" + order.params.optString("price")
                + "</p><p>" + (order.paid ? "paid" : "unpaid") + "</p><a href=\"weixin://wap/pay?order_no=" + order.no
                + "\">pay</a></body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String form(String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    /** A 25x25 black-and-white code drawn from the text's digest, 4 px a cell, as a greyscale PNG (not a scannable QR). */
    static byte[] code(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        int cells = 25, scale = 4, size = cells * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int bit = (y / scale) * cells + x / scale;
                raw.write((digest[(bit / 8) % digest.length] >> (bit % 8) & 1) == 1 ? 0 : 255);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 0)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
