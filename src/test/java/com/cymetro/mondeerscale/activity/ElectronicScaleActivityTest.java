package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.scale.claim.ClaimDataActivity;
import com.cymetro.mondeerscale.activity.scale.claim.MemberChooseDialogFragment;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.bluetooth.transfer.TransferQueue;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.device.SimulatedScale;

/**
 * The scale home from the app's start, with the back-end stand-in and the simulated scale: the
 * scale connects, a weighing lands on the dial with its health grades and goes up to the server.
 */
@RunWith(AppTestRunner.class)
public class ElectronicScaleActivityTest {

    private SimulatedScale scale;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ScaleFlow.reset();
        ScaleFlow.startServer();
        userId = SettingsFlow.loginNewUser("scale-test");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BleManager, its scale link and its transfer queue live for the whole run: drop what an
        // earlier test left there.
        BluetoothManager.getInstance(3).reset();
        BleManager.getInstance().setTransportState(3);
        SettingsStore.getInstance().setLaunchShow(false);
        scale = SimulatedScale.install("SCALE", "C0:00:00:00:00:03");
        scale.setFamilyId(FamilyStore.getCurrentFamily().getFamilyId());
        SettingsStore.getInstance().setBluetoothAddress(3, "C0:00:00:00:00:03");
    }

    @After
    public void tearDown() throws Exception {
        // BleManager keeps its scale link for the whole run: drop it the app's own way.
        BluetoothManager.getInstance(3).reset();
        SettingsFlow.stopServer();
        ScaleFlow.reset();
    }

    /** Moves fake time on in 50 ms steps, the transfer thread included, with real time for network replies. */
    private static void pump(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(TransferQueue.workerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            pump(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static JSONArray serverRows(JSONObject query) {
        try {
            return new JSONArray(HessianUtil.getUService().getHealthDayDetail(query.toString()));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private ElectronicScaleActivity startApp() throws InterruptedException {
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        pump(1000);
        // Pull to refresh: reconnects the bound scale unless it is connected already.
        home.onRefresh();
        pump(20000);
        return home;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void weighingShowsOnDialWithGradesAndIsUploaded() throws Exception {
        ElectronicScaleActivity home = startApp();
        // The visitor is the current member of the default family; the scale is matched and connected.
        assertEquals(home.getString(R.string.visitor), text(home, R.id.tv_username));
        assertEquals(home.getString(R.string.wanka_337), text(home, R.id.tv_ble_status));
        assertEquals("0.0 kg", text(home, R.id.tv_weight_small));

        // The visitor (record member 0) steps on: 65 kg at 170 cm, BMI 22.5, 15 % fat: all normal.
        SimulatedScale.Reading r = new SimulatedScale.Reading(65.0);
        r.userType = 1;
        r.bmi = 22.5;
        r.fat = 15;
        scale.weigh(r);
        pump(3000);

        assertEquals(65.0, WeightDao.listTodayByUser(1, 0).get(0).getWeight(), 0.01);
        assertEquals("65.0 kg", text(home, R.id.tv_weight_small));
        assertEquals(home.getString(R.string.wanka_338, "65.0"), text(home, R.id.btn_weight_hint));
        HealthSuggestDialog dialog = (HealthSuggestDialog) home.getFragmentManager()
                .findFragmentByTag("HealthSuggestDialogFragment");
        assertNotNull(dialog);
        assertEquals("Weight: Normal, BMI: " + home.getString(R.string.weight_normal_2)
                        + ", body fat: Normal. " + home.getString(R.string.health_suggest_end_good),
                ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());

        // A reading without fat (no bare feet on the electrodes) asks to weigh again barefoot.
        SimulatedScale.Reading shod = new SimulatedScale.Reading(65.4);
        shod.userType = 1;
        shod.fat = 0;
        scale.weigh(shod);
        pump(3000);
        assertNotNull(home.getFragmentManager().findFragmentByTag("NotShoesDialogFragment"));
        assertEquals(home.getString(R.string.wanka_338, "65.4"), text(home, R.id.btn_weight_hint));
        assertEquals(2, WeightDao.listTodayByUser(1, 0).size());

        // The upload is queued; the service sends the row to the server.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.MEASURE, upload.getIntExtra("type", -1));
        Robolectric.buildService(UploadService.class, upload).create().get().onStartCommand(upload, 0, 1);
        JSONObject query = new JSONObject().put("username", userId).put("user_type", 1).put("user_id", 0)
                .put("start_day", DateTimeUtils.formatNow("yyyy-MM-dd"))
                .put("end_day", DateTimeUtils.formatMillis(System.currentTimeMillis() + 86400000L, "yyyy-MM-dd"));
        JSONArray[] onServer = new JSONArray[1];
        await(() -> (onServer[0] = serverRows(query)).length() == 2);
        assertEquals(65.0, onServer[0].getJSONObject(0).getDouble("weight"), 0.01);
        assertEquals(65.4, onServer[0].getJSONObject(1).getDouble("weight"), 0.01);

        // Tapping the status of the bound scale offers to unbind it; the profile stays the account's.
        home.findViewById(R.id.tv_ble_status).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SettingsStore.getInstance().getBluetoothAddress(3));
        assertEquals(userId, App.getInstance().getUserProfile().getUserId());
    }

    @Test
    public void unsureReadingIsClaimedFromTheBadge() throws Exception {
        ElectronicScaleActivity home = startApp();
        // The scale is not sure whose reading it is: it goes to the unclaimed list.
        SimulatedScale.Reading r = new SimulatedScale.Reading(80.0);
        r.status = 1;
        r.userType = 1;
        scale.weigh(r);
        pump(3000);
        TextView badge = home.findViewById(R.id.tv_undistribute);
        assertEquals("1", badge.getText().toString());
        assertEquals(0, WeightDao.listTodayByUser(1, 0).size());

        badge.performClick();
        ShadowActivity.IntentForResult claim = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ClaimDataActivity.class.getName(), claim.intent.getComponent().getClassName());
        ClaimDataActivity list = Robolectric.buildActivity(ClaimDataActivity.class, claim.intent).setup().get();
        await(() -> ((ListView) list.findViewById(R.id.list_view)).getCount() == 2);
        ListView rows = list.findViewById(R.id.list_view);
        rows.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MemberChooseDialogFragment chooser = (MemberChooseDialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
        RecyclerView members = chooser.getView().findViewById(R.id.recycler_view);
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        members.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, WeightDao.listTodayByUser(1, 0).size());
        assertEquals(0, WeightDao.countPendingTimes());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(home).receiveResult(claim.intent, Activity.RESULT_OK, null);
        pump(500);
        assertEquals("80.0 kg", text(home, R.id.tv_weight_small));
    }
}
