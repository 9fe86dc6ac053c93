/*
 * Shows a server-provided announcement, fetching its text with a signed request as soon as the
 * dialog is created. The response's time field decides how it closes: a positive value schedules
 * message 0 on the inner handler to dismiss after that many seconds, while zero or absent hides
 * the close icon and makes the dialog non-cancelable. Dismissing by any route clears the handler's
 * queue, so a pending auto-close does not fire later.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 公告弹框
 */
public class AnnouncementDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private TextView msgTv;
    private ImageView closeIv;
    /**
     * Created with the dialog, so it is bound to the looper of the constructing thread and already
     * exists when initData runs.
     */
    private MyHandler myHandler = new MyHandler();

    public AnnouncementDialog(Context context) {
        // In landscape the height is fixed at 80% of the screen height, so a 1080-pixel-high
        // screen gives 864; otherwise 0 lets BaseDialog use wrap content.
        super(context, ScreenUtils.isLandscape() ? (int) (ScreenUtils.getScreenHeight() * 0.8) : 0);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_announcement");
        msgTv = getView("tv_sa_msg");
        closeIv = getView("img_sa_close");
    }

    @Override
    protected void initListener() {
        setOnClick(closeIv);
        setOnDismissListener(this);
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        //公共参数
        params.put("channel_id", MGGameSDK.getInstance().gameParams.channelId);
        params.put("package_name", MGGameSDK.getInstance().gameParams.channelName);
        params.put("sdk_version", MGGameSDK.getInstance().gameParams.sdkVersion);
        params.put("game_id", gameParams.gameId);
        params.put("time", CommonUtils.getCurrentTime());
        // Signed like the other requests: key plus the Arrays.sort string, MD5-hashed, with sign
        // added after every other parameter.
        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(params)));

        OkHttpUtils.getInstance().post(Api.ANNOUNCEMENT, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                try {
                    int time = bean.jsonObj.optInt("time");
                    // Turns escaped two-character sequences such as backslash-n into real newline
                    // and tab characters.
                    String sMsg = bean.jsonObj.optString("content").replace("\\n", "\n").replace("\\t", "\t");
                    msgTv.setText(sMsg);
                    if (time > 0) {
                        //到时自动关闭
                        if (myHandler != null) {
                            // time is in seconds, so 5 gives a 5000 ms delay before message 0
                            // closes the dialog.
                            myHandler.sendEmptyMessageDelayed(0, time * 1000);
                        }
                    } else {
                        //不可关闭
                        closeIv.setVisibility(View.GONE);
                        // optInt yields 0 when time is missing, so a missing value also lands
                        // here, leaving no close icon and ignoring the back key.
                        setCancelable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == getViewId("img_sa_close")) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (myHandler != null) {
            // Drops any queued auto-close so it cannot call dismiss again after the dialog has
            // closed.
            myHandler.removeMessages(0);
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0, the auto-close scheduled in initData, is acted on.
            if (msg.what == 0) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
