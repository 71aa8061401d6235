/*
 * Displays a network image through the shared ImageLoader singleton with one options set that
 * caches in memory and on disk.
 */
package com.dalvovik.eradmicroimage.help;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 用MyApplication配置好的ImageLoader显示网络图片
 */
public class ImageLoaderUtils {
    /**
     * These options are shared by every call.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void displayImageUrl(String url, ImageView imageView, ImageLoadingListener listener) {
        // ImageLoader.getInstance() must already have been initialised, or displayImage throws
        // IllegalStateException.
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
