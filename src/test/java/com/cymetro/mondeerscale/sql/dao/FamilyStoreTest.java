/*
 * Tests how a getMyFamily JSON reply is imported into the family tables and how the scale's
 * current member is picked, switched and rebuilt. Each test starts from the logged-in account
 * given by the OwnUser rule and imports a reply built by family(). It then checks FamilyStore for
 * the family row and member list, and MemberStore for the current member and the stored family
 * map. The second test checks that importing a different family removes the old members and the
 * flagged weights. The third feeds member frames built by fromScale into MemberStore.saveMembers
 * and checks how the scale's list replaces the stored members.
 */
package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.model.UserInfoPacket;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The family from the server (getMyFamily) and the member the scale's readings belong to. */
@RunWith(AppTestRunner.class)
public class FamilyStoreTest {

    /**
     * The rule supplies a logged-in user. Its id is the account's username in every reply and is
     * the member id asserted in the settings below.
     */
    @Rule
    public final SettingsFlow.OwnUser user = new SettingsFlow.OwnUser();

    /** A getMyFamily reply: the logged-in account plus one member without an account. */
    private String family(int familyId, String name, int n, int kidId, String kidNick) throws Exception {
        // The account sits in wk_user_list, keyed by username, with nick_in_group as its name. The
        // tests expect it back as the member whose isCurrentUser is true and whose nickname is Me.
        JSONObject account = new JSONObject().put("username", user.id()).put("nick_in_group", "Me")
                .put("weight_h", 61).put("weight_l", 59).put("signature", "s").put("weight", 60)
                .put("height", 175).put("gender", 0).put("birthday", "1985-01-01").put("icon", "me.jpg");
        // The member without an account sits in nwk_user_list, keyed by uid. Its weight_h of 26 is
        // what the first test reads back through getWeightHigh after switching to it.
        JSONObject kid = new JSONObject().put("uid", kidId).put("nick", kidNick).put("gender", 1)
                .put("height", 120).put("birthday", "2010-02-02").put("weight", 25).put("weight_h", 26)
                .put("weight_l", 24).put("icon", "").put("signature", "");
        // family_info carries the id, the name and the n value. With one entry in each list, the
        // import yields two members, which matches the n of 2 passed in every call.
        return new JSONObject()
                .put("family_info", new JSONObject().put("uid", familyId).put("name", name).put("n", n))
                .put("wk_user_list", new JSONArray().put(account))
                .put("nwk_user_list", new JSONArray().put(kid)).toString();
    }

    @Test
    public void importedFamilyMembersCanBeSwitchedBetween() throws Exception {
        // Family 88 with one accountless member of type 1, id 5, named Kid.
        FamilyStore.importFamilyJson(family(88, "Home", 2, 5, "Kid"));

        Family family = FamilyStore.getCurrentFamily();
        assertEquals(88, family.getFamilyId().intValue());
        assertEquals("Home", family.getFamilyName());
        assertEquals(2, family.getNValue().intValue());
        List<FamilyMember> members = FamilyStore.getFamilyMembers();
        // The account plus the one accountless member gives two.
        assertEquals(2, members.size());
        // Nothing chosen yet: the logged-in account is the current member.
        FamilyMember current = MemberStore.getCurrent();
        assertTrue(current.isCurrentUser());
        assertEquals("Me", current.getNickname());

        // switchMember returns true when the choice changes. Here it selects the kid, so repeating
        // the same call below returns false.
        assertTrue(MemberStore.switchMember(1, 5, false));
        current = MemberStore.getCurrent();
        assertEquals(1, current.getType());
        assertEquals(5, current.getUserId());
        assertEquals("Kid", current.getNickname());
        assertEquals(26f, current.getWeightHigh(), 0f);
        // The kid is already current, so nothing changes and the result is false.
        assertFalse(MemberStore.switchMember(1, 5, false));

        // A member that is not stored falls back to the account, and the choice is rewritten.
        assertTrue(MemberStore.switchMember(1, 99, false));
        assertTrue(MemberStore.getCurrent().isCurrentUser());
        // After the fallback, the stored choice is type 0 with the account's id, so type 0 marks
        // the account here.
        assertEquals(0, SettingsStore.getInstance().getFamilyMemberType());
        assertEquals(user.id(), SettingsStore.getInstance().getFamilyMemberId());

        // The visitor of the default family stays available.
        assertTrue(MemberStore.switchMember(1, 0, true));
        assertTrue(MemberStore.getCurrent().isVisitor());
    }

