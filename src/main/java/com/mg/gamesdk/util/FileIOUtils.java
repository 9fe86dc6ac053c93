package com.mg.gamesdk.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写工具
 */
public class FileIOUtils {

    /**
     * 外部存储根目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 读取文件内容，文件不存在或不可读时返回空串
     */
    public static String readFile2String(String path) {
        InputStream is = null;
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return "";
            }
            is = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = is.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * 写入文件（覆盖），自动创建父目录
     */
    public static boolean writeFileFromString(String path, String content) {
        OutputStream os = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            os = new FileOutputStream(file);
            os.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
