package com.mg.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.NotifyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The anti-addiction heartbeat (user/detect every dt s) and the opt of its answer. */
public class HeartbeatTest extends SdkTestBase {

    /**
     * Calls to the logout callback; each logout must call it once.
     */
    private int logouts;

    // user/detect every dt seconds with the session; a second start runs no second loop
    @Test
    public void detectIsPostedEveryDtSecondsOnce() {
        login(0, 0);
        assertEquals(1, beat());
        assertEquals(2, beat());
        // A second start must add no loop; a second loop would post an extra detect here.
        TimerUtils.getInstance().start();
        assertEquals(3, beat());
        // Detects carry the session's token and uid; the back end fails a mismatched pair.
        assertEquals(MGGameSDK.getInstance().userBean.sdkToken, server.received("user/detect").get(1).get("token"));
        assertEquals(MGGameSDK.getInstance().userBean.uid, server.received("user/detect").get(1).get("uid"));
    }

    // opt 1 shows the message and logs out
    @Test
    public void opt1LogsOut() {
        login(1, 0);
        // Settings are read per answer, so this reaches the next detect.
        server.settings.put("detect_msg", "账号已在别处登录");
        beat();
        assertEquals("账号已在别处登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("safe/quit").size());
        assertEquals(1, logouts);
        // No loop remains after logout: 5 s more bring no detect.
        assertEquals(1, beat());
    }

    // opts 2, 3 and 4 do nothing when the game needs no real name
    @Test
    public void opts2To4IgnoredWithoutNeedAuth() {
        login(2, 0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int opt = 2; opt <= 4; opt++) {
            server.settings.put("detect_opt", opt);
            // One detect per beat and the loop goes on: opt 2 gives 1, opt 4 gives 3.
            assertEquals(opt - 1, beat());
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(server.received("safe/quit").isEmpty());
    }

    // opt 2 asks for the real name and beats on; opt 3 stops the beat and logs out when closed unverified
    @Test
    public void opt2And3AskForRealName() {
        login(2, 1);
        beat();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof BindIdDialog && ask.isShowing());
        click(ask, "iv_sbi_close");
        server.settings.put("detect_opt", 3);
        // Closing the opt 2 dialog left the beat running; opt 3 opens a new dialog.
        assertEquals(2, beat());
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced instanceof BindIdDialog && forced != ask);
        // Still 2: opt 3 stopped the beat; nothing quits until its dialog closes.
        assertEquals(2, beat());
        assertTrue(server.received("safe/quit").isEmpty());
        click(forced, "iv_sbi_close");
        assertEquals(1, server.received("safe/quit").size());
        assertEquals(1, logouts);
    }

    // opt 4 stops the beat, NotifyDialog shows the message, its dismiss logs out
    @Test
    public void opt4NotifiesThenLogsOut() {
        login(4, 1);
        server.settings.put("detect_msg", "未成年人游戏时间已结束");
        beat();
        Dialog notify = ShadowDialog.getLatestDialog();
        assertTrue(notify instanceof NotifyDialog);
        assertEquals("未成年人游戏时间已结束", ((TextView) view(notify, "tv_sn_msg")).getText().toString());
        // Still 1: opt 4 stopped the beat before any dismiss.
        assertEquals(1, beat());
        assertTrue(server.received("safe/quit").isEmpty());
        click(notify, "btn_sn_sure");
        assertFalse(notify.isShowing());
        assertEquals(1, server.received("safe/quit").size());
        assertEquals(1, logouts);
    }

    /** A logged-in game with dt 5 s whose heartbeats answer detectOpt, need_auth as given. */
    private void login(int detectOpt, int needAuth) {
        server.settings.put("dt", 5);
        server.settings.put("need_auth", needAuth);
        server.settings.put("detect_opt", detectOpt);
        loginGame();
        MGGameSDK.getInstance().setOnLogoutCallback(() -> logouts++);
        assertEquals(needAuth, MGGameSDK.getInstance().needAuth);
    }

    /** Lets dt seconds pass; returns how many user/detect the back end has received. */
    private static int beat() {
        // 5 s equals dt from login(); idleFor runs main-looper tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        return server.received("user/detect").size();
    }
}
