/*
 * Common base for the SDK's dialogs: it applies a shared style, sizes and centres the window, and
 * routes every click to the subclass. Subclasses fill in initView, initListener and initData,
 * which onCreate calls in that order before the window is sized. They register views with
 * setOnClick and handle the clicks in processClick. Layouts and views are looked up by resource
 * name through ResourceUtil.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ScreenUtils;

/**
 * Description: 弹框基类
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;

    /**
     * 0 means wrap content; any other value is used as the window height in pixels.
     */
    protected int height; // 弹框高度

    /**
     * Read from the SDK singleton when the dialog is constructed.
     */
    protected GameParams gameParams = MGGameSDK.getInstance().gameParams;
    protected ApiCallback callback;

    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "DialogStyle"));
        this.context = context;
    }

    public BaseDialog(Context context, int height) {
        super(context, ResourceUtil.getStyleId(context, "DialogStyle"));
        this.context = context;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass setup runs first, so its layout exists before the window attributes are
        // applied.
        init();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The width below is 85% of the short side: a landscape screen 1080 pixels high gives
            // 918 pixels.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //宽度取屏幕短边的85%
            lp.width = (int) ((ScreenUtils.isLandscape(context)
                    ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * 0.85);
            lp.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            //点击外部不消失
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered with setOnClick ends up here.
        processClick(v);
    }

    /**
     * 初始化view,容器,数据
     */
    private void init() {
        //初始化View
        initView();
        //初始化点击事件
        initListener();
        //初始化数据
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    public void setContentView(String layoutName) {
        super.setContentView(ResourceUtil.getLayoutId(getContext(), layoutName));
    }

    /**
     * 在该layout下，根据名字查找view
     */
    public <T extends View> T getView(String viewName) {
        // The result is cast to whatever type the caller assigns it to, so a type mismatch
        // surfaces as a ClassCastException at the call site.
        return super.findViewById(ResourceUtil.getId(getContext(), viewName));
    }

    public int getViewId(String viewName) {
        return ResourceUtil.getId(getContext(), viewName);
    }

    /**
     * 设置点击事件。
     * 调用该函数即可实现点击事件！
     */
    public <E extends View> void setOnClick(E v) {
        v.setOnClickListener(this);
    }
}
