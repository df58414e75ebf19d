package com.zalbedor.app;

import java.net.URL;
import java.util.Scanner;
import org.json.JSONObject;

/** The remote config: the latest version and where to get it. */
final class RemoteConfig {
    int latestVersion;
    String apkUrl = "";
    String downloaderCode = "";
    String updateText = "";
    boolean updateMandatory;

    /** Reads the JSON at url; on failure, the defaults (no update). */
    static RemoteConfig load(String url) {
        RemoteConfig cfg = new RemoteConfig();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            JSONObject json = new JSONObject(in.useDelimiter("\\A").next());
            cfg.latestVersion = json.optInt("latestVersion");
            cfg.apkUrl = json.optString("apkUrl");
            cfg.downloaderCode = json.optString("downloaderCode");
            cfg.updateText = json.optString("updateText");
            cfg.updateMandatory = json.optBoolean("updateMandatory");
        } catch (Exception ignored) {
            // the defaults stand
        }
        return cfg;
    }
}
