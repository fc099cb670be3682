/*
 * Reports the installed version name and, as a locally bound service, downloads from a URL into
 * the cache while publishing size and progress through public fields and one optional listener.
 * Clients bind, call getService() on the returned binder, optionally set a listener, then call
 * download() on a worker thread.
 */
package com.cymetro.mondeerscale.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cymetro.common.task.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's version name, and a bound service that downloads a new app package in the background
 * (to apk/app.apk in the cache), reporting its progress to one listener.
 */
public class VersionUtils extends Service {

    public interface ProgressListener {
        void onMax(int max);

        void onProgress(long downloadedBytes);
    }

    public class VersionBinder extends Binder {
        public VersionUtils getService() {
            return VersionUtils.this;
        }
    }

    public boolean isDownloading;
    public int totalSize;
    public int downloadedSize;

    private ProgressListener progressListener;

    /**
     * getPackageInfo throws the checked PackageManager.NameNotFoundException, which is why the
     * signature declares Exception.
     */
    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public String getLocalVersionName(Context context) throws Exception {
        return getVersionName(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one returns this same service instance.
        return new VersionBinder();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Blocks until the package is downloaded; call it off the main thread.
     */
    public void download(String url) throws Exception {
        isDownloading = true;
        downloadedSize = 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // getContentLength is -1 when the server sends no length, and onMax receives that
            // value unchanged.
            totalSize = connection.getContentLength();
            if (progressListener != null) progressListener.onMax(totalSize);
            in = connection.getInputStream();
            // A plain FileOutputStream truncates any earlier app.apk, so each download starts the
            // file afresh.
            out = new FileOutputStream(new File(FileUtils.getCacheFile("apk"), "app.apk"));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloadedSize += len;
                // The count is cumulative: after chunks of 8192 and 500 bytes the listener sees
                // 8192, then 8692.
                if (progressListener != null) progressListener.onProgress(downloadedSize);
            }
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
            connection.disconnect();
            // Runs on success and on exception alike, so isDownloading is false once the call
            // returns or throws; any exception still propagates.
            isDownloading = false;
        }
    }
}
