package com.cymetro.mondeerscale.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeInfoTest {

    /** The server's version needs an upgrade only when it is greater, part by part as numbers. */
    @Test
    public void serverVersionIsNewerOnlyWhenGreater() {
        UpgradeInfo info = new UpgradeInfo();
        assertTrue(info.isNewerThan("1.2.10", "1.2.9"));
        assertTrue(info.isAppNeedUpgrade());
        assertTrue(info.isNewerThan("2.0.0", "1.9.9"));
        assertTrue(info.isNewerThan("1.3.0", "1.2.9"));
        assertFalse(info.isNewerThan("1.2.9", "1.2.10"));
        assertFalse(info.isNewerThan("1.9.9", "2.0.0"));
        assertFalse(info.isNewerThan("1.2.9", "1.2.9"));
        assertFalse(info.isAppNeedUpgrade());
    }
}
