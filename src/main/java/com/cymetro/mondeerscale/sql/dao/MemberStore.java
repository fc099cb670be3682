/*
 * Static helpers that resolve, store, switch and delete family members for the logged-in account.
 * Each member is a payload row paired with a FamilyMemberMap row keyed by login id, member type
 * and member id. Type 0 pairs a UserInfo into an AccountMember, and type 1 pairs a NormalMember
 * into a RecordMember; a member is loaded only when both halves exist. The current member's type
 * and id live in SettingsStore, so getCurrent, switchMember and the fallbacks through loadMember
 * and loadDefaultMember all read or rewrite that shared setting. saveMembers rebuilds a family
 * from device packets by building every member first, deleting the old rows, then saving each.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.Intent;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.model.DeviceGoal;
import com.cymetro.mondeerscale.model.UserInfoPacket;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMap;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMapDao;
import com.cymetro.mondeerscale.sql.greendao.NormalMember;
import com.cymetro.mondeerscale.sql.greendao.NormalMemberDao;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberStore {

    /**
     * Placeholder text for members built in saveMembers when no local profile or record exists. It
     * is passed as the first UserInfo constructor argument and the last NormalMember constructor
     * argument.
     */
    public static String unknownMemberNote = "未知成员的口号，用它来区分，设备传上来的，没有昵称的成员~~~~~";

    public static FamilyMember getCurrent(){
        // Reads the saved type and id. If that pair no longer resolves because the payload or the
        // map row is gone, the fallbacks below run.
        FamilyMember member = loadMember(SettingsStore.getInstance().getFamilyMemberType(), SettingsStore.getInstance().getFamilyMemberId());
        if(member == null){
            //如果找不到当前用户默认user
            int myId = Integer.valueOf(App.getCurrentUserId());
            SettingsStore.getInstance().setFamilyMemberCurrent(0, myId);
            member = loadMember(0, myId);
            if(member == null){
                // This is the last resort, and loadDefaultMember creates a visitor if needed.
                // Settings still point at the login id even when a different member is returned.
                member = loadDefaultMember();
            }
        }
        return member;
    }

    /**
     * Searches every family of the login, because -1 skips the family filter in queryFamilyMap.
     */
    public static FamilyMemberMap findFamilyMap(int type, int userId) {
        return queryFamilyMap(type, userId,-1);
    }

    /**
     * Always restricts to rows owned by the current login. A familyId below zero omits the family
     * condition, and zero or more adds it. Example: queryFamilyMap(1, 7, -1) matches login,
     * memberType 1 and memberId 7 in any family, and CollectionUtils.first picks from the
     * resulting list.
     */
    public static FamilyMemberMap queryFamilyMap(int type, int userId,int familyId) {
        de.greenrobot.dao.query.QueryBuilder<FamilyMemberMap> query = getFamilyMemberMapDao().queryBuilder();
        de.greenrobot.dao.query.WhereCondition cond1 = FamilyMemberMapDao.Properties.loginIdProperty.eq(App.getCurrentUserId());
        de.greenrobot.dao.query.WhereCondition cond2 = FamilyMemberMapDao.Properties.memberTypeProperty.eq(type);
        de.greenrobot.dao.query.WhereCondition cond3 = FamilyMemberMapDao.Properties.memberIdProperty.eq(userId);
        de.greenrobot.dao.query.WhereCondition cond4 = FamilyMemberMapDao.Properties.familyIdProperty.eq(familyId);
        de.greenrobot.dao.query.WhereCondition[] where = familyId>=0?
                new de.greenrobot.dao.query.WhereCondition[] {cond3, cond2,cond4}: new de.greenrobot.dao.query.WhereCondition[] {cond3, cond2};
        // greenDAO joins the first condition and the array elements with AND.
        query.where(cond1, where);
        return CollectionUtils.first(query.list());
    }

    private static NormalMemberDao getNormalMemberDao() {
        return DatabaseHelper.getDaoSession().getNormalMemberDao();
    }

    private static FamilyMemberMapDao getFamilyMemberMapDao() {
        return DatabaseHelper.getDaoSession().getFamilyMemberMapDao();
    }


    /**
     * 只能在本地登录成员列表中找
     */
    public static NormalMember findNormalMember(int userId) {
        // Scoped by login id, so the same member id stored under another login is not found.
        List<NormalMember> query = getNormalMemberDao().queryBuilder().
                where(NormalMemberDao.Properties.loginIdProperty.eq(App.getCurrentUserId()),
                        NormalMemberDao.Properties.memberIdProperty.eq(userId)
                ).list();
        return CollectionUtils.first(query);
    }

    /**
     * 更新member
     */
    public static void saveMember(final FamilyMember member){
        if(member == null)
            return;
        // The visitor timestamp is set before the database write, even if the transaction later
        // fails.
        if(member.isVisitor()){
            //成员为访客，修改时间戳
            SettingsStore.getInstance().setVisitorWeightModifyTime(System.currentTimeMillis());
        }

        Logger.printAlways("保存成员：", member);
        // Payload and map are written in one transaction, so an exception rolls back both halves
        // together.
        DatabaseHelper.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Type 0 saves the UserInfo through UserInfoDao, and type 1 replaces the
                // NormalMember row; any other type stores only the map. Each cast assumes
                // getPayload matches the type.
                switch (member.getType()){
                    case 0:{
                        UserInfo profile = (UserInfo)member.getPayload();
                        UserInfoDao.saveUser(profile);
                        break;
                    }
                    case 1:{
                        NormalMember normalMember = (NormalMember)member.getPayload();
                        getNormalMemberDao().insertOrReplace(normalMember);
                        break;
                    }
                }
                // insertOrReplace updates the row when the entity's key already exists and inserts
                // otherwise.
                getFamilyMemberMapDao().insertOrReplace(member.getEntity());
            }
        });
        //当前登录者的成员，刷新登录者信息
        if(member.isCurrentUser()){
            // This runs only after the transaction returns, so receivers of ACTION_REFRESH_LOGINER
            // read committed rows.
            App.getInstance().clearUserProfile();
            App.getInstance().sendBroadcast(new Intent("ACTION_REFRESH_LOGINER"));
        }
    }


    /**
     * 更新成员列表，原有成员列表被删除。然后，安装这次传上来的成员信息重新构建。
     */
    public static void saveMembers(List<UserInfoPacket> members){
        // currentFamily must be non-null, because every lookup and the final delete use its id.
        Family currentFamily = FamilyStore.getCurrentFamily();
        List<FamilyMember> newMembers = new ArrayList<>();
        for(UserInfoPacket info:members){
            //家庭成员映射，加载原来的，如果没有就新建
            FamilyMemberMap map = queryFamilyMap(info.getType(), info.getUserId(), currentFamily.getFamilyId().intValue());
            if(map == null){
                // The display string is the midpoint weight plus the kg resource text. For
                // example, high 61 and low 50 give (61 + 50) / 2f = 55.5, with the resource text
                // appended.
                map = new FamilyMemberMap(null, App.getCurrentUserId(), info.getType(), info.getUserId(),
                        currentFamily.getFamilyId(), new Date(), (info.getWeightHigh() + info.getWeightLow()) / 2f + App.getInstance().getString(R.string.kg_member), info.getWeightHigh(), info.getWeightLow());
            }

            FamilyMember member = null;
            //将MemberMap与成员内容 合并为 组合成员。
            switch (info.getType()){
                case 0:
                    //帐号成员, 找到用户的完整信息
                    UserInfo profile = findMemberProfile(info.getUserId());
                    // Builds a placeholder from the midpoint weight, the packet's height and sex,
                    // the user id as text and a birthday computed from age. saveMember later
                    // stores it through UserInfoDao like a real profile.
                    if(profile == null) {
                        //profile 没找到就临时构造一个
                        profile = new UserInfo(unknownMemberNote, (info.getWeightHigh()+info.getWeightLow())/2f, info.getHeight(),
                                info.getSex(), "未知", info.getUserId() + "", DateTimeUtils.formatYearsAgo(info.getAge()), "");
                    }
                    member = new FamilyMember.AccountMember(profile, map);
                    break;
                case 1:
                    NormalMember normalMember = findNormalMember(info.getUserId());
                    // Builds a placeholder record bound to the current login with the packet's id,
                    // height, midpoint weight and sex, tagged with unknownMemberNote.
                    if(normalMember == null) {
                        normalMember = new NormalMember(null, App.getCurrentUserId(), info.getUserId(),
                                "", DateTimeUtils.formatYearsAgo(info.getAge()), (float) info.getHeight(), (info.getWeightHigh()+ info.getWeightLow())/2f,
                                info.getSex(), unknownMemberNote);
                    }
                    member = new FamilyMember.RecordMember(normalMember, map);
                    break;
            }
            // A packet of any type other than 0 or 1 leaves member null and is dropped. Packet
            // values overwrite whatever the stored payload and map held.
            if(member!=null) {
                member.setWeightHigh(info.getWeightHigh());
                member.setWeightLow(info.getWeightLow());
                member.setGender(info.getSex());
                member.setBirthdayFromAge(info.getAge());
                member.setHeight(info.getHeight());
                newMembers.add(member);
            }
        }
        // Deletion waits until every member is built, because building reads the old rows. Each
        // saveMember then runs its own transaction, so a failure midway leaves the family partly
        // rebuilt.
        FamilyStore.deleteMembers(currentFamily.getFamilyId().intValue());
        for(FamilyMember member :newMembers){
            saveMember(member);
        }
    }

    /**
     * Returns whether the current member changed, judged by FamilyMember.equals.
     */
    public static boolean switchMember(int type, int id,boolean updateGoal){

        FamilyMember oldMember = getCurrent();
        //设置当前用户
        SettingsStore.getInstance().setFamilyMemberCurrent(type, id);
        FamilyMember newMember = getCurrent();

        // Goal requests go out only when crossing between visitor and non-visitor; switching
        // between two visitors or between two non-visitors sends nothing.
        if(updateGoal){
            if(oldMember.isVisitor() && !newMember.isVisitor()){
                //从visitor切到一个注册帐号
                //则令设备目标值等于当前的家庭id
                String familyId = FamilyStore.getCurrentFamily().getFamilyId() + "";
                // The Long family id is turned into text by concatenation before it is sent.
                BleManager.getInstance().getCommandSender().sendMatchRequest(new DeviceGoal(
                    2, 0, familyId, "0"));
            }else if(!oldMember.isVisitor() && newMember.isVisitor()){
                //从一个注册帐号切换visitor
                BleManager.getInstance().getCommandSender().sendMatchRequest(new DeviceGoal(
                        0, 1, "0", "0"));
            }
        }

        // ACTION_FAMILY_CHANGE is broadcast only on a real change, after any device request call
        // above.
        boolean changed = !oldMember.equals(newMember);
        if(changed)
            App.getInstance().sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
        return changed;
    }

    public static UserInfo findMemberProfile(int userId){
        // Profiles are looked up by the numeric id converted to a string.
        return UserInfoDao.findUser(userId+"");
    }


    /**
     * 找default成员，找不到就创建访客成员
     */
    public static FamilyMember loadDefaultMember(){
        //找default成员
        FamilyMember member = loadDetailMember(0);
        // The default is the type 1 member with id 0, the same pair deleteMember refuses to
        // delete. It resolves only when both a NormalMember row and a map row exist for the login.
        if(member == null) {
            Family family = FamilyStore.getCurrentFamily();
            member = loadDetailMember(0);
            // A visitor is created for the current family only when the lookups fail, so a current
            // family must exist on this path.
            if (member == null) {
                //default找不到创建一个
                member = FamilyStore.createVisitor(family.getFamilyId().intValue());
            }
        }
        return member;
    }
    /***
     * 本地数据库中找一个成员来，这个成员肯定是本地注册的成员（FamilyMemberMap）里有记录的，
     */
    public static FamilyMember loadMember(int type, int id) {
        FamilyMember member = null;
        // Types other than 0 and 1 leave member null, which getCurrent treats as a missing member.
        switch (type){
            case 0:
                member = loadProfileMember(id);
                break;
            case 1:
                member = loadDetailMember(id);
                break;
        }
        return member;
    }

    private static FamilyMember.RecordMember loadDetailMember(int userid) {
        // Both lookups are scoped to the login, and the map may belong to any of its families.
        NormalMember detailUser = findNormalMember(userid);

        FamilyMemberMap map = findFamilyMap(1, userid);
        if(map != null && detailUser != null)
            //全部找到了，返回
            return new FamilyMember.RecordMember(detailUser, map);
        else
            return null;
    }

    private static FamilyMember.AccountMember loadProfileMember(int userid) {
        UserInfo profileUser = findMemberProfile(userid);
        FamilyMemberMap map = findFamilyMap(0, userid);

        if(profileUser != null && map != null){
            //全部找到了，返回
            return new FamilyMember.AccountMember(profileUser, map);
        }else
            return null;
    }

    /**
     * 得到当前用户家庭中所有成员的身份用户信息
     */
    public static List<UserInfoPacket> getAllMembers() {
        // Each member becomes the UserInfoPacket form that saveMembers accepts, in the order
        // FamilyStore returns them.
        List<UserInfoPacket> ret = new ArrayList<>();
        List<FamilyMember> members = FamilyStore.getFamilyMembers();
        for(FamilyMember member:members){
            ret.add(member.toSyncInfo());
        }
        return  ret;
    }


    public static void deleteMember(final int type,final int id){
        //不能删除visitor
        if(type == 1 && id == 0)
            return;
        // Type 1 with id 0 has already returned above. Inside the transaction, only type 1 deletes
        // a payload row; type 0 keeps its UserInfo and loses only its map and weight records.
        DatabaseHelper.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 1:
                        // executeDeleteWithoutDetachingEntities deletes in SQL without detaching
                        // entities already cached in the session.
                        getNormalMemberDao().queryBuilder().where(
                                NormalMemberDao.Properties.loginIdProperty.eq(App.getCurrentUserId()),
                                NormalMemberDao.Properties.memberIdProperty.eq(id)
                        ).buildDelete().executeDeleteWithoutDetachingEntities();
                        break;
                }

                //删除成员映射
                getFamilyMemberMapDao().queryBuilder().where(
                        FamilyMemberMapDao.Properties.loginIdProperty.eq(App.getCurrentUserId()),
                        FamilyMemberMapDao.Properties.memberTypeProperty.eq(type),
                        FamilyMemberMapDao.Properties.memberIdProperty.eq(id)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
                //删除成员记录
                WeightDao.deleteByUser(type, id);
            }
        });
    }


}
