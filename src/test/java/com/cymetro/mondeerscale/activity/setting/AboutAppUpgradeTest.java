/*
 * Robolectric test of the app self-upgrade path. An installed version set to 0.9.0 and a connected
 * Wi-Fi link lead the scale home to mark the app as needing an upgrade. The settings hub then
 * opens the upgrade screen, and the bound VersionUtils service downloads the announced package
 * into the cache. The test builds that service itself and registers its binder, so the app's
 * bindService reaches the same instance whose download fields the test reads. Finally the screen
 * is destroyed and a second download shows that the old screen's progress dialog is no longer
 * changed.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cymetro.common.task.FileUtils;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.util.VersionUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class AboutAppUpgradeTest {

    /**
     * Setup and teardown for this test come from this rule, not from a reset method.
     */
    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    @Test
    public void olderAppDownloadsThePackageTheServerAnnounces() throws Exception {
        App app = App.getInstance();
        // An installed 0.9.0 on Wi-Fi: the scale home asks the server for the published versions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network is what ConnectivityManager reports to the app, so the app
        // sees a connected Wi-Fi link.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric creates the service here rather than the app starting it, so the test holds
        // the instance whose isDownloading and totalSize it reads later.
        VersionUtils service = Robolectric.buildService(VersionUtils.class).create().get();
        // With this binder registered, any bindService to the VersionUtils component receives this
        // instance's onBind result.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VersionUtils.class), service.onBind(null));

        ElectronicScaleActivity home = startLoggedIn();
        // Polls until the upgrade check has recorded that an upgrade is needed, so the hub is
        // opened after that state exists.
        await(() -> app.getSettings().isAppNeedUpgrade());
        SetsAboutActivity hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        assertTrue("a user sees the control", hub.findViewById(R.id.ll_APP_upgrade).isShown());
        hub.findViewById(R.id.ll_APP_upgrade).performClick();
        // Runs pending main-looper work so that the click's started intent is recorded before it
        // is taken.
        SettingsFlow.idle();
        // The recorded intent is replayed into a controller the test owns, so the test can later
        // drive pause, stop and destroy. setup runs create, start and resume.
        ActivityController<AboutAppUpgrade> screen = Robolectric.buildActivity(AboutAppUpgrade.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        AboutAppUpgrade upgrade = screen.get();
        // The server announces version 1.0, shown after the newest-version label.
        assertEquals(upgrade.getString(R.string.zuixinbanben) + "1.0",
                ((TextView) upgrade.findViewById(R.id.tv_app_new_version)).getText().toString());
        // The server gives the size in KB: 64 KB is 0.1 M.
        assertEquals(upgrade.getString(R.string.shengjibao) + "0.1M",
                ((TextView) upgrade.findViewById(R.id.tv_app_pakage_size_head)).getText().toString());

        // The downloaded package is app.apk inside the cache folder named apk.
        File apk = new File(FileUtils.getCacheFile("apk"), "app.apk");
        // The download thread ends by posting the label back to the screen: wait for that too.
        await(() -> apk.length() == 64 * 1024 && !service.isDownloading && upgrade.getString(R.string.xiazai)
                .equals(((TextView) upgrade.findViewById(R.id.text_download_new_version)).getText().toString()));
        // totalSize matches the 64 KB the server sent and the file length awaited above.
        assertEquals(64 * 1024, service.totalSize);
        assertEquals(upgrade.getString(R.string.xiazai),
                ((TextView) upgrade.findViewById(R.id.text_download_new_version)).getText().toString());
        // The progress dialog is closed once the download has ended.
        assertFalse(upgrade.progressDialog.isShowing());

        // Once the screen is left, a download that the service goes on with no longer drives its dialog.
        screen.pause().stop().destroy();
        // A max of 1 marks the dialog: a download that still drove it would overwrite this value.
        upgrade.progressDialog.setMax(1);
        // The URL comes from the UpdateEntity that the hub passed as the appUpdateEntity extra, so
        // the same package is fetched again.
        service.download(((UpdateEntity) upgrade.getIntent().getSerializableExtra("appUpdateEntity")).getUrl());
        // The max is still 1, so the new download did not set the destroyed screen's dialog.
        assertEquals(1, upgrade.progressDialog.getMax());
    }
}
