/*
 * Stand-in for a cloud phone's upload socket (wss://<addr>/setup/lfts/v2): a Java-WebSocket server on 127.0.0.1
 * with a free port and TLS (the key store JniNative's stand-in hands out; client certificates required). It
 * answers the knock, queryStorage from its free space (capacity minus the bytes in its folder), takes files by
 * the lfts framing (com.cylara.lfts.Frame) into its folder, installs APKs (success, or fail with the stderr it
 * was told for an app it refuses), makes shortcuts from icons, deletes cached APKs and keeps the extend
 * messages it gets.
 */
package standin;

import com.cylara.acsdk.adapter.JniNative;
import com.cylara.lfts.Frame;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection must send a knock before any other text or binary frame is acted on; until then a
 * text message closes it with 1008 and a binary frame is ignored. OPEN checks the size against the
 * free space and creates .lfts/<uuid>.part. Each DATA frame writes at its offset and answers with
 * an ACK of the highest byte reached. END checks the length and md5, then moves the file according
 * to params.action. Closing a connection deletes its unfinished part files.
 */
public final class CloudPhoneSocket extends WebSocketServer {
    /** The phone's storage. */
    public final File root;
    public volatile long capacity = 1L << 30;
    /** Apps whose install fails, with the installer's stderr. */
    public final Map<String, String> refused = new ConcurrentHashMap<>();
    public final Set<String> installed = ConcurrentHashMap.newKeySet();
    /** Shortcuts made: pkgName -> {appName, session, icon}. */
    public final Map<String, JSONObject> shortcuts = new ConcurrentHashMap<>();
    /** Cached APKs the client had deleted. */
    public final List<String> deleted = Collections.synchronizedList(new ArrayList<>());
    /** Extend messages for the cloud app: {boxid, message (parsed)}. */
    public final List<JSONObject> extendMessages = Collections.synchronizedList(new ArrayList<>());
    /** Every text message, as it came. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<WebSocket, Map<String, Transfer>> transfers = new ConcurrentHashMap<>();
    private final Set<WebSocket> knocked = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);

    private static final class Transfer {
        final File part;
        final long size;
        final JSONObject params;
        final String name;
        long received;

        Transfer(File part, long size, JSONObject params, String name) {
            this.part = part;
            this.size = size;
            this.params = params;
            this.name = name;
        }
    }

    private CloudPhoneSocket(File root) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.root = root;
        setReuseAddr(true);
    }

    public static CloudPhoneSocket start(File root) throws Exception {
        root.mkdirs();
        CloudPhoneSocket server = new CloudPhoneSocket(root);
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "keypassword".toCharArray();
        store.load(new ByteArrayInputStream(JniNative.StreamSdkQ(false)), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLParameters params = new SSLParameters();
        params.setNeedClientAuth(true);
        server.setWebSocketFactory(new SSLParametersWebSocketServerFactory(tls, params));
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("cloud phone socket did not start");
        }
        return server;
    }

    /** host:port, as the uploader's "uploadWsAddress" setting takes it. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    /** Drops every connection without a close frame (the client sees 1006). */
    public void dropConnections() {
        for (WebSocket conn : getConnections()) {
            conn.closeConnection(1006, "dropped");
        }
    }

