/*
 * Checks the screens reached from orders, settings and certification against the stub server's
 * seeded data. Tests put the login straight into preferences with loggedIn and start each next
 * screen from the Intent the last one fired, via nextStarted. They wait on texts, toasts or rows,
 * because replies arrive on other threads. Some tests change the server's state, through
 * StubServer.state or by acting, and then check both sides.
 */
package com.zalrevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalrevex.AppTest;
import com.zalrevex.bean.OrderBean;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Order detail, settings, certification, industry, web pages and about. */
public class ScreensTest extends AppTest {

    /**
     * An explicit Intent for type in the test application.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * The class name of the next activity that from started; each call takes one Intent off that
     * queue, so calls must follow the taps in order.
     */
    private static String opened(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void takeAnOrderItLeavesTheGrabListAndShowsInMyOrders() throws Exception {
        // Logged out, the detail for order 1 still loads; tapping take sends the user to login.
        OrderDetailActivity loggedOut = start(OrderDetailActivity.class, intent(OrderDetailActivity.class).putExtra("id", "1"));
        waitFor(() -> loggedOut.findViewById(R.id.take).getVisibility() == View.VISIBLE);
        click(loggedOut.findViewById(R.id.take));
        assertEquals(LoginActivity.class.getName(), opened(loggedOut));

        loggedIn("1", "13800000001");
        // Tab 1 of the launcher is the grab list, OrderActivity.
        OrderActivity orders = (OrderActivity) startTab(start(MainActivity.class), 1);
        MineOrderActivity mine = start(MineOrderActivity.class);
        // tab2 in my orders is the in-service list, seeded with six orders.
        click(mine.findViewById(R.id.tab2));
        ListView grab = (ListView) orders.findViewById(R.id.order_lv);
        ListView mineList = (ListView) mine.findViewById(R.id.order_lv);
        waitForRows(mineList, 6);
        waitForRows(grab, 10);
        // A second passes so that the item tap is not taken for a quick second tap after the last
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 0 of the grab list is order 1, so its detail Intent carries id 1.
        grab.performItemClick(grab, 0, 0);
        Intent detail = nextStarted(orders);
        assertEquals("1", detail.getStringExtra("id"));

        OrderDetailActivity order = start(OrderDetailActivity.class, detail);
        waitForText(text(order, R.id.status), "待抢单");
        assertEquals("空调维修", text(order, R.id.name).getText().toString());
        assertEquals("¥120", text(order, R.id.price).getText().toString());
        click(order.findViewById(R.id.take));
        waitForToast("抢单成功");
        assertTrue(order.isFinishing());
        // Taking order 1 adds it to the in-service list, so its 6 rows become 7 while both screens
        // stay open.
        waitForRows(mineList, 7);
        // The grab list stays at 10 rows, but order 2 now leads because order 1 has left it.
        waitFor(() -> rows(grab) == 10 && "2".equals(((OrderBean) grab.getItemAtPosition(0)).getId()));

        // Reopening the same Intent shows order 1 as in service, with no take button.
        OrderDetailActivity taken = start(OrderDetailActivity.class, detail);
        waitForText(text(taken, R.id.status), "服务中");
        assertEquals(View.GONE, taken.findViewById(R.id.take).getVisibility());
    }

    @Test
    public void settingsOpensEachScreenAndLogOutResetsMine() throws Exception {
        // Logged out, ll_1 opens login rather than the phone change.
        SettingActivity settings = start(SettingActivity.class);
        click(settings.findViewById(R.id.ll_1));
        assertEquals(LoginActivity.class.getName(), opened(settings));
        click(settings.findViewById(R.id.ll_4));
        Intent contact = nextStarted(settings);
        assertEquals(WebActivity.class.getName(), contact.getComponent().getClassName());
        // ll_4 opens WebActivity with type 1, the contact page.
        assertEquals(1, contact.getIntExtra("type", 0));

        logIn("13800000001", "123456");
        MineActivity mine = (MineActivity) startTab(start(MainActivity.class), 2);
        waitForText(text(mine, R.id.login), "张师傅");
        click(settings.findViewById(R.id.ll_1));
        Intent phone = nextStarted(settings);
        assertEquals(ChangePhoneOneActivity.class.getName(), phone.getComponent().getClassName());
        // Logged in, ll_1 hands the stored phone to ChangePhoneOneActivity.
        assertEquals("13800000001", phone.getStringExtra("phone"));
        click(settings.findViewById(R.id.ll_2));
        assertEquals(ChangePwdActivity.class.getName(), opened(settings));
        click(settings.findViewById(R.id.ll_3));
        assertEquals(FeedBackActivity.class.getName(), opened(settings));
        click(settings.findViewById(R.id.ll_5));
        assertEquals(AboutActivity.class.getName(), opened(settings));

        // Logout finishes settings and clears the stored login. The mine tab, already open, falls
        // back to its login prompt and a 0.00 balance.
        click(settings.findViewById(R.id.logout));
        assertTrue(settings.isFinishing());
        assertFalse(Commons.isLogin(settings));
        assertEquals("点击登录", text(mine, R.id.login).getText().toString());
        assertEquals("0.00", text(mine, R.id.money_2).getText().toString());
    }

    /**
     * Acts as the gallery. The tap must fire ACTION_PICK; the file's bytes under stubs/server/data
     * are then served at a content Uri, which is returned as the picked image.
     */
    private static void pickPhoto(RenZhengOneActivity one, int view, String file) throws Exception {
        click(one.findViewById(view));
        Intent pick = nextStarted(one);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/" + file);
        shadowOf(one.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/data", file))));
        shadowOf(one).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Customer 3 starts uncertified, with 0; the form checks the name and then the photos before
     * sending.
     */
    @Test
    public void certificationSentThenUnderReviewThenCertified() throws Exception {
        loggedIn("3", "13800000003");
        AuthenticationActivity authentication = start(AuthenticationActivity.class,
                intent(AuthenticationActivity.class).putExtra("isCertification", "0"));
        assertEquals("未认证", text(authentication, R.id.status).getText().toString());
        click(authentication.findViewById(R.id.ll_1));
        RenZhengOneActivity one = start(RenZhengOneActivity.class, nextStarted(authentication));
        click(one.findViewById(R.id.submit));
        waitForToast("请输入真实姓名");
        type(one, R.id.name, "王师傅");
        type(one, R.id.card, "110101199001011234");
        click(one.findViewById(R.id.submit));
        waitForToast("请上传身份证正反面照片");
        pickPhoto(one, R.id.img_1, "id_front.png");
        pickPhoto(one, R.id.img_2, "id_back.png");
        click(one.findViewById(R.id.submit));
        waitForToast("提交成功，请等待审核");
        // The open AuthenticationActivity shows under review once the submit succeeds, without
        // being restarted.
        assertEquals("认证中", text(authentication, R.id.status).getText().toString());

        click(authentication.findViewById(R.id.ll_1));
        RenZhengTwoActivity two = start(RenZhengTwoActivity.class, nextStarted(authentication));
        waitForText(text(two, R.id.tv_1), "王师傅");
        // The card number keeps its first 6 and last 4 digits: 110101199001011234 shows as 110101,
        // eight stars, then 1234.
        assertEquals("110101********1234", text(two, R.id.tv_2).getText().toString());

        // Switching to customer 1 lets the third screen show that master's stored name and masked
        // card.
        loggedIn("1", "13800000001");
        RenZhengThreeActivity three = start(RenZhengThreeActivity.class);
        waitForText(text(three, R.id.tv_1), "张师傅");
        assertEquals("440106********1234", text(three, R.id.tv_2).getText().toString());
    }

    @Test
    public void industryCertificationListsTheMastersSkills() throws Exception {
        loggedIn("1", "13800000001");
        // With isCertification set to 2, ll_2 opens the industry screen, which lists customer 1's
        // two skills.
        AuthenticationActivity authentication = start(AuthenticationActivity.class,
                intent(AuthenticationActivity.class).putExtra("isCertification", "2"));
        click(authentication.findViewById(R.id.ll_2));
        IndustryActivity industry = start(IndustryActivity.class, nextStarted(authentication));
        ListView skills = (ListView) industry.findViewById(R.id.skill_lv);
        waitForRows(skills, 2);
        assertEquals("空调维修", rowText(skills, 0, R.id.name));
    }

    @Test
    public void contactPageAndAgreementLoadTheirUrls() throws Exception {
        // Each row holds the type extra, the expected title and the file that the page loads from
        // the stub server's files path.
        String[][] pages = {{"1", "联系我们", "contact.html"}, {"2", "用户协议", "protocol.html"}};
        for (String[] page : pages) {
            WebActivity web = start(WebActivity.class, intent(WebActivity.class).putExtra("type", Integer.parseInt(page[0])));
            assertEquals(page[1], text(web, R.id.title).getText().toString());
            WebView view = (WebView) web.findViewById(R.id.huodongwebview);
            waitFor(() -> ("http://127.0.0.1:1454/files/" + page[2]).equals(shadowOf(view).getLastLoadedUrl()));
        }
    }

    @Test
    public void aboutSaysTheAppIsLatestWhenTheServerHasNoNewerVersion() throws Exception {
        // Setting the server's version to the app's own 1.0 leaves nothing newer, so no dialog
        // appears.
        StubServer.state().getJSONObject("version").put("version", "1.0");
        AboutActivity about = start(AboutActivity.class);
        click(about.findViewById(R.id.ll_2));
        waitForToast("当前已是最新版本");
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutFindsTheNewerVersionAndRefusesADownloadThatIsNotThisApp() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        // The seeded server version is newer than the 1.0 shown here, so the check offers an
        // upgrade dialog.
        assertEquals("版本 1.0", text(about, R.id.versionNumber).getText().toString());
        click(about.findViewById(R.id.ll_2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("有新版本，是否升级？", ((android.widget.TextView) dialog.findViewById(R.id.my_tishi_dialog_title)).getText().toString());

        click(dialog.findViewById(R.id.my_tishi_dialog_queding));
        // Confirming starts a download that ends in a failure toast, and no qjb_master.apk is left
        // in the external cache.
        waitForToast("下载失败");
        assertTrue(ShadowToast.showedToast("已开始下载100"));
        assertFalse(new File(about.getExternalCacheDir(), "qjb_master.apk").exists());
    }
}