    @Test
    public void joiningAnotherFamilyDropsTheOldMembersAndWeights() throws Exception {
        FamilyStore.importFamilyJson(family(88, "Home", 2, 5, "Kid"));
        // Makes the kid current, so the test can check that the choice goes away with the old
        // family.
        MemberStore.switchMember(1, 5, false);
        // A body-fat record stored while the kid is current. After the new family is imported,
        // listFlagged must return nothing.
        WeightDao.insertIfAbsent(new BodyFatRecord(0, 0, 0, 5, 1, 25, 18, 55, 2, 30, 3, 900, 17,
                System.currentTimeMillis(), 0, 1));

        // A second import with a different family id replaces the first instead of adding to it.
        FamilyStore.importFamilyJson(family(99, "New home", 2, 6, "Baby"));

        assertEquals(99, FamilyStore.getCurrentFamily().getFamilyId().intValue());
        List<FamilyMember> members = FamilyStore.getFamilyMembers();
        assertEquals(2, members.size());
        // findFamilyMap finds nothing for the old member, while queryFamilyMap with the new family
        // id 99 finds the new one.
        assertNull(MemberStore.findFamilyMap(1, 5));
        assertEquals("Baby", MemberStore.queryFamilyMap(1, 6, 99).getNickName());
        assertTrue(WeightDao.listFlagged().isEmpty());
        // The chosen member left with the old family.
        assertTrue(MemberStore.getCurrent().isCurrentUser());
    }

    /** The scale's 16-byte member frame: type, id, low and high weight in tenths of a kg, height. */
    private static UserInfoPacket fromScale(int type, int id, int lowTenths, int highTenths, int height) {
        // Bytes that are not set stay zero. Each weight takes two bytes, low byte first: 280
        // tenths becomes 24 and 1, since 24 + 1 * 256 = 280.
        byte[] b = new byte[16];
        b[1] = (byte) type;
        b[2] = (byte) id;
        b[6] = (byte) (lowTenths % 256);
        b[7] = (byte) (lowTenths / 256);
        b[8] = (byte) (highTenths % 256);
        b[9] = (byte) (highTenths / 256);
        b[14] = (byte) height;
        return new UserInfoPacket(b);
    }

    @Test
    public void theScalesMemberListRebuildsTheFamily() throws Exception {
        FamilyStore.importFamilyJson(family(88, "Home", 2, 5, "Kid"));

        // The scale lists id 5, already known from the import, and id 8, which is unknown. The
        // account is not in the list.
        MemberStore.saveMembers(Arrays.asList(fromScale(1, 5, 280, 300, 125), fromScale(1, 8, 400, 440, 150)));

        List<FamilyMember> members = FamilyStore.getFamilyMembers();
        assertEquals(2, members.size());
        FamilyMember kid = MemberStore.loadMember(1, 5);
        assertEquals("Kid", kid.getNickname()); // a known member keeps its name
        // 280 and 300 tenths read back as 28 kg and 30 kg, and the height byte 125 reads back as
        // 125.
        assertEquals(28f, kid.getWeightLow(), 1e-4f);
        assertEquals(30f, kid.getWeightHigh(), 1e-4f);
        assertEquals(125f, kid.getHeight(), 0f);
        FamilyMember unknown = MemberStore.loadMember(1, 8);
        // An unknown member is named after its weight. Its 400 and 440 tenths are 40 and 44 kg,
        // and the expected 42.0kg is their midpoint.
        assertEquals("42.0kg", unknown.getNickname());
        assertEquals(MemberStore.unknownMemberNote, unknown.getSignature());
        assertNull(MemberStore.findFamilyMap(0, user.id())); // the account was not in the scale's list
    }
}
