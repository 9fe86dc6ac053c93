package com.mg.gamesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** MGGameSDK.pay, PayActivity's order form, URL handling, JS bridge and the pay-state polling. */
@Config(shadows = PayActivityTest.PostRecordingWebView.class)
public class PayActivityTest extends SdkTestBase {

    /** Robolectric's ShadowWebView does not record postUrl; this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Only the last postUrl call is kept, because each call overwrites the one before.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    private static final String POLL = "pay/order/adPayResultAction/";
    private ActivityController<PayActivity> controller;
    private WebView webView;

    private PayParams order() {
        PayParams p = new PayParams();
        // nanoTime makes each order number unique, so two orders in one test never clash on the
        // back end.
        p.cpOrderNum = "CP" + System.nanoTime();
        p.totalFee = "600";
        p.serverId = "s1";
        p.roleId = "r1";
        p.roleName = "hero";
        p.roleLevel = "9";
        // The "&" in ext must arrive as %26 in the form, or it would split the field.
        p.ext = "gold&vip";
        return p;
    }

    /** Logs in, pays, opens the started PayActivity and posts its form to the back end as the page would. */
    private PayParams openPay() throws Exception {
        loginGame();
        PayParams p = order();
        MGGameSDK.getInstance().pay(activity, p);
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        webView = controller.get().findViewById(ResourceUtil.getId(controller.get(), "wv_sp_webview"));
        PostRecordingWebView shadow = Shadow.extract(webView);
        // The WebView loads nothing under Robolectric, so the recorded form is posted by hand. The
        // answer must contain the order number, which shows the back end took the order.
        Request post = new Request.Builder().url(shadow.postedUrl).post(RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), shadow.postedData)).build();
        try (Response r = OkHttpUtils.getInstance().getOkHttpClient().newCall(post).execute()) {
            assertTrue(r.body().string().contains(p.cpOrderNum));
        }
        return p;
    }

    private boolean override(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Reads a private String field of PayActivity holding a URL prefix, so tests build matching
     * URLs without copying its value.
     */
    private String prefix(String field) throws Exception {
        Field f = PayActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(controller.get());
    }

    /**
     * A URL starting with decodeW launches an outside app. Destroying PayActivity after that is
     * what starts the pay-state polling.
     */
    private void closeAfterPayApp() throws Exception {
        assertTrue(override(prefix("decodeW") + "pay?x=1"));
        controller.pause().stop().destroy();
        settle();
    }

    // need_auth=1 and no real name -> BindIdDialog, no PayActivity; once verified -> PayActivity
    @Test
    public void realNameGateBeforePay() {
        server.settings.put("need_auth", 1);
        loginGame();
        assertEquals(1, MGGameSDK.getInstance().needAuth);
        MGGameSDK.getInstance().pay(activity, order());
        // Waits for safe/isRealAuth, since the gate is decided by that answer.
        await("safe/isRealAuth");
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindIdDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a successful real-name commit, the next pay opens PayActivity.
        text(ShadowDialog.getLatestDialog(), "et_sbi_name", "张三");
        text(ShadowDialog.getLatestDialog(), "et_sbi_id", "110101199003077777");
        click(ShadowDialog.getLatestDialog(), "btn_sbi_commit");
        MGGameSDK.getInstance().pay(activity, order());
        settle();
        assertEquals(PayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // needAuth 0 -> PayActivity posts data=Base64(sorted form) to Api.PAY; the back end takes it
    @Test
    public void payPostsSortedBase64Form() throws Exception {
        PayParams p = openPay();
        PostRecordingWebView shadow = Shadow.extract(webView);
        // The form goes to the pay domain's "order/?", with a trailing "?".
        assertEquals(server.payDomain() + "order/?", shadow.postedUrl);
        String body = new String(shadow.postedData, StandardCharsets.UTF_8);
        assertTrue(body.startsWith("data="));
        // Skips the 5 characters of "data=" before Base64-decoding.
        String form = new String(Base64.getDecoder().decode(body.substring(5)), StandardCharsets.UTF_8);
        Map<String, String> expected = new TreeMap<>();
        // Every value is sent as is, except ext, which is URL-encoded.
        String[] kv = {"uid", MGGameSDK.getInstance().userBean.uid, "game_id", "1001",
                "package_name", "example_android_mg_1", "package_version", "1", "server_id", "s1",
                "role_id", "r1", "role_name", "hero", "role_level", "9", "cp_order_num", p.cpOrderNum,
                "total_fee", "600", "ext", "gold%26vip", "sdk_version", "v1.0.0", "channel_id", "1"};
        for (int i = 0; i < kv.length; i += 2) {
            expected.put(kv[i], kv[i + 1]);
        }
        StringBuilder sorted = new StringBuilder();
        // Pairs in key order joined by "&", with no leading "&".
        expected.forEach((k, v) -> sorted.append(sorted.length() == 0 ? "" : "&").append(k).append('=').append(v));
        assertEquals(sorted.toString(), form);
    }

    // pay-app schemes -> ACTION_VIEW; http(s) -> loaded with Referer; kuaijiezhifu -> Api.KJZF; others dropped
    @Test
    public void urlHandling() throws Exception {
        openPay();
        for (String field : new String[]{"decodeA1", "decodeA2", "decodeW", "decodeQ"}) {
            String url = prefix(field) + "pay?x=1";
            assertTrue(override(url));
            Intent external = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals(Uri.parse(url), external.getData());
        }

        String first = server.payDomain() + "step1";
        assertTrue(override(first));
        // A followed http(s) URL is loaded with the previous one as its Referer.
        assertTrue(override("https://pay.example/step2"));
        assertEquals("https://pay.example/step2", shadowOf(webView).getLastLoadedUrl());
        assertEquals(first, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // Other schemes are consumed (true) but nothing loads, so the last loaded URL stays the
        // same.
        assertTrue(override("tel:10086"));
        assertEquals("https://pay.example/step2", shadowOf(webView).getLastLoadedUrl());

        assertTrue(override("kuaijiezhifu://pay?data=1&paid=2"));
        await("pay/?ct=kjFu&ac=makeOrder");
        Map<String, String> sent = server.received("pay/?ct=kjFu&ac=makeOrder").get(0);
        assertEquals("1", sent.get("data"));
        assertEquals("2", sent.get("paid"));
        // After makeOrder, the WebView loads the pay domain's quick page with the same paid value.
        assertEquals(server.payDomain() + "quick?paid=2", shadowOf(webView).getLastLoadedUrl());

        // Without paid the order is refused with a toast.
        override("kuaijiezhifu://pay?data=1");
        settle();
        assertEquals("订单参数错误", ShadowToast.getTextOfLatestToast());
    }

    // JS bridge androidPayJSPlug; wxPay true only with the pay app installed;
    // backGame (a WebView thread) finishes; no pay app launched -> no polling
    @Test
    public void jsBridge() throws Exception {
        openPay();
        PayActivity.MGJavaScriptInterface js =
                (PayActivity.MGJavaScriptInterface) shadowOf(webView).getJavascriptInterface("androidPayJSPlug");
        // wxPay gives false plus a toast until the package named by decodeW2 is installed.
        assertFalse(js.wxPay());
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo app = new PackageInfo();
        app.packageName = prefix("decodeW2");
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertTrue(js.wxPay());
        assertTrue(js.qqPay());
        // backGame is called from a non-main thread like a page would. The finish only happens
        // once the main looper runs.
        Thread page = new Thread(js::backGame);
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        settle();
        // No pay app was launched, so closing must not start polling.
        assertFalse(server.requests().contains(POLL));
    }

    // closing after a pay-app launch polls CHECK_PAY_STATE every second, 20 times in all while unpaid
    @Test
    public void unpaidPollingStopsAfter20() throws Exception {
        openPay();
        closeAfterPayApp();
        // 25 one-second ticks, but only 20 polls: polling stops after 20 unpaid answers.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        assertEquals(20, server.received(POLL).size());
    }

    // an order paid mid-way -> upload event 2 with money total_fee/100, and polling stops
    @Test
    public void paidOrderReportsAmount() throws Exception {
        PayParams p = openPay();
        closeAfterPayApp();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        // Marked paid after three polls. The next poll sees it paid, ends polling and reports, so
        // five polls in all.
        server.markPaid(p.cpOrderNum);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        assertEquals(5, server.received(POLL).size());
        assertEquals(p.cpOrderNum, server.received(POLL).get(0).get("cp_order_num"));
        List<Map<String, String>> uploads = server.received("adFeedback/upload");
        Map<String, String> pay = uploads.get(uploads.size() - 1);
        assertEquals("2", pay.get("event_type"));
        // money is total_fee/100: 600 becomes "6".
        assertEquals("6", pay.get("money"));
    }
}
