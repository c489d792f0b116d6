/*
 * Part of the stand-in server: the game's APK update host. GET /game/version.json describes the APK that
 * was published last, GET /game/<versionCode>.apk serves it. publish() sets what is on offer.
 */
package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateRoutes {
    private static int versionCode;
    private static String versionName;
    private static String content;
    private static byte[] apk;

    private UpdateRoutes() {
    }

    static void register(StandInServer server) {
        publish(2, "1.0.1", "新版本", zip("AndroidManifest.xml", "game 1.0.1"));
        server.route("/game/version.json", request -> StandInServer.Response.json(new JSONObject()
                .put("update_url", server.url("/game/" + versionCode + ".apk"))
                .put("update_ver_code", versionCode)
                .put("update_ver_name", versionName)
                .put("update_content", content).toString()));
        server.route("/game/", request -> request.path.equals("/game/" + versionCode + ".apk")
                ? new StandInServer.Response(200, "application/vnd.android.package-archive", apk)
                : StandInServer.Response.notFound());
    }

    public static synchronized void publish(int code, String name, String updateContent, byte[] apkBytes) {
        versionCode = code;
        versionName = name;
        content = updateContent;
        apk = apkBytes;
    }

    public static byte[] apk() {
        return apk;
    }

    /** A small archive with one entry, the shape of an APK. */
    public static byte[] zip(String entry, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
