/*
 * Test screen whose buttons resolve host names and post sample notifications. onClick dispatches
 * on the view id. One button logs the DNS results for three host names on a worker thread, and one
 * posts a big-text notification through the manager obtained in onCreate. Two more post
 * upload-error notifications, in big-text and inbox style, under a shared id. onCreate must run
 * before onClick because mManager is set there.
 */
package com.cymetro.mondeerscale.wankahessian;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UploadTestActivity extends BaseActivity {

    private NotificationManager mManager;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip:
                // Lookups run on a separate thread because Android rejects network access on the
                // main thread; an UnknownHostException from one name stops the lookups for the
                // names after it.
                new Thread() {
                    public void run() {
                        try {
                            printAllHost("www.baidu.com");
                            printAllHost("www.google.com");
                            printAllHost("sport.server.example");
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case R.id.gps:
                Notification noti = new NotificationCompat.Builder(this)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("xxxxxxxxxx").setBigContentTitle("new"))
                        .setSmallIcon(R.drawable.ce_linkicon).build();
                // Id 1 differs from the 100866 used by the other two notifications, so this one is
                // shown alongside them rather than replacing them.
                mManager.notify(1, noti);

                break;
            case R.id.dev_sleep:
                showNotify();
                break;
            case R.id.dev_sport:
                showInboxNotify();
                break;

            default:
                break;
        }
    }

    private void showNotify() {

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Big-text style shows the full message when the notification is expanded; the text says
        // that uploading data to the server failed because the device's clock is ahead of the
        // server's.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().setBigContentTitle("上传数据到服务器出错").bigText("当前系统时间大于服务器时间，上传数据到服务器出错");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ce_linkicon).setStyle(bigTextStyle);
        // Uses the same id as showInboxNotify, so each replaces the other's notification.
        mgr.notify(100866, mBuilder.build());
    }

    private void showInboxNotify() {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Inbox style shows the addLine text as one line under the title, with the summary text
        // below it.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setSummaryText("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")
                .setBigContentTitle("上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错上传数据到服务器出错")
                .addLine("当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存当前系统时间大于服务器时间，数据不会在服务器保存");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ce_linkicon).setStyle(inboxStyle);
        mgr.notify(100866, mBuilder.build());
    }

    private void printAllHost(String domain) throws UnknownHostException {
        // getAllByName returns every address the name resolves to, and each is logged with its
        // host name; it throws UnknownHostException if none is found.
        InetAddress[] allByName = InetAddress.getAllByName(domain);
        for (InetAddress inetAddress : allByName) {
            Logger.printAlways(inetAddress.getHostName(), inetAddress.getHostAddress());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_test);
        // Set here and read by the gps case in onClick.
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
