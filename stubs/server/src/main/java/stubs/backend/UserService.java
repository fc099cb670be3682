/*
 * Keeps accounts, verification codes, families, friends, notices, points, circles, activities and
 * uploaded measurements in maps and lists held by one instance, and answers each request with JSON
 * text or a short reply code such as "1", "300" or "500". The methods callers use to read or
 * change this state are synchronized on the instance, and ids come from counters that only grow,
 * so a removed id is not handed out again. A code is issued under an e-mail or phone and is valid
 * for ten minutes; checkPhoneCode marks a phone verified on a match and regist consumes that mark,
 * while e-mail registration checks its code inside regist itself. New accounts and changed
 * passwords are passed to passwordListener, and each stored notice to noticeListener. Uploaded
 * pictures go into the server's file map under icons/, and shared photos under share/.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the app's user service (Hessian UService and BasicAPI at .../spsservice/uservice,
 * and the requests that reach it over XMPP): accounts and their codes, families and their members,
 * friends, circles, activities, notices, points and uploads, all in memory. Replies use the JSON
 * keys and reply codes the app's callers parse. Codes and new passwords that the real service would
 * mail or text are printed on the console and kept for lastCode.
 */
public class UserService implements BackendServer.UserApi {
    /** The files getAppInfoNew announces: the app package and, per device platform, firmware. */
    static final String[] PUBLISHED_FILES = {"files/app/app.apk",
            "files/firmware/4/code.bin", "files/firmware/4/picture/pic.bin",
            "files/firmware/5/code.bin", "files/firmware/5/picture/pic.bin",
            "files/firmware/7/code.bin", "files/firmware/7/picture/pic.bin"};
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final int FAMILY_LIMIT = 8;

    static class Account {
        int id;
        String email = "", phone = "", password = "", thirdId = "", nickname = "", icon = "";
        String birthday = "1990-01-01", signature = "", equipment = "", sportsType = "";
        int height, gender, points, userType, familyId;
        double weight;
        final Set<Integer> friends = new LinkedHashSet<>();
        final Map<Integer, String> settings = new HashMap<>();
        final Set<String> settingTags = new LinkedHashSet<>();
    }

    static class Family {
        int uid, adminId;
        String name, signature = "", icon = "";
        long createTime = System.currentTimeMillis();
        /** Account members by user id: nick_in_group, weight_h, weight_l. */
        final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
        /** Members without an account, by uid, in the form the app reads (nwk_user_list). */
        final Map<Integer, JsonObject> records = new LinkedHashMap<>();
    }

    private static class Code {
        final String value;
        final long issued = System.currentTimeMillis();

        Code(String value) {
            this.value = value;
        }
    }

    private final BackendServer server;
    private final Random random = new Random();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Family> families = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> verifiedPhones = new LinkedHashSet<>();
    /** Circles and activities in the form the app reads, with their members. */
    private final Map<String, JsonObject> circles = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> circleMembers = new HashMap<>();
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> activityMembers = new HashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final Set<String> readNotices = new LinkedHashSet<>();
    final List<JsonObject> measureItems = new ArrayList<>();
    final List<JsonObject> ideas = new ArrayList<>();
    private int nextUserId = 10001, nextFamilyId = 1, nextRecordId = 1, nextCircleId = 1, nextActivityId = 1,
            nextNoticeId = 1, nextFileId = 1;
    /** Where new accounts and password changes go (the XMPP server), and where notices are pushed. */
    BiConsumer<Integer, String> passwordListener = (id, password) -> { };
    BiConsumer<Integer, JsonObject> noticeListener = (id, notice) -> { };

