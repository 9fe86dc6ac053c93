/*
 * Non-cancelable update dialog that downloads an APK from the given url and launches the system
 * installer. initData asks DownloadUtils for the file size and shows it in megabytes. The update
 * button starts the download, asking for confirmation first when not on Wi-Fi. Download callbacks
 * are posted to a main-looper Handler before they touch views or the isUpdate and isOK flags. The
 * exit button finishes the activity and ends the process.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mg.gamesdk.util.DownloadUtils;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 版本更新-下载apk
 */
public class DownApkDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView titleTv;

    /**
     * isUpdate is true while a download runs. isOK is true once a file is saved in fileCache.
     * Together they decide what an update tap does: toast, reinstall, or start downloading.
     */
    private boolean isOK = false;
    private boolean isUpdate = false;
    private String url;
    /**
     * Created in initData; every DownloadUtils callback posts through it, so it must exist before
     * any request is made.
     */
    private Handler mDelivery;
    private File fileCache;

    public DownApkDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_down_apk");
        progressBar = getView("pb_sda_progress");
        titleTv = getView("tv_sda_title");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sda_exit"));
        setOnClick(getView("tv_sda_update"));
    }

    @Override
    protected void initData() {
        progressBar.setMax(100);
        // Back and outside taps cannot close the dialog, so the user must choose update or exit.
        setCancelable(false);
        mDelivery = new Handler(Looper.getMainLooper());

        DownloadUtils.getInstance().getFileSize(url, new DownloadUtils.onGetFileSizeListener() {
            @Override
            public void onGetFileSize(final int size) {
                // Posting to the main looper keeps the TextView update on the UI thread, whatever
                // thread delivers the size.
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can
                        // parse the formatted text on any device locale.
                        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        // Bytes to megabytes rounded to two places: 1,500,000 bytes gives 1.4305…,
                        // which is formatted as "1.43" and parsed to 1.43 for the label.
                        double length = Double.valueOf(df.format(size * 1.0 / 1024 / 1024));  //保留两位小数
                        titleTv.setText("\u68c0\u6d4b\u5230\u65b0\u7248\u672c\u9700\u8981\u66f4\u65b0,\u5927\u7ea6" + length + "M");
                    }
                });
            }
        });
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_sda_exit")) {
            // context must be an Activity, or the cast below throws ClassCastException. The dialog
            // is dismissed first, then the activity finishes and the process exits.
            dismiss();
            ((Activity) context).finish();
            System.exit(0);
        } else if (id == getViewId("tv_sda_update")) {
            // The in-progress check comes before isOK and the network checks, so repeated taps
            // during a download only show a toast.
            if (isUpdate) {
                ToastUtils.show("\u6b63\u5728\u4e0b\u8f7d\u4e2d,\u8bf7\u7a0d\u7b49");
                return;
            }
            if (isOK) {
                // After a finished download, a tap reinstalls the cached file instead of
                // downloading again.
                installApk(fileCache);
                return;
            }
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528");
                return;
            }
            // On a connected non-Wi-Fi network the download waits for the positive button; the
            // negative button does nothing and leaves the dialog open.
            if (!NetworkUtils.isWifiConnected()) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage("\u5f53\u524d\u7f51\u7edc\u672a\u8fde\u63a5WIFI,\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d?")
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downApk();
                            }
                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                dialog.show();
            } else {
                downApk();
            }
        }
    }

    /**
     * 下载apk
     */
    private void downApk() {
        // Set before the request so a second tap during the download hits the isUpdate guard.
        isUpdate = true;
        progressBar.setVisibility(View.VISIBLE);
        DownloadUtils.getInstance().downApk(context, url, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        isOK = true;
                        isUpdate = false;
                        fileCache = file;
                        // Installation starts right after download; the cached file lets the user
                        // retry it with the update button.
                        installApk(file);
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing both flags makes the next update tap run the full network check
                        // and download again.
                        isOK = false;
                        isUpdate = false;
                        ToastUtils.show("\u4e0b\u8f7d\u5931\u8d25\u8bf7\u91cd\u8bd5...");
                    }
                });
            }
        });
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this
        // "<package>.fileProvider" authority covers the file's directory.
        String authority = context.getPackageName() + ".fileProvider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from this context even when it is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配安卓7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
