package com.mg.gamesdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.BindIdInfoDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneInfoDialog;
import com.mg.gamesdk.ui.dialog.ChangePasswordDialog;
import com.mg.gamesdk.ui.dialog.ContactUsDialog;
import com.mg.gamesdk.ui.dialog.SwitchAccountDialog;
import com.mg.gamesdk.ui.popup.NewFloatMenuItemPop;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The float button and the dialogs its menu opens. */
public class FloatMenuTest extends SdkTestBase {

    /**
     * This counts calls to the logout callback set in login().
     */
    private int logouts;

    // half-hides at the left edge after 2 s; a tap opens the left menu, whole on the screen
    @Test
    public void buttonHalfHidesAfterTwoSecondsAndTapOpensLeftMenu() throws Exception {
        login();
        NewFloatMenu menu = menu();
        // At 1900 ms nothing has moved yet; by 2100 ms the button sits at x 0 with the left
        // animation, so the 2 s limit falls between the two.
        idle(1900);
        assertNull(((ViewGroup) menu).getChildAt(0).getAnimation());
        idle(200);
        assertEquals(0, params(menu).x);
        assertSame(field(menu, "animleft"), ((ViewGroup) menu).getChildAt(0).getAnimation());

        PopupWindow pop = tap(menu);
        assertTrue(pop instanceof NewFloatMenuItemPop && pop.isShowing());
        // In the left menu the close icon is the first item; in the right one it is the last (see
        // the check after the drag).
        assertEquals(id("iv_sf_close"), ((ViewGroup) pop.getContentView()).getChildAt(0).getId());
        assertFits(pop);
    }

    // a drag moves the button, the release snaps it to the nearer side, its menu opens there whole
    @Test
    public void dragMovesButtonAndSnapsToNearerSide() throws Exception {
        login();
        NewFloatMenu menu = menu();
        touch(menu, MotionEvent.ACTION_DOWN, 10, 130);
        touch(menu, MotionEvent.ACTION_MOVE, 210, 330);
        // During a drag the position follows the raw move point: (210, 330) gives x 200, y 320.
        assertEquals(200, params(menu).x);
        assertEquals(320, params(menu).y);
        touch(menu, MotionEvent.ACTION_UP, 210, 330);
        idle(2100);
        int width = menu.getWidth();
        // On the right the button sits half past the edge plus 20 px. For example, a 480 px screen
        // and a 100 px button give 480 − 50 + 20 = 450.
        assertEquals(menu.getResources().getDisplayMetrics().widthPixels - width / 2 + 20, params(menu).x);
        assertSame(field(menu, "animRight"), ((ViewGroup) menu).getChildAt(0).getAnimation());
        PopupWindow pop = tap(menu);
        ViewGroup items = (ViewGroup) pop.getContentView();
        assertEquals(id("iv_sf_close"), items.getChildAt(items.getChildCount() - 1).getId());
        assertFits(pop);
        pop.dismiss();

        touch(menu, MotionEvent.ACTION_DOWN, 300, 330);
        // A release at x 60 is on the left half, so it snaps to 0.
        touch(menu, MotionEvent.ACTION_MOVE, 60, 330);
        touch(menu, MotionEvent.ACTION_UP, 60, 330);
        idle(2100);
        assertEquals(0, params(menu).x);
    }

