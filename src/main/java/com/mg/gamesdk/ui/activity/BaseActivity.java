package com.mg.gamesdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.util.ResourceUtil;

/**
 * Description: Activity基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected GameParams gameParams = MGGameSDK.getInstance().gameParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化View
        initView();
        //初始化点击事件
        initListener();
        //初始化数据
        initData();
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    public void setContentView(String layoutName) {
        super.setContentView(ResourceUtil.getLayoutId(this, layoutName));
    }

    /**
     * 在该layout下，根据名字查找view
     */
    public <T extends View> T getView(String viewName) {
        return findViewById(ResourceUtil.getId(this, viewName));
    }

    public int getViewId(String viewName) {
        return ResourceUtil.getId(this, viewName);
    }

    /**
     * 设置点击事件，统一交给processClick处理
     */
    public <E extends View> void setOnClick(E v) {
        v.setOnClickListener(this);
    }
}
