package com.zalrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevex.activity.LoginActivity;
import com.zalrevex.activity.MainActivity;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** Starts the stand-in server with its seeded state, and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() throws Exception {
        StubServer.start(1454);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // statics outlive a test in Robolectric: a new EventBus and no tap remembered
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -1000L);
    }

    /** Stops the stand-in server, so that calls fail as with no network, until StubServer.start. */
    protected static void serverDown() {
        ReflectionHelpers.<HttpServer>getStaticField(StubServer.class, "server").stop(0);
        ReflectionHelpers.setStaticField(StubServer.class, "server", null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The tab host's part: the launcher's tab Intent started, with the launcher as its parent. */
    protected static Activity startTab(MainActivity launcher, int tab) throws Exception {
        launcher.getTabHost().setCurrentTab(tab);
        Intent intent = shadowOf(shadowOf(launcher.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setParent(launcher);
        return controller.setup().get();
    }

    /** Runs the main looper until condition holds: the server's replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(() -> text.equals(view.getText().toString()));
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list's own adapter (its load_more footer aside) holds rows. */
    protected static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(() -> rows(list) == rows);
    }

    protected static int rows(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    /** The text that row shows in its view id. */
    protected static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Scrolls to the list's end, where the screens ask for the next page after a second. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs in through LoginActivity, as a user would, and waits for it to close. */
    protected static void logIn(String phone, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        assertEquals(phone, Commons.getSharePreference(login).getUsername());
    }

    /** A tap, a second after the last one: a quicker one is a double click that the screens ignore. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** What LoginActivity stores for a master who logged in. */
    protected static void loggedIn(String id, String username) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("customer_id", id).putString("username", username).commit();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
