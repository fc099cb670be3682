/*
 * Shows the details of an app update passed in through the launching intent, and drives its
 * download through the VersionUtils service, which does the actual transfer. onCreate fills the
 * views, prepares a horizontal progress dialog, and then both starts and binds the service. When
 * the binding arrives, the connection installs a progress listener that feeds the dialog and calls
 * checkAndUpgrade, so a download begins without a tap. The download button calls checkAndUpgrade
 * again. That either starts a new download on a worker thread or, if the service is already
 * downloading, reopens the dialog at the service's current totals.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.util.VersionUtils;
import com.cymetro.mondeerscale.util.ResUtil;
import com.cymetro.mondeerscale.util.NetworkUtils;
import com.cymetro.mondeerscale.util.ToastHelper;

import java.util.IllegalFormatConversionException;

/**
 * 关于界面 APP版本升级
 */
public class AboutAppUpgrade extends BaseActivity implements View.OnClickListener {
    TextView statusText;// 显示升级状态
    ProgressDialog progressDialog;

    private LinearLayout downloadTxt;// 下载新版本
    private TextView appTypeView;// APP类型
    private TextView publishTimeView;// 发布时间
    private String updateInfo;// 升级说明
    private String updateTime;// 升级时间
    private String fileSize;// 升级包大小
    private TextView updateInfoView;// 升级说明
    private TextView packageSizeView;// 升级包大小
    private TextView newVersionView;// 最新版本
    private TextView descriptionView;
    private TextView oldVersionView;// 已安装版本
    private TextView packageSizeHeadView;
    private String nowVersion;//当前版本
    private UpdateEntity updateEntity;


    VersionUtils versionUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app_promotion);
        // These extras are read before initViews, which copies updateInfo into its view, and
        // initData later reads updateTime and fileSize, so both methods depend on this order.
        nowVersion = getIntent().getStringExtra("nowVersion");
        updateInfo = getIntent().getStringExtra("app_updateinfo_forWeb");
        updateTime = getIntent().getStringExtra("app_updatatime_forWeb");
        fileSize = getIntent().getStringExtra("app_fileSize");
        initViews();
        // The max of 100 holds only until the service reports the real byte total through onMax,
        // or checkAndUpgrade copies its totalSize.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(ResUtil.getString(this,R.string.AboutAppUpgrade_zhengZaiXiaZai));

        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, so a download can go on once this screen is gone.
        startService(new Intent(this, VersionUtils.class));
        bindService(new Intent(this, VersionUtils.class), serviceConnection, BIND_AUTO_CREATE);
        initData();
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
             versionUtils = ((VersionUtils.VersionBinder) service).getService();
            // The status can reflect a download started by an earlier instance of this screen,
            // because the service outlives it.
            if(versionUtils.isDownloading){
                statusText.setText(getResources().getString(R.string.zhengzaihoutaigengxin));
            }else {
                statusText.setText(getResources().getString(R.string.xiazai));
            }
            versionUtils.setProgressListener(new VersionUtils.ProgressListener() {
                @Override
                public void onMax(int max) {
                    progressDialog.setMax(max);
                }

                @Override
                public void onProgress(long downloadedBytes) {
                    // Progress is in raw bytes, matching the byte total set through onMax.
                    progressDialog.setProgress((int) downloadedBytes);
                    try {
                        // Sizes are shown in mebibytes with two decimals, so 3145728 of 6291456
                        // bytes becomes "3.00M/6.00M".
                        float fileSize = versionUtils.totalSize * 1.0F / 1024F / 1024F;
                        String formatSize;
                        formatSize = String.format("%.2fM/%.2fM", (downloadedBytes * 1.0F / 1024F / 1024F), fileSize);
                        progressDialog.setProgressNumberFormat(formatSize);
                    } catch (IllegalFormatConversionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
            Log.d("ming", "start upgrade");
            // Calling this here starts the download as soon as the binding is ready. A tap before
            // this point finds versionUtils null in checkAndUpgrade and does nothing.
            checkAndUpgrade();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            versionUtils = null;
        }
    };


    /**
     * Receives the message posted when the worker thread's download call returns or throws, and
     * resets the status text on the main thread; the message code is not inspected.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            statusText.setText(R.string.xiazai);
        }

    };


    private void startDownload(final String url) {

        try {
            Log.i("ming", "updateApk" + url);
            statusText.setText(getResources().getString(R.string.zhengzaihoutaigengxin));
            progressDialog.show();
            // versionUtils.download runs on a fresh thread. The dialog is dismissed whether the
            // call returns normally or throws, and the status reset is posted in both cases.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        versionUtils.download(url);

                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    updateHandler.sendEmptyMessage(11);
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化控件
     */
    public void initViews() {
        setTitle(getResources().getString(R.string.App_shengji));
        updateInfoView = (TextView) findViewById(R.id.about_app_updata_info);
        updateInfoView.setText(updateInfo);

        statusText = (TextView) findViewById(R.id.text_download_new_version);
        downloadTxt = (LinearLayout) findViewById(R.id.btn_download_new_version);
        downloadTxt.setOnClickListener(this);

        appTypeView = (TextView) findViewById(R.id.tv_app_type);

        publishTimeView = (TextView) findViewById(R.id.tv_app_publish_time);
        packageSizeView = (TextView) findViewById(R.id.tv_app_pakage_size);
        newVersionView = (TextView) findViewById(R.id.tv_app_new_version);
        descriptionView = (TextView) findViewById(R.id.tv_app_description);
        oldVersionView = (TextView) findViewById(R.id.tv_app_old_version);
        packageSizeHeadView = (TextView) findViewById(R.id.tv_app_pakage_size_head);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Requires the appUpdateEntity extra; its URL is what checkAndUpgrade later hands to
        // startDownload.
        updateEntity = (UpdateEntity) getIntent().getSerializableExtra("appUpdateEntity");
        appTypeView.setText(updateEntity.getProductName());
        publishTimeView.setText(getResources().getString(R.string.fabushijian) + updateEntity.getPublishDate());
        newVersionView.setText(getResources().getString(R.string.zuixinbanben) + updateEntity.getVersion());
        oldVersionView.setText(getResources().getString(R.string.updatatime) + updateTime);
        // fileSize is shown as received with "M" appended, so the extra is expected to already be
        // in megabytes.
        packageSizeHeadView.setText(getResources().getString(R.string.shengjibao) + fileSize + "M");
        System.out.println("appUpdateEntity" + updateEntity.getProductName());
    }

    /**
     * Network availability is checked before the binding. With no network only a toast is shown.
     */
    public void checkAndUpgrade() {
        if (NetworkUtils.isNetworkAvailable()) {
            // 服务尚未绑定时无法开始下载
            if (versionUtils == null) {
                Log.d("liu", "versionUtils=null");
                return;
            }
            if (!versionUtils.isDownloading) {
                startDownload(updateEntity.getUrl());
            } else {
                // Reopening mid-download copies the service's byte totals, so the dialog resumes
                // at the current position rather than at zero.
                progressDialog.setMax(versionUtils.totalSize);
                progressDialog.setProgress(versionUtils.downloadedSize);
                progressDialog.show();
            }
        } else {
            ToastHelper.showToast(R.string.AboutDeviceUpgrade_netbreak);
        }

    }

    /**
     * 下载按钮
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_download_new_version:
                checkAndUpgrade();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service may go on downloading: it must no longer drive this screen's dialog. A new
        // screen sets its own listener when it binds again.
        if (versionUtils != null) {
            versionUtils.setProgressListener(null);
        }
        progressDialog.dismiss();
        unbindService(serviceConnection);
    }
}
