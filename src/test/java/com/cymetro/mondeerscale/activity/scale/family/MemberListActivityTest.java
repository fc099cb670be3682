package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.ScaleFlow.laidOut;
import static com.cymetro.mondeerscale.ScaleFlow.serverFamily;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The family list from the scale home's avatar: loaded from the server, renamed, a member deleted, one chosen. */
@RunWith(AppTestRunner.class)
public class MemberListActivityTest {

    @Rule
    public final TestRule server = ScaleFlow.server();

    private static String nick(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void familyIsLoadedRenamedTrimmedAndSwitched() throws Exception {
        String userId = SettingsFlow.loginNewUser("family-test");
        // Another phone of the family added a member without an account.
        ScaleFlow.addBob(userId);
        SettingsStore.getInstance().setBluetoothAddress(3, "C0:00:00:00:00:03");

        MemberListActivity list = click(SettingsFlow.startLoggedIn(), R.id.civ_user, MemberListActivity.class);
        // The server's family replaces the default one: the account, Bob, then the visitor.
        await(() -> laidOut(list).getChildCount() == 3);
        RecyclerView rows = laidOut(list);
        assertEquals("Bob", nick(rows, 1));
        assertEquals(list.getString(R.string.visitor), nick(rows, 2));
        // Joining another family unbinds the scale.
        assertEquals("", SettingsStore.getInstance().getBluetoothAddress(3));

        EditText name = list.findViewById(R.id.et_homename);
        name.requestFocus();
        name.setText("The Smiths");
        list.findViewById(R.id.base_right_btn).performClick();
        await(() -> "The Smiths".equals(FamilyStore.getCurrentFamily().getName()));
        assertEquals("The Smiths", serverFamily(userId).getJSONObject("family_info").getString("name"));

        // A long press on Bob asks, then deletes him on the server; the list reloads without him.
        rows.getChildAt(1).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> laidOut(list).getChildCount() == 2);
        assertEquals(0, serverFamily(userId).getJSONArray("nwk_user_list").length());

        // Tapping the visitor makes it the current member and closes the list.
        laidOut(list).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MemberStore.getCurrent().isVisitor());
        assertTrue(list.isFinishing());
    }
}
