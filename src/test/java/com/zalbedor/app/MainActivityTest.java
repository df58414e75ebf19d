/*
 * Robolectric tests drive MainActivity through its key dispatch and inspect the package-private
 * root, web and cursor fields. They cover pointer movement, page scrolling, tap delivery, clamping
 * and fading. One test also serves a config over a local HTTP server to check the update offer.
 * The config URL is reset before every test.
 */
package com.zalbedor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void noConfig() {
        // Nothing listens on port 1, so the background config load fails fast and its defaults
        // offer no update.
        MainActivity.configUrl = "http://127.0.0.1:1/";
    }

    /**
     * Sends a press and a release, as a remote does; moves act on the first and clicks on the
     * second.
     */
    static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void dpadMovesScrollsAndTaps() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TvCursor c = a.cursor;
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // The pointer is expected to start at the view's centre, one 20-pixel step to the right
        // and one up.
        assertEquals(c.getWidth() / 2f + 20, c.x, 0);
        assertEquals(c.getHeight() / 2f - 20, c.y, 0);
        // Six pixels above the bottom edge, a step of 20 overshoots by 15, which the page must
        // scroll.
        c.y = c.getHeight() - 6;
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(15, a.web.getScrollY());

        final StringBuilder seen = new StringBuilder();
        View probe = new View(a);
        probe.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent e) {
                seen.append(e.getActionMasked() + " " + e.getX() + " " + e.getY() + ";");
                return true;
            }
        });
        a.root.addView(probe);
        // Idling lets layout give the probe its bounds; added last, it sits above the page and the
        // pointer and receives the tap.
        shadowOf(Looper.getMainLooper()).idle();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        String at = " " + c.x + " " + c.y + ";";
        // Expects ACTION_DOWN (0) and then ACTION_UP (1), both at the pointer's coordinates.
        assertEquals("0" + at + "1" + at, seen.toString());
    }

    @Test
    public void offersTheUpdateThatTheConfigNames() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the config URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws java.io.IOException {
                // No apkUrl is served, so the dialog is expected to fall back to steps quoting the
                // downloader code.
                byte[] body = "{\"latestVersion\":11,\"downloaderCode\":\"12345\"}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        MainActivity.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = null;
        // Polls up to 100 times 50 ms, since the config arrives on a background thread and its
        // dialog only appears once the main looper is idled.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        server.stop(0);
        assertEquals("Nueva versión disponible", shadowOf(dialog).getTitle());
        UpdaterTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Escribe: 12345"));
    }

    @Test
    public void moveClampsAndReturnsVerticalOverflow() {
        TvCursor c = new TvCursor(RuntimeEnvironment.getApplication());
        c.layout(0, 0, 1920, 1080);
        // 1070 plus 20 clamps to 1079 and returns the overflow 11; 5 minus 20 clamps to 0 and
        // returns -15; horizontal overshoot clamps but returns 0.
        c.y = 1070;
        assertEquals(11, c.move(0, 20));
        assertEquals(1079, c.y, 0);
        c.y = 5;
        assertEquals(-15, c.move(0, -20));
        assertEquals(0, c.y, 0);
        c.x = 1910;
        assertEquals(0, c.move(20, 0));
        assertEquals(1919, c.x, 0);
        c.move(-3000, 0);
        assertEquals(0, c.x, 0);
    }

    @Test
    public void fadesAfterFourSecondsStillAndShowsOnMove() {
        TvCursor c = Robolectric.buildActivity(MainActivity.class).setup().get().cursor;
        // A zero move is expected to show the pointer and restart its timer: still opaque at 3.9
        // s, transparent by 4.6 s.
        c.move(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(1, c.getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0, c.getAlpha(), 0);
        c.move(0, 20);
        assertEquals(1, c.getAlpha(), 0);
    }
}
