/*
 * Drives UploadService end to end against the stub backend. The app queues upload intents,
 * runQueuedUpload replays each one, and the tests wait on the database and server for the result.
 * A scale weighing assigned through the member dialog reaches the health server and, with a QQ
 * login, QQ Health. A failed upload sets a flag and registers NetworkReceiver, and a connectivity
 * broadcast brings the retry. GPS runs drain in batches. The QQ logout after each test keeps the
 * SDK login restored in one test from reaching the next.
 */
package com.cymetro.mondeerscale.common.upload;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import stubs.backend.BackendServer;

@RunWith(AppTestRunner.class)
public class UploadServiceTest {

    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    @After
    public void qqLogout() {
        QqAuthManager.getTencent().logout(null);
    }

    /** Runs the upload job the app queued, as Android would. */
    private static void runQueuedUpload() {
        // Each call takes the next intent the app started, so the calls must match the uploads the
        // app queued; with none left the intent is null and the test fails here.
        Intent upload = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // create and startCommand take the place of the system starting the service, which
        // Robolectric leaves to the test.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void weighingAssignedToTheUserIsUploadedAndMarked() throws Exception {
        String userId = SettingsFlow.loginNewUser("upload-user");
        // The family the login fetches; QQ Health bound (the login reply of the QQ SDK).
        FamilyStore.importFamilyJson(ScaleFlow.serverFamily(userId).toString());
        QqAuthManager.restoreLogin(QqAuthManager.getTencent(),
                "{\"openid\":\"QQ1\",\"access_token\":\"TOKEN1\",\"expires_in\":7776000}");
        ElectronicScaleActivity home = startLoggedIn();

        // The scale could not tell who stood on it (status 2), so the home screen asks.
        BodyFatRecord weighing = new BodyFatRecord();
        weighing.weight = 61.5;
        weighing.time = System.currentTimeMillis();
        weighing.setStatus(2);
        home.sendOrderedBroadcast(new Intent("ACTION_GATT_BODYFATINFO_NOTIFY_UI").putExtra("bodyFat", weighing), null);
        idle();
        DialogFragment choose = (DialogFragment) home.getFragmentManager().findFragmentByTag("MemberChooseDialogFragment");
        RecyclerView members = choose.getDialog().findViewById(R.id.recycler_view);
        // Measuring and laying out the list makes the RecyclerView create its rows; before layout
        // getChildAt(0) has no row to click.
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 800);
        members.getChildAt(0).performClick();
        assertEquals(1, WeightDao.listNotUploaded().size());
        BodyFatRecord stored = WeightDao.listNotUploaded().get(0);
        // Row 0 is the logged-in user, so the weighing now belongs to that user and waits for
        // upload.
        assertEquals(Integer.parseInt(userId), stored.getUserId());

        runQueuedUpload();
        await(() -> WeightDao.listNotUploaded().isEmpty());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(weighing.time));
        // The query spans the weighing's day and the next one, 86400000 ms later, so the single
        // record falls inside it.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(weighing.time + 86400000L));
        JSONArray onServer = new JSONArray(HessianUtil.getUService().getHealthDayDetail(new JSONObject()
                .put("username", userId).put("user_type", stored.userType).put("user_id", stored.userId)
                .put("start_day", day).put("end_day", tomorrow).toString()));
        assertEquals(1, onServer.length());
        assertEquals(61.5, onServer.getJSONObject(0).getDouble("weight"), 0.001);

        // The user's own weighing also goes to QQ Health.
        runQueuedUpload();
        // The second queued job sends the QQ report; the request count is polled rather than
        // checked once, since the upload finishes after the service start returns.
        await(() -> BackendServer.outsideRequests().size() == 1);
        String report = BackendServer.outsideRequests().get(0);
        assertTrue(report, report.startsWith("POST /v3/health/report_weight ") && report.contains("openid=QQ1")
                && report.contains("weight=61.5"));
    }

    @Test
    public void failedUploadIsRetriedWhenTheNetworkComesBack() throws Exception {
        SettingsFlow.loginNewUser("retry-user");
        // With the server stopped, the upload of the one inserted weighing fails.
        SettingsFlow.stopServer();
        WeightDao.insertIfAbsent(new BodyFatRecord(0, 0, 0, 0, 1, 70.2, 0, 0, 0, 0, 0, 0, 0,
                System.currentTimeMillis(), 0, 0));

        UploadService.startUpload(UploadService.MEASURE);
        runQueuedUpload();
        // The service sets the flag and then registers the receiver: wait for the last step.
        await(() -> networkReceivers() == 1);
        // After the failure the MEASURE flag stays set and the record is still not uploaded, so
        // the pending work is kept for the retry.
        assertTrue(SettingsStore.getInstance().isUploadFlagSet(UploadService.MEASURE));
        assertEquals(1, WeightDao.listNotUploaded().size());

        SettingsFlow.startServer();
        // The connectivity broadcast reaches NetworkReceiver, after which no NetworkReceiver stays
        // registered and a new upload is queued for runQueuedUpload to run; the flag clears once
        // that upload succeeds.
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, networkReceivers());
        runQueuedUpload();
        await(() -> WeightDao.listNotUploaded().isEmpty());
        assertFalse(SettingsStore.getInstance().isUploadFlagSet(UploadService.MEASURE));
    }

    /** GPS runs go up ten at a time; a full batch makes the service fetch the next one. */
    @Test
    public void pendingRunsGoUpInBatchesUntilNoneIsLeft() throws Exception {
        String userId = SettingsFlow.loginNewUser("runs-user");
        // Twelve runs, one a minute from 08:10 to 08:21, make one full batch of ten and a second
        // of two, so the service must fetch again after the first batch.
        for (int i = 0; i < 12; i++) {
            SportSectionDao.saveSection(new GpsRecord(userId, "run-" + i, "2026-12-01 08:" + (10 + i) + ":00",
                    "2026-12-01 08:" + (10 + i) + ":50", 1, 5, 0, 150, 50, ""));
        }
        UploadService.startUpload(UploadService.DEVICE);
        runQueuedUpload();
        await(() -> SportSectionDao.findUnuploaded(-1).isEmpty());
        // A cleared DEVICE flag shows the service stopped with no run left over.
        assertFalse(SettingsStore.getInstance().isUploadFlagSet(UploadService.DEVICE));
    }

    /**
     * Counts NetworkReceiver instances among the application's registered receivers, showing when
     * the retry receiver is registered and when it is gone again.
     */
    private static int networkReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(App.getInstance()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NetworkReceiver) {
                count++;
            }
        }
        return count;
    }
}
