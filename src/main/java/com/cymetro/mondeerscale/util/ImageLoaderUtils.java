package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;

public class ImageLoaderUtils {

    /**
     * The three option sets differ only in their placeholder drawable.
     */
    public static c_2 headOptions = new c_2.a_2().a(R.drawable.user2)
            .b(R.drawable.user2)
            .c(R.drawable.user2).a(true).b(true).c(true).a(new com.b.a.b.c.b(300, true, false, false)).a(
            com.b.a.b.a.d.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565).a();
    public static c_2 groupHeadOptions = new c_2.a_2()
            .a(R.drawable.default_head_group)
            .b(R.drawable.default_head_group)
            .c(R.drawable.default_head_group).a(true).b(true).c(true).a(new com.b.a.b.c.b(300, true, false, false)).a(
            com.b.a.b.a.d.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565).a();
    public static c_2 userHeadOptions = new c_2.a_2()
            .a(R.drawable.default_head_user)
            .b(R.drawable.default_head_user)
            .c(R.drawable.default_head_user).a(true).b(true).c(true).a(new com.b.a.b.c.b(300, true, false, false)).a(
            com.b.a.b.a.d.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565).a();


    public static void init(Context context) {
        com.b.a.c.c.a(false);
        com.b.a.c.c.b(false);
        e_2 config = new e_2.a_2(context)
                .a(userHeadOptions)
                .a(new com.b.a.a.b.a.b((int) (Runtime.getRuntime().maxMemory() / 8)))
                .a(new com.b.a.a.a.b.c())
                .a(50 * 1024 * 1024)//50M
                .a();
        d_2.a().a(config);
        // Logs the max, total and free heap in MB; integer division drops the fraction.
        Logger.printAlways("内存信息：", Runtime.getRuntime().maxMemory() / 1024 / 1024,
                Runtime.getRuntime().totalMemory() / 1024 / 1024, Runtime.getRuntime().freeMemory() / 1024 / 1024);
    }

    public static void displayImage(String url, ImageView imageView) {
        d_2.a().a(AppConfig.iconsUrl + url, imageView);
    }

    public static void displayGroupImage(String url, ImageView imageView) {
        d_2.a().a(AppConfig.iconsUrl + url, imageView, groupHeadOptions);
    }

    public static void displayFileOrUrl(String fileOrUrl, ImageView imageView) {
        if (fileOrUrl == null || !fileOrUrl.startsWith("file:///")) {
            fileOrUrl = AppConfig.iconsUrl + fileOrUrl;
        }
        d_2.a().a(fileOrUrl, imageView, headOptions);
    }
}
