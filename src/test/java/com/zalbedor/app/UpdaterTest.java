/*
 * Calls Updater.maybeShow on a bare Activity with a hand-filled RemoteConfig, reading the newest
 * dialog through ShadowAlertDialog and any launched Intent through the activity's shadow. JUnit
 * builds a new instance for each test, so every test starts from a fresh activity and default
 * config.
 */
package com.zalbedor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final RemoteConfig cfg = new RemoteConfig();

    AlertDialog offer() {
        new Updater(activity).maybeShow(cfg);
        // Null here means maybeShow showed no dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Actualizar with url viewable; returns what opened. */
    String update(String url) {
        // Registering a resolver for url makes a VIEW intent to it count as handled; null comes
        // back when nothing started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), ShadowResolveInfo.newResolveInfo("v", "v", "v.V"));
        click(offer(), AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void offersNothingWithoutNewVersionOrTarget() {
        // No offer is expected at version 10 even with a link, nor at 11 without an APK link or
        // downloader code.
        cfg.apkUrl = "https://cdn.test/app.apk";
        cfg.latestVersion = 10;
        assertNull(offer());
        cfg.apkUrl = "";
        cfg.latestVersion = 11;
        assertNull(offer());
    }

    @Test
    public void playStoreInstallOpensTheListing() {
        // Recording the Play Store as installer should send the update to the store listing
        // instead of an APK.
        activity.getPackageManager().setInstallerPackageName("com.zalbedor.app", "com.android.vending");
        cfg.latestVersion = 11;
        String listing = "market://details?id=com.zalbedor.app";
        assertEquals(listing, update(listing));
    }

    @Test
    public void apkLinkOpenedWhenHandledElseNamedInSteps() {
        cfg.latestVersion = 11;
        cfg.apkUrl = "https://cdn.test/app.apk";
        assertEquals(cfg.apkUrl, update(cfg.apkUrl));
        // The changed link has no registered handler, so nothing opens and the steps dialog must
        // quote it.
        cfg.apkUrl += "?v=11";
        assertNull(update("https://other.test/"));
        CharSequence steps = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(steps.toString().contains("Escribe: " + cfg.apkUrl));
    }

    @Test
    public void mandatoryUpdateCanOnlyExit() {
        cfg.latestVersion = 11;
        cfg.downloaderCode = "12345";
        cfg.updateMandatory = true;
        AlertDialog dialog = offer();
        // A mandatory offer cannot be dismissed; its negative button finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
