/*
 * Hosts a payment page in a WebView. initData packs the order extras into a sorted, Base64-encoded
 * form body and posts it to Api.PAY, and the WebViewClient then routes each navigation the page
 * starts. Links matching the prefixes decoded in initData are handed to another app through
 * ACTION_VIEW and set isClickPay. Links starting with kuaijiezhifu go through kjzf, which posts to
 * Api.KJZF and loads the URL it gets back, and http links reload in place with a Referer header.
 * The page calls back through the androidPayJSPlug bridge, and onDestroy asks the SDK to check the
 * order's state if an external app was launched.
 */
package com.mg.gamesdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayActivity extends BaseActivity {

    /**
     * Values decoded from Base64 in initData; decodeW2 is the name that isWeixinAvilible passes to
     * CommonUtils.getAppInfo.
     */
    private static String decodeQ2;
    private static String decodeQ3;
    private static String decodeW2;

    private WebView mWebView;
    private String firstPay;

    private String total_fee;
    private String cp_order_num;
    private String result = "";
    /**
     * URL prefixes decoded in initData and matched with startsWith in shouldOverrideUrlLoading;
     * they are null until then, and the first page load only starts at the end of initData, after
     * they are assigned.
     */
    private String decodeA1;
    private String decodeA2;
    private String decodeW;
    private String decodeQ;
    /**
     * Last URL loaded through the http branch, sent as the Referer of the next one; the first such
     * load gets an empty Referer.
     */
    private String lastUrl = "";
    /**
     * Set whenever an external-app branch fires, even if startActivity then throws; onDestroy
     * checks payment state only when it is true.
     */
    private boolean isClickPay = false;

    @Override
    protected void initView() {
        setContentView("activity_mg_pay");
        CommonUtils.autoSize(this);
        mWebView = getView("wv_sp_webview");
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes MGJavaScriptInterface to page script under the name androidPayJSPlug.
        mWebView.addJavascriptInterface(new MGJavaScriptInterface(), "androidPayJSPlug");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 *  拦截机制：
                 *     1、匹配支付相关的 scheme 时，交给外部对应的 app 打开；
                 *     2、快捷支付交给 kjzf 处理；
                 *     3、http(s) 链接带上 Referer 在当前页面加载，其余链接直接忽略。
                 */
                if (url.startsWith(decodeA1) || url.startsWith(decodeA2)) {
                    // If no app handles the URL, startActivity throws ActivityNotFoundException,
                    // which is caught and only logged; the navigation is still consumed by
                    // returning true.
                    try {
                        isClickPay = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith(decodeW)) {
                    try {
                        isClickPay = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith(decodeQ)) {
                    try {
                        isClickPay = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("kuaijiezhifu")) {  // 快捷支付
                    kjzf(url);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Referer", lastUrl);
                    lastUrl = url;
                    mWebView.loadUrl(url, headers);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不继续加载
            }
        });
    }

    /**
     * Pulls data and paid from the kuaijiezhifu URL, using an empty string when either is absent,
     * and posts them to Api.KJZF. optString yields an empty string if the response has no url key,
     * and onError drops failures without notice.
     */
    private void kjzf(String url) {
        // 快捷支付：下单后加载返回的支付页
        Map<String, String> map = new HashMap<>();
        map.put("data", getData(url));
        map.put("paid", getPaid(url));
        OkHttpUtils.getInstance().post(Api.KJZF, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                mWebView.loadUrl(bean.jsonObj.optString("url"));
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        String game_id = intent.getStringExtra("game_id");
        String package_name = intent.getStringExtra("package_name");
        String package_version = intent.getStringExtra("package_version");
        String server_id = intent.getStringExtra("server_id");
        String role_id = intent.getStringExtra("role_id");
        String role_name = intent.getStringExtra("role_name");
        String role_level = intent.getStringExtra("role_level");
        // Kept in fields because onDestroy passes them to checkPayState.
        cp_order_num = intent.getStringExtra("cp_order_num");
        total_fee = intent.getStringExtra("total_fee");
        String ext = intent.getStringExtra("ext");
        String juheChannel = intent.getStringExtra("union_channel");
        decodeA1 = new String(EncodeUtils.base64Decode("YWxpcGF5czo="));
        decodeA2 = new String(EncodeUtils.base64Decode("YWxpcGF5"));
        decodeW = new String(EncodeUtils.base64Decode("d2VpeGluOi8vd2FwL3BheT8="));
        decodeQ = new String(EncodeUtils.base64Decode("bXFxYXBpOi8v"));
        decodeQ2 = new String(EncodeUtils.base64Decode("Y29tLnRlbmNlbnQucXFsaXRl"));
        decodeQ3 = new String(EncodeUtils.base64Decode("Y29tLnRlbmNlbnQubW9iaWxlcXE="));
        decodeW2 = new String(EncodeUtils.base64Decode("Y29tLnRlbmNlbnQubW0="));
        // A null or empty ext becomes an empty string; a non-empty one is URL-encoded only if it
        // contains &, otherwise it is sent unchanged.
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        } else {
            if (ext.contains("&")) {
                ext = EncodeUtils.urlEncode(ext);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("game_id", game_id);
        map.put("package_name", package_name);
        map.put("package_version", package_version);
        map.put("server_id", server_id);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("role_level", role_level);
        map.put("cp_order_num", cp_order_num);
        map.put("total_fee", total_fee);
        map.put("ext", ext);
        map.put("sdk_version", gameParams.sdkVersion);
        map.put("channel_id", gameParams.channelId);
        // union_channel goes into the map only when present, so otherwise it is absent from the
        // serialized string.
        if (!TextUtils.isEmpty(juheChannel)) {
            map.put("union_channel", juheChannel);
        }
        // Arrays.sort turns the map into one string, which is Base64-encoded and posted as the
        // form body data=<encoded>.
        String string = Arrays.sort(map);
        String data = "data=" + EncodeUtils.base64Encode2String(string.getBytes());
        mWebView.postUrl(Api.PAY, data.getBytes());
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // All three conditions must hold: the TTManager callback flag, an external payment app
        // having been launched, and a non-empty order number; otherwise the activity closes with
        // no state check.
        if (TTManager.getInstance().isCallBack() && isClickPay && !TextUtils.isEmpty(cp_order_num)) {
            LogUtils.e("pay=====" + cp_order_num);
            MGGameSDK.getInstance().checkPayState(cp_order_num, total_fee);
        }
        super.onDestroy();
    }

    /**************支付相关**************/

    private void checkFirstPay(String url) {
        // Matches against the URL-decoded URL, so ...&first=1&x=2 sets firstPay to 1; with no
        // match, firstPay keeps its old value.
        String regex = "&first=(\\d+)&?(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(EncodeUtils.urlDecode(url));
        if (matcher.find()) {
            firstPay = matcher.group(1);
        }
    }

    private void getOrderNumber(String url) {
        // For example, .../pay/payResult/123/done stores 123 in result; with no match, result
        // keeps its old value.
        String regex = "/pay/payResult/(\\d+)/?(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(EncodeUtils.urlDecode(url));
        if (matcher.find()) {
            result = matcher.group(1);
        }
    }

    private String getPaid(String url) {
        // Captures the text after paid= up to the next & or backslash, so data=abc&paid=7 gives 7;
        // the URL is not decoded first, and no match returns an empty string.
        String regex = "paid=([^\\\\&]+)";
        Matcher matcher = Pattern.compile(regex).matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private String getData(String url) {
        // Same rule as getPaid, applied to data=; data=abc&paid=7 gives abc.
        String regex = "data=([^\\\\&]+)";
        Matcher matcher = Pattern.compile(regex).matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * True only when CommonUtils.getAppInfo returns 1 for decodeW2, a static that initData sets.
     */
    public boolean isWeixinAvilible() {
        return CommonUtils.getAppInfo(decodeW2) == 1;
    }


    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why backGame
     * posts finish through runOnUiThread.
     */
    final class MGJavaScriptInterface {

        /**
         * Returns true so the page can go on; otherwise it shows a toast and returns false.
         */
        @JavascriptInterface
        public boolean wxPay() {
            if (isWeixinAvilible()) {
                return true;
            } else {
                ToastUtils.show("您还没有安装微信，请先安装微信客户端");
            }
            return false;
        }

        /**
         * Always returns true, with no check.
         */
        @JavascriptInterface
        public boolean qqPay() {
            return true;
        }

        @JavascriptInterface
        public void backGame() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

}
