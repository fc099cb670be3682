package com.cymetro.common.task;

import android.content.Context;

import com.cymetro.mondeerscale.App;

import java.io.File;

public class FileUtils {

    /**
     * A folder of that name in the app's cache (external when mounted), created if needed.
     */
    public static File getCacheFile(String dirName) {
        Context context = App.getInstance();
        File root = context.getExternalCacheDir();
        File dir = new File(root != null ? root : context.getCacheDir(), dirName);
        dir.mkdirs();
        return dir;
    }
}
