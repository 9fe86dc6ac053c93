/*
 * Template base for the SDK's popups: each constructor stores the context, direction and optional
 * width, applies shared window settings, then calls the subclass hooks initView, initListener and
 * initData in that order. Views registered with setOnClick send their clicks to processClick.
 */
package com.mg.gamesdk.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mg.gamesdk.util.ResourceUtil;

public abstract class BasePopupWindow
        extends PopupWindow
        implements View.OnClickListener {

    protected View mContentView;
    protected Context mContext;
    protected int mDirection;
    /**
     * 0 means no width was given; init then uses wrap-content.
     */
    protected int width;

    public BasePopupWindow(Context context, int direction) {
        super(context);
        this.mDirection = direction;
        mContext = context;
        // Fields are set before init because the hooks read them; since the hooks run inside this
        // constructor, subclass field initializers run afterwards and would overwrite anything the
        // hooks assigned.
        init();
    }

    public BasePopupWindow(Context context, int direction, int width) {
        super(context);
        this.mDirection = direction;
        mContext = context;
        this.width = width;
        init();
    }

    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        // An empty ColorDrawable gives the window a transparent background.
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public void setContentView(String popName) {
        mContentView = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, popName), null);
        super.setContentView(mContentView);
    }

    /**
     * Works only after setContentView(String); content set through
     * PopupWindow.setContentView(View) leaves mContentView null.
     */
    public View getView(String viewName) {
        return mContentView.findViewById(ResourceUtil.getId(mContext, viewName));
    }

    public int getViewId(String viewName) {
        return ResourceUtil.getId(mContext, viewName);
    }

    public <E extends View> void setOnClick(E e) {
        e.setOnClickListener(this);
    }
}
