package com.mg.gamesdk.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mg.backend.BackendServer;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkTestBase;
import com.mg.gamesdk.ui.dialog.DownApkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Locale;

/** WebViewActivity and the update dialog (size, Wi-Fi prompt, download, install intent). */
public class WebViewAndUpdateTest extends SdkTestBase {

    private static WebView webView(WebViewActivity a) {
        return a.getView("wv_sw_webview");
    }

    // web_url is loaded; without it the agreement page of MG_GAME_ID; the back view closes
    @Test
    public void webViewActivity() {
        // The URL is built on the local server's domain, so the loaded address can be compared
        // exactly.
        String url = server.userDomain() + "fcm";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("web_url", url)).setup().get();
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());

        // Without a web_url extra the page falls back to the agreement address, whose query must
        // end with game_id=1001.
        page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(server.userDomain() + "?ct=jump&ac=agreement&game_id=1001",
                shadowOf(webView(page)).getLastLoadedUrl());
        page.getView("iv_sw_back").performClick();
        assertTrue(page.isFinishing());
    }

    /** Makes the active network Wi-Fi, mobile, or none (null). */
    private static void network(Integer type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** login() with a newer upvs: the update dialog, once its title shows the size. */
    private Dialog updateDialog(String path) {
        server.settings.put("upurl", server.userDomain() + path);
        server.settings.put("upvs", "2");
        initGame();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // as on a phone
        MGGameSDK.getInstance().login(activity, data -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownApkDialog);
        TextView title = view(dialog, "tv_sda_title");
        String before = title.getText().toString();
        // The size shows up in the title only after an async request. This polls at most 500
        // times, 10 ms apart (about 5 s), idling the main looper each round so the posted title
        // update runs. If the title never changes, the loop just ends and the caller's assertions
        // fail.
        for (int i = 0; i < 500 && title.getText().toString().equals(before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return dialog;
    }

    private Intent install() {
        // settle() lets the download finish before the started activity is read.
        // getNextStartedActivity consumes the intent, so a second call gives null unless another
        // start happened.
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertInstall(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK must be offered as a content URI through the file provider with a read grant,
        // not as a file path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.mg.gamesdk.example.fileProvider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes are read back through the provider, which proves the URI resolves to the
        // downloaded file and that it matches what the server served.
        try (InputStream apk = activity.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(BackendServer.APK, apk.readAllBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // size in the title, also under a locale with a decimal comma; not on Wi-Fi -> a prompt
    // whose OK downloads to 100 % and asks to install
    @Test
    public void updateOnMobileAsksThenInstalls() {
        network(ConnectivityManager.TYPE_MOBILE);
        // The German default locale applies only while the dialog formats the size and is restored
        // in finally so later tests don't run under it. The title must still end with "0.2M", with
        // a dot.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        Dialog dialog;
        try {
            dialog = updateDialog("download/game.apk");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(((TextView) view(dialog, "tv_sda_title")).getText().toString().endsWith("大约0.2M"));
        click(dialog, "tv_sda_update");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The single request so far is the size lookup; the download itself has not started.
        assertEquals(1, server.received("download/game.apk").size());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = install();
        assertEquals(100, ((ProgressBar) view(dialog, "pb_sda_progress")).getProgress());
        assertInstall(intent);
    }

    // no network -> message only; Wi-Fi -> download without asking; a tap after it installs again
    @Test
    public void updateOnWifiDownloadsAtOnce() {
        Dialog dialog = updateDialog("download/game.apk");
        // The network drops only after the dialog is open, so the size lookup has already
        // happened.
        network(null);
        click(dialog, "tv_sda_update");
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI);
        click(dialog, "tv_sda_update");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertInstall(install());
        click(dialog, "tv_sda_update");
        assertInstall(shadowOf(activity).getNextStartedActivity());
        // Two requests in all, the size lookup and one download, so the second tap installs the
        // file already on disk.
        assertEquals(2, server.received("download/game.apk").size());
    }

    // a download that cannot connect -> failure message, no install, and a tap tries again
    @Test
    public void failedDownloadCanBeRetried() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        initGame();
        int closed;
        // An ephemeral port is bound and then released, so a connection to it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        DownApkDialog offline = new DownApkDialog(activity, "http://127.0.0.1:" + closed + "/game.apk");
        offline.show();
        // Two rounds show that a failed download leaves the button usable for a retry.
        for (int i = 0; i < 2; i++) {
            click(offline, "tv_sda_update");
            assertNull(install());
            assertEquals("下载失败请重试...", ShadowToast.getTextOfLatestToast());
        }
    }
}