    UserService(BackendServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A request's value that is either the bare text or a JSON object holding it under key. */
    private static String bareOrJson(String value, String key) {
        value = value == null ? "" : value.trim();
        return value.startsWith("{") ? str(parse(value), key).trim() : value;
    }

    private Account find(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (key.equals(String.valueOf(a.id)) || key.equalsIgnoreCase(a.email) || key.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account find(JsonObject request, String key) {
        return find(str(request, key));
    }

    private Account create(String email, String phone, String password) {
        Account a = new Account();
        a.id = nextUserId++;
        a.email = email;
        a.phone = phone;
        a.password = password;
        a.nickname = !email.isEmpty() ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'))
                : !phone.isEmpty() ? phone : "user" + a.id;
        accounts.put(a.id, a);
        passwordListener.accept(a.id, password);
        return a;
    }

    private String issueCode(String key, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new Code(code));
        System.out.println("[backend] " + what + " for " + key + ": " + code);
        return code;
    }

    /** "1" when the code matches, "2" when it does not, "0" when none was sent or it expired. */
    private String checkCode(String key, String code) {
        Code c = codes.get(key);
        if (c == null || System.currentTimeMillis() - c.issued > CODE_LIFETIME_MS) {
            return "0";
        }
        return c.value.equals(code) ? "1" : "2";
    }

    synchronized String lastCode(String key) {
        Code c = codes.get(key);
        return c == null ? null : c.value;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** The profile the login calls answer with. */
    private JsonObject profile(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("username", String.valueOf(a.id));
        o.addProperty("equipment", a.equipment);
        o.addProperty("icon", a.icon);
        o.addProperty("height", a.height);
        o.addProperty("email", a.email);
        o.addProperty("nickname", a.nickname);
        o.addProperty("phoneNumber", a.phone);
        o.addProperty("points", a.points);
        o.addProperty("sportsType", a.sportsType);
        o.addProperty("gender", a.gender);
        o.addProperty("signature", a.signature);
        o.addProperty("userType", a.userType);
        o.addProperty("weight", String.valueOf(a.weight));
        o.addProperty("birthday", a.birthday);
        return o;
    }

    /** A user as the circle screens read it. */
    private JsonObject user(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("username", String.valueOf(a.id));
        o.addProperty("nickname", a.nickname);
        o.addProperty("icon", a.icon);
        o.addProperty("gender", a.gender);
        o.addProperty("points", a.points);
        o.addProperty("signature", a.signature);
        return o;
    }

    /** Stores an uploaded picture under icons/ and answers its name, which the app puts after AppConfig.iconsUrl. */
    private String storeIcon(byte[] picture, String prefix) {
        String name = prefix + "_" + (nextFileId++) + ".png";
        server.files.put("icons/" + name, picture);
        return name;
    }

    // ---------------------------------------------------------------- accounts

    @Override
    public synchronized String checkEmail(String email) {
        email = bareOrJson(email, "email").toLowerCase();
        if (find(email) != null) {
            return "true";
        }
        issueCode(email, "registration code mailed");
        return "false";
    }

    @Override
    public synchronized String checkPhone(String phone) {
        phone = bareOrJson(phone, "phone");
        if (!isPhone(phone)) {
            return "0";
        }
        if (find(phone) != null) {
            return "true";
        }
        issueCode(phone, "registration code texted");
        return "1";
    }

    @Override
    public synchronized String getCode(String phone) {
        phone = bareOrJson(phone, "phone");
        if (!isPhone(phone)) {
            return "0";
        }
        issueCode(phone, "code texted");
        return "1";
    }

    /** The app sends the phone first and the code second (the interface names them the other way round). */
    @Override
    public synchronized String checkPhoneCode(String phone, String code) {
        String result = checkCode(phone, code);
        if ("1".equals(result)) {
            verifiedPhones.add(phone);
        }
        return result;
    }

    @Override
    public synchronized String regist(String info, byte[] pas) {
        JsonObject request = parse(info);
        String password = str(request, "password");
        if (request.has("email")) {
            String email = str(request, "email").toLowerCase();
            Code c = codes.get(email);
            if (c == null) {
                return "code_first";
            }
            String check = checkCode(email, str(request, "code"));
            if ("0".equals(check)) {
                return "code_fail";
            } else if ("2".equals(check)) {
                return "code_wrong";
            } else if (find(email) != null) {
                return "0";
            }
            codes.remove(email);
            create(email, "", password);
            return "1";
        }
        String phone = str(request, "phoneNumber");
        if (!verifiedPhones.contains(phone)) {
            return "code_first";
        } else if (find(phone) != null) {
            return "0";
        }
        verifiedPhones.remove(phone);
        codes.remove(phone);
        create("", phone, password);
        return "1";
    }

    @Override
    public synchronized String login(String msg) {
        JsonObject request = parse(msg);
        Account a = find(str(request, "account").toLowerCase());
        if (a == null || !a.thirdId.isEmpty()) {
            return "fail_account";
        }
        return a.password.equals(str(request, "password")) ? profile(a).toString() : "fail";
    }

    @Override
    public synchronized String loginThird(String reqJson) {
        JsonObject request = parse(reqJson);
        String id = str(request, "id");
        if (id.isEmpty()) {
            return "fail";
        }
        for (Account a : accounts.values()) {
            if (id.equals(a.thirdId)) {
                return profile(a).toString();
            }
        }
        Account a = create("", "", "");
        a.thirdId = id;
        if (!str(request, "nickname").isEmpty()) {
            a.nickname = str(request, "nickname");
        }
        return profile(a).toString();
    }

    /** Mails a new password: "1" sent, "2" no account with that e-mail. */
    @Override
    public synchronized String findpswByEmail(String reqJson) {
        Account a = find(str(parse(reqJson), "email").toLowerCase());
        if (a == null || a.email.isEmpty()) {
            return "2";
        }
        a.password = issueCode(a.email, "new password mailed");
        passwordListener.accept(a.id, a.password);
        return "1";
    }

    /** Texts a code for a password reset: "1" sent, "2" no account with that phone. */
    @Override
    public synchronized String sendSms(String phone) {
        phone = bareOrJson(phone, "phone");
        if (find(phone) == null || !isPhone(phone)) {
            return "2";
        }
        issueCode(phone, "password reset code texted");
        return "1";
    }

    /** "1" reset, "2" wrong code, "0" no account or no valid code. */
    @Override
    public synchronized String findpswBySms(String reqJson) {
        JsonObject request = parse(reqJson);
        String phone = str(request, "phone");
        Account a = find(phone);
        String check = checkCode(phone, str(request, "code"));
        if (a == null || !"1".equals(check)) {
            return a == null ? "0" : check;
        }
        codes.remove(phone);
        a.password = str(request, "newPassword");
        passwordListener.accept(a.id, a.password);
        return "1";
    }

    @Override
    public synchronized String updateUserInfo(Map<String, Object> params, byte[] defaultIcons) {
        Account a = find(String.valueOf(params.get("username")));
        if (a == null) {
            return "0";
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String v = String.valueOf(e.getValue());
            switch (e.getKey()) {
                case "gender": a.gender = (int) Double.parseDouble(v); break;
                case "weight": a.weight = Double.parseDouble(v); break;
                case "height": a.height = (int) Double.parseDouble(v); break;
                case "birthday": a.birthday = v; break;
                case "nickname": a.nickname = v; break;
                case "signature": a.signature = v; break;
                default: break;
            }
        }
        if (defaultIcons != null) {
            a.icon = storeIcon(defaultIcons, "avatar_" + a.id);
        }
        return "1";
    }

    /**
     * Changes the profile from the twelve slots XmppManager.modifyUserInfo sends ([0] nickname,
     * [1] introduction, [3] weight, [5] sex, [6] height, [7] birthday, [9] avatar file; empty =
     * unchanged): "1", or the new avatar's name when a picture came along.
     */
    synchronized String modifyUserInfo(int userId, JsonArray fields, byte[] picture) {
        Account a = accounts.get(userId);
        String[] f = new String[12];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < fields.size() && !fields.get(i).isJsonNull() ? fields.get(i).getAsString() : "";
        }
        if (!f[0].isEmpty()) a.nickname = f[0];
        if (!f[1].isEmpty()) a.signature = f[1];
        if (!f[3].isEmpty()) a.weight = Double.parseDouble(f[3]);
        if (!f[5].isEmpty()) a.gender = Integer.parseInt(f[5]);
        if (!f[6].isEmpty()) a.height = (int) Double.parseDouble(f[6]);
        if (!f[7].isEmpty()) a.birthday = f[7];
        if (picture == null) {
            return "1";
        }
        a.icon = storeIcon(picture, "avatar_" + a.id);
        return a.icon;
    }

    // ---------------------------------------------------------------- families

    /** The account's family; an account that has none gets its own. */
    private Family familyOf(Account a) {
        Family f = families.get(a.familyId);
        if (f == null) {
            f = new Family();
            f.uid = nextFamilyId++;
            f.adminId = a.id;
            f.name = a.nickname;
            families.put(f.uid, f);
            join(f, a);
        }
        return f;
    }

    private void join(Family f, Account a) {
        Family old = families.get(a.familyId);
        if (old != null) {
            old.accounts.remove(a.id);
        }
        JsonObject group = new JsonObject();
        group.addProperty("nick_in_group", a.nickname);
        group.addProperty("weight_h", 0);
        group.addProperty("weight_l", 0);
        f.accounts.put(a.id, group);
        a.familyId = f.uid;
    }

    private static JsonObject familyInfo(Family f) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", f.uid);
        o.addProperty("name", f.name);
        o.addProperty("n", f.accounts.size() + f.records.size());
        o.addProperty("admin_id", String.valueOf(f.adminId));
        o.addProperty("create_time", f.createTime);
        o.addProperty("signature", f.signature);
        o.addProperty("icon", f.icon);
        return o;
    }

    /** An account member as wk_user_list holds it. */
    private JsonObject accountMember(Family f, int id) {
        Account a = accounts.get(id);
        JsonObject o = f.accounts.get(id).deepCopy();
        o.addProperty("username", id);
        o.addProperty("signature", a.signature);
        o.addProperty("weight", a.weight);
        o.addProperty("height", a.height);
        o.addProperty("gender", a.gender);
        o.addProperty("nickname", a.nickname);
        o.addProperty("birthday", a.birthday);
        o.addProperty("icon", a.icon);
        return o;
    }

    private Family family(JsonObject request, Account a) {
        Family f = families.get(integer(request, "family_id"));
        return f != null ? f : familyOf(a);
    }

    @Override
    public synchronized String getMyFamily(String jsonStr) {
        Account a = find(parse(jsonStr), "username");
        if (a == null) {
            return "300";
        }
        Family f = familyOf(a);
        JsonObject o = new JsonObject();
        o.add("family_info", familyInfo(f));
        JsonArray wk = new JsonArray();
        for (int id : f.accounts.keySet()) {
            wk.add(accountMember(f, id));
        }
        o.add("wk_user_list", wk);
        JsonArray nwk = new JsonArray();
        f.records.values().forEach(nwk::add);
        o.add("nwk_user_list", nwk);
        return o.toString();
    }

    @Override
    public synchronized String modifyFamily(String json, byte[] defalutIcons) {
        JsonObject request = parse(json);
        Account a = find(request, "username");
        Family f = families.get(integer(request, "uid"));
        if (a == null || f == null || !f.accounts.containsKey(a.id)) {
            return "300";
        }
        f.name = str(request, "name");
        f.signature = str(request, "signature");
        if (defalutIcons != null) {
            f.icon = storeIcon(defalutIcons, "family_" + f.uid);
        }
        return familyInfo(f).toString();
    }

    /** user_detail comes as a JSON object or as its text. */
    private static JsonObject detail(JsonObject request) {
        JsonElement d = request.get("user_detail");
        return d.isJsonObject() ? d.getAsJsonObject() : parse(d.getAsString());
    }

    private static void copyRecord(JsonObject detail, JsonObject record) {
        record.addProperty("nick", str(detail, "nick"));
        for (String key : new String[]{"gender", "height", "weight", "weight_h", "weight_l"}) {
            record.add(key, detail.get(key));
        }
        record.addProperty("birthday", str(detail, "birthday"));
        record.addProperty("signature", str(detail, "signature"));
    }

    /** Adds a member without an account: "5" when the family is full, else the family and the new member. */
    @Override
    public synchronized String addNwkUserToFamily(String json, byte[] defaultIcons) {
        JsonObject request = parse(json);
        Account a = find(request, "username");
        if (a == null) {
            return "300";
        }
        Family f = family(request, a);
        if (f.accounts.size() + f.records.size() >= FAMILY_LIMIT) {
            return "5";
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", nextRecordId++);
        copyRecord(detail(request), record);
        record.addProperty("icon", defaultIcons == null ? "" : storeIcon(defaultIcons, "member"));
        f.records.put(record.get("uid").getAsInt(), record);
        JsonObject o = new JsonObject();
        o.add("family_info", familyInfo(f));
        o.add("nwk_user", record);
        return o.toString();
    }

    /** Changes a member (user_type 0: an account, 1: a member without one); answers the family and the member. */
    @Override
    public synchronized String modifyUserInFamily(String json, byte[] defaultIcons) {
        JsonObject request = parse(json);
        Account a = find(request, "username");
        if (a == null) {
            return "300";
        }
        Family f = family(request, a);
        JsonObject detail = detail(request);
        int id = integer(detail, "user_id");
        JsonObject member;
        if (integer(detail, "user_type") == 0) {
            Account m = accounts.get(id);
            JsonObject group = f.accounts.get(id);
            if (m == null || group == null) {
                return "300";
            }
            group.addProperty("nick_in_group", str(detail, "nick"));
            group.add("weight_h", detail.get("weight_h"));
            group.add("weight_l", detail.get("weight_l"));
            m.weight = Double.parseDouble(str(detail, "weight"));
            m.height = integer(detail, "height");
            m.gender = integer(detail, "gender");
            m.birthday = str(detail, "birthday");
            m.signature = str(detail, "signature");
            if (defaultIcons != null) {
                m.icon = storeIcon(defaultIcons, "avatar_" + m.id);
            }
            member = accountMember(f, id);
        } else {
            member = f.records.get(id);
            if (member == null) {
                return "300";
            }
            copyRecord(detail, member);
            if (defaultIcons != null) {
                member.addProperty("icon", storeIcon(defaultIcons, "member"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("family_info", familyInfo(f));
        o.add("user_info", member);
        return o.toString();
    }

    @Override
    public synchronized String deleteNwkUserFromFamily(String userId) {
        JsonObject request = parse(userId);
        Account a = find(request, "username");
        if (a == null) {
            return "300";
        }
        return family(request, a).records.remove(integer(request, "user_id")) != null ? "1" : "0";
    }

    /** Takes an account member out of a family (XMPP type 31); the user gets a family of their own later. */
    synchronized String deleteFamilyMember(int by, int familyId, int userId) {
        Family f = families.get(familyId);
        Account m = accounts.get(userId);
        if (f == null || m == null || !f.accounts.containsKey(by) || f.accounts.remove(userId) == null) {
            return "500";
        }
        m.familyId = 0;
        return "1";
    }

    /** Invites an account into a family (XMPP type 30): "6" when already a member, else the invitee's id. */
    synchronized String inviteToFamily(int from, String to, int familyId) {
        Account invitee = find(to);
        Family f = families.get(familyId);
        if (invitee == null || f == null) {
            return "500";
        }
        if (invitee.familyId == familyId) {
            return "6";
        }
        notice(invitee.id, 30, accounts.get(from), String.valueOf(familyId), f.name);
        return String.valueOf(invitee.id);
    }

    // ---------------------------------------------------------------- data

    @Override
    public synchronized String uploadMeasureItems(String reqJson) {
        JsonObject request = parse(reqJson);
        long uploadTime = System.currentTimeMillis();
        for (JsonElement item : request.getAsJsonArray("items")) {
            JsonObject row = item.getAsJsonObject().deepCopy();
            row.addProperty("username", str(request, "username"));
            row.addProperty("family_id", str(request, "family_id"));
            row.addProperty("uploadTime", uploadTime);
            measureItems.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uploadTime", uploadTime);
        return o.toString();
    }

    /**
     * {username, user_type, user_id, start_day, end_day (yyyy-MM-dd)}: the member's uploaded
     * measurements with time (ms) from start_day up to end_day, as a JSON array.
     */
    @Override
    public synchronized String getHealthDayDetail(String json) {
        JsonObject request = parse(json);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long from, to;
        try {
            from = day.parse(str(request, "start_day")).getTime();
            to = day.parse(str(request, "end_day")).getTime();
        } catch (java.text.ParseException e) {
            return "0";
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : measureItems) {
            long time = item.get("time").getAsLong();
            if (str(item, "username").equals(str(request, "username")) && time >= from && time < to
                    && integer(item, "user_type") == integer(request, "user_type")
                    && integer(item, "user_id") == integer(request, "user_id")) {
                list.add(item);
            }
        }
        return list.toString();
    }

    /** Keeps the photo and answers the link to share. */
    @Override
    public synchronized String uploadSharePhotoByte(String json, byte[] photo) {
        if (photo == null) {
            return "500";
        }
        String path = "share/" + str(parse(json), "username") + "_" + (nextFileId++) + ".png";
        server.files.put(path, photo);
        return server.shareUrl(path);
    }

    /** The app package (platform 1) and the code and picture firmware of platforms 4, 5 and 7. */
    @Override
    public synchronized String getAppInfoNew(String json) {
        JsonArray list = new JsonArray();
        for (String path : PUBLISHED_FILES) {
            String[] parts = path.split("/");
            JsonObject o = new JsonObject();
            o.addProperty("type", path.endsWith(".apk") ? 1 : Integer.parseInt(parts[2]));
            o.addProperty("fileName", parts[parts.length - 1]);
            o.addProperty("updateDesc", "Stand-in release");
            o.addProperty("downloadURL", server.fileUrl(path));
            o.addProperty("pubTime", "2016-01-01");
            o.addProperty("version", "1.0");
            o.addProperty("size", server.files.get(path).length / 1024); // KB, as the app reads it
            list.add(o);
        }
        return list.toString();
    }

    @Override
    public synchronized String addUserIdea(String json) {
        JsonObject request = parse(json);
        if (find(request, "username") == null) {
            return "300";
        }
        ideas.add(request);
        return "1";
    }

    /** Keeps the setting of the given type; a request whose tag was seen before answers that tag. */
    @Override
    public synchronized String addUserSetting(String username, int type, String key, String value) {
        Account a = find(username);
        if (a == null) {
            return "300";
        }
        if (!a.settingTags.add(value)) {
            return value;
        }
        a.settings.put(type, key);
        return "1";
    }

    // ---------------------------------------------------------------- friends, notices, points

    /** Stores a notice for a user and pushes it to them. */
    private JsonObject notice(int to, int type, Account from, String uid, String title) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextNoticeId++));
        n.addProperty("type", type);
        n.addProperty("content", from.nickname);
        n.addProperty("createNickname", from.nickname);
        n.addProperty("createTime", now());
        n.addProperty("createUsername", String.valueOf(from.id));
        n.addProperty("title", title);
        n.addProperty("uid", uid);
        n.addProperty("username", String.valueOf(to));
        notices.add(n);
        noticeListener.accept(to, n);
        return n;
    }

    private JsonObject findNotice(String id, int username) {
        for (JsonObject n : notices) {
            if (str(n, "id").equals(id) && str(n, "username").equals(String.valueOf(username))) {
                return n;
            }
        }
        return null;
    }

    /** XMPP type 1: asks to become friends; answers the invitee's id. */
    synchronized String requestFriend(int from, String to) {
        Account invitee = find(to);
        if (invitee == null || invitee.id == from) {
            return "500";
        }
        notice(invitee.id, 1, accounts.get(from), "", "");
        return String.valueOf(invitee.id);
    }

    /** XMPP type 4: accepts the friend request stored as the given notice. */
    synchronized String agreeFriend(int me, String noticeId) {
        JsonObject n = findNotice(noticeId, me);
        Account other = n == null ? null : find(str(n, "createUsername"));
        if (other == null) {
            return "500";
        }
        readNotices.add(noticeId);
        accounts.get(me).friends.add(other.id);
        other.friends.add(me);
        notice(other.id, 4, accounts.get(me), "", "");
        return "1";
    }

    /** XMPP type 10. */
    synchronized String deleteFriend(int me, String friendId) {
        Account other = find(friendId);
        if (other == null || !accounts.get(me).friends.remove(other.id)) {
            return "500";
        }
        other.friends.remove(me);
        notice(other.id, 10, accounts.get(me), "", "");
        return "1";
    }

    /**
     * XMPP types 32 (join the inviting family: "5" when it is full), 6 (join the circle), 8 (join
     * the activity) and 0 (only read) on a notice.
     */
    synchronized String processNotice(int me, int type, String noticeId) {
        JsonObject n = findNotice(noticeId, me);
        if (n == null) {
            return "500";
        }
        readNotices.add(noticeId);
        String uid = str(n, "uid");
        if (type == 32) {
            Family f = families.get(Integer.parseInt(uid));
            if (f == null) {
                return "500";
            } else if (f.accounts.size() + f.records.size() >= FAMILY_LIMIT) {
                return "5";
            }
            join(f, accounts.get(me));
        } else if (type == 6 && circles.containsKey(uid)) {
            circleMembers.get(uid).add(me);
            circles.get(uid).addProperty("userCount", circleMembers.get(uid).size());
            circles.get(uid).addProperty("updateTime", now());
        } else if (type == 8 && activities.containsKey(uid)) {
            activityMembers.get(uid).add(me);
            activities.get(uid).addProperty("userCount", activityMembers.get(uid).size());
        }
        return "1";
    }

    /** XMPP type 40: points for a finished goal or a share. */
    synchronized JsonObject awardPoints(int me, String tag) {
        int add = "goalFinish".equals(tag) ? 10 : 5;
        Account a = accounts.get(me);
        a.points += add;
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("totalPoints", a.points);
        o.addProperty("addPoint", add);
        return o;
    }

    @Override
    public synchronized String getMessageByUserName(String phones) {
        JsonObject request = parse(phones);
        Account a = find(request, "username");
        if (a == null) {
            return "300";
        }
        String after = str(request, "createTime");
        JsonArray list = new JsonArray();
        for (JsonObject n : notices) {
            if (str(n, "username").equals(String.valueOf(a.id)) && str(n, "createTime").compareTo(after) > 0) {
                list.add(n);
            }
        }
        return list.toString();
    }

    @Override
    public synchronized String updateUserMessageByID(String param) {
        String ids = str(parse(param), "id");
        for (String id : ids.split(",")) {
            readNotices.add(id.trim());
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", ids);
        return o.toString();
    }

    @Override
    public synchronized String getMessageCount(String msg) {
        Account a = find(parse(msg), "username");
        long count = a == null ? 0 : notices.stream()
                .filter(n -> str(n, "username").equals(String.valueOf(a.id)) && !readNotices.contains(str(n, "id")))
                .count();
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o.toString();
    }

    @Override
    public synchronized String getUsers(String json) {
        JsonObject request = parse(json);
        String value = str(request, "value").toLowerCase();
        String me = str(request, "username");
        List<JsonObject> found = accounts.values().stream()
                .filter(a -> !String.valueOf(a.id).equals(me) && (String.valueOf(a.id).equals(value)
                        || a.nickname.toLowerCase().contains(value) || a.email.equals(value) || a.phone.equals(value)))
                .map(this::user).collect(Collectors.toList());
        return page(found, request).toString();
    }

    @Override
    public synchronized String getFriendByPhone(String phones) {
        JsonObject request = parse(phones);
        Account me = find(request, "username");
        JsonArray list = new JsonArray();
        for (String phone : str(request, "phone").split(",")) {
            Account a = find(phone.trim());
            if (a != null && a != me && a.phone.equals(phone.trim())) {
                JsonObject o = user(a);
                o.addProperty("phoneNumber", a.phone);
                o.addProperty("isFriend", me != null && me.friends.contains(a.id) ? 1 : 0);
                list.add(o);
            }
        }
        return list.toString();
    }

    /** A friend's points and the summary of their latest day of uploaded sport, or "". */
    @Override
    public synchronized String getFriendInfo(String msg) {
        Account a = find(parse(msg), "username");
        if (a == null) {
            return "300";
        }
        JsonObject o = new JsonObject();
        o.addProperty("points", a.points);
        JsonObject summary = server.records.latestDay(String.valueOf(a.id));
        if (summary == null) {
            o.addProperty("summary", "");
        } else {
            o.add("summary", summary);
        }
        return o.toString();
    }

    private List<Account> byPoints() {
        return accounts.values().stream().sorted(Comparator.comparingInt((Account a) -> -a.points))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized String getMyPointRanking(String msg) {
        Account a = find(parse(msg), "username");
        if (a == null) {
            return "300";
        }
        JsonObject o = new JsonObject();
        o.addProperty("ranking", byPoints().indexOf(a) + 1);
        o.addProperty("points", a.points);
        return o.toString();
    }

    @Override
    public synchronized String getPointRanking(String msg) {
        List<JsonObject> list = new ArrayList<>();
        for (Account a : byPoints()) {
            JsonObject o = user(a);
            o.addProperty("level", 1 + a.points / 100);
            list.add(o);
        }
        return page(list, parse(msg)).toString();
    }

    // ---------------------------------------------------------------- circles and activities

    /** The pageNum'th (from 1) page of pageRow items. */
    private static JsonArray page(List<JsonObject> items, JsonObject request) {
        int rows = request.has("pageRow") ? integer(request, "pageRow") : items.size();
        int from = (Math.max(integer(request, "pageNum"), 1) - 1) * rows;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + rows, items.size()); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** XMPP type 43: creates a circle from the JSON the app sends; answers the circle. */
    synchronized String createCircle(int me, String json) {
        JsonObject circle = parse(json);
        String id = String.valueOf(nextCircleId++);
        circle.addProperty("groupId", id);
        circle.addProperty("groupOwner", String.valueOf(me));
        circle.addProperty("createTime", now());
        circle.addProperty("updateTime", now());
        circle.addProperty("userCount", 1);
        circle.addProperty("isHot", "0");
        circles.put(id, circle);
        circleMembers.put(id, new LinkedHashSet<>(List.of(me)));
        return circle.toString();
    }

    /**
     * XMPP type 41: creates an activity (title, content, startTime, endTime, groupId: the circles
     * it belongs to) with its picture, and invites the listed users; answers the activity.
     */
    synchronized String createActivity(int me, String json, String users, byte[] picture) {
        JsonObject activity = parse(json);
        String id = String.valueOf(nextActivityId++);
        activity.addProperty("uid", id);
        activity.addProperty("createUserId", String.valueOf(me));
        activity.addProperty("createTime", now());
        activity.addProperty("updateTime", now());
        activity.addProperty("icon", picture == null ? "" : storeIcon(picture, "activity_" + id));
        activity.addProperty("status", 1);
        activity.addProperty("isHot", "0");
        activity.addProperty("userCount", 1);
        activities.put(id, activity);
        activityMembers.put(id, new LinkedHashSet<>(List.of(me)));
        for (String user : users.split(",")) {
            Account invitee = find(user.trim());
            if (invitee != null && invitee.id != me) {
                notice(invitee.id, 3, accounts.get(me), id, str(activity, "title"));
            }
        }
        return withRole(activity, me).toString();
    }

    /** The activity as one user sees it: role 1 creator, 2 member, 0 neither. */
    private JsonObject withRole(JsonObject activity, int user) {
        JsonObject o = activity.deepCopy();
        Set<Integer> members = activityMembers.get(str(activity, "uid"));
        o.addProperty("role", str(activity, "createUserId").equals(String.valueOf(user)) ? 1
                : members.contains(user) ? 2 : 0);
        return o;
    }

    /** The members of a circle (destType 1) or an activity (2), for chat relay. */
    synchronized Set<Integer> chatMembers(int destType, String groupId) {
        Set<Integer> members = (destType == 2 ? activityMembers : circleMembers).get(groupId);
        return members == null ? Set.of() : new LinkedHashSet<>(members);
    }

    @Override
    public synchronized String getLoginInfo(String json) {
        JsonObject request = parse(json);
        Account a = find(request, "username");
        if (a == null) {
            return "300";
        }
        String after = str(request, "groupUpdateTime");
        JsonObject o = new JsonObject();
        JsonArray friends = new JsonArray();
        a.friends.forEach(id -> friends.add(user(accounts.get(id))));
        o.add("friend", friends);
        JsonArray mine = new JsonArray();
        circles.forEach((id, c) -> {
            if (circleMembers.get(id).contains(a.id) && str(c, "updateTime").compareTo(after) > 0) {
                mine.add(c);
            }
        });
        o.add("myGroup", mine);
        return o.toString();
    }

    private List<JsonObject> hotCircles(Predicate<JsonObject> filter) {
        return circles.values().stream().filter(filter)
                .sorted(Comparator.comparingInt((JsonObject c) -> -c.get("userCount").getAsInt()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized String getHotGroup(String json) {
        return page(hotCircles(c -> true), parse(json)).toString();
    }

    @Override
    public synchronized String serachGroup(String json) {
        JsonObject request = parse(json);
        String condition = str(request, "condition").toLowerCase();
        return page(hotCircles(c -> (str(c, "groupName") + " " + str(c, "groupLabel") + " " + str(c, "groupSlogan"))
                .toLowerCase().contains(condition)), request).toString();
    }

    @Override
    public synchronized String getHotActivity(String json) {
        JsonObject request = parse(json);
        Account a = find(request, "username");
        int me = a == null ? 0 : a.id;
        List<JsonObject> list = activities.values().stream()
                .filter(x -> str(x, "endTime").compareTo(now()) > 0)
                .sorted(Comparator.comparingInt((JsonObject x) -> -x.get("userCount").getAsInt()))
                .map(x -> withRole(x, me)).collect(Collectors.toList());
        return page(list, request).toString();
    }

    /** quota: one activity per level (a level per 100 points); have: the user's activities that have not ended. */
    @Override
    public synchronized String getActivityCount(String msg) {
        Account a = find(parse(msg), "username");
        if (a == null) {
            return "300";
        }
        JsonObject o = new JsonObject();
        o.addProperty("allActivity", 1 + a.points / 100);
        o.addProperty("haveActivity", activities.values().stream()
                .filter(x -> str(x, "createUserId").equals(String.valueOf(a.id)) && str(x, "endTime").compareTo(now()) > 0)
                .count());
        return o.toString();
    }

    /** A page of activities of a circle (groupId given) or of a user; isend 0: ended ones, 1: the others. */
    private String activitiesOf(JsonObject request, String userId) {
        Account viewer = find(request, "username");
        String groupId = str(request, "groupId");
        boolean ended = integer(request, "isend") == 0;
        String time = now();
        Account user = find(userId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : activities.values()) {
            boolean inScope = !groupId.isEmpty()
                    ? List.of(str(x, "groupId").split(",")).contains(groupId)
                    : user != null && activityMembers.get(str(x, "uid")).contains(user.id);
            if (inScope && (str(x, "endTime").compareTo(time) <= 0) == ended) {
                list.add(withRole(x, viewer == null ? 0 : viewer.id));
            }
        }
        JsonObject o = new JsonObject();
        o.add("activity", page(list, request));
        o.addProperty("systemTime", time);
        o.addProperty("isend", integer(request, "isend"));
        o.addProperty("pageNum", Math.max(integer(request, "pageNum"), 1));
        return o.toString();
    }

    @Override
    public synchronized String getActivityByGroupId(String msg) {
        JsonObject request = parse(msg);
        return activitiesOf(request, str(request, "username"));
    }

    @Override
    public synchronized String getFriendActivity(String msg) {
        JsonObject request = parse(msg);
        request.remove("groupId");
        return activitiesOf(request, str(request, "friendname"));
    }

    // ---------------------------------------------------------------- not called by the app

    @Override public String repsw(String jsonStr) { throw new UnsupportedOperationException(); }
    @Override public String getMember(String jsonStr) { throw new UnsupportedOperationException(); }
    @Override public String updateUserPhone(String userId, String newPone) { throw new UnsupportedOperationException(); }
    @Override public String getGroupOrActivityUsers(String json) { throw new UnsupportedOperationException(); }
    @Override public String getGroupCount(String msg) { throw new UnsupportedOperationException(); }
    @Override public String getUserAllActivity(String msg) { throw new UnsupportedOperationException(); }
    @Override public String getPointRule() { throw new UnsupportedOperationException(); }
    @Override public String getRankingGA(String reqJson) { throw new UnsupportedOperationException(); }
    @Override public String getMemberSortByPoint(String reqJson) { throw new UnsupportedOperationException(); }
    @Override public String getAppInfo(String json) { throw new UnsupportedOperationException(); }
    @Override public String getHealthDaySummary(String json) { throw new UnsupportedOperationException(); }
    @Override public String sendInvite(String json) { throw new UnsupportedOperationException(); }
    @Override public String uploadSharePhoto(String json) { throw new UnsupportedOperationException(); }
    @Override public String bindPhone(String info, String userId, String code) { throw new UnsupportedOperationException(); }
    @Override public String checkUsernameAndEmail(String email, String username) { throw new UnsupportedOperationException(); }
    @Override public String checkPhoneBoundStatus(String uid) { throw new UnsupportedOperationException(); }
    @Override public String checkUsername(String userId) { throw new UnsupportedOperationException(); }
    @Override public String checkAppUpdate(int type, String version) { throw new UnsupportedOperationException(); }
    @Override public byte[] downloadBigFile(String info, int type, String version) { throw new UnsupportedOperationException(); }
    @Override public String getExerciseLogDetailByNum(String logNum, String type, int pageNum) { throw new UnsupportedOperationException(); }
    @Override public String getGroupById(String groupId) { throw new UnsupportedOperationException(); }
    @Override public byte[] getIcon(String version) { throw new UnsupportedOperationException(); }
    @Override public byte[] getLogChart(String info) { throw new UnsupportedOperationException(); }
    @Override public String getNearByPeople(Map<String, Object> map) { throw new UnsupportedOperationException(); }
    @Override public String getShareComments(long logId, int pageNum, int pageSize) { throw new UnsupportedOperationException(); }
    @Override public String getShareLogById(String logNum, long type) { throw new UnsupportedOperationException(); }
    @Override public String getSleepLogDetailByNum(String logNum, String type, int type2) { throw new UnsupportedOperationException(); }
    @Override public String getUnreadCommentsCount(String uid) { throw new UnsupportedOperationException(); }
    @Override public String getUserInfoWithSubStatus(String uid, String targetUid) { throw new UnsupportedOperationException(); }
    @Override public String praise(long logId, String uid) { throw new UnsupportedOperationException(); }
    @Override public String pwdForgotten(String email) { throw new UnsupportedOperationException(); }
    @Override public byte[] recvFile(String filename) { throw new UnsupportedOperationException(); }
    @Override public String searchUsers(Map<String, Object> map) { throw new UnsupportedOperationException(); }
    @Override public String sendFile(byte[] file, String fileName) { throw new UnsupportedOperationException(); }
    @Override public String uploadSingleBigFile(byte[] info, String version, boolean type) { throw new UnsupportedOperationException(); }
}
