package com.cymetro.mondeerscale.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

import stubs.device.SimulatedWristband;

@RunWith(AppTestRunner.class)
public class WristbandSyncTest {

    @Rule
    public final TestRule bluetooth = BluetoothScenario.rule();

    @Test
    public void boundBandSyncsSportAndSleepIntoDatabase() {
        SimulatedWristband band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        long now = System.currentTimeMillis();
        band.addSport(now - 3 * 3600000L, 3000, 120, 2000, 30);
        band.addSport(now - 2 * 3600000L, 1500, 60, 1000, 15);
        band.addNight(now - 10 * 3600000L, 8);
        BluetoothScenario.startBound(1, band.getAddress());

        String log = band.getReceived().toString();
        assertTrue(log, band.last(3).text.startsWith("request: device info"));
        assertTrue(log, band.last(104).text.startsWith("time sync"));
        assertEquals("handshake code: 000000", band.last(110).text);
        assertTrue(log, band.last(102).text.startsWith("user info: id 20001"));

        assertEquals(4500, SportInfoDao.sumStepsBetween(now / 1000 - 86400, now / 1000 + 86400));
        int calories = 0, distance = 0;
        for (SportRecord r : SportInfoDao.findUnuploaded(10)) {
            calories += r.getCalories();
            distance += r.getDistance();
        }
        assertEquals(180, calories);
        assertEquals(3000, distance);
        assertEquals(16, SourceSleepDataTable.queryAll().size());
    }
}
