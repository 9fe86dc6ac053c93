/*
 * Collects a real name and an ID number and submits them for identity verification of the
 * logged-in user. Two text watchers keep the submit button's colours in step with whether both
 * fields hold text. processClick, fed by BaseDialog's shared listener, validates the trimmed
 * values and calls bindIdTask. A successful response marks the SDK's user as verified and passes
 * the server's opt code and message to CommonUtils.disposeOpt before closing. The dialog also has
 * a show-or-mask toggle for the ID field, a long-press copy of a sample ID number, an
 * anti-addiction info link and a button that closes without submitting.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 实名认证
 */
public class BindIdDialog extends BaseDialog {

    private EditText nameEt;
    private EditText idEt;
    private Button commitBtn;
    private TextView fcmTv; //防沉迷
    private TextView idTestTv; //测试用身份证号
    private ImageView showPswIv; //显示/隐藏身份证号
    private boolean isShowPsw;

    public BindIdDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_id");
        nameEt = getView("et_sbi_name");
        idEt = getView("et_sbi_id");
        idTestTv = getView("tv_sbi_idtest");
        commitBtn = getView("btn_sbi_commit");
        fcmTv = getView("tv_sbi_fcm");
        showPswIv = getView("iv_sbi_show_psw");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sbi_close"));
        setOnClick(commitBtn);
        setOnClick(getView("btn_sbi_play"));
        setOnClick(fcmTv);
        setOnClick(showPswIv);
    }

    @Override
    protected void initData() {
        // setFlags replaces every existing paint flag, so underline and anti-aliasing are set
        // together here.
        fcmTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Shows the SDK's idNo value as the example number; a long press copies the same value to
        // the clipboard.
        idTestTv.setText("身份证号，如：" + MGGameSDK.getInstance().idNo);
        idTestTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, MGGameSDK.getInstance().idNo);
                cm.setPrimaryClip(mClipData);
                ToastUtils.show("复制成功");
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Inactive look whenever either field is empty: this watcher checks its own text
                // and reads the ID field directly. The button stays clickable, so processClick
                // still validates.
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(idEt.getText().toString())) {
                    commitBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    // The inactive background is a colour resource passed in as a background
                    // resource id.
                    commitBtn.setBackgroundResource(ResourceUtil.getColorId(context, "FF8E8E93"));
                } else {
                    //提交按钮改为可点击状态（字体颜色，背景色）
                    commitBtn.setTextColor(Color.parseColor("#1F1E1E"));
                    commitBtn.setBackgroundResource(ResourceUtil.getDrawableId(context, "shape_solid_4_white"));
                }
            }
        });
        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the name watcher; the button looks active only when both fields hold
                // text, checked from whichever field just changed.
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(nameEt.getText().toString())) {
                    commitBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    commitBtn.setBackgroundResource(ResourceUtil.getColorId(context, "FF8E8E93"));
                } else {
                    //提交按钮改为可点击状态（字体颜色，背景色）
                    commitBtn.setTextColor(Color.parseColor("#1F1E1E"));
                    commitBtn.setBackgroundResource(ResourceUtil.getDrawableId(context, "shape_solid_4_white"));
                }
            }
        });

    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("iv_sbi_close")) {
            //关闭
            dismiss();
        } else if (id == getViewId("btn_sbi_commit")) {
            //提交
            String name = nameEt.getText().toString().trim();
            String idNo = idEt.getText().toString().trim();
            // Checked after trimming, so an input of only spaces counts as empty and is rejected.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("真实姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(idNo)) {
                ToastUtils.show("身份证号码不能为空");
                return;
            }
            bindIdTask(name, idNo);
        } else if (id == getViewId("btn_sbi_play")) {
            //开始游戏
            dismiss();
        } else if (id == getViewId("tv_sbi_fcm")) {
            //防沉迷系统说明
            if (!TextUtils.isEmpty(MGGameSDK.getInstance().fcmNewsUrl))
                context.startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("web_url", MGGameSDK.getInstance().fcmNewsUrl));
        } else if (id == getViewId("iv_sbi_show_psw")) {
            //显示/隐藏身份证号
            if (!isShowPsw) {
                // Same eye toggle as the register dialog: the flag flips first, then the
                // transformation, icon and cursor follow it.
                isShowPsw = true;
                idEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isShowPsw = false;
                idEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPswIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPsw ? "mg_ic_login_cansee" : "mg_ic_login_nosee"));
            // Puts the cursor back at the end after the transformation swap.
            idEt.setSelection(idEt.getText().length());
        }
    }

    /**
     * 防沉迷实名认证
     */
    private void bindIdTask(String name, String id) {
        Map<String, String> params = new HashMap<>();
        // Needs MGGameSDK's userBean to be set, since uid and token come from it; this request
        // sends no sign field.
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        params.put("name", name);
        params.put("id_no", id);
        OkHttpUtils.getInstance().post(Api.BIND_ID, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                ToastUtils.show("恭喜身份认证成功");
                // The local user is marked verified first; then opt, 0 when absent, and the server
                // message go to disposeOpt before the dialog closes.
                MGGameSDK.getInstance().userBean.auth = true;
                // 处理游戏防沉迷接口
                CommonUtils.disposeOpt(bean.jsonObj.optInt("opt"), bean.msg);
                dismiss();
            }

            @Override
            public void onFail(int code, String message) {
                // A rejected submission only shows the server message; the inputs stay for
                // correction.
                ToastUtils.show(message);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

}
