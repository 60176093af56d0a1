/*
 * Drives the account screens through the stub server as a user would. Each test types into fields,
 * taps with the one-second spacing that click gives, and waits for a toast, a finished activity or
 * the stored preferences. SMS codes come from StubServer.smsCode. Several tests end with logIn,
 * which checks on the server that the new credentials really work.
 */
package com.zalrevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.AppTest;
import com.zalrevex.event.LoginEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Register, log in, reset the password, change phone and password, send feedback. */
public class AccountTest extends AppTest {

    /**
     * Collects each LoginEvent posted on the default EventBus; AppTest clears that bus before
     * every test, so a registration never leaks into the next test.
     */
    public static class LoginEvents {
        final List<LoginEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(LoginEvent event) {
            events.add(event);
        }
    }

    @Test
    public void loginChecksItsInputBeforeAskingTheServer() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.login));
        waitForToast("请输入手机号");
        // performClick right after click leaves no one-second gap, so the screen treats it as a
        // double tap and shows no second toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("a second tap at once is ignored", 1, ShadowToast.shownToastCount());
        type(login, R.id.phone, "13800000001");
        click(login.findViewById(R.id.login));
        waitForToast("请输入密码");
    }

    @Test
    public void logInRefusesAWrongPasswordThenStoresTheUserAndPostsLoginEvent() throws Exception {
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "wrong1");
        click(login.findViewById(R.id.login));
        waitForToast("用户名或密码错误");
        // A refused login must leave no customer_id stored and post no event.
        assertTrue(!Commons.isLogin(login) && events.events.isEmpty());

        logIn("13800000001", "123456");
        // Phone 13800000001 is customer 1 in the server's seeded state.
        assertEquals("1", Commons.getSharePreference(login).getCustomer_id());
        assertEquals(1, events.events.size());
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        final RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.phone, "13900000009");
        click(register.findViewById(R.id.getCode));
        waitForToast("验证码已发送至您的手机");
        type(register, R.id.password, "abc123");
        click(register.findViewById(R.id.submit));
        waitForToast("请输入验证码");

        // The server returns the code it sent to that phone, so no real SMS is needed.
        type(register, R.id.yzm, StubServer.smsCode("13900000009", "21"));
        click(register.findViewById(R.id.submit));
        // A successful register closes the screen and stores the login, before a real login checks
        // the password.
        waitFor(register::isFinishing);
        assertTrue(Commons.isLogin(register));
        logIn("13900000009", "abc123");
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        ForgetPasswordOneActivity one = start(ForgetPasswordOneActivity.class);
        type(one, R.id.phone, "13800000002");
        click(one.findViewById(R.id.getCode));
        waitForToast("验证码已发送至您的手机");
        type(one, R.id.yzm, StubServer.smsCode("13800000002", "22"));
        click(one.findViewById(R.id.next));

        // The Intent that step one started carries the phone, which step two shows in its count
        // field.
        final ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class, nextStarted(one));
        assertEquals("13800000002", text(two, R.id.count).getText().toString());
        type(two, R.id.pwd1, "newpass1");
        type(two, R.id.pwd2, "newpass1");
        click(two.findViewById(R.id.submit));
        waitForToast("密码找回成功");
        // Finishing step two also finishes step one.
        assertTrue(one.isFinishing());
        logIn("13800000002", "newpass1");
    }

    @Test
    public void resetRefusesAWrongCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordTwoActivity.class);
        // Step two is opened directly with the name and code extras. Once the two passwords match,
        // the reset is refused because 000000 is not the code the server holds.
        ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class, intent.putExtra("name", "13800000002").putExtra("code", "000000"));
        type(two, R.id.pwd1, "newpass1");
        type(two, R.id.pwd2, "newpass2");
        click(two.findViewById(R.id.submit));
        waitForToast("两次密码输入不一致");
        type(two, R.id.pwd2, "newpass1");
        click(two.findViewById(R.id.submit));
        waitForToast("验证码错误");
    }

    @Test
    public void changeThePhoneNumberWithAnSmsCode() throws Exception {
        loggedIn("1", "13800000001");
        // Kept as a controller so it can be paused and resumed later, which makes it show the new
        // phone.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        click(settings.get().findViewById(R.id.ll_1));
        // ll_1 in settings opens ChangePhoneOneActivity with the current phone, shown in tv_1.
        ChangePhoneOneActivity one = start(ChangePhoneOneActivity.class, nextStarted(settings.get()));
        assertEquals("13800000001", text(one, R.id.tv_1).getText().toString());
        click(one.findViewById(R.id.ll_1));

        final ChangePhoneTwoActivity two = start(ChangePhoneTwoActivity.class, nextStarted(one));
        type(two, R.id.phone, "13700000001");
        click(two.findViewById(R.id.getYzm));
        waitForToast("验证码已发送至您的手机");
        type(two, R.id.yzm, StubServer.smsCode("13700000001", "23"));
        click(two.findViewById(R.id.submit));
        waitForToast("手机号修改成功");
        assertTrue(two.isFinishing() && one.isFinishing());
        // A pause and resume make settings show the new number in tv_1.
        settings.pause().resume();
        assertEquals("13700000001", text(settings.get(), R.id.tv_1).getText().toString());
        logIn("13700000001", "123456");
    }

    @Test
    public void changeThePasswordKeepsItsRules() throws Exception {
        loggedIn("1", "13800000001");
        final ChangePwdActivity change = start(ChangePwdActivity.class);
        // Each row holds the old password, the new one, the new one again and the toast expected.
        // The first four break the format rules their toasts name. The last breaks none of them,
        // but its old password is not this account's.
        String[][] refused = {
                {"12345", "abc123", "abc123", "原始密码必须大于6位"},
                {"123456", "abc123", "abc124", "两次密码输入不一致"},
                {"123456", "abc#123", "abc#123", "密码不能含有特殊字符"},
                {"123456", "密码abc1", "密码abc1", "密码输入不能为中文"},
                {"wrong12", "abc123", "abc123", "原密码错误"},
        };
        // The same screen is reused, so each row overwrites all three fields before its tap.
        for (String[] row : refused) {
            type(change, R.id.password_original, row[0]);
            type(change, R.id.password_new, row[1]);
            type(change, R.id.password_new_again, row[2]);
            click(change.findViewById(R.id.password_success));
            waitForToast(row[3]);
        }
        type(change, R.id.password_original, "123456");
        type(change, R.id.password_new, "abc123");
        type(change, R.id.password_new_again, "abc123");
        click(change.findViewById(R.id.password_success));
        waitForToast("密码修改成功");
        logIn("13800000001", "abc123");
    }

    @Test
    public void sendFeedback() throws Exception {
        loggedIn("2", "13800000002");
        final FeedBackActivity feedback = start(FeedBackActivity.class);
        click(feedback.findViewById(R.id.feedback_buttton));
        waitForToast("请输入反馈內容");
        type(feedback, R.id.feedback_content, "希望多一些订单");
        click(feedback.findViewById(R.id.feedback_buttton));
        waitForToast("感谢您的反馈");
        // The stub server's state keeps each feedback with the sender's id, here customer 2 from
        // loggedIn.
        JSONObject held = StubServer.state().getJSONArray("feedback").getJSONObject(0);
        assertEquals("希望多一些订单", held.getString("content"));
        assertEquals("2", held.getString("relatId"));
    }
}
