/*
 * Runs before the main screen and shows only a blank white full-screen layout. If privacyOk is
 * stored, it goes straight to requesting permissions; otherwise it shows PrivacyDialog and
 * requests them only after the user confirms. requestPermission asks, with request code 100, for
 * only those of three permissions not yet granted. It skips asking on older Android, when nothing
 * is missing, or within an hour of a recorded denial. onRequestPermissionsResult records the time
 * of any denial and, like each skip path, ends in jump to CommonUtils.jumpMain.
 */
package com.mg.gamesdk.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mg.gamesdk.ui.dialog.PrivacyDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void initView() {
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        CommonUtils.autoSize(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        boolean privacyOk = SPUtils.getInstance().getBoolean("privacyOk");
        if (privacyOk) {
            requestPermission();
        } else {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnClickConfirmListener(new PrivacyDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    // The flag is stored before requesting, so later launches skip the dialog;
                    // until the user confirms, the activity never moves on.
                    SPUtils.getInstance().put("privacyOk", true);
                    requestPermission();
                }
            });
            privacyDialog.show();
        }
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code used in requestPermission; results with other codes are ignored.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                // Any denied permission overwrites permissionTime with the current time, while an
                // all-granted result leaves the old value; jump follows either way, whatever was
                // granted.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    SPUtils.getInstance().put("permissionTime", System.currentTimeMillis());
                }
            }
            jump();
        }
    }

    private void requestPermission() {
        // Before Android 6.0 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            jump();
        } else {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> allow = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    allow.add(permissions[i]);
                }
            }
            if (allow.isEmpty()) {
                jump();
            } else {
                long permissionTime = SPUtils.getInstance().getLong("permissionTime");
                // A value of 0 or less means no denial is recorded. For example, denied at T and
                // reopened at T plus 30 minutes: T + 3,600,000 ms is still in the future, so it
                // jumps without asking; at T plus 2 hours it asks again.
                if (permissionTime > 0 && permissionTime + 60 * 60 * 1000 > System.currentTimeMillis()) {
                    jump();
                } else {
                    ActivityCompat.requestPermissions(this, allow.toArray(new String[0]), 100);
                }
            }
        }
    }

    private void jump() {
        CommonUtils.jumpMain(this);
    }
}
