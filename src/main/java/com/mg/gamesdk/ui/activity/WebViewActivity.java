/*
 * Shows one page in a WebView with JavaScript and DOM storage on. The URL comes from the web_url
 * extra; when that is missing or empty, it falls back to Api.AGREEMENT_URL followed by the
 * MG_GAME_ID meta-data value, and the back view finishes the activity.
 */
package com.mg.gamesdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.CommonUtils;

/**
 * 通用webView的activity
 */
public class WebViewActivity extends BaseActivity {
    private WebView webview;
    private String webUrl;

    @Override
    protected void initView() {
        setContentView("activity_mg_webview");
        webview = getView("wv_sw_webview");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("iv_sw_back"));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webUrl = bundle.getString("web_url");
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = Api.AGREEMENT_URL + CommonUtils.getMetaData(WebViewActivity.this, "MG_GAME_ID");
        }
        webview.loadUrl(webUrl);
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        // Ids are looked up by name, so this must use the same name that initListener registered.
        if (id == getViewId("iv_sw_back")) {
            finish();
        }
    }
}
