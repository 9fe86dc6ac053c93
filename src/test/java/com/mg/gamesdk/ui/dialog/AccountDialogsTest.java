package com.mg.gamesdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** RegisterDialog, AccountRegisterDialog, PhoneRegisterDialog, LoginDialog and ForgetPasswordDialog. */
public class AccountDialogsTest extends SdkTestBase {

    /**
     * This is a one-element array so the login callback lambda can store its data; it stays null
     * until the callback runs.
     */
    private final String[] result = {null};

    // a random account from user/init is registered (reg_type 1), logged in, saved, shot, reported
    @Test
    public void registerRandomAccount() throws Exception {
        Dialog reg = open(false);
        String name = text(reg, "et_register_username");
        assertTrue(name.startsWith("mg"));
        tick(reg, "cb_check");
        click(reg, "btn_register_register");
        assertEquals("1", server.received("user/reg").get(0).get("reg_type"));
        assertLoggedInAs(name, reg);
        String shot = ShadowToast.getTextOfLatestToast();
        // The toast text is a fixed prefix followed by the screenshot path. Stripping the prefix
        // leaves the file, which must not be empty.
        assertTrue(shot, new File(shot.replace("截屏文件已保存至", "")).length() > 0);
        assertEquals("1", last(server.received("adFeedback/upload")).get("event_type"));
        // The aplst request is sent asynchronously, so it is awaited before reading what the
        // server received.
        await("?ct=user&ac=aplst");
        assertEquals(MGGameSDK.getInstance().userBean.uid, server.received("?ct=user&ac=aplst").get(0).get("uid"));
    }

    // agreement, the checkFormat messages, the server's message, a phone-like name -> PhoneRegisterDialog
    @Test
    public void registerChecks() {
        Dialog reg = open(false);
        // This runs before the box is ticked, so the agreement check must come before the field
        // checks.
        assertToast(reg, "btn_register_register", "player02", "secret02", "请选择用户协议");
        tick(reg, "cb_check");
        assertToast(reg, "btn_register_register", "", "secret02", "用户名不能为空");
        assertToast(reg, "btn_register_register", "player02", "", "密码不能为空");
        // "pl-02" fails on its hyphen; "12345" is one character short of the minimum of 6.
        assertToast(reg, "btn_register_register", "pl-02", "secret02", "用户名6-20位字母、数字、下划线");
        assertToast(reg, "btn_register_register", "player02", "12345", "密码6-20位字母、数字、下划线");
        // None of the failed format checks reached the server.
        assertTrue(server.received("user/reg").isEmpty());
        // The back end now already has player02, so the same input gets the server's own message
        // and the dialog stays open.
        server.addUser("player02", "other");
        assertToast(reg, "btn_register_register", "player02", "secret02", "用户名已存在");
        assertTrue(reg.isShowing());

        assertToast(reg, "btn_register_register", "13812345678", "secret02", "检测到手机号，请使用手机号注册方式");
        // The switch to PhoneRegisterDialog comes after a delay; idling 1 s lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone instanceof PhoneRegisterDialog);
        assertEquals("13812345678", text(phone, "et_pr_phone"));
        assertEquals("secret02", text(phone, "et_pr_password"));
        assertFalse(reg.isShowing());
        // The one request is the duplicate-name attempt; the phone-like name never reached
        // user/reg.
        assertEquals(1, server.received("user/reg").size());
    }

    // AccountRegisterDialog registers the typed account when both passwords match
    @Test
    public void accountRegisterSucceeds() throws Exception {
        Dialog reg = openAccountRegister();
        text(reg, "et_nar_psw_again", "secret03");
        tick(reg, "cb_nar_check");
        click(reg, "btn_nar_register");
        assertEquals("1", server.received("user/reg").get(0).get("reg_type"));
        assertLoggedInAs("player03", reg);
        assertEquals("1", last(server.received("adFeedback/upload")).get("event_type"));
    }

