/*
 * Runs a scale weighing end to end. A simulated scale of the current family is bound as type 3,
 * and the app's sync messages to it are checked. A member is then added and pushed to the scale,
 * and a weighing is saved and graded. The BluetoothScenario rule gives each test a fresh Bluetooth
 * stack and database and releases them afterwards. The scale's whole received log is passed as the
 * failure message, so a broken sync shows the full exchange.
 */
package com.cymetro.mondeerscale.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.HealthSuggestDialog;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMap;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

import stubs.device.SimulatedScale;

@RunWith(AppTestRunner.class)
public class ScaleWeighingTest {

    @Rule
    public final TestRule bluetooth = BluetoothScenario.rule();

    @Test
    public void weighingOfMatchedMemberIsSaved() {
        SimulatedScale scale = SimulatedScale.install("SCALE", "C0:00:00:00:00:03");
        Family family = FamilyStore.getCurrentFamily();
        // The scale reports the current family's id, which the app then sends back in the family
        // message checked below.
        scale.setFamilyId(family.getFamilyId());

        ElectronicScaleActivity home = BluetoothScenario.startBound(3, scale.getAddress());
        String log = scale.getReceived().toString();
        // Within the 20 seconds of startBound, the last messages of types 2, 104 and 103 show the
        // device-info request, the family id and the time sync.
        assertTrue(log, scale.last(2).text.startsWith("request: device info"));
        assertTrue(log, scale.last(104).text.endsWith("family " + family.getFamilyId()));
        assertTrue(log, scale.last(103).text.startsWith("time sync"));

        // The family gains the account member (70-75 kg): the app sends the scale its members.
        MemberStore.saveMember(new FamilyMember.AccountMember(
                new UserInfo("", 72f, 175, 1, "me", "20001", "1990-05-01", ""), new FamilyMemberMap(null,
                App.getCurrentUserId(), 0, 20001, family.getFamilyId(), new Date(), "me", 75f, 70f)));
        // The family row is saved again with the new member count, which is what makes the app
        // send the scale its members; three seconds of pumping deliver them.
        int n = FamilyStore.getFamilyMembers().size();
        FamilyStore.saveFamily(new Family(family.getId(), family.getLoginId(), family.getFamilyId(), family.getFamilyName(),
                family.getAdminId(), n, family.getCreateTime(), family.getSignature(), family.getHeadIco(), family.getLastUpdateTime()));
        BandFlow.pump(3);
        assertEquals(n, scale.getMembers().size());

        // The scale works out the BMI from the member's height: the home grades it on the weighing's own values.
        SimulatedScale.Reading reading = scale.weigh(75.0);
        // The 75.0 kg weighing is matched to the account member: status 0, one record today under
        // 20001 with that weight, and a health dialog on the home screen.
        BandFlow.pump(3);
        assertEquals(0, reading.status);
        assertEquals(1, WeightDao.listTodayByUser(0, 20001).size());
        assertEquals(75.0, WeightDao.listTodayByUser(0, 20001).get(0).getWeight(), 0.01);
        // The dialog is looked up by its fragment tag, so the check reads the text the home screen
        // actually showed.
        HealthSuggestDialog dialog = (HealthSuggestDialog) home.getFragmentManager().findFragmentByTag("HealthSuggestDialogFragment");
        assertEquals("Weight: High, BMI: " + home.getString(R.string.weight_height_1) + ", body fat: Normal. "
                + home.getString(R.string.health_suggest_end_bad),
                ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
    }
}
