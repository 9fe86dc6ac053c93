package com.mg.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The rules the jobs rest on: request signing, response parsing, format checks, saved accounts, HTTP callbacks. */
public class RulesTest extends SdkTestBase {

    // Rule: sign = MD5(MG_GAME_KEY + params other than sign, sorted by key, k=v joined by &)
    @Test
    public void signIsWhatTheBackEndRecomputes() throws Exception {
        initGame();
        for (String name : new String[]{"construct/init", "user/active"}) {
            // TreeMap orders keys by String order, the order the rule names; sign comes out before
            // the text is built.
            Map<String, String> sorted = new TreeMap<>(server.received(name).get(0));
            String sign = sorted.remove("sign");
            // Must be the MG_GAME_KEY the SDK runs with. Example: game_id=1, time=5 give
            // "example_game_keygame_id=1&time=5".
            StringBuilder text = new StringBuilder("example_game_key");
            String sep = "";
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                text.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros: 16 bytes give 32 lowercase hex digits.
                md5.append(String.format("%02x", b));
            }
            assertTrue(sorted.containsKey("game_id") && sorted.containsKey("time"));
            assertEquals(name, md5.toString(), sign);
        }
    }

    // Rule: parseResponseResult on state 1 (msg kept for disposeOpt), state 0 and a body that is not JSON
    @Test
    public void parseResponseResult() {
        ResponseBean ok = CommonUtils.parseResponseResult("{\"state\":1,\"msg\":\"已实名\",\"data\":{\"uid\":\"7\"}}");
        assertTrue(ok.isSuc);
        assertEquals("已实名", ok.msg);
        // data stays raw JSON text, also parsed into jsonObj.
        assertEquals("{\"uid\":\"7\"}", ok.data);
        assertEquals("7", ok.jsonObj.optString("uid"));

        ResponseBean fail = CommonUtils.parseResponseResult("{\"state\":0,\"msg\":\"账号或密码错误\"}");
        assertFalse(fail.isSuc);
        assertEquals("账号或密码错误", fail.msg);

        // A body that is not JSON gives a failed bean with a fixed msg, not an exception.
        ResponseBean bad = CommonUtils.parseResponseResult("<html>502 Bad Gateway</html>");
        assertFalse(bad.isSuc);
        assertEquals("数据解析出错...", bad.msg);
    }

    // Rule: checkFormat, each refusal with its message, and a good pair
    @Test
    public void checkFormat() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // checkFormat's toasts are read below; the SDK gets a live Activity to show them from.
        MGGameSDK.getInstance().reference = new WeakReference<>(game);
        // Each case breaks one rule; "12345" is one short of 6.
        String[][] refused = {{"", "secret01", "用户名不能为空"}, {"player01", "", "密码不能为空"},
                {"玩家01", "secret01", "用户名6-20位字母、数字、下划线"}, {"player01", "12345", "密码6-20位字母、数字、下划线"}};
        for (String[] c : refused) {
            assertFalse(CommonUtils.checkFormat(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A good pair must show no toast at all.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(CommonUtils.checkFormat("player_01", "Secret_01"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // Rule: saveAccountInfo appends a new account; an existing one gets the new password and moves last
    @Test
    public void saveAccountInfo() throws Exception {
        CommonUtils.saveAccountInfo("alice01", "pass01");
        CommonUtils.saveAccountInfo("bobby01", "pass02");
        CommonUtils.saveAccountInfo("alice01", "pass03");
        // Stored under accountInfo as Base64 of a JSON array text.
        JSONArray saved = new JSONArray(new String(Base64.getDecoder().decode(
                SPUtils.getInstance().getString("accountInfo")), StandardCharsets.UTF_8));
        // alice01 is kept once, not twice.
        assertEquals(2, saved.length());
        assertEquals("bobby01", saved.getJSONObject(0).getString("username"));
        assertEquals("pass02", saved.getJSONObject(0).getString("password"));
        assertEquals("alice01", saved.getJSONObject(1).getString("username"));
        assertEquals("pass03", saved.getJSONObject(1).getString("password"));
    }

    /** Records what reached a NetCallback and whether it ran on the main thread. */
    private static class Recorder implements NetCallback {
        final List<String> calls = new ArrayList<>();

        private void record(String what) {
            // Tags each call with its thread so the test can require the main thread.
            calls.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }

        @Override
        public void onSuccess(ResponseBean bean) {
            record("success");
        }

        @Override
        public void onFail(int code, String msg) {
            record("fail:" + msg);
        }

        @Override
        public void onError(Exception e) {
            record("error");
        }
    }

    // Rule: OkHttpUtils hands a state 0 answer to onFail with its msg and a failed connection to onError, on the main thread
    @Test
    public void okHttpCallbacks() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "nobody01");
        params.put("password", "wrong001");
        Recorder refused = new Recorder();
        // The back end has no user nobody01, so it answers state 0 with this msg.
        OkHttpUtils.getInstance().post(Api.LOGIN, params, refused);
        settle();
        assertEquals(List.of("fail:账号或密码错误@main"), refused.calls);

        int closed;
        // A port bound then closed at once, so nothing listens there and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Recorder unreachable = new Recorder();
        OkHttpUtils.getInstance().get("http://127.0.0.1:" + closed + "/user/login", params, null, unreachable);
        settle();
        assertEquals(List.of("error@main"), unreachable.calls);
    }
}
