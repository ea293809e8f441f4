/*
 * Builds the app's storage folders, returns file paths inside them, writes bitmaps to disk on a
 * worker thread and reads text from streams. Every folder getter starts from getRootDir.
 * getRootDir picks shared external storage when it is mounted and the app cache folder otherwise.
 * Each getter then appends a fixed subpath and creates any missing folders before returning.
 * Callers never need to prepare folders in advance, but every call may touch the disk. Returned
 * folder strings end with a slash, so a file name can be appended directly.
 */
package com.neusoft.jilinpmi.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.neusoft.jilinpmi.application.SZApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    // 存储用户头像的文件名
    public static final String IMAGE_CUT_NAME = "curImage.jpg";
    public static final String IMAGE_CUT_NAMES = "curImages.png";

    // 存放截取用户头像或者消息拍照的路径
    private static final String IMAGE_CUT_PATH = "/image/cut/";
    private static final String IMAGE_TAKE_PATH = "/image/take/";
    // 存放下载图片的路径
    private static final String IMAGE_DOWNLOAD_IMAGES_PATH = "/Download/Images/";
    // 存放录音的路径
    private static final String IMAGE_RECORD_AUDIO_PATH = "/record/audio/";
    private static final String IMAGE_RECORD_VIDEO_PATH = "/record/video/";
    /**
     * The temp folder sits inside the video folder, so creating it with mkdirs also creates the
     * video folder.
     */
    private static final String IMAGE_RECORD_VIDEO_TEMP_PATH = "/record/video/temp/";
    // 存放分享图片
    private static final String IMAGE_SHARE_PATH = "/image/shareimg/";
    private static final String VIDEO_THUMB_PATH = "/record/video/thumbnail/";
    // 存放缓存的路径
    private static final String VOLLEY_CACHE = "/volley/cache/";
    //webveiew缓存的路径
    private static final String WEBVIEW_CACHE = "/cache/webview/";
    // 应用存储的根目录
    private static final String ROOT_DIR_PATH = "/cultureTravel";
    /**
     * getSDcardDir appends this to the storage base itself, so the folder it names is a sibling of
     * the root folder rather than a child.
     */
    private static final String KEY_ROOT = "/tencent8";
    /**
     * These two subpaths are appended under the root folder by getObjectDir and getMobileDir.
     */
    private static final String OBJECT = "/data/";
    private static final String KEY = "/key/";

    /**
     * 获取图片下载的路径
     */
    public static String getImageDownloadDir() {
        return getRootDir() + IMAGE_DOWNLOAD_IMAGES_PATH;
    }

    // 获取应用存储的根目录
    public static String getRootDir() {
        String rootDir;
        // External storage is used only when its state is exactly MEDIA_MOUNTED. Read-only or
        // removed storage falls back to the app cache folder, so the same call can return a
        // different base from one run to the next.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_DIR_PATH;
        } else {
            rootDir = SZApplication.getContext().getApplicationContext().getCacheDir().getAbsolutePath() + ROOT_DIR_PATH;
        }
        File rFile = new File(rootDir);
        if (!rFile.exists()) {
            // The mkdirs result is ignored. If creation fails, the path is still returned and the
            // failure shows up only when a file is written there.
            rFile.mkdirs();
        }
        return rootDir;
    }

    /**
     * 获取SDcard上的key根目录
     */
    public static String getSDcardDir() {
        String KEY_ROOT_DIR_PATH;
        // Uses the same storage choice as getRootDir, but the folder is created beside the root
        // folder, not inside it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            KEY_ROOT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + KEY_ROOT;
        } else {
            KEY_ROOT_DIR_PATH = SZApplication.getContext().getApplicationContext().getCacheDir().getAbsolutePath() + KEY_ROOT;
        }
        File rFile = new File(KEY_ROOT_DIR_PATH);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return KEY_ROOT_DIR_PATH;
    }

    /**
     * Uses the same mounted test as the path getters but creates nothing.
     */
    public static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 录制音频的路径
     */
    public static String getRecordAudioDir() {
        String recordAudioDir = getRootDir() + IMAGE_RECORD_AUDIO_PATH;
        File rFile = new File(recordAudioDir);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return recordAudioDir;
    }

    public static String getRecordVideoDir() {
        String recordVideoDir = getRootDir() + IMAGE_RECORD_VIDEO_PATH;
        File rFile = new File(recordVideoDir);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return recordVideoDir;
    }

    /**
     * 移动端路径
     */
    public static String getMobileDir() {
        String rootDir = getRootDir() + KEY;
        File mFile = new File(rootDir);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        return rootDir;
    }

    public static String getRecordVideoTempDir() {
        String recordVideoDir = getRootDir() + IMAGE_RECORD_VIDEO_TEMP_PATH;
        File rFile = new File(recordVideoDir);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return recordVideoDir;
    }

    /**
     * 获取下载的文件路径
     */
    public static String getImageDownloadPath() {
        String path = getImageDownloadDir();
        File rFile = new File(path);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        // The name is the current time in milliseconds plus .jpg, so two calls in the same
        // millisecond return the same path.
        String filename = System.currentTimeMillis() + ".jpg";
        // The File prints without a trailing slash, so File.separator is added between it and the
        // name, giving root/Download/Images/<millis>.jpg.
        return rFile + File.separator + filename;
    }

    /**
     * 根据图片地址获取下载的文件路径
     *
     * @param path 图片地址
     */
    public static String getImageDownloadPath(String path) {
        // Keeps the text after the last slash, so a/b/c.png gives c.png. A path with no slash
        // gives the whole string, because lastIndexOf returns -1. Any query part stays in the
        // name.
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String filePath = getImageDownloadDir();
        File mFile = new File(filePath);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        return mFile + File.separator + fileName;
    }

    /**
     * 获取照片剪切后存放的路径
     */
    public static String getImageCutDir() {
        String cutDir = getRootDir() + IMAGE_CUT_PATH;
        File rFile = new File(cutDir);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return cutDir;
    }

    /**
     * 获取拍照照片存放的路径
     */
    public static String getImageTakeDir() {
        String takeDir = getRootDir() + IMAGE_TAKE_PATH;
        File rFile = new File(takeDir);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return takeDir;
    }

    /**
     * 获取视频缩略图路径的方法
     */
    public static String getVideoThumbnailPath() {
        String videoThumbPath = getRootDir() + VIDEO_THUMB_PATH;
        File file = new File(videoThumbPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return videoThumbPath;
    }

    /**
     * 保存图片到指定目录，结果通过handler发送（what=999，arg1：1成功，-1失败）
     *
     * @param bitmap 图片
     */
    public static void saveFile(final Handler mHandler, final Bitmap bitmap, final String path, final String name) {
        // A null bitmap returns at once, and no message reaches the handler.
        if (bitmap == null)
            return;
        File folder = new File(path);

        // mkdir creates only the last folder level, so the parent of path must already exist.
        if (!folder.exists())
            folder.mkdir();
        final File myFile = new File(folder, name);
        // An existing file is left untouched. No thread starts, the bitmap is not recycled and the
        // handler gets no message.
        if (!myFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedOutputStream bos = null;
                    int flag = 0;
                    try {
                        File file = new File(path + "/" + name);
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        // Always writes JPEG at quality 80, whatever extension name has.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        flag = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        flag = -1;
                    } finally {
                        if (bos != null)
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        // The bitmap is recycled after every attempt, success or failure, so the
                        // caller must not draw or reuse it after passing it here.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        if (null != mHandler) {
                            // The message is sent from the worker thread, and the handler runs it
                            // on its own looper. It carries what 999 and arg1 1 for success or -1
                            // for failure.
                            Message msg = new Message();
                            msg.what = 999;
                            msg.arg1 = flag;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * 获取volley缓存的路径
     */
    public static String getVolleyCache() {
        String volleyCache = getRootDir() + VOLLEY_CACHE;
        File rFile = new File(volleyCache);
        if (!rFile.exists()) {
            rFile.mkdirs();
        }
        return volleyCache;
    }


    /**
     * 创建文件的方法
     *
     * @param path 目录
     * @param name 文件名
     */
    public static File makeFilePath(String path, String name) {
        File file = null;
        makeRootDirectory(path);
        try {
            // path and name are joined with no separator, so path must end with one. dir/ plus
            // a.txt gives dir/a.txt, while dir plus a.txt gives dira.txt.
            file = new File(path + name);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            // On failure the File object is still returned, pointing at a file that may not exist.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建文件夹的方法
     *
     * @param filePath 目录
     */
    public static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // Only one level is created. A missing parent makes mkdir return false with no
                // error.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * key的存储
     */
    public static String getObjectDir(String key) {
        String rootDir = getRootDir() + OBJECT;
        File mFile = new File(rootDir);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // Creates an empty file at data/key if needed and returns that file's path, not a folder.
        // A key containing slashes needs its subfolders to exist first.
        File myFile = new File(rootDir + key);
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rootDir + key;
    }

    /**
     * 保存分享的图片
     */
    public static File getShareImageDir() {
        String shareimgPath = getRootDir() + IMAGE_SHARE_PATH;
        File file = new File(shareimgPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns the File rather than a string, so the path has no trailing slash.
        return file;
    }

    /**
     * 获取webviews缓存的路径
     */
    public static String getWebViewCacheDir() {
        String wbCache = getRootDir() + WEBVIEW_CACHE;
        File file = new File(wbCache);
        if (!file.exists()) {
            file.mkdirs();
        }
        return wbCache;
    }

    /**
     * 根据流读取字符串
     *
     * @param inputStream 输入流
     */
    public static String readTextFromFile(InputStream inputStream) throws Exception {

        // Decodes with the platform default charset and never closes the stream, which stays the
        // caller's to close.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        StringBuffer stringBuffer = new StringBuffer("");

        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            stringBuffer.append(line);
            // A newline is added after every line, including the last. Lines a and b give a\nb\n,
            // and an empty stream gives an empty string.
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }

}
