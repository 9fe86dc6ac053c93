package com.mg.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mg.backend.BackendServer;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.TimerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Shared by the tests: the stand-in back end (Api pointed at it), a fresh SDK per test, and a game
 * activity that has run init against the back end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTestBase {

    /**
     * Static: one back end is started per JVM and shared by all tests. The system properties point
     * the user and pay domains at it before any SDK code reads them.
     */
    protected static BackendServer server;
    protected Activity activity;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("mg.user.domain", server.userDomain());
            System.setProperty("mg.pay.domain", server.payDomain());
        }
        // Each test starts clean: recorded requests and settings are cleared, a heartbeat left
        // over from the previous test is stopped, and both singletons are nulled so getInstance
        // builds fresh ones.
        server.reset();
        TimerUtils.getInstance().stop();
        reset(MGGameSDK.class, "instance");
        reset(com.mg.gamesdk.ui.view.FloatMenuManager.class, "mFloatMenuManager");
    }

    @After
    public void stopTimer() {
        TimerUtils.getInstance().stop();
    }

    /**
     * Sets a static field to null by reflection. It only works on static fields, because the
     * target object passed is null.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A game activity with the permissions granted, after MGGameSDK.init has been answered. */
    protected Activity initGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permissions are granted before init. Otherwise init waits for a permission result
        // that never comes here.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MGGameSDK.getInstance().init(activity);
        settle();
        return activity;
    }

    /** A game that is logged in as a new account registered on the back end. */
    protected Activity loginGame() {
        initGame();
        server.addUser("player01", "secret01");
        // The saved account makes login open LoginDialog, whose fields are then filled and
        // submitted.
        CommonUtils.saveAccountInfo("player01", "secret01");
        MGGameSDK.getInstance().login(activity, data -> { });
        settle();
        Dialog login = ShadowDialog.getLatestDialog();
        text(login, "et_login_username", "player01");
        text(login, "et_login_password", "secret01");
        click(login, "btn_login_login");
        return activity;
    }

    /** Runs the main thread until no HTTP call is under way and nothing is left to run. */
    protected static void settle() {
        // HTTP calls run on OkHttp threads, so real time must pass. The loop gives up silently
        // after 10 s wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (callsUnderWay() == 0) {
                // A second idle catches callbacks that a finished call posted, which may start new
                // calls. The method returns only when both checks see none.
                shadowOf(Looper.getMainLooper()).idle();
                if (callsUnderWay() == 0) {
                    return;
                }
            }
            sleep(10);
        }
    }

    private static int callsUnderWay() {
        okhttp3.Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
    }

    /** Runs the main thread until the back end has received that request, then settles. */
    protected static void await(String name) {
        long end = System.currentTimeMillis() + 10000;
        // Stops waiting after 10 s without failing; the caller's assertions then report the miss.
        while (!server.requests().contains(name) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        settle();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
    }

    protected static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        settle();
    }

    protected static void text(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    protected static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
