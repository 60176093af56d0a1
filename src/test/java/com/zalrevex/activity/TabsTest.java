/*
 * Covers the launcher's tabs and the lists and money screens behind them. Tests wait on row counts
 * through AppTest, page lists with scrollToEnd, reload them with onRefresh, and stop or restart
 * the stub server to check the failure toasts. The counts come from the server's seeded data: the
 * grab list and my orders give 10 rows, then 13; the account log gives 10, then 12.
 */
package com.zalrevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalrevex.AppTest;
import com.zalrevex.adapter.RankingTwoAdapter;
import com.zalrevex.qjb_master.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** The launcher's three tabs, and the screens that the mine tab opens. */
public class TabsTest extends AppTest {

    @Test
    public void theAppStartsOnThreeTabsAndBackTwiceLeaves() throws Exception {
        MainActivity launcher = start(MainActivity.class);
        ShadowTabHost tabs = shadowOf(launcher.getTabHost());
        String[] activities = {HomeActivity.class.getName(), OrderActivity.class.getName(), MineActivity.class.getName()};
        String[] labels = {"排行榜", "抢单", "我的"};
        for (int i = 0; i < 3; i++) {
            // Tags, labels and target activities line up by index.
            TabHost.TabSpec spec = tabs.getSpecByTag(new String[]{"home", "order", "mine"}[i]);
            assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
            assertEquals(activities[i], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        HomeActivity home = (HomeActivity) startTab(launcher, 0);
        // Five seconds pass first, so the first back press falls outside any earlier press's
        // window and only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出巧匠帮");
        assertFalse(home.isFinishing());
        // A second press straight after the warning leaves.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void rankingShowsTotalsTheMonthsMastersAndTheProvinces() throws Exception {
        HomeActivity home = (HomeActivity) startTab(start(MainActivity.class), 0);
        ListView ranking = (ListView) home.findViewById(R.id.ranking_lv);
        // tv_1 and tv_2 hold the ranking's totals, 10 and 990.0.
        waitForText(text(home, R.id.tv_1), "10");
        assertEquals("990.0", text(home, R.id.tv_2).getText().toString());
        waitForRows(ranking, 2);
        assertEquals("张师傅", rowText(ranking, 0, R.id.name));
        assertEquals("360.0", rowText(ranking, 0, R.id.total));

        // tv_4 swaps in RankingTwoAdapter with three provinces and a province header; tv_3 brings
        // back the two masters.
        click(home.findViewById(R.id.tv_4));
        assertEquals("省份", text(home, R.id.name).getText().toString());
        assertTrue(ranking.getAdapter() instanceof RankingTwoAdapter);
        assertEquals(3, ranking.getAdapter().getCount());
        assertEquals("江苏省", rowText(ranking, 0, R.id.name));
        click(home.findViewById(R.id.tv_3));
        assertEquals("姓名", text(home, R.id.name).getText().toString());
        assertEquals(2, ranking.getAdapter().getCount());
    }

    @Test
    public void grabListPagesOnScrollAndReloadsOnPull() throws Exception {
        OrderActivity orders = (OrderActivity) startTab(start(MainActivity.class), 1);
        ListView list = (ListView) orders.findViewById(R.id.order_lv);
        waitForRows(list, 10);
        assertEquals("空调维修", rowText(list, 0, R.id.name));
        assertEquals("待抢单", rowText(list, 0, R.id.status));
        // Page two adds three rows, taking 10 to 13, after the scroll's one-second delay.
        scrollToEnd(list);
        waitForRows(list, 13);

        // A pull reloads page one in place of what was shown, back to 10 rows.
        orders.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForRows(list, 10);

        // A second OrderActivity, refreshed and then destroyed at once, must leave no 0x110
        // message on its handler.
        ActivityController<OrderActivity> closed = Robolectric.buildActivity(OrderActivity.class).setup();
        closed.get().onRefresh();
        closed.destroy();
        assertFalse("a closed list still refreshes", closed.get().mHandler.hasMessages(0x110));

        // With the server down, a refresh shows the failure toast and stops the spinner set just
        // before.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.findViewById(R.id.id_swipe_ly);
        serverDown();
        swipe.setRefreshing(true);
        orders.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("获取信息失败");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void grabListLoggedInAsksForTheMastersOrders() throws Exception {
        OrderActivity orders = (OrderActivity) startTab(start(MainActivity.class), 1);
        ListView list = (ListView) orders.findViewById(R.id.order_lv);
        waitForRows(list, 10);
        // The login makes the list reload, this time with customer 1's orders.
        logIn("13800000001", "123456");
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 13);
        // After the scroll, the url field asks for page 2, of size 10, under /v1/master/1/order.
        assertEquals(orders.getString(R.string.server_url) + "/v1/master/1/order?page=2&size=10",
                ReflectionHelpers.getField(orders, "url"));

        // A stored id the server does not know, 99, makes the refresh end in its error toast.
        loggedIn("99", "13800000099");
        orders.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("用户不存在");
    }

    @Test
    public void mineShowsLoginThenTheMastersNameLevelIncomeAndBalance() throws Exception {
        // Logged out, the tab offers login, and ll_2 opens LoginActivity.
        MineActivity mine = (MineActivity) startTab(start(MainActivity.class), 2);
        assertEquals("点击登录", text(mine, R.id.login).getText().toString());
        click(mine.findViewById(R.id.ll_2));
        assertEquals(LoginActivity.class.getName(), nextStarted(mine).getComponent().getClassName());

        logIn("13800000001", "123456");
        // Once login succeeds, the already open tab shows the name, the level, the income in
        // money_1 and the balance in money_2.
        waitForText(text(mine, R.id.login), "张师傅");
        assertEquals("等级：LV3", text(mine, R.id.level).getText().toString());
        assertEquals("890.00", text(mine, R.id.money_1).getText().toString());
        assertEquals("1500.50", text(mine, R.id.money_2).getText().toString());
    }

    @Test
    public void myOrdersFilterByTabAndPageOnScroll() throws Exception {
        loggedIn("1", "13800000001");
        MineOrderActivity mine = start(MineOrderActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.order_lv);
        waitForRows(list, 10);
        // A page fetch that failed with the server down must not block the next one: after a
        // restart the same scroll loads rows 11 to 13.
        serverDown();
        scrollToEnd(list);
        waitForToast("获取信息失败");
        StubServer.start(1454);
        scrollToEnd(list);
        waitForRows(list, 13);
        // tab2 and tab3 filter the orders, to six in-service orders and to seven for tab3.
        click(mine.findViewById(R.id.tab2));
        waitForRows(list, 6);
        assertEquals("服务中", rowText(list, 0, R.id.status));
        click(mine.findViewById(R.id.tab3));
        waitForRows(list, 7);

        // the server holds both replies: the one for the tab left must not join the list
        synchronized (StubServer.class) {
            click(mine.findViewById(R.id.tab2));
            click(mine.findViewById(R.id.tab3));
        }
        // Seven is tab3's count; had tab2's six rows been added or shown last, the count would
        // differ.
        waitForRows(list, 7);
    }

    @Test
    public void walletShowsBalancesAndRecentEntriesAndOpensDetailAndWithdraw() throws Exception {
        loggedIn("1", "13800000001");
        WalletActivity wallet = start(WalletActivity.class);
        // tv_1 is the amount handed to the withdraw screen, tv_2 matches mine's money_2 and tv_4
        // matches its money_1.
        waitForText(text(wallet, R.id.tv_1), "1200.50");
        assertEquals("1500.50", text(wallet, R.id.tv_2).getText().toString());
        assertEquals("890.00", text(wallet, R.id.tv_4).getText().toString());
        ListView logs = (ListView) wallet.findViewById(R.id.log_lv);
        // The wallet shows five recent log entries.
        assertEquals(5, logs.getAdapter().getCount());
        assertEquals("+120", rowText(logs, 0, R.id.money));

        click(wallet.findViewById(R.id.detail));
        assertEquals(AccountDetailActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        click(wallet.findViewById(R.id.withdraw));
        Intent withdraw = nextStarted(wallet);
        assertEquals(WithDrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The Intent carries tv_1's amount as a double, 1200.5.
        assertEquals(1200.5, withdraw.getDoubleExtra("money", 0), 0.001);
    }

    @Test
    public void accountLogPagesOnScroll() throws Exception {
        // Customer 2's account log has twelve entries: ten at first, then two more on page two
        // once the failed fetch is retried.
        loggedIn("2", "13800000002");
        AccountDetailActivity detail = start(AccountDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.log_lv);
        waitForRows(list, 10);
        serverDown();
        scrollToEnd(list);
        waitForToast("获取信息失败");
        StubServer.start(1454);
        scrollToEnd(list);
        waitForRows(list, 12);
    }

    @Test
    public void withdrawRefusesAnAmountPastTheBalanceAndLowersIt() throws Exception {
        loggedIn("1", "13800000001");
        MineActivity mine = (MineActivity) startTab(start(MainActivity.class), 2);
        WalletActivity wallet = start(WalletActivity.class);
        waitForText(text(wallet, R.id.tv_1), "1200.50");
        click(wallet.findViewById(R.id.withdraw));
        WithDrawActivity withdraw = start(WithDrawActivity.class, nextStarted(wallet));
        // The double extra prints as 1200.5 with 元, not formatted to two places.
        assertEquals("1200.5元", text(withdraw, R.id.tv_1).getText().toString());
        // A lone dot is no amount, so the button is disabled.
        type(withdraw, R.id.amount, ".");
        assertFalse(withdraw.findViewById(R.id.withdraw).isEnabled());

        // 2000 is more than 1200.5, so it is refused; 200 then goes through.
        type(withdraw, R.id.amount, "2000");
        click(withdraw.findViewById(R.id.withdraw));
        waitForToast("提现金额超出可提现金额");
        type(withdraw, R.id.amount, "200");
        click(withdraw.findViewById(R.id.withdraw));
        waitFor(withdraw::isFinishing);
        // Both open screens drop by 200: the wallet goes from 1200.50 to 1000.50, and mine's
        // balance from 1500.50 to 1300.50.
        waitForText(text(wallet, R.id.tv_1), "1000.50");
        waitForText(text(mine, R.id.money_2), "1300.50");
    }
}
