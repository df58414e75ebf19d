package com.zalbedor.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.json.JSONObject;

/** The channel's remote config: which version is the latest and where to get it. */
final class RemoteConfig {
    int latestVersion;
    String apkUrl = "";
    String downloaderCode = "";
    String updateText = "";
    boolean updateMandatory;

    /** Downloads the JSON at url; on any failure returns the defaults, which offer no update. */
    static RemoteConfig load(String url) {
        RemoteConfig cfg = new RemoteConfig();
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            cfg.latestVersion = json.optInt("latestVersion");
            cfg.apkUrl = json.optString("apkUrl");
            cfg.downloaderCode = json.optString("downloaderCode");
            cfg.updateText = json.optString("updateText");
            cfg.updateMandatory = json.optBoolean("updateMandatory");
        } catch (Exception ignored) {
            // Unreachable or unreadable: the defaults stand.
        }
        return cfg;
    }
}
