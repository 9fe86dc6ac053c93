/*
 * Drop-down listing saved accounts: it decodes the base64 JSON array stored under the accountInfo
 * preference and adds one row per entry to a vertical LinearLayout inside a ScrollView. Tapping a
 * row closes the popup and hands that entry's JSON object to the registered listener. Tapping a
 * row's close icon asks for confirmation, then removes the entry and writes the re-encoded array
 * back. Rows are built once, during construction, so later changes to the stored list appear only
 * in a newly created popup.
 */
package com.mg.gamesdk.ui.popup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountListPopup
        extends BasePopupWindow {

    private ScrollView scroll;
    private LinearLayout ll;
    private OnClickItemListener onClickItemListener;

    /**
     * The width comes from the caller; BasePopupWindow falls back to wrap-content when it is 0.
     */
    public AccountListPopup(Context context, int direction, int width) {
        super(context, direction, width);
    }

    @Override
    protected void initView() {
        // Content is assembled in code and set through PopupWindow's own setContentView(View), so
        // the inherited getView has no content view to search here.
        scroll = new ScrollView(mContext);
        ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(ll);
        setContentView(scroll);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // An absent or empty preference adds no rows.
        String json = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Each element must be a JSON object; a malformed value throws, is printed, and
                // leaves whatever rows were already added.
                final JSONArray array = new JSONArray(new String(EncodeUtils.base64Decode(json)));
                for (int i = 0; i < array.length(); i++) {
                    // index and obj are captured per row for the click handlers; deleting also
                    // closes the popup, so rows whose indices would be stale after a removal are
                    // not tapped again in this showing.
                    final int index = i;
                    final JSONObject obj = (JSONObject) array.get(i);
                    View view = View.inflate(mContext,
                            ResourceUtil.getLayoutId(mContext, "popup_mg_item_account_list"), null);
                    // Each row is 48 dp high and wraps its width.
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(48f)));
                    TextView usernameTv = (TextView) view.findViewById(ResourceUtil.getId(mContext,
                            "tv_sial_username"));
                    ImageView closeIv = (ImageView) view.findViewById(ResourceUtil.getId(mContext,
                            "iv_sial_close"));
                    usernameTv.setText(obj.optString("username"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so setting it after construction
                            // still takes effect.
                            dismiss();
                            if(onClickItemListener!=null){
                                onClickItemListener.onClickItem(obj);
                            }
                        }
                    });
                    closeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setTitle("删除历史账号？");
                            dialog.setMessage("是否真的要删除当前历史账号？");
                            // The cancel button only closes the confirmation dialog.
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除",
                                    new DialogInterface.OnClickListener() {
                                        // JSONArray.remove is available only from API 19, which
                                        // matches the KitKat target annotation.
                                        @TargetApi(Build.VERSION_CODES.KITKAT)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                            // Removes the entry from the same decoded array the
                                            // rows were built from and stores its base64 encoding
                                            // under the same key; the rows on screen are not
                                            // rebuilt.
                                            array.remove(index);
                                            String jsonStr = array.toString();
                                            String encode = EncodeUtils.base64Encode2String(jsonStr.getBytes());
                                            SPUtils.getInstance().put("accountInfo", encode);
                                        }
                                    });
                            dialog.show();
                        }
                    });
                    ll.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows use their own listeners, so nothing is routed through here.
     */
    @Override
    protected void processClick(View v) {

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener {
        void onClickItem(JSONObject obj);
    }
}