    // an empty confirm and a mismatch each have their own message and send nothing
    @Test
    public void accountRegisterConfirmChecks() {
        Dialog reg = openAccountRegister();
        tick(reg, "cb_nar_check");
        click(reg, "btn_nar_register");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        text(reg, "et_nar_psw_again", "secret33");
        click(reg, "btn_nar_register");
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("user/reg").isEmpty());
    }

    // SMS code (type=reg) with a 60 s countdown, then user/reg reg_type 2
    @Test
    public void phoneRegister() throws Exception {
        Dialog pr = fromLogin("tv_login_phone");
        // The captcha image stays hidden while image_code is unset.
        assertEquals(View.GONE, view(pr, "iv_image_code").getVisibility());
        text(pr, "et_pr_phone", "13900001111");
        click(pr, "tv_pr_send_code");
        assertEquals("reg", server.received("user/verity").get(0).get("type"));
        TextView send = view(pr, "tv_pr_send_code");
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("s重新发送"));
        // The send button is re-enabled and its text restored only once the full 60 s has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());

        text(pr, "et_pr_code", server.smsCode("13900001111"));
        text(pr, "et_pr_password", "secret04");
        tick(pr, "cb_pr_check");
        click(pr, "btn_pr_register");
        assertEquals("2", server.received("user/reg").get(0).get("reg_type"));
        assertLoggedInAs("13900001111", pr);
    }

    // image_code=1 needs the captcha from construct/image; a wrong SMS code shows the server's message
    @Test
    public void phoneRegisterCaptchaAndWrongCode() {
        server.settings.put("image_code", "1");
        Dialog pr = fromLogin("tv_login_phone");
        assertNotNull(((ImageView) view(pr, "iv_image_code")).getDrawable());
        text(pr, "et_pr_phone", "13900002222");
        click(pr, "tv_pr_send_code");
        assertEquals("图片验证码不能为空", ShadowToast.getTextOfLatestToast());
        text(pr, "et_image_code", "x");
        click(pr, "tv_pr_send_code");
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        // The server keys the captcha by the device IMEI from gameParams.
        text(pr, "et_image_code", server.captcha(MGGameSDK.getInstance().gameParams.deviceImei));
        click(pr, "tv_pr_send_code");
        assertNotNull(server.smsCode("13900002222"));

        text(pr, "et_pr_code", "wrong");
        text(pr, "et_pr_password", "secret04");
        tick(pr, "cb_pr_check");
        click(pr, "btn_pr_register");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(pr.isShowing());
        // A failed registration leaves no user logged in.
        assertNull(MGGameSDK.getInstance().userBean);
    }

    // LoginDialog prefills the last saved account and logs in with user/login
    @Test
    public void loginWithLastAccount() throws Exception {
        server.addUser("player01", "secret01");
        // This is saved before open(true) saves player01, so player01 is the latest entry and the
        // one that gets prefilled.
        CommonUtils.saveAccountInfo("player00", "secret00");
        Dialog login = open(true);
        assertEquals("player01", text(login, "et_login_username"));
        click(login, "btn_login_login");
        assertEquals("player01", server.received("user/login").get(0).get("username"));
        assertLoggedInAs("player01", login);
    }

    // a wrong password shows the server's message; account list pick and delete; show/hide password
    @Test
    public void loginWrongPasswordAccountListAndPasswordToggle() throws Exception {
        server.addUser("player01", "secret01");
        CommonUtils.saveAccountInfo("player00", "secret00");
        Dialog login = open(true);
        text(login, "et_login_password", "wrong01");
        click(login, "btn_login_login");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        // A failed login never calls the login callback.
        assertNull(result[0]);

        // Index 0 is player00, the earlier of the two saves.
        accountItem(login, 0).performClick();
        assertEquals("player00", text(login, "et_login_username"));
        assertEquals("secret00", text(login, "et_login_password"));
        accountItem(login, 0).findViewById(ResourceUtil.getId(activity, "iv_sial_close")).performClick();
        // Deletion needs the confirm dialog's OK; settle() lets the saved list update before it is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        JSONArray left = accounts();
        assertEquals(1, left.length());
        assertEquals("player01", left.getJSONObject(0).getString("username"));

        TextView password = view(login, "et_login_password");
        click(login, "iv_login_show_psw");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "iv_login_show_psw");
        assertFalse(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    // five taps on the title within 2 s (adTest=1) -> AlertDialog whose button runs TTManager.debug
    @Test
    public void fiveTapsOpenAdTest() {
        Dialog login = open(true);
        // The adTest=0 taps must open nothing. At 600 ms gaps, the five adTest=1 taps span 2400
        // ms, more than 2 s, so they don't count either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the clock starts near 0 here
        MGGameSDK.getInstance().adTest = 0;
        tap(login, 5, 0);
        MGGameSDK.getInstance().adTest = 1;
        tap(login, 5, 600);
        // This wait puts the earlier taps out of the window, so the next 4 plus 1 taps are five
        // quick ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(login, 4, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(login, 1, 0);
        AlertDialog test = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Test", shadowOf(test).getMessage().toString());
        test.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        List<Map<String, String>> events = server.received("adFeedback/upload");
        // The debug button reports event 1 and then event 2 with money 6, as the last two uploads.
        assertEquals("1", events.get(events.size() - 2).get("event_type"));
        assertEquals("2", last(events).get("event_type"));
        assertEquals("6", last(events).get("money"));
    }

    // captcha, SMS code type=find, user/resetPwd, new password saved, back to LoginDialog
    @Test
    public void forgetPasswordResets() throws Exception {
        // The phone account is created directly over HTTP, before image_code is set, so no dialog
        // or captcha is involved.
        phoneUser("13700003333", "oldpass1");
        server.settings.put("image_code", "1");
        Dialog fp = fromLogin("tv_login_forget_password");
        assertTrue(fp instanceof ForgetPasswordDialog);
        assertNotNull(((ImageView) view(fp, "iv_fp_image_code")).getDrawable());
        text(fp, "et_fp_phone", "13700003333");
        text(fp, "et_fp_image_code", server.captcha(MGGameSDK.getInstance().gameParams.deviceImei));
        click(fp, "tv_fp_send_code");
        assertEquals("find", last(server.received("user/verity")).get("type"));
        text(fp, "et_fp_password", "newpass1");
        text(fp, "et_fp_code", "wrong");
        click(fp, "btn_fp_submit");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        text(fp, "et_fp_code", server.smsCode("13700003333"));
        click(fp, "btn_fp_submit");

        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // The new password replaces the one in the newest saved account entry.
        assertEquals("newpass1", last(accounts()).getString("password"));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        assertFalse(fp.isShowing());
        assertEquals("13700003333", text(login, "et_login_username"));
        click(login, "btn_login_login");
        assertNotNull(MGGameSDK.getInstance().userBean);
    }

    // ---- helpers ----

    /** Init, then login: RegisterDialog, or LoginDialog when an account is saved first. */
    private Dialog open(boolean withAccount) {
        if (withAccount) {
            // This must come before initGame() and login() so LoginDialog, not RegisterDialog,
            // opens.
            CommonUtils.saveAccountInfo("player01", "secret01");
        }
        initGame();
        MGGameSDK.getInstance().login(activity, data -> result[0] = data);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog fromLogin(String link) {
        click(open(true), link);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openAccountRegister() {
        Dialog reg = fromLogin("tv_login_account_register");
        assertTrue(reg instanceof AccountRegisterDialog);
        text(reg, "et_nar_account", "player03");
        text(reg, "et_nar_psw", "secret03");
        return reg;
    }

    private void assertLoggedInAs(String name, Dialog dialog) throws Exception {
        String uid = MGGameSDK.getInstance().userBean.uid;
        // The callback data must carry the uid as a quoted JSON string field.
        assertTrue(result[0], result[0].contains("\"uid\":\"" + uid + "\""));
        assertFalse(dialog.isShowing());
        assertEquals(name, last(accounts()).getString("username"));
    }

    private static void assertToast(Dialog d, String button, String name, String password, String toast) {
        text(d, "et_register_username", name);
        text(d, "et_register_password", password);
        click(d, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void tick(Dialog d, String name) {
        ((CheckBox) view(d, name)).setChecked(true);
    }

    /**
     * The wait follows every click, including the last, so n taps span n × gapMs.
     */
    private static void tap(Dialog d, int times, long gapMs) {
        for (int i = 0; i < times; i++) {
            click(d, "tv_login");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
        }
    }

    private View accountItem(Dialog login, int index) {
        click(login, "iv_login_more");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's first child holds the rows; index picks an account row.
        return ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(index);
    }

    private static JSONArray accounts() throws Exception {
        // accountInfo is stored as Base64 of a JSON array of username/password objects.
        return new JSONArray(new String(EncodeUtils.base64Decode(SPUtils.getInstance().getString("accountInfo"))));
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static org.json.JSONObject last(JSONArray array) throws Exception {
        return array.getJSONObject(array.length() - 1);
    }

    /** A user registered by phone on the back end (only those can reset a password). */
    private static void phoneUser(String phone, String password) throws Exception {
        // The SMS code exists only after user/verity, so that call must come first.
        post("user/verity", "phone", phone, "type", "reg");
        post("user/reg", "username", phone, "password", password, "reg_type", "2", "verity", server.smsCode(phone));
    }

    private static void post(String path, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // The pairs alternate name and value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        // The response is closed so the connection is released.
        new OkHttpClient().newCall(new Request.Builder().url(server.userDomain() + path).post(form.build()).build())
                .execute().close();
    }
}
