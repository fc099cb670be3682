/*
 * Tests the band settings screen and the version screen with a simulated K1 band on firmware 1.5.
 * setUp installs the band, starts the main shell with it and opens menu item 1,
 * WristBandConfiguration. The first test toggles three options and saves, pumps the band link,
 * then checks the command the band logged and the profile's stored setting 2. The second test
 * opens the device information screen and reads the band's model, firmware and serial.
 */
package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.util.SettingUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.SimulatedWristband;

/** The band's settings screen sends the settings and keeps them once the band ACKs; the version screen shows the band. */
@RunWith(AppTestRunner.class)
public class WristBandConfigurationTest {
    /**
     * Both fields are filled by setUp and shared by every test.
     */
    private SimulatedWristband band;
    private WristBandConfiguration settings;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        band.setFirmware("K1", "1.5");
        MainActivity main = BandFlow.startWithBand(band);
        settings = BandFlow.menu(main, 1, WristBandConfiguration.class);
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    @Test
    public void changedSettingsAreSentAndKeptOnceTheBandAcks() throws Exception {
        // Setting 2 is a JSON string, copied here to show that saving replaces it.
        String before = App.getInstance().getUserProfile().getSetting(2);
        settings.findViewById(R.id.hour_system_12).performClick();
        settings.findViewById(R.id.call_shake).performClick();
        settings.findViewById(R.id.imperial_unit).performClick();
        View save = settings.findViewById(R.id.save_layout);
        // The save button appears only after a change and hides again once the band ACKs.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Pumping the simulated link lets the settings write and the band's ACK go through before
        // the checks.
        BandFlow.pump(3);

        // Byte 0: 12-hour clock; byte 1: calls shake (bit 0), no light.
        assertTrue(band.last(103).text.startsWith("settings: command 0, flags 1/0/0/0"));
        assertNotEquals(before, App.getInstance().getUserProfile().getSetting(2));
        // After the ACK, key "22" in the stored JSON reads true through str2Bool.
        assertTrue(SettingUtil.str2Bool(new JSONObject(App.getInstance().getUserProfile().getSetting(2)).getString("22")));
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void theVersionScreenShowsTheSyncedBand() {
        // The title bar's right button opens the device information screen.
        settings.findViewById(R.id.base_right_imagebtn).performClick();
        SetDeviceInformationActivity info = SettingsFlow.next(settings, SetDeviceInformationActivity.class);
        assertEquals("K1", text(info, R.id.sets_device_information_model));
        assertEquals("1.5", text(info, R.id.sets_device_information_softwareVersion));
        // The serial 000001 matches the last three bytes of the band's address C0:00:00:00:00:01.
        assertEquals("000001", text(info, R.id.sets_device_information_serialNumber));
    }

    private static String text(SetDeviceInformationActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
