package com.mg.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mg.backend.BackendServer;
import com.mg.gamesdk.ui.activity.PrivacyActivity;
import com.mg.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game as Android would, with Robolectric as the phone and the stand-in back end from
 * stubs/ as the server: the launcher PrivacyActivity, the privacy dialog confirmed, the permission
 * prompt granted, the game opened through MG_JUMP_MAIN, then login. Writes a PNG of the screen it
 * reached to target/example-screen.png and prints the requests the back end received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("mg.user.domain", server.userDomain());
        System.setProperty("mg.pay.domain", server.payDomain());
        try {
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
            click(ShadowDialog.getLatestDialog(), "tv_sp_confirm");

            ShadowActivity.PermissionsRequest request = shadowOf(privacy).getLastRequestedPermission();
            shadowOf(privacy.getApplication()).grantPermissions(request.requestedPermissions);
            privacy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);

            Intent next = shadowOf(privacy).getNextStartedActivity();
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            waitFor(server, "adFeedback/upload");

            ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).performClick();
            waitFor(server, "user/init");

            File png = new File("target/example-screen.png");
            View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
            System.out.println("requests the back end received: " + server.requests());
        } finally {
            server.stop();
        }
    }

    private static void click(Dialog dialog, String viewName) {
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), viewName)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the back end has received that request and its answer is handled. */
    private static void waitFor(BackendServer server, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!server.requests().contains(name) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