    // ChangePasswordDialog's checks, then the server's message for a wrong old password
    @Test
    public void changePasswordChecksAndWrongOldPassword() {
        login();
        Dialog d = menuItem("tv_sf_edit_psw");
        assertTrue(d instanceof ChangePasswordDialog);
        // Each case fails a different check in order; only the last passes the local checks and
        // reaches the server.
        String[][] cases = {{"", "", "", "旧密码不能为空"}, {"secret01", "", "", "请输入新密码"},
                {"secret01", "newpass1", "", "请再次输入新密码"}, {"secret01", "newpass1", "newpass2", "两次密码不一致，请重新输入"},
                {"secret01", "new", "new", "密码6-20位字母、数字、下划线"}, {"wrongpw1", "newpass1", "newpass1", "原密码错误"}};
        for (String[] c : cases) {
            text(d, "et_scp_old_psw", c[0]);
            text(d, "et_scp_psw", c[1]);
            text(d, "et_scp_psw_again", c[2]);
            click(d, "btn_scp_commit");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Only the wrong old password produced a request.
        assertEquals(1, server.received("safe/modifyPwd").size());
        assertTrue(d.isShowing());
    }

    // a good change goes to safe/modifyPwd and updates the saved password
    @Test
    public void changePasswordUpdatesSavedPassword() throws Exception {
        login();
        Dialog d = menuItem("tv_sf_edit_psw");
        text(d, "et_scp_old_psw", "secret01");
        text(d, "et_scp_psw", "newpass1");
        text(d, "et_scp_psw_again", "newpass1");
        click(d, "btn_scp_commit");
        assertEquals("恭喜修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.received("safe/modifyPwd").get(0).get("new_pwd"));
        JSONArray saved = new JSONArray(new String(EncodeUtils.base64Decode(SPUtils.getInstance().getString("accountInfo"))));
        // The change replaces the password of the one saved account instead of adding an entry.
        assertEquals(1, saved.length());
        assertEquals("player01", saved.getJSONObject(0).getString("username"));
        assertEquals("newpass1", saved.getJSONObject(0).getString("password"));
        assertFalse(d.isShowing());
    }

    // not bound -> BindPhoneDialog (code, bind), then BindPhoneInfoDialog shows the phone
    @Test
    public void bindPhoneThenInfoShowsPhone() {
        login();
        Dialog d = menuItem("tv_sf_bind_phone");
        assertTrue(d instanceof BindPhoneDialog);
        assertEquals("账号：player01", ((TextView) view(d, "tv_sbp_username")).getText().toString());
        click(d, "tv_sbp_send_code");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        text(d, "et_sbp_phone", "13800138000");
        click(d, "tv_sbp_send_code");
        // The send button stays disabled during the code countdown.
        assertFalse(view(d, "tv_sbp_send_code").isEnabled());
        text(d, "et_sbp_code", "abc");
        click(d, "btn_sbp_bind");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        text(d, "et_sbp_code", server.smsCode("13800138000"));
        click(d, "btn_sbp_bind");
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertTrue(MGGameSDK.getInstance().userBean.phone);

        Dialog info = menuItem("tv_sf_bind_phone");
        assertTrue(info instanceof BindPhoneInfoDialog);
        assertEquals("13800138000", ((TextView) view(info, "tv_sbpi_phone")).getText().toString());
    }

    // not verified -> BindIdDialog (sample id copy, bad id message, good id), then BindIdInfoDialog
    @Test
    public void realNameThenInfoShowsId() {
        login();
        Dialog d = menuItem("tv_sf_real_name");
        assertTrue(d instanceof BindIdDialog);
        view(d, "tv_sbi_idtest").performLongClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press copies the sample id, which is MGGameSDK's idNo.
        assertEquals(MGGameSDK.getInstance().idNo, cm.getPrimaryClip().getItemAt(0).getText().toString());
        text(d, "et_sbi_name", "张三");
        text(d, "et_sbi_id", "12345");
        click(d, "btn_sbi_commit");
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        text(d, "et_sbi_id", "110101199003071234");
        click(d, "btn_sbi_commit");
        assertTrue(MGGameSDK.getInstance().userBean.auth);
        assertFalse(d.isShowing());

        Dialog info = menuItem("tv_sf_real_name");
        assertTrue(info instanceof BindIdInfoDialog);
        assertEquals("张三", ((TextView) view(info, "tv_sbii_name")).getText().toString());
        assertEquals("110101199003071234", ((TextView) view(info, "tv_sbii_id")).getText().toString());
    }

    // the opt of the safe/realAuth answer goes to disposeOpt (opt 1 logs out)
    @Test
    public void realNameAnswerOptIsHandled() {
        // With auth_opt 1 the realAuth answer leads to safe/quit and one logout callback.
        server.settings.put("auth_opt", 1);
        login();
        Dialog d = menuItem("tv_sf_real_name");
        text(d, "et_sbi_name", "张三");
        text(d, "et_sbi_id", "110101199003071234");
        click(d, "btn_sbi_commit");
        assertEquals(1, server.received("safe/quit").size());
        assertEquals(1, logouts);
    }

    // SwitchAccountDialog: cancel only closes, confirm logs out
    @Test
    public void switchAccountConfirmLogsOut() {
        login();
        Dialog d = menuItem("tv_sf_change");
        assertTrue(d instanceof SwitchAccountDialog);
        click(d, "tv_ssa_cancel");
        assertFalse(d.isShowing());
        assertTrue(server.received("safe/quit").isEmpty());
        click(menuItem("tv_sf_change"), "tv_ssa_true");
        // The quit request carries the session's sdkToken.
        assertEquals(MGGameSDK.getInstance().userBean.sdkToken, server.received("safe/quit").get(0).get("token"));
        assertEquals(1, logouts);
    }

    // ContactUsDialog opens QQ with kf_qq
    @Test
    public void contactUsOpensQq() {
        login();
        Dialog d = menuItem("tv_sf_service");
        assertTrue(d instanceof ContactUsDialog);
        assertTrue(((TextView) view(d, "tv_scu_qq")).getText().toString().contains("800012345"));
        click(d, "btn_scu_contact");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin=800012345&"));
    }

    // ContactUsDialog without a kf_qq shows a message and opens nothing
    @Test
    public void contactUsWithoutQqShowsMessage() {
        // An empty kf_qq makes the contact button show a message instead of starting an activity.
        server.settings.put("kf_qq", "");
        login();
        click(menuItem("tv_sf_service"), "btn_scu_contact");
        assertEquals("获取QQ号失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A logged-in game that counts its logouts. */
    private void login() {
        loginGame();
        MGGameSDK.getInstance().setOnLogoutCallback(() -> logouts++);
    }

    /** Every item of the menu whole, its text on one line, inside the (portrait) screen. */
    private static void assertFits(PopupWindow pop) {
        ViewGroup items = (ViewGroup) pop.getContentView();
        DisplayMetrics screen = items.getResources().getDisplayMetrics();
        int[] at = new int[2];
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            item.getLocationOnScreen(at);
            // Every item must lie inside the screen on both axes.
            assertTrue(at[0] >= 0 && at[0] + item.getWidth() <= screen.widthPixels);
            assertTrue(at[1] >= 0 && at[1] + item.getHeight() <= screen.heightPixels);
            if (item instanceof TextView) {
                TextView text = (TextView) item;
                assertEquals(1, text.getLineCount());
                // The text width must fit the space between the paddings, so nothing is cut or
                // wrapped.
                assertTrue(text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight()
                        >= text.getPaint().measureText(text.getText().toString()));
            } else {
                assertTrue(item.getWidth() > 0 && item.getHeight() > 0);
            }
        }
    }

    private Dialog menuItem(String item) {
        PopupWindow pop = tap(menu());
        pop.getContentView().findViewById(id(item)).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private PopupWindow tap(NewFloatMenu menu) {
        // Down and up at the same point count as a tap, not a drag.
        touch(menu, MotionEvent.ACTION_DOWN, 24, 24);
        touch(menu, MotionEvent.ACTION_UP, 24, 24);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(NewFloatMenu menu, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The raw screen coordinates are passed; event and down times share the current uptime.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
        // Idling runs whatever the touch posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static NewFloatMenu menu() {
        try {
            // mFloatMenu is private and read by reflection; checked exceptions are rethrown
            // unchecked.
            return (NewFloatMenu) field(FloatMenuManager.getInstance(), "mFloatMenu");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static WindowManager.LayoutParams params(NewFloatMenu menu) {
        // The button lives in its own window, so x and y are its window position.
        return (WindowManager.LayoutParams) menu.getLayoutParams();
    }

    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }
}
