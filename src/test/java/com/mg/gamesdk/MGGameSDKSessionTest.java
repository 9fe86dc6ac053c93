package com.mg.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.dialog.ExitDialog;
import com.mg.gamesdk.ui.dialog.SdkExitDialog;
import com.mg.gamesdk.ui.view.FloatMenuManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/** The calls a logged-in game makes on MGGameSDK. */
public class MGGameSDKSessionTest extends SdkTestBase {

    /**
     * Callbacks append here in call order, so comparing the whole list checks both how many
     * callbacks ran and their order.
     */
    private final List<String> calls = new ArrayList<>();

    // submitExtraData posts the role to user/role, signed as the back end recomputes it
    @Test
    public void submitExtraDataPostsSignedRole() throws Exception {
        loginGame();
        UserExtraData role = new UserExtraData();
        role.serverId = "s7";
        role.serverName = "七区";
        role.roleId = "r42";
        role.roleName = "剑客";
        role.roleLevel = "12";
        role.updateTime = "1700000000";
        MGGameSDK.getInstance().submitExtraData(role);
        await("user/role");
        // A TreeMap puts the keys in sorted order, which the signature is rebuilt from.
        Map<String, String> got = new TreeMap<>(server.received("user/role").get(0));
        assertEquals(MGGameSDK.getInstance().userBean.uid, got.get("uid"));
        assertEquals("s7|七区|r42|剑客|12|1700000000|1001|example_android_mg_1", String.join("|", got.get("server_id"),
                got.get("server_name"), got.get("role_id"), got.get("role_name"), got.get("role_level"),
                got.get("update_time"), got.get("game_id"), got.get("package_name")));
        // sign is left out of its own input. The expected value is the MD5 of "example_game_key"
        // followed by the sorted k=v pairs joined by "&", e.g.
        // "...game_id=1001&package_name=example_android_mg_1&...".
        String sign = got.remove("sign");
        StringJoiner sorted = new StringJoiner("&");
        got.forEach((k, v) -> sorted.add(k + "=" + v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("example_game_key" + sorted).getBytes(StandardCharsets.UTF_8));
        // %032x restores leading zeros that BigInteger drops and gives lowercase hex.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    // logout quits on the back end, removes the float menu, stops the heartbeat, calls back
    @Test
    public void logoutEndsSession() throws Exception {
        server.settings.put("dt", 5);
        loginGame();
        // The menu is captured before logout, because floatMenu() returns null afterwards.
        View menu = floatMenu();
        String token = MGGameSDK.getInstance().userBean.sdkToken;
        MGGameSDK.getInstance().logout(() -> calls.add("logout"));
        await("safe/quit");
        assertEquals(token, server.received("safe/quit").get(0).get("token"));
        assertEquals(List.of("logout"), calls);
        assertNull(floatMenu());
        assertFalse(menu.isAttachedToWindow());
        // 10 s covers two dt=5 heartbeat periods. After logout no user/detect may be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertTrue(server.received("user/detect").isEmpty());
    }

    // exit with the SDK dialog shows ExitDialog (cancel closes), without it calls onExit
    @Test
    public void exitShowsDialogOrCallsBack() throws Exception {
        loginGame();
        MGGameSDK.getInstance().exit(activity, true, () -> calls.add("exit"));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        click(exit, "tv_se_cancel");
        assertFalse(exit.isShowing());
        // Cancel neither calls onExit nor removes the float menu.
        assertTrue(calls.isEmpty());
        assertTrue(floatMenu().isAttachedToWindow());

        MGGameSDK.getInstance().exit(activity, false, () -> calls.add("exit"));
        assertEquals(List.of("exit"), calls);
        // Without the SDK dialog, onExit is called at once and no new dialog opens.
        assertTrue(ShadowDialog.getLatestDialog() == exit);
    }

    // sdkExit's SdkExitDialog: cancel -> (0, 继续游戏); confirm -> (1, 退出游戏), float menu hidden
    @Test
    public void sdkExitReportsChoice() throws Exception {
        loginGame();
        SdkExitCallBack callBack = (code, msg) -> calls.add(code + " " + msg);
        MGGameSDK.getInstance().sdkExit(activity, callBack);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof SdkExitDialog);
        click(first, "tv_se_cancel");
        assertFalse(first.isShowing());
        assertTrue(floatMenu().isAttachedToWindow());
        MGGameSDK.getInstance().sdkExit(activity, callBack);
        click(ShadowDialog.getLatestDialog(), "tv_se_true");
        // Cancel reports (0, 继续游戏) and confirm reports (1, 继续游戏→退出游戏 is not mixed): each choice
        // sends its own code and text, and only confirm removes the float menu.
        assertEquals(List.of("0 继续游戏", "1 退出游戏"), calls);
        assertNull(floatMenu());
    }

    // onResume/onPause go to AppLog
    @Test
    public void lifecycleGoesToAppLog() {
        loginGame();
        Constant.IS_DEBUG = true;
        try {
            MGGameSDK.getInstance().onResume();
            MGGameSDK.getInstance().onPause();
        } finally {
            Constant.IS_DEBUG = false;
        }
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGGameSDK")) {
            if (item.msg.startsWith("tt=on")) {
                lines.add(item.msg);
            }
        }
        // Only "tt=on" lines are kept, and they must appear in call order: resume, then pause.
        assertEquals(List.of("tt=onResume Activity", "tt=onPause Activity"), lines);
    }

    /**
     * Reads the private mFloatMenu of FloatMenuManager. It is null while no menu exists.
     */
    private static View floatMenu() throws Exception {
        Field f = FloatMenuManager.class.getDeclaredField("mFloatMenu");
        f.setAccessible(true);
        return (View) f.get(FloatMenuManager.getInstance());
    }
}
