/*
 * Tests that the unit chosen in WeightDisplay is saved in SettingsStore and used to convert,
 * format and name weights given in kilograms. The After method switches back to kilograms for
 * later tests.
 */
package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.util.WeightDisplay.WeightUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WeightDisplayTest {

    @After
    public void backToKilograms() {
        WeightDisplay.setCurrentUnit(WeightUnit.UNIT_KG);
    }

    @Test
    public void chosenUnitIsSavedAndUsedForEveryWeight() {
        WeightDisplay.setCurrentUnit(WeightUnit.UNIT_LB);
        assertEquals(WeightUnit.UNIT_LB, SettingsStore.getInstance().getScalesUnit());
        assertEquals("154.2", WeightDisplay.formatWeight(70.0)); // 154.28 lb, cut not rounded
        assertEquals("lb", WeightDisplay.getUnitName());

        WeightDisplay.setCurrentUnit(WeightUnit.UNIT_ST);
        // convertWeight returns a number, not text, and the test expects 11.0 for 70 kg.
        assertEquals(11.0, WeightDisplay.convertWeight(70.0), 1e-6);
        assertEquals("st", WeightDisplay.getUnitName());

        WeightDisplay.setCurrentUnit(WeightUnit.UNIT_KG);
        assertEquals(WeightUnit.UNIT_KG, WeightDisplay.getCurrentUnit());
        // Without a digit count, one decimal is kept and cut, so 70.09 shows as 70.0. With a count
        // of 2, it shows as 70.09.
        assertEquals("70.0", WeightDisplay.formatWeight(70.09));
        assertEquals("70.09", WeightDisplay.formatWeight(70.09, 2));
        assertEquals("kg", WeightDisplay.getUnitName());
    }
}
