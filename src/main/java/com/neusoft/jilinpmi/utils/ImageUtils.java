/*
 * Passes an image address and target view straight to the shared ImageLoader instance, which loads
 * and shows the image asynchronously.
 */
package com.neusoft.jilinpmi.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {
    /**
     * 加载网络图片
     *
     * @param imgPath   图片路径
     * @param imageView 加载图片控件
     */
    public static void displayImages(String imgPath, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imgPath, imageView);
    }
}
