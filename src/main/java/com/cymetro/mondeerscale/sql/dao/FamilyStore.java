/*
 * Manages the current login's family row and its member mapping rows, and keeps the paired scale
 * in step with them. getCurrentFamily creates a default family plus a visitor member on first
 * access, so even read paths here can write rows. saveFamily compares the incoming family with the
 * stored one. A different family id unbinds the scale, deletes the old mappings and clears weight
 * data. A larger N value for the same family resends the member list over Bluetooth, and relevant
 * changes are announced with a broadcast. importFamilyJson rebuilds the mappings from a JSON
 * payload and then saves the family with a forced notice.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.Intent;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.sql.greendao.FamilyDao;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMap;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMapDao;
import com.cymetro.mondeerscale.sql.greendao.NormalMember;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyStore {

    /**
     * Each mapping row is resolved by its type. Type 1 loads a NormalMember wrapped as a
     * RecordMember, and type 0 loads a profile wrapped as an AccountMember. Rows of any other
     * type, rows whose member cannot be found, and visitors are left out.
     */
    public static List<FamilyMember> getFamilyMembers() {
        List<FamilyMember> members = new ArrayList<>();
        Family family = getCurrentFamily();
        if (family != null) {
            int familyId = family.getFamilyId();
            List<FamilyMemberMap> maps = familyMemberMapDao().queryBuilder().where(FamilyMemberMapDao.Properties.loginIdProperty.eq(App.getCurrentUserId()),
                    FamilyMemberMapDao.Properties.familyIdProperty.eq(familyId)).list();
            for (int i = 0; i < maps.size(); i++) {
                FamilyMemberMap map = maps.get(i);
                FamilyMember member = null;
                switch (map.getMemberType()) {
                    case 1: {
                        NormalMember normalMember = MemberStore.findNormalMember(map.getMemberId());
                        if (normalMember != null) {
                            member = new FamilyMember.RecordMember(normalMember, map);
                        }
                        break;
                    }
                    case 0: {
                        UserInfo account = MemberStore.findMemberProfile(map.getMemberId());
                        if (account != null) {
                            member = new FamilyMember.AccountMember(account, map);
                        }
                        break;
                    }
                }
                if (member != null && !member.isVisitor()) {
                    members.add(member);
                }
            }
        }
        return members;
    }

    public static void deleteMembers(int familyId) {
        // Only mappings with a member id other than 0 are deleted. Because the delete does not
        // detach entities, objects already loaded stay cached in the session.
        familyMemberMapDao().queryBuilder().where(FamilyMemberMapDao.Properties.loginIdProperty.eq(App.getCurrentUserId()),
                FamilyMemberMapDao.Properties.familyIdProperty.eq(familyId), FamilyMemberMapDao.Properties.memberIdProperty.notEq(0))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static long saveFamily(Family family) {
        // Notifies the device only if N grows and never forces the change broadcast.
        return saveFamily(family, true, false);
    }

    public static long saveFamily(Family family, boolean tryNotifyDevice, boolean forceNotifyDevice) {
        // Must run before the insert below so the comparison sees the stored family. If none
        // exists, it creates the default family, and that becomes the old value.
        Family old = getCurrentFamily();
        Logger.printAlways("比对N值：", "old:" + old.getFamilyId() + ":" + old.getNValue(), "new:" + family.getFamilyId() + ":" + family.getNValue());
        // When the family changes, the scale is unbound and the old family's mappings and weights
        // are cleared before the new family row is written.
        if (!old.getFamilyId().equals(family.getFamilyId())) {
            //切换家庭
            ElectronicScaleActivity.unbindScale();
            deleteMembers(old.getFamilyId());
            WeightDao.clearAll();
        } else {
            //同个家庭，N值变大才提醒
            if (family.getNValue() > old.getNValue() && tryNotifyDevice) {
                BleManager.getInstance().getCommandSender().sendUserList(MemberStore.getAllMembers());
            }
        }
        long id = familyDao().insertOrReplace(family);
        // Broadcasts when forced, or when the id, N value or name differs from the stored family.
        if (forceNotifyDevice || !old.getFamilyId().equals(family.getFamilyId()) || !old.getNValue().equals(family.getNValue())
                || !old.getFamilyName().equals(family.getFamilyName())) {
            App.getInstance().sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
        }
        return id;
    }

    /**
     * 创建并保存一个访客成员
     */
    public static FamilyMember createVisitor(int familyId) {
        // Builds a visitor mapping for the current login in the given family, labelled with the
        // localized visitor string, and a matching NormalMember with fixed defaults. Both are
        // persisted through MemberStore.saveMember.
        FamilyMemberMap map = new FamilyMemberMap(null, App.getCurrentUserId(),
                1, 0, familyId, new Date(), App.getInstance().getString(R.string.visitor), 51f, 49f);
        NormalMember normalMember = new NormalMember(null, App.getCurrentUserId(), 0, "", "1991-11-24", 170f, 50f, 0, "guest");

        FamilyMember.RecordMember member = new FamilyMember.RecordMember(normalMember, map);
        MemberStore.saveMember(member);
        return member;
    }

    public static void deleteFamily(String userId) {
        // Removes every family row for the given login id, which need not be the current user.
        familyDao().queryBuilder().where(FamilyDao.Properties.loginId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static Family getCurrentFamily() {
        // If several rows exist, only the first is used. With none, a default family is created
        // and a visitor is added to it, so the first call for a new login writes two records.
        List<Family> familyList = familyDao().queryBuilder().where(FamilyDao.Properties.loginId.eq(App.getCurrentUserId())).list();
        Family family;
        if (familyList != null && familyList.size() > 0) {
            family = familyList.get(0);
        } else {
            //创建一个默认的家庭
            family = createDefaultFamily();
            createVisitor(family.getFamilyId());
        }
        return family;
    }

    public static Family createDefaultFamily() {
        // The null key lets insertOrReplace assign one. The row is stored immediately so later
        // lookups by login id find it.
        Family family = new Family(null, App.getCurrentUserId(), 0, App.getInstance().getString(R.string.default_family),
                App.getCurrentUserId(), 0, new Date(), App.getInstance().getString(R.string.my_default_family),
                "", new Date());
        familyDao().insertOrReplace(family);
        return family;
    }

    public static void importFamilyJson(String json) throws JSONException{
        // getJSONObject and getJSONArray throw JSONException when family_info, wk_user_list or
        // nwk_user_list is missing. Old mappings are deleted before the lists are read, so a
        // missing list leaves them deleted and the family unsaved.
        JSONObject jsonObject = new JSONObject(json);
        JSONObject familyJson = jsonObject.getJSONObject("family_info");
        Family family = new Family(familyJson);
        //删除本来的成员
        deleteMembers(family.getFamilyId());

        JSONArray account = jsonObject.getJSONArray("wk_user_list");
        for (int i = 0; i < account.length(); i++) {
            JSONObject o = account.getJSONObject(i);
            FamilyMember.AccountMember m = new FamilyMember.AccountMember(o, family.getFamilyId());
            MemberStore.saveMember(m);
        }
        JSONArray record = jsonObject.getJSONArray("nwk_user_list");
        for (int i = 0; i < record.length(); i++) {
            JSONObject o = record.getJSONObject(i);
            FamilyMember.RecordMember m = new FamilyMember.RecordMember(o, family.getFamilyId());
            MemberStore.saveMember(m);
        }
        // Forces the broadcast because the membership may have changed even when the family fields
        // did not.
        saveFamily(family, true, true);
    }

    private static FamilyDao familyDao() {
        return DatabaseHelper.getDaoSession().getFamilyDao();
    }

    private static FamilyMemberMapDao familyMemberMapDao() {
        return DatabaseHelper.getDaoSession().getFamilyMemberMapDao();
    }

    public static class MemberMatcher {
        /**
         * The member list is captured once at construction, so later membership changes need a new
         * matcher.
         */
        private final List<FamilyMember> members = getFamilyMembers();

        public boolean containsMember(int type, int memberId) {
            for (FamilyMember m : members) {
                if (type == m.getType() && memberId == m.getUserId()) {
                    return true;
                }
            }
            return false;
        }


        public boolean containsMember(String memberId) {
            // The string form only checks account members (type 0). Integer.valueOf throws
            // NumberFormatException for a non-numeric id.
            return containsMember(0, Integer.valueOf(memberId));
        }
    }
}
