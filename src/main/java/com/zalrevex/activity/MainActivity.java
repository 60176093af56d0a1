/*
 * Each tab's content is a whole activity that the TabHost starts from its Intent. The tags "home",
 * "order" and "mine" identify the tabs, and the order of the addTab calls sets their order on
 * screen, so home is shown first.
 */
package com.zalrevex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/** The launcher: holds the three tabs. */
public class MainActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator("排行榜").setContent(new Intent(this, HomeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("order").setIndicator("抢单").setContent(new Intent(this, OrderActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("mine").setIndicator("我的").setContent(new Intent(this, MineActivity.class)));
    }
}
