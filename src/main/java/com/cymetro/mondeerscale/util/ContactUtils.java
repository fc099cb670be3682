/*
 * Moves contact data between the device address book, the server and paged lists.
 * readPhoneContacts reduces each phone row to a digits-only number and keeps only numbers
 * UserInfoDao does not already hold. parseContacts builds UserInfo objects from a server JSON
 * array and flags each one the FamilyStore matcher knows. joinPhoneNumbers and paginate cut the
 * same clamped window out of a list.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils {
    /**
     * 拼接手机号，以逗号分隔
     */
    public static String joinPhoneNumbers(List<UserInfo> subList, int count, int startIndex) {
        StringBuilder builder = new StringBuilder();
        // The end is clamped to the list size, so a window past the end is just shorter. E.g. size
        // 5, start 3, count 10 gives indices 3 and 4. A start at or beyond the size yields an
        // empty string.
        int limit = Math.min(startIndex + count, subList.size());
        for (int i = startIndex; i < limit; i++) {
            builder.append(subList.get(i).getPhoneNumber()).append(',');
        }
        // Drops the trailing comma the loop leaves; skipped when nothing was appended.
        if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 从手机中拿到通讯录
     */
    public static ArrayList<UserInfo> readPhoneContacts(Context context) {
        ArrayList<UserInfo> list = new ArrayList<>();
        // Custom builds never touch the address book and get an empty list.
        if (App.isCustomBuild()) return list;
        // The projection order fixes the column indexes read below: 1 is the display name, 2 the
        // number.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                },
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    try {
                        String phoneNumber = cursor.getString(2);
                        String name = cursor.getString(1);
                        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(name)) {
                            phoneNumber = normalizePhone(phoneNumber);
                            UserInfo contacts = new UserInfo(phoneNumber, 0, name);
                            // The lookup runs after normalization, so it is the digits-only form
                            // that is checked.
                            if (UserInfoDao.phoneExists(contacts.getPhoneNumber())) continue;
                            contacts.setUserType(10);
                            list.add(contacts);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 解析服务器传回来的contacts
     */
    public static List<UserInfo> parseContacts(String result) throws JSONException {
        List<UserInfo> dataList = new ArrayList<UserInfo>();
        JSONArray array = new JSONArray(result);
        FamilyStore.MemberMatcher matcher = new FamilyStore.MemberMatcher();
        for (int j = 0; j < array.length(); j++) {
            // Every element must be a JSON object. username, phoneNumber and isFriend are
            // required, and a missing one throws JSONException and aborts the whole parse.
            JSONObject item = (JSONObject) array.get(j);
            UserInfo contacts = new UserInfo();
            contacts.setUsername(item.getString("username"));
            contacts.setPhoneNumber(item.getString("phoneNumber"));
            // Optional fields fall back to defaults: the unknown-name string, an empty icon and
            // signature, and 0 for gender and points.
            contacts.setNickname(item.has("nickname") ? item.getString("nickname") : App.getInstance().getString(
                    R.string.unknown));
            contacts.setIcon(item.has("icon") ? item.getString("icon") : "");
            contacts.setGender(item.has("gender") ? item.getInt("gender") : 0);
            contacts.setPoints(item.has("points") ? item.getInt("points") : 0);
            contacts.setSignature(item.has("signature") ? item.getString("signature") : "");
            int isFriend = item.getInt("isFriend");
            contacts.putExtra("isFamilyMember", matcher.containsMember(contacts.getUsername()));
            dataList.add(contacts);
        }
        return dataList;
    }

    /**
     * 去除号码的国家码
     */
    private static String normalizePhone(String phoneNumber) {
        // A leading plus is dropped together with the next two characters, then only ASCII digits
        // are kept; e.g. "+12 345-67" becomes "34567". A plus string shorter than three characters
        // throws StringIndexOutOfBoundsException, which readPhoneContacts catches per row.
        phoneNumber = phoneNumber.startsWith("+") ? phoneNumber.substring(3) : phoneNumber;
        char[] chs = phoneNumber.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : chs) {
            if (c >= '0' && c <= '9') builder.append(c);
        }
        return builder.toString();
    }

    public static List<UserInfo> paginate(List<UserInfo> subList, int count, int startIndex) {
        List<UserInfo> list = new ArrayList<>();
        // Same clamped window as joinPhoneNumbers; the result is a new list holding the same
        // UserInfo references.
        int limit = Math.min(startIndex + count, subList.size());
        for (int i = startIndex; i < limit; i++) {
            list.add(subList.get(i));
        }
        return list;
    }
}
