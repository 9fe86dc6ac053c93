package com.mg.gamesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.ui.view.csstextview.CSSTextView;
import com.mg.gamesdk.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's privacy prompt, the permission request and the jump to the game. */
public class PrivacyActivityTest extends SdkTestBase {

    @Test
    public void confirmAsksPermissionsThenOpensGame() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Confirm stores privacyOk and asks for three permissions with code 100.
        click(ShadowDialog.getLatestDialog(), "tv_sp_confirm");

        assertTrue(SPUtils.getInstance().getBoolean("privacyOk"));
        ShadowActivity.PermissionsRequest request = shadowOf(privacy).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        // A refusal (-1) among the results still stores permissionTime, opens the game and
        // finishes the launcher.
        privacy.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0, -1, 0});
        assertTrue(SPUtils.getInstance().getLong("permissionTime") > 0);
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals("com.mg.gamesdk.example.GameActivity", next.getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void refusalWithinOneHourSkipsAsking() {
        SPUtils.getInstance().put("privacyOk", true);
        // A refusal 59 minutes ago skips asking and opens the game. At 61 minutes it asks again,
        // so the limit lies at one hour.
        SPUtils.getInstance().put("permissionTime", System.currentTimeMillis() - 59 * 60 * 1000);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNull(shadowOf(privacy).getLastRequestedPermission());
        assertNotNull(shadowOf(privacy).getNextStartedActivity());

        SPUtils.getInstance().put("permissionTime", System.currentTimeMillis() - 61 * 60 * 1000);
        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNotNull(shadowOf(privacy).getLastRequestedPermission());
    }

    @Test
    public void cancelShowsAgainDialogWhoseCancelCloses() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), "tv_sp_cancel");
        Dialog again = ShadowDialog.getLatestDialog();
        // Back does not close the second dialog. Only its cancel does, which finishes the launcher
        // without storing privacyOk.
        again.onBackPressed();
        settle();
        assertTrue(again.isShowing());
        click(again, "tv_spa_cancel");
        assertTrue(privacy.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("privacyOk"));
    }

    @Test
    public void agreementLinkOpensWebView() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        CSSTextView content = view(ShadowDialog.getLatestDialog(), "tv_sp_content");
        // +2 puts the touch inside the link text rather than on its edge.
        int offset = content.getText().toString().indexOf("《用户协议》") + 2;
        // Layout coordinates exclude padding, so the total padding is added. 5 px below the line
        // top keeps y inside that line.
        float x = content.getLayout().getPrimaryHorizontal(offset) + content.getTotalPaddingLeft();
        float y = content.getLayout().getLineTop(content.getLayout().getLineForOffset(offset)) + 5
                + content.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down then an up 50 ms later at the same point makes a click. isClickSpan shows the
        // touch hit a span.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(content.isClickSpan);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