    /** Bytes in its folder. */
    public long used() {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/setup/lfts/v2".equals(handshake.getResourceDescriptor())
                || handshake.getFieldValue("X-User-Phone-Id").isEmpty()
                || handshake.getFieldValue("X-Nonce").isEmpty()) {
            conn.close(1008, "unknown path or phone");
            return;
        }
        conn.setAttachment(handshake.getFieldValue("X-User-Phone-Id"));
        transfers.put(conn, new ConcurrentHashMap<>());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        knocked.remove(conn);
        Map<String, Transfer> open = transfers.remove(conn);
        if (open != null) {
            for (Transfer transfer : open.values()) {
                transfer.part.delete();
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("CloudPhoneSocket: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            received.add(message);
            String action = message.optString("action");
            if ("knock".equals(action)) {
                knocked.add(conn);
                conn.send(new JSONObject().put("action", "knock").put("seq", message.optString("seq")).put("result", "ok").toString());
                return;
            }
            if (!knocked.contains(conn)) {
                conn.close(1008, "no knock");
                return;
            }
            switch (action) {
                case "queryStorage":
                    JSONObject data = new JSONObject().put("total_storage", capacity).put("avail_storage", capacity - used());
                    conn.send(new JSONObject().put("action", "queryStorage").put("pkgName", message.optString("pkgName"))
                            .put("data", data).toString());
                    break;
                case "deleteFile":
                    String name = new File(message.optString("filename")).getName();
                    if (new File(apkCache(), name).delete()) {
                        deleted.add(name);
                    }
                    break;
                case "extend_message":
                    JSONObject inner = message.getJSONObject("data");
                    extendMessages.add(new JSONObject().put("boxid", message.optString("boxid"))
                            .put("message", new JSONObject(inner.getString("message"))));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            System.err.println("CloudPhoneSocket: " + e + " in " + text);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        try {
            Frame frame = Frame.decode(bytes);
            Map<String, Transfer> open = transfers.get(conn);
            if (frame == null || open == null || !knocked.contains(conn)) {
                return;
            }
            String uuid = frame.uuid();
            Transfer transfer = open.get(uuid);
            switch (frame.type) {
                case Frame.OPEN:
                    long size = frame.header.getLong("size");
                    if (size > capacity - used()) {
                        reply(conn, Frame.FAIL, uuid, "message", "write failed: ENOSPC (No space left on device)");
                        return;
                    }
                    File parts = new File(root, ".lfts");
                    parts.mkdirs();
                    new File(parts, uuid + ".part").createNewFile(); // an empty file sends no DATA
                    open.put(uuid, new Transfer(new File(parts, uuid + ".part"), size,
                            frame.header.optJSONObject("params"), new File(frame.header.getString("name")).getName()));
                    break;
                case Frame.DATA:
                    if (transfer == null) {
                        return;
                    }
                    try (RandomAccessFile out = new RandomAccessFile(transfer.part, "rw")) {
                        out.seek(frame.header.getLong("offset"));
                        byte[] chunk = new byte[frame.payload.remaining()];
                        frame.payload.get(chunk);
                        out.write(chunk);
                        transfer.received = Math.max(transfer.received, out.getFilePointer());
                    }
                    reply(conn, Frame.ACK, uuid, "received", transfer.received);
                    break;
                case Frame.END:
                    if (transfer != null) {
                        open.remove(uuid);
                        finish(conn, uuid, transfer, frame.header.optString("md5"));
                    }
                    break;
                case Frame.CANCEL:
                    if (transfer != null) {
                        open.remove(uuid);
                        transfer.part.delete();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException | IOException e) {
            System.err.println("CloudPhoneSocket: " + e);
        }
    }

    private File apkCache() {
        return new File(root, "apk-cache");
    }

    private void finish(WebSocket conn, String uuid, Transfer transfer, String md5) throws IOException, JSONException {
        String actual = md5(transfer.part);
        if (transfer.part.length() != transfer.size || !actual.equals(md5)) {
            transfer.part.delete();
            reply(conn, Frame.FAIL, uuid, "message", "bad transfer: " + transfer.part.length() + " of " + transfer.size + " bytes");
            return;
        }
        JSONObject params = transfer.params == null ? new JSONObject() : transfer.params;
        String action = params.optString("action");
        String pkgName = params.optString("pkgName");
        File target;
        switch (action) {
            case "installApk":
                target = new File(apkCache(), uuid + ".apk");
                break;
            case "createShortcut":
                target = new File(new File(root, "shortcuts"), pkgName + ".png");
                break;
            default:
                String dir = params.optString("dir").replace("..", "");
                target = new File(new File(root, dir), transfer.name);
                break;
        }
        target.getParentFile().mkdirs();
        Files.move(transfer.part.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String url = root.toPath().relativize(target.toPath()).toString();
        conn.send(Frame.encode(Frame.DONE, new JSONObject().put("uuid", uuid).put("url", "/" + url).put("md5", actual)));
        if ("createShortcut".equals(action)) {
            shortcuts.put(pkgName, new JSONObject().put("appName", params.optString("appName"))
                    .put("session", params.optLong("session")).put("icon", target.getPath()));
        } else if ("installApk".equals(action)) {
            JSONObject reply = new JSONObject().put("action", "installApk").put("pkgName", pkgName).put("filename", target.getName());
            String stderr = refused.get(pkgName);
            if (stderr != null) {
                reply.put("result", "fail").put("stderr", stderr).put("stdout", "");
            } else {
                installed.add(pkgName);
                reply.put("result", "success").put("stdout", "Success");
            }
            conn.send(reply.toString());
        }
    }

    private static void reply(WebSocket conn, byte type, String uuid, String key, Object value) throws JSONException {
        conn.send(Frame.encode(type, new JSONObject().put("uuid", uuid).put(key, value)));
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
