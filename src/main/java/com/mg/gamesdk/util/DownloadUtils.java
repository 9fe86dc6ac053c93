/*
 * Downloads an APK over OkHttp into a per-version file and reports progress, success or failure
 * through OnDownloadListener. It also reads a remote file's size on a background thread. A single
 * instance is shared through getInstance. Listener calls come from background threads: OkHttp's
 * callback thread for downloads and a new Thread for size queries.
 */
package com.mg.gamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.mg.gamesdk.MGGameSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    private static volatile DownloadUtils mInstance;

    /**
     * Double-checked locking on the volatile field builds the instance at most once, even across
     * threads.
     */
    public static DownloadUtils getInstance() {
        if (mInstance == null) {
            synchronized (DownloadUtils.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载apk
     */
    public void downApk(final Context context, String url, final OnDownloadListener listener) {
        OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures reach the listener here, on OkHttp's background thread.
                        listener.onDownloadFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        File file = null;
                        try {
                            if (response.body() != null) {
                                // The target file is recreated empty before streaming, so a
                                // partial earlier download is discarded.
                                file = createFile(context);
                                is = response.body().byteStream();
                                long total = response.body().contentLength();
                                fos = new FileOutputStream(file);
                                long sum = 0;
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    sum += len;
                                    // Progress is a percentage of the reported length, for example
                                    // 1024 of 4096 bytes gives 25.
                                    int progress = (int) (sum * 1.0f / total * 100);
                                    listener.onDownloading(progress);
                                }
                                fos.flush();
                                listener.onDownloadSuccess(file);
                            } else {
                                listener.onDownloadFailed();
                            }
                        } catch (Exception e) {
                            listener.onDownloadFailed();
                        } finally {
                            // Both streams are closed whatever happened, and close errors are
                            // ignored.
                            try {
                                if (is != null)
                                    is.close();
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });

    }

    /**
     * 根据应用是否用了读取/写sd卡的权限来选择真实路径下的 files/download/ 的位置
     */
    private File createFile(Context context) throws IOException {
        File dir;
        // With storage write permission the file goes under the shared storage's Download folder.
        // Otherwise it goes to the app's own downloads directory.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            dir = new File(FileIOUtils.getExternalStoragePath() + "/Download/");
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/");
        }

        // The name combines the SDK's upvs value and the package name, for example
        // "<upvs>_com.example_mggame.apk". A new value of upvs gives a new file.
        String apkName = MGGameSDK.getInstance().upvs + "_" + context.getPackageName() + "_mggame.apk";
        File file = new File(dir, apkName);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    public interface onGetFileSizeListener {
        void onGetFileSize(int length);
    }

    public void getFileSize(final String url, final onGetFileSizeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    // Only the Content-Length header is read. It is -1 when unknown, and an
                    // IOException reports 0.
                    int length = conn.getContentLength();
                    conn.disconnect();
                    listener.onGetFileSize(length);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onGetFileSize(0);
                }
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
