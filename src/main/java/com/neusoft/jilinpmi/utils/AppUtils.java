/*
 * Reads the version name and measures or empties the app's internal and external cache
 * directories. Both directories come from SZApplication.getContext(), so the cache helpers need
 * the application to have started.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.neusoft.jilinpmi.application.SZApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用信息：版本号、缓存大小与清理
 */
public class AppUtils {

    /**
     * 获取版本名称（清单中的 versionName），读不到时返回空串
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取缓存大小（内部缓存目录 + 外部缓存目录），如 "0KB"、"12.5KB"、"3.21MB"
     */
    public static String getCacheSize() {
        // Sizes both directories recursively; an absent external directory adds 0.
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    /**
     * 清除缓存目录下的全部内容，全部删除成功返回true
     */
    public static boolean clearAppCache() {
        // Only the contents are removed and the cache directories themselves stay. &= keeps the
        // result false after any failure while the loop goes on deleting the rest.
        boolean success = true;
        for (File dir : getCacheDirs()) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    success &= deleteFile(file);
                }
            }
        }
        return success;
    }

    /**
     * 内部缓存目录与外部缓存目录（外部存储不可用时为 null）
     */
    private static File[] getCacheDirs() {
        Context context = SZApplication.getContext();
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles() returns null for a plain file or an unreadable directory, so both are
        // counted by length().
        if (files == null) {
            // 不是目录：文件的大小（不存在时为 0）
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static boolean deleteFile(File file) {
        // Children go first because File.delete() fails on a non-empty directory. Their results
        // are not returned, but a leftover child makes the parent's delete fail, so the failure
        // still surfaces.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    private static String getFormatSize(long size) {
        if (size <= 0) {
            return "0KB";
        }
        // Each unit is 1024 of the one below: 1536 bytes give 1.5, shown as "1.5KB", and 1048576
        // bytes give 1024 KB, which moves on to "1MB".
        double kiloByte = size / 1024d;
        if (kiloByte < 1024) {
            return format(kiloByte) + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return format(megaByte) + "MB";
        }
        double gigaByte = megaByte / 1024;
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // new BigDecimal(double) keeps the exact binary value, which is rounded half up to 2
        // places. Stripping zeros turns 10.00 into 1E+1, which toPlainString prints as "10".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
