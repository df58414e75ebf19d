/*
 * Builds a full-screen web page with a TvCursor view stacked above it in one FrameLayout, and
 * turns D-pad keys into pointer moves, page scrolling and taps. Each resume refetches the remote
 * config on a background thread and hands it to the Updater back on the UI thread. The Updater is
 * created in onCreate, so it exists before onResume, which always runs after onCreate, uses it.
 */
package com.zalbedor.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** The launcher: the channel's page, the pointer over it and the update check. */
public final class MainActivity extends Activity {
    static final String PAGE_URL = "https://example.com/";
    /** The remote config; a test or a run points it at this machine. */
    static String configUrl = "https://example.com/config.json";
    /**
     * Pixels the pointer travels per arrow event.
     */
    private static final int STEP = 20;

    FrameLayout root;
    WebView web;
    TvCursor cursor;
    private Updater updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(PAGE_URL);
        root.addView(web);
        cursor = new TvCursor(this);
        root.addView(cursor);
        setContentView(root);
        updater = new Updater(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updater.onResume();
        // RemoteConfig.load opens a network stream, which Android disallows on the main thread;
        // runOnUiThread brings the result back for maybeShow.
        new Thread(new Runnable() {
            @Override public void run() {
                final RemoteConfig cfg = RemoteConfig.load(configUrl);
                runOnUiThread(new Runnable() {
                    @Override public void run() { updater.maybeShow(cfg); }
                });
            }
        }).start();
    }

    /** The pointer takes the D-pad before the page, which would eat the arrows. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int dx = 0, dy = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: dx = -STEP; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: dx = STEP; break;
            case KeyEvent.KEYCODE_DPAD_UP: dy = -STEP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: dy = STEP; break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Clicks fire only on key release, so one press gives one click, while the press
                // is still consumed so the page never sees it.
                if (event.getAction() == KeyEvent.ACTION_UP) cursor.click(root);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
        // Moves act on ACTION_DOWN, which a held key repeats. The vertical amount the pointer
        // could not travel scrolls the page: with y at height minus 6, a step of 20 clamps at
        // height minus 1 and scrolls by 15.
        if (event.getAction() == KeyEvent.ACTION_DOWN) web.scrollBy(0, cursor.move(dx, dy));
        return true;
    }
}
