/*
 * Floating-menu popup offering password change, phone binding, real-name verification, account
 * switching and customer service, with a right- or left-sided layout chosen by the direction.
 * Every tap first closes the popup. The binding and verification items query the server with the
 * current user's uid and token, then open either an info dialog or a binding dialog depending on
 * the reply.
 */
package com.mg.gamesdk.ui.popup;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.BindIdInfoDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneDialog;
import com.mg.gamesdk.ui.dialog.BindPhoneInfoDialog;
import com.mg.gamesdk.ui.dialog.ChangePasswordDialog;
import com.mg.gamesdk.ui.dialog.ContactUsDialog;
import com.mg.gamesdk.ui.dialog.SwitchAccountDialog;
import com.mg.gamesdk.util.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class NewFloatMenuItemPop
        extends BasePopupWindow {
    /**
     * Direction codes for the constructor; any other value loads no layout, and the getView calls
     * in initListener then have no content view to search.
     */
    public static final int RIGHT = 101;
    public static final int LEFT = 102;

    public NewFloatMenuItemPop(Context context, int direction) {
        super(context, direction);
    }

    @Override
    protected void initView() {
        if (mDirection == RIGHT) {
            setContentView("popup_mg_float_right");
        } else if (mDirection == LEFT) {
            setContentView("popup_mg_float_left");
        }
    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sf_close"));
        setOnClick(getView("tv_sf_edit_psw"));
        setOnClick(getView("tv_sf_bind_phone"));
        setOnClick(getView("tv_sf_real_name"));
        setOnClick(getView("tv_sf_change"));
        setOnClick(getView("tv_sf_service"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        // Dismissed for every item, so the close icon needs no branch body of its own.
        dismiss();
        int id = v.getId();
        if (id == getViewId("iv_sf_close")) {  /* 关闭菜单 */

        } else if (id == getViewId("tv_sf_edit_psw")) {  /* 修改密码 */
            new ChangePasswordDialog(mContext).show();
        } else if (id == getViewId("tv_sf_bind_phone")) {  /* 手机绑定 */
            verifyBindPhone();
        } else if (id == getViewId("tv_sf_real_name")) {  /* 实名认证 */
            verifyBindId();
        } else if (id == getViewId("tv_sf_change")) { /* 切换账号 */
            new SwitchAccountDialog(mContext).show();
        } else if (id == getViewId("tv_sf_service")) {  /* 联系客服 */
            new ContactUsDialog(mContext).show();
        }
    }

    /**
     * 检测实名认证
     */
    private void verifyBindId() {
        // Reads userBean directly, so a user must be logged in before this item is used.
        Map<String, String> params = new HashMap<>();
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        OkHttpUtils.getInstance().post(Api.VERIFY_BIND_ID, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                /* real_auth  1已认证 */
                if (responseBean.jsonObj.optInt("real_auth") == 1) {
                    // Records the verified state in the SDK's user record before showing the
                    // returned name and id.
                    MGGameSDK.getInstance().userBean.auth = true;
                    new BindIdInfoDialog(mContext,
                            responseBean.jsonObj.optString("name"),
                            responseBean.jsonObj.optString("id")).show();
                } else {
                    // Any value other than 1, including a missing field, for which optInt gives 0,
                    // opens the verification form.
                    new BindIdDialog(mContext).show();
                }
            }

            // Network errors and server failures are ignored, so the tap then shows nothing.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * 检测手机绑定
     */
    private void verifyBindPhone() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        OkHttpUtils.getInstance().post(Api.IS_BIND_PHONE, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                /* is_bind  1  绑定 */
                if (responseBean.jsonObj.optInt("is_bind") == 1) {
                    // Shows the bound number from the reply; with is_bind missing or not 1, the
                    // binding form opens instead.
                    new BindPhoneInfoDialog(mContext,
                            responseBean.jsonObj.optString("phone")).show();
                } else {
                    new BindPhoneDialog(mContext).show();
                }
            }

            // As with the real-name check, failures leave the tap without visible result.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }


}
