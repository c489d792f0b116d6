/*
 * Stand-in for the streaming engine's native library (JNI): no native code here. It keeps what it is given
 * (context, folders, calls) and hands out the TLS key material of the upload socket: a PKCS#12 key store
 * (password "keypassword") with a self-signed certificate for 127.0.0.1, made once per run with the JDK's
 * keytool. The stand-in cloud-phone socket (standin.CloudPhoneSocket) serves with the same certificate.
 */
package com.cylara.acsdk.adapter;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JniNative {
    public static volatile Context context;
    public static volatile File storage;
    public static volatile String storagePath;
    public static volatile String cachePath;
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static byte[] keyStore;

    /** Loads the engine for this context and folder. */
    public static void StreamSdkW(Context ctx, File dir) {
        context = ctx;
        storage = dir;
        calls.add("load");
    }

    /** Sets up the engine's native side. */
    public static void StreamSdkW() {
        calls.add("setup");
    }

    public static void nativeInit(String storageDir, String cacheDir) {
        storagePath = storageDir;
        cachePath = cacheDir;
        calls.add("init");
    }

    /** The engine's name and version. */
    public static String StreamSdkR() {
        return "acsdk stand-in";
    }

    /** The engine's build. */
    public static String StreamSdkE() {
        return "build 0";
    }

    /** The upload socket's key store (PKCS#12 bytes); the old and the new certificate set are the same here. */
    public static synchronized byte[] StreamSdkQ(boolean useOldCert) throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("acsdk-tls").toFile();
            File file = new File(dir, "upload.p12");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "upload", "-keyalg", "EC",
                    "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "keypassword", "-keypass", "keypassword")
                    .redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + out);
            }
            keyStore = Files.readAllBytes(file.toPath());
            file.delete();
            dir.delete();
        }
        return keyStore.clone();
    }
}
