/*
 * Part of the stand-in server: the SDK's upgrade check (POST /api/v1/app/upgrade, UpgradeRequest) and the
 * APK it names (GET /sdk/apk/<version>.apk). offer() sets what is on offer; at the start nothing is
 * (status 0) unless -Dsdk.update says otherwise.
 */
package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SdkUpdateRoutes {
    private static int status;
    private static String version;
    private static String content;
    private static byte[] apk;

    private SdkUpdateRoutes() {
    }

    static void register(StandInServer server) {
        // the start may offer one: -Dsdk.update=<status>,<version>,<content>
        String[] start = System.getProperty("sdk.update", "0,,").split(",", 3);
        offer(Integer.parseInt(start[0]), start[1].isEmpty() ? null : start[1], start[2],
                start[1].isEmpty() ? null : apk(start[1]));
        server.route("/api/v1/app/upgrade", request -> {
            JSONObject params = CoreRoutes.params(request);
            if (!params.has("appType") || !params.has("channelId")) {
                return CoreRoutes.fail(4001, "appType and channelId are needed");
            }
            synchronized (SdkUpdateRoutes.class) {
                return CoreRoutes.ok(new JSONObject().put("status", status).put("version", version)
                        .put("downloadUrl", apk == null ? null : server.url("/sdk/apk/" + version + ".apk"))
                        .put("updateContent", content));
            }
        });
        server.route("/sdk/apk/", request -> {
            synchronized (SdkUpdateRoutes.class) {
                return apk != null && request.path.equals("/sdk/apk/" + version + ".apk")
                        ? new StandInServer.Response(200, "application/vnd.android.package-archive", apk)
                        : StandInServer.Response.notFound();
            }
        });
    }

    /**
     * What the check answers: status 0 = none, 1 = optional, other = forced; a null apk leaves the
     * download URL out.
     */
    public static synchronized void offer(int newStatus, String newVersion, String updateContent, byte[] apkBytes) {
        status = newStatus;
        version = newVersion;
        content = updateContent;
        apk = apkBytes;
    }

    /** An archive of the shape of an APK for that version, past the 10 KB the SDK takes as a whole file. */
    public static byte[] apk(String forVersion) {
        // The archive has no signing data and its classes.dex is seeded random bytes. Android's
        // package installer would reject it, so it serves only for download and size checks, not
        // for an actual install.
        byte[] code = new byte[16 * 1024];
        new Random(forVersion.hashCode()).nextBytes(code);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry("AndroidManifest.xml"));
            zip.write(("versionName=" + forVersion).getBytes("UTF-8"));
            zip.putNextEntry(entry("classes.dex"));
            zip.write(code);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        return entry;
    }
}
