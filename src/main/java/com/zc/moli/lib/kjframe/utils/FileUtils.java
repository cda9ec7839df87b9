/*
 * File helpers rooted at external storage. getSaveFolder builds a folder under the SD card root,
 * getSaveFile creates a file inside it, getDirSize sums bytes recursively for formatFileSize to
 * show in units, and closeIO closes streams without throwing.
 */
package com.zc.moli.lib.kjframe.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件与Io操作工具类
 */
public final class FileUtils {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 返回SD卡根目录下的folderName文件夹, 不存在时创建
     */
    public static File getSaveFolder(String folderName) {
        File file = new File(getSDCardPath() + File.separator + folderName + File.separator);
        // mkdirs also creates missing parent folders, and an existing folder is left as it is.
        file.mkdirs();
        return file;
    }

    public static File getSaveFile(String folderPath, String fileNmae) {
        File file = new File(getSaveFolder(folderPath).getAbsolutePath() + File.separator + fileNmae);
        try {
            // createNewFile leaves an existing file untouched; an IOException is only printed, and
            // the File object is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 目录(含子目录)下所有文件的字节数; null或不存在时为0
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.isDirectory()) return 0;
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null when the folder can't be listed, and that adds nothing to the
        // total.
        if (files != null) {
            for (File f : files) {
                // Subfolders recurse, so the total covers the whole tree.
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }

    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024, and two decimals are always shown. For example, 1536
        // bytes gives 1536 / 1024 = 1.50KB.
        if (fileS < 1024) return df.format((double) fileS) + "B";
        if (fileS < 1048576) return df.format((double) fileS / 1024) + "KB";
        if (fileS < 1073741824) return df.format((double) fileS / 1048576) + "MB";
        return df.format((double) fileS / 1073741824) + "G";
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        // Null entries are skipped, and a close that fails is printed without stopping the rest.
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
