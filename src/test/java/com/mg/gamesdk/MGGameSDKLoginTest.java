package com.mg.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.dialog.AnnouncementDialog;
import com.mg.gamesdk.ui.dialog.DownApkDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.ui.view.NewFloatMenu;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;

/** MGGameSDK.init, login's first dialog and the logged-in session. */
public class MGGameSDKLoginTest extends SdkTestBase {

    // init reads the meta-data and UUID, stores the server config, activates once, starts AppLog, event 0
    @Test
    public void initStoresConfigActivatesOnceAndReportsInit() {
        server.settings.put("kf_qq", "123456");
        server.settings.put("image_code", "1");
        server.settings.put("dt", 30);
        // The AppLog trace checked below is only logged while IS_DEBUG is on. The flag is static,
        // so the finally block stops it leaking into later tests.
        Constant.IS_DEBUG = true;
        try {
            initGame();
        } finally {
            Constant.IS_DEBUG = false;
        }
        MGGameSDK sdk = MGGameSDK.getInstance();
        assertEquals("123456", sdk.kfQq);
        assertEquals("1", sdk.imageCode);
        assertEquals(30, sdk.dt);
        Map<String, String> init = server.received("construct/init").get(0);
        assertEquals("1001", init.get("game_id"));
        assertEquals("1", init.get("package_version"));
        assertEquals("example_android_mg_1", init.get("package_name"));
        // The UUID sent to construct/init is 32 characters, and the same value is kept under
        // "spuuid".
        assertEquals(32, init.get("uuid").length());
        assertEquals(init.get("uuid"), SPUtils.getInstance().getString("spuuid"));
        assertTrue(SPUtils.getInstance().getBoolean("activate"));
        assertEquals("0", server.received("adFeedback/upload").get(0).get("event_type"));
        assertTrue(ShadowLog.getLogsForTag("MGGameSDK").stream()
                .anyMatch(l -> l.msg.equals("tt=init appId=100001 channel=example")));

        // Clearing the recorded requests means the checks below see only what the second init
        // sends.
        server.reset();
        // Clearing isFirstInit makes the second init run like a later start. With "activate"
        // already stored, init still calls construct/init but must not post user/active again.
        MGGameSDK.getInstance().isFirstInit = false;
        initGame();
        assertTrue(server.requests().contains("construct/init"));
        assertFalse(server.requests().contains("user/active"));
    }

    // without the permissions init asks for them and goes on only at onRequestPermissionResult
    @Test
    public void initWaitsForPermissionResult() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MGGameSDK.getInstance().init(activity);
        settle();
        // Without granted permissions, init only asks for them with request code 100 and sends
        // nothing yet.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(server.requests().isEmpty());

        // Even empty permission and result arrays let init go on to construct/init.
        MGGameSDK.getInstance().onRequestPermissionResult(100, new String[0], new int[0]);
        settle();
        assertTrue(server.requests().contains("construct/init"));
        // channelId "1" is read in the init that runs after the permission result.
        assertEquals("1", MGGameSDK.getInstance().gameParams.channelId);
    }

    // login shows RegisterDialog with no saved account, LoginDialog with one
    @Test
    public void loginShowsRegisterOrLoginDialog() {
        initGame();
        MGGameSDK.getInstance().login(activity, data -> { });
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterDialog);

        // Once an account is saved, login picks LoginDialog instead of RegisterDialog.
        CommonUtils.saveAccountInfo("player01", "secret01");
        MGGameSDK.getInstance().login(activity, data -> { });
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    // an update (upvs above MG_PACKAGE_VERSION=1) shows DownApkDialog; upvs equal to it does not
    @Test
    public void updateCheckComparesUpvsWithPackageVersion() {
        server.settings.put("upurl", server.userDomain() + "download/game.apk");
        server.settings.put("upvs", "2");
        initGame();
        MGGameSDK.getInstance().login(activity, data -> { });
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownApkDialog);

        // upvs equal to MG_PACKAGE_VERSION (1) is no update, so login falls through to
        // RegisterDialog.
        MGGameSDK.getInstance().upvs = "1";
        MGGameSDK.getInstance().login(activity, data -> { });
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterDialog);
    }

    // announce=1 shows the announcement once; time>0 closes it after time s, time=0 cannot be closed
    @Test
    public void announcementOnceTimedOrUncloseable() {
        server.settings.put("announce", 1);
        server.settings.put("time", 3);
        initGame();
        MGGameSDK.getInstance().login(activity, data -> { });
        settle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof AnnouncementDialog);
        assertEquals("欢迎来到游戏\n祝您游戏愉快", text(notice, "tv_sa_msg"));
        // The main looper runs on a paused clock, so idleFor moves time. With time=3 the dialog is
        // still up at 2 s and gone at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(notice.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(notice.isShowing());
        // The announcement is shown once, so a second login goes straight to RegisterDialog.
        MGGameSDK.getInstance().login(activity, data -> { });
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterDialog);

        // time=0 is read when the dialog opens. The close icon is hidden, and neither back nor 60
        // s of waiting closes it.
        server.settings.put("time", 0);
        notice = new AnnouncementDialog(activity);
        notice.show();
        settle();
        assertEquals(View.GONE, view(notice, "img_sa_close").getVisibility());
        notice.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(notice.isShowing());
    }

    // a login keeps the user, shows the float menu, starts the heartbeat, stores need_auth, no app list
    @Test
    public void loginStartsSession() {
        server.settings.put("need_auth", 1);
        server.settings.put("dt", 5);
        loginGame();
        MGGameSDK sdk = MGGameSDK.getInstance();
        assertEquals(1, sdk.needAuth);
        assertTrue(floatMenuShown());
        // The heartbeat first fires after dt seconds, not at login: nothing at 0 s, then
        // user/detect at 5 s with the user's uid and token.
        assertFalse(server.requests().contains("user/detect"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        Map<String, String> detect = server.received("user/detect").get(0);
        assertEquals(sdk.userBean.uid, detect.get("uid"));
        assertEquals(sdk.userBean.sdkToken, detect.get("token"));
        // A login never asks the back end for the app list.
        assertFalse(server.requests().contains("?ct=user&ac=aplst"));
    }

    // opt=1 in the login answer goes to disposeOpt: its msg shown, logout (safe/quit), menu hidden, callback
    @Test
    public void loginOptOneLogsOut() {
        server.settings.put("opt", 1);
        server.settings.put("msg", "账号异常，请重新登录");
        boolean[] loggedOut = {false};
        MGGameSDK.getInstance().setOnLogoutCallback(() -> loggedOut[0] = true);
        loginGame();
        // The toast text is the msg from the login answer.
        assertEquals("账号异常，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("safe/quit"));
        assertTrue(loggedOut[0]);
        assertFalse(floatMenuShown());
    }

    /**
     * The float menu counts as shown only while a NewFloatMenu is attached to the activity's
     * window manager.
     */
    private boolean floatMenuShown() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        return wm.getViews().stream().anyMatch(v -> v instanceof NewFloatMenu);
    }
}
