/*
 * Owns one Java-WebSocket client at a time in webSocket and layers a knock handshake on it.
 * connect() builds a Client, over a given socket if one is passed and with the TLS context for wss
 * URLs, and blocks until it opens or fails. The Client knocks on open, sets knocked on the
 * matching answer and routes other messages to the overridable hooks. Connect callbacks are queued
 * and told their outcome through setCallback(), which subclasses implement.
 */
package com.cylara.acsdk.transport;

import com.cylara.utils.Log;
import com.cylara.utils.RandomString;
import com.zallevan.client.utils.upload.UploadWsClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A WebSocket to a cloud phone (Java-WebSocket). Once open, the client knocks ({"action":"knock","seq":..})
 * and the phone answers with the same seq and "result":"ok"; only then is it connected. Text messages arrive
 * parsed, binary ones as they are; a close is passed on when the phone or the network ended the connection
 * or a connect attempt failed.
 */
public abstract class StreamWebSocket implements ConnectCallbacks {
    private static final int CONNECT_TIMEOUT_S = 15;

    protected final String name;
    protected volatile WebSocketClient webSocket;
    private SSLContext sslContext;
    /**
     * Shared by every Client, but only the current one clears it on close.
     */
    private volatile boolean knocked;
    /**
     * Guarded by its own monitor in addConnectCallback and takeCallbacks.
     */
    private final List<ConnectCallbacks.ConnectCallback> callbacks = new ArrayList<>();

    protected StreamWebSocket(String name) {
        this.name = name;
    }

    /** TLS with this PKCS#12 key store: its key is the client's, its certificates the ones trusted. */
    public void setupTls(byte[] keyStore, String password) throws Exception {
        // The same store serves as key store and trust store, opened and its key unlocked with the
        // one password.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(keyStore), password.toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        sslContext = context;
    }

    /** Connects over a new socket, as below. */
    public void connect(String url, Map<String, String> headers) throws Exception {
        connect(null, url, headers);
    }

    /**
     * Connects over the given socket (or a new one when null), blocking until open; an attempt that fails is
     * passed on as a close (so reconnects count it), one still unanswered after the timeout throws.
     */
    public void connect(Socket socket, String url, Map<String, String> headers) throws Exception {
        // Cleared first so isConnected() stays false until this connection's knock is answered.
        knocked = false;
        Client client = new Client(new URI(url), headers);
        if (socket != null) {
            client.setSocket(socket);
        }
        // The TLS context applies only to wss URLs, and only to connects after setupTls().
        if (sslContext != null && url.startsWith("wss:")) {
            client.setSocketFactory(sslContext.getSocketFactory());
        }
        // Stored before the open so the Client's onClose sees itself as current and passes a
        // failed attempt on.
        webSocket = client;
        // client.closed tells the two cases apart: onClose has run for a failed attempt, but not
        // for one still pending at the timeout.
        if (!client.connectBlocking(CONNECT_TIMEOUT_S, TimeUnit.SECONDS) && !client.closed) {
            throw new IOException("connect to " + url + " failed");
        }
    }

    /** Connected and knocked. */
    public boolean isConnected() {
        WebSocketClient client = webSocket;
        // One read of the volatile field, so the null check and isOpen() use the same client.
        return knocked && client != null && client.isOpen();
    }

    public void send(String text) {
        webSocket.send(text);
    }

    public void send(ByteBuffer buffer) {
        webSocket.send(buffer);
    }

    /** Closes with this code; one WebSocket does not send (outside 1000-4999) becomes 1000 (normal). */
    public void close(long code) {
        WebSocketClient client = webSocket;
        if (client != null) {
            // E.g. close(0) and close(5000) send 1000, while close(4001) sends 4001.
            client.close(code >= 1000 && code <= 4999 ? (int) code : CloseFrame.NORMAL);
        }
    }

    /** Knocked: the connection is ready. */
    public void onKnocked() {
    }

    /** A binary message. */
    public void onBinaryMessage(ByteBuffer buffer) {
    }

    /** A text message. */
    public void onTextMessage(JSONObject message) {
    }

    /** The phone or the network closed the connection. */
    public void onClosed(int code, String reason) {
        Log.info(name, "closed " + code + " " + reason);
    }

    public void onSocketError(Exception e) {
        Log.warn(name, "socket error " + e);
    }

    /**
     * Adds a callback of the connect under way: every callback added until it ends is told its outcome; the
     * first stays to be told the outcome of later connects (reconnects).
     */
    public void addConnectCallback(ConnectCallbacks.ConnectCallback callback) {
        synchronized (callbacks) {
            // A null is not queued, but the callback below is still set again.
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        // Each call replaces the callback given to setCallback with a fresh one that tells
        // everything queued when the outcome arrives.
        setCallback(new UploadWsClient.UploadCallback() {
            @Override
            public void onConnectSuccess() {
                for (ConnectCallbacks.ConnectCallback each : takeCallbacks()) {
                    each.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailed(String err) {
                for (ConnectCallbacks.ConnectCallback each : takeCallbacks()) {
                    each.onConnectFailed(err);
                }
            }
        });
    }

    private List<ConnectCallbacks.ConnectCallback> takeCallbacks() {
        synchronized (callbacks) {
            // E.g. with A and B queued, a success tells both and leaves only A for the next
            // connect's outcome.
            List<ConnectCallbacks.ConnectCallback> taken = new ArrayList<>(callbacks);
            callbacks.clear();
            if (!taken.isEmpty()) {
                callbacks.add(taken.get(0));
            }
            return taken;
        }
    }

    public abstract void setCallback(UploadWsClient.UploadCallback callback);

    private final class Client extends WebSocketClient {
        /**
         * Random per Client, so an answer to an earlier connection's knock cannot match this one.
         */
        private final String seq = RandomString.generate(8);
        private volatile boolean closed;

        Client(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            try {
                send(new JSONObject().put("action", "knock").put("seq", seq).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onMessage(String text) {
            JSONObject message;
            try {
                message = new JSONObject(text);
            } catch (JSONException e) {
                Log.warn(name, "not JSON: " + text);
                return;
            }
            // Knock messages never reach onTextMessage; all other JSON does, and text that is not
            // JSON is dropped with a warning.
            if (!"knock".equals(message.optString("action"))) {
                onTextMessage(message);
            } else if (seq.equals(message.optString("seq")) && "ok".equals(message.optString("result"))) {
                knocked = true;
                onKnocked();
            } else {
                Log.warn(name, "knock refused: " + text);
                close(CloseFrame.POLICY_VALIDATION);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            onBinaryMessage(bytes);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Read by connect() after connectBlocking to tell a passed-on failure from a timeout.
            closed = true;
            // A replaced client's close leaves the new connection's knocked flag and close
            // reporting untouched.
            boolean current = webSocket == this;
            if (current) {
                knocked = false;
            }
            if (current && (remote || code == CloseFrame.NEVER_CONNECTED)) { // a connect attempt that failed too
                onClosed(code, reason);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors from any Client, current or not, reach onSocketError.
            onSocketError(e);
        }
    }
}
