/*
 * Configures Universal Image Loader and loads avatar images through it. init must run before any
 * display call, because the loader singleton needs its configuration first. init installs
 * userHeadOptions as the default options, an LRU memory cache and an MD5-named disk cache. The
 * three option sets differ only in their placeholder drawable. The display methods prepend
 * AppConfig.iconsUrl before handing a path to the loader.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;

public class ImageLoaderUtils {

    /**
     * The placeholder shows while loading, for an empty URI and on failure, and the view is reset
     * before each load. Results are cached in memory and on disk and fade in over 300 ms only when
     * fetched from the network. Images are scaled exactly to the target size and decoded as
     * RGB_565, which uses 2 bytes per pixel and drops alpha.
     */
    public static DisplayImageOptions headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user2)
            .showImageForEmptyUri(R.drawable.user2)
            .showImageOnFail(R.drawable.user2).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false)).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
    public static DisplayImageOptions groupHeadOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_group)
            .showImageForEmptyUri(R.drawable.default_head_group)
            .showImageOnFail(R.drawable.default_head_group).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false)).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
    public static DisplayImageOptions userHeadOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_user)
            .showImageForEmptyUri(R.drawable.default_head_user)
            .showImageOnFail(R.drawable.default_head_user).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false)).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();


    public static void init(Context context) {
        L.writeDebugLogs(false);
        L.writeLogs(false);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(userHeadOptions)
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)//50M
                .build();
        ImageLoader.getInstance().init(config);
        // Logs maximum, total and free heap in whole megabytes.
        Logger.printAlways("内存信息：", Runtime.getRuntime().maxMemory() / 1024 / 1024,
                Runtime.getRuntime().totalMemory() / 1024 / 1024, Runtime.getRuntime().freeMemory() / 1024 / 1024);
    }

    public static void displayImage(String url, ImageView imageView) {
        // No options are passed, so the defaults set in init apply.
        ImageLoader.getInstance().displayImage(AppConfig.iconsUrl + url, imageView);
    }

    public static void displayGroupImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(AppConfig.iconsUrl + url, imageView, groupHeadOptions);
    }

    public static void displayFileOrUrl(String fileOrUrl, ImageView imageView) {
        if (fileOrUrl == null || !fileOrUrl.startsWith("file:///")) {
            fileOrUrl = AppConfig.iconsUrl + fileOrUrl;
        }
        ImageLoader.getInstance().displayImage(fileOrUrl, imageView, headOptions);
    }
}
