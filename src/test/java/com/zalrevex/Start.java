/*
 * Prints what the launched app shows. It reuses or starts a stub server on port 1454, builds
 * MainActivity, lists the three tab labels and starts the chosen tab's activity. It then runs the
 * main looper so that server replies land, and prints the visible texts. print walks the view tree
 * and hands each list row to collect, which joins that row's texts on one line.
 */
package com.zalrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalrevex.activity.MainActivity;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * Runs the app in its host, Robolectric (README, "Start"): the launcher, the host's part for the
 * tab shown (-Dtab=0, 1 or 2), and the texts that the screen shows once the server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // A successful connect means something already listens on 1454, and it is reused; a
        // refused connect starts the stub server there.
        try (Socket socket = new Socket("127.0.0.1", 1454)) {
            System.out.println("using the server already running on 127.0.0.1:1454");
        } catch (IOException e) {
            StubServer.start(1454);
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder tabs = new StringBuilder("tabs:");
        // Tags are looked up by name, so this array's order is the order printed.
        for (String tag : new String[]{"home", "order", "mine"}) {
            TabHost.TabSpec spec = shadowOf(launcher.getTabHost()).getSpecByTag(tag);
            tabs.append(" [").append(shadowOf(spec).getIndicatorLabel()).append("]");
        }
        System.out.println(tabs);
        // Integer.getInteger reads the tab system property and falls back to 0, the home tab, when
        // it is absent or not a number.
        Activity shown = AppTest.startTab(launcher, Integer.getInteger("tab", 0));
        // Thirty rounds of 100 ms give the looper 3 s of delayed posts, while the 50 ms sleeps let
        // reply threads finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        print(shown.getWindow().getDecorView());
    }

    /** Each shown text on a line; a list's row on one line. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // A direct child of an AdapterView is one row, so its texts are joined rather than printed
        // one per line.
        if (view.getParent() instanceof AdapterView) {
            StringBuilder line = new StringBuilder("  ");
            collect(view, line);
            System.out.println(line);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collect(View view, StringBuilder line) {
        // Hidden TextViews inside a shown row are skipped, and an empty one still adds two spaces.
        if (view instanceof TextView && view.isShown()) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
