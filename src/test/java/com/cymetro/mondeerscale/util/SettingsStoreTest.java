/*
 * Tests SettingsStore's per-user settings, each test starting after clearLoginInfo has reset them.
 * It covers how the login id decides the logged-in state and the scale's current member, and an
 * unread notice counter that stays at zero or above. It also covers upload retry flags kept per
 * type, goals that ignore non-positive values, and the once-a-day GPS goal reward.
 */
package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.protocol.DeviceGoals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SettingsStoreTest {

    private SettingsStore store;

    @Before
    public void setUp() {
        store = SettingsStore.getInstance();
        store.clearLoginInfo(); // the logout path: every per-user setting back to its default
    }

    @Test
    public void loginIdDecidesWhoIsLoggedIn() {
        // With no login, the current user id reads as 10000. The store also reports 10000 as the
        // guest member id, with type 1.
        assertEquals("10000", App.getCurrentUserId());
        assertFalse(App.isLoggedIn());
        assertFalse(App.reportUser());
        // With nobody logged in, the scale's current member is the guest id.
        assertEquals(10000, store.getFamilyMemberId());
        assertEquals(1, store.getFamilyMemberType());

        store.setLoginUserId("20001");
        // A null id does not log the user out; clearLoginInfo, called below, is what does.
        store.setLoginUserId(null); // ignored, the id stays
        assertTrue(App.isLoggedIn());
        assertTrue(App.reportUser());
        // Once logged in, the member id is the login id as a number.
        assertEquals(20001, store.getFamilyMemberId());

        store.clearLoginInfo();
        assertFalse(App.isLoggedIn());
    }

    @Test
    public void unreadCountNeverGoesBelowZero() {
        // A negative count is stored as 0.
        store.setNoticeNum(-3);
        assertEquals(0, store.getNoticeNum());
        // Decreasing at zero leaves the count at 0.
        store.decreaseNoticeNum();
        assertEquals(0, store.getNoticeNum());
        store.increaseNoticeNum();
        store.increaseNoticeNum();
        // decrementNoticeNum lowers the count by one: 0 + 1 + 1 - 1 = 1.
        store.decrementNoticeNum();
        assertEquals(1, store.getNoticeNum());
    }

    @Test
    public void uploadRetryFlagsAreKeptPerType() {
        // Flags are set and cleared per type number, so clearing 10 leaves 0 set and 1 was never
        // set.
        store.addUploadFlag(10);
        store.addUploadFlag(0);
        store.removeUploadFlag(10);
        assertFalse(store.isUploadFlagSet(10));
        assertTrue(store.isUploadFlagSet(0));
        assertFalse(store.isUploadFlagSet(1));
        try {
            // 33 is outside the accepted range and must throw a RuntimeException.
            store.addUploadFlag(33);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void goalsIgnoreNonPositiveValues() {
        // Before any set, the sleep goal is the DeviceGoals default and the GPS goal is 5000.
        assertEquals(DeviceGoals.DEFAULT_SLEEP_GOAL, store.getSleepGoal());
        store.setSleepGoal(7 * 3600);
        // 0 is ignored, so the seven-hour goal stays.
        store.setSleepGoal(0);
        assertEquals(7 * 3600, store.getSleepGoal());

        assertEquals(5000, store.getGpsGoal());
        store.setGpsGoal(-1);
        assertEquals(5000, store.getGpsGoal());
        store.setGpsGoal(8000);
        assertEquals(8000, store.getGpsGoal());
    }

    @Test
    public void gpsGoalRewardIsOncePerDay() throws InterruptedException {
        store.setGpsGoalFinishTime(); // records that today's GPS goal was reached
        Thread.sleep(5); // the store reads the real clock; a check in the same millisecond says "reset"
        // Once the finish time is recorded, the reset check answers no.
        assertFalse(store.shouldResetGpsGoal());
    }
}
