/*
 * Holds one notification message read from server JSON and turns its numeric type into a localized
 * display line, a category label and a flag for whether the user still has to act on it. parseList
 * builds instances from a JSON array. Each constructor call fills the fields and then calls
 * buildDisplayText, which reads App's current user, the App.isTclProduct() flag and string
 * resources, and for type 31 also the current family and member records. Instances sort newest
 * first by createTime and are equal by id alone.
 */
package com.cymetro.mondeerscale.model;

import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMap;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMessage implements Comparable {

	/**
	 * Set only by buildDisplayText in the creator branch of types 2 and 3, or through
	 * setOperationType.
	 */
	String operationType;
	String  uid;
	int status;
	String createUsername;
	String createTime    ;
	String username;
	String createNickname;
	int flag=0;
	int type;
	String id;

	public void setId(String id) {
		this.id = id;
	}

	String content;
	String title;
	String displayText;
	public SocialMessage() {
	}

	/**
	 * Required keys are read with getString/getInt, so the first absent key throws. The exception
	 * is caught and printed, which leaves that field and every later one at its default and
	 * displayText unset; callers still receive an object. displayText is built last because
	 * buildDisplayText reads type, title, content, uid and the creator fields assigned above.
	 * status always starts at 0 here.
	 */
	public SocialMessage(final JSONObject json) {
		try {
			this.id = json.getString("id");
			this.type = json.getInt("type");
			this.content = json.getString("content");
			this.createNickname = json.getString("createNickname");
			this.createTime = json.getString("createTime");
			this.createUsername = json.getString("createUsername");
			this.status = 0;
			this.title = json.getString("title");
			this.uid = json.getString("uid");
			this.username = json.getString("username");
			this.displayText = this.buildDisplayText();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty list when the string is not a JSON array. The constructor swallows its own
	 * parse errors, so the inner catch only fires when an element is not a JSON object; that
	 * element is skipped and the rest are still parsed.
	 */
	public static ArrayList<SocialMessage> parseList(String json){
		ArrayList<SocialMessage> rList = new ArrayList<>();

		JSONArray data = null;
		try {
			data = new JSONArray(json);
			for (int k = 0; k < data.length(); k++) {
				try{
					JSONObject item = data.getJSONObject(k);
					SocialMessage sm = new SocialMessage(item);
					rList.add(sm);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rList;
	}

	public String getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Two messages match when both are type 1 from the same creator, whatever their uid, or when
	 * they share type, creator and uid. A null createUsername never matches, and outside type 1 a
	 * null uid never matches either.
	 */
	public boolean isSameRequest(SocialMessage other) {
		return (type == SocialMessage.TEXT_TYPE_FRIEND && type == other.type && createUsername != null &&
				createUsername.equals(other.createUsername)) ||
				(type == other.type && createUsername != null && createUsername.equals(other.createUsername)
						&& uid != null
						&& uid.equals(other.uid));
	}

	/**
	 * 返回1：在data之前，返回0：时间相同，返回-1：在data之后或时间无法解析
	 */
	public int compareByCreateTime(SocialMessage data) {
		// A later createTime gives -1 and an earlier one gives 1, so a message at 10:00 compared
		// with one at 09:00 on the same day returns -1 and sorts ahead of it. An exception from
		// either parse also lands on -1.
		try {
			long millisThis = DateTimeUtils.parseMillisDefault(this.getCreateTime());
			long millisOther = DateTimeUtils.parseMillisDefault(data.getCreateTime());
			if (millisThis > millisOther) {
				return -1;//this在数据之后
			}
			if (millisThis < millisOther) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public String getContent() {
		return content;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	@Override
	public int compareTo(Object another) {

		// Throws ClassCastException when another is not a SocialMessage. Collections.sort on these
		// messages therefore orders them newest first.
		return compareByCreateTime((SocialMessage) another);
	}

	public String getCreateNickname() {
		return createNickname;
	}

	public void setCreateNickname(String createNickname) {
		this.createNickname = createNickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Uses id alone, matching hashCode. Two messages with the same id but different content are
	 * equal, and two messages with null ids are equal as well.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SocialMessage other = (SocialMessage) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public String getCreateUsername() {
		return createUsername;
	}

	public void setCreateUsername(String createUsername) {
		this.createUsername = createUsername;
	}

	public int getStatus() {
		return status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public int getType() {
		return type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getUsername() {
		return username;
	}

	public String getOperationType() {
		return operationType;
	}

	/**
	 * Type codes come from the JSON "type" field. The switches below handle 1 to 17, 30 and 31,
	 * and any other value falls to their default branches.
	 */
	private static final int TEXT_TYPE_FRIEND = 1;
	private static final int TEXT_TYPE_INVITE_JOIN_CICLE = 2;
	private static final int TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER = 3;
	private static final int TEXT_TYPE_AGREE_FRIND = 4;
	private static final int TEXT_TYPE_REJECT_FRIND = 5;
	private static final int TEXT_TYPE_AGREE_CIRCLE = 6;
	private static final int TEXT_TYPE_REJECT_CRICLE = 7;
	private static final int TEXT_TYPE_AGREE_ACTIVITY = 8;
	private static final int TEXT_TYPE_REJECT_ACTIVITY = 9;
	private static final int TEXT_TYPE_DELETE_FRIEND = 10;
	private static final int TEXT_TYPE_CIRCLE_LET_PEOPLE_GO = 11;
	private static final int TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO = 12;
	private static final int TEXT_TYPE_JOIN_CIRCLE_BY_SELF = 13;
	private static final int TEXT_TYPE_JOIN_ACTIVITY_BY_SELF = 14;
	private static final int TEXT_TYPE_QUIT_CIRCLE_BY_SELF = 15;
	private static final int TEXT_TYPE_QUIT_ACTIVITY_BY_SELF = 16;
	private static final int TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE = 17;
	private static final int FAMILY_TYPE_INVITE = 30;
	private static final int FAMILY_TYPE_ACCESS_CODE = 31;

	/**
	 * Most branches start with createNickname, add a trailing space only when App.isTclProduct()
	 * is true, and then append localized text plus the title where one is used. Types 11 and 12
	 * show content unchanged. Types 14, 15, 16 and 17 and any unknown type give an empty string.
	 * For types 2 and 3, operationType is also set as a side effect.
	 */
	public String buildDisplayText() {

		String msg = "";


		switch (type) {
			case TEXT_TYPE_FRIEND:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.add_my_to_friend);
				break;
			case TEXT_TYPE_INVITE_JOIN_CICLE:
				// Picks between the sender's confirmation text and the recipient's invitation
				// text. App.getCurrentUserId() must not be null here, because equals is called on
				// its result.
				if (App.getCurrentUserId().equals(createUsername)) {// 我是创建人
					msg = App.getInstance().getString(R.string.gongxininchuangjian) + title + App.getInstance().getString(R.string.quanzichenggong);
					operationType = App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_COMPLETE);
				} else {//我不是创建人，是收件人
					if (App.isTclProduct()) {
						msg = createNickname + " ";
					} else {
						msg = createNickname;
					}
					msg += App.getInstance().getString(R.string.yaoqingwojiaruzhutiwei) + title + App.getInstance().getString(R.string.wanka_320);
				}
				break;
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER:

				if (App.getCurrentUserId().equals(createUsername)) {// 我是创建人
					msg = App.getInstance().getString(R.string.gongxininchuangjian) + title + App.getInstance().getString(R.string.huodongchenggong);
					operationType = App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_COMPLETE);
				} else {//我不是创建人，是收件人
					if (App.isTclProduct()) {
						msg = createNickname + " ";
					} else {
						msg = createNickname;
					}
					msg += App.getInstance().getString(R.string.yaoqingwojiaruzhutiwei) + title + App.getInstance().getString(R.string.wanka_22);
				}
				break;

			case TEXT_TYPE_DELETE_FRIEND:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.shanchulehewodehaoyouguanxi);
				break;

			case TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO:
			case TEXT_TYPE_CIRCLE_LET_PEOPLE_GO:
				msg = content;
				break;

			case TEXT_TYPE_AGREE_FRIND:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.yichengweinindehaoyou);
				break;

			case TEXT_TYPE_REJECT_FRIND:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jujuelenindehaoyouyaoqing);
				break;

			case TEXT_TYPE_AGREE_CIRCLE:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jiarule)
						+ title
						+ App.getInstance().getString(R.string.wanka_320);

				break;

			case TEXT_TYPE_REJECT_CRICLE:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jujuejiaru)
						+ title
						+ App.getInstance().getString(R.string.wanka_320);
				break;

			case TEXT_TYPE_AGREE_ACTIVITY:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jiarule)
						+ title
						+ App.getInstance().getString(R.string.wanka_22);
				break;

			case TEXT_TYPE_REJECT_ACTIVITY:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jujuejiaru)
						+ title
						+ App.getInstance().getString(R.string.wanka_22);
				break;


			case TEXT_TYPE_JOIN_ACTIVITY_BY_SELF:
				msg = "";
				break;

			case TEXT_TYPE_JOIN_CIRCLE_BY_SELF:
				if (App.isTclProduct()) {
					msg = createNickname + " ";
				} else {
					msg = createNickname;
				}
				msg += App.getInstance().getString(R.string.jiarule)
						+ title
						+ App.getInstance().getString(R.string.wanka_320);
				break;

			case TEXT_TYPE_QUIT_ACTIVITY_BY_SELF:
				msg = "";
				break;

			case TEXT_TYPE_QUIT_CIRCLE_BY_SELF:
				msg = "";
				break;
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE:
				msg = "";
				break;

			case FAMILY_TYPE_INVITE:
				// A space is always added before the invite text, so the nickname and the text
				// stay apart even when App.isTclProduct() is false.
				msg = App.isTclProduct() ? (createNickname + " ") : createNickname;
				msg += " " + App.getInstance().getString(R.string.invite_me_join);

				msg += title;
				msg += App.getInstance().getString(R.string.family);
				break;
			case FAMILY_TYPE_ACCESS_CODE:
				// familyName starts as the unknown-family string. It is replaced only when uid,
				// read as text, equals the current family's id; for example, uid "12" with family
				// id 12 takes that family's name.
				String familyName = null;
				Family currentFamily = FamilyStore.getCurrentFamily();
				String creatorNick = App.isTclProduct() ? (createNickname + " ") : createNickname;
				familyName = App.getInstance().getString(R.string.unknown_family);
				if (uid.equals("" + currentFamily.getFamilyId())) {
					familyName = currentFamily.getName();
				}

				// without a nickname, take it from the family member record
				if (TextUtils.isEmpty(creatorNick) || TextUtils.isEmpty(creatorNick.trim())) {
					// creatorNick is used only for the emptiness test above, and the message
					// itself uses createNickname. That field is overwritten only when a member
					// record is found. createUsername must parse as an integer, or Integer.valueOf
					// throws NumberFormatException.
					FamilyMemberMap memberMap =
							MemberStore.findFamilyMap(0, Integer.valueOf(createUsername));
					if (memberMap != null) {
						createNickname = memberMap.getNickname();
					}
				}


				// The resource takes two format arguments, the nickname first and the family name
				// second.
				msg = App.getInstance().getString(R.string.xxx_t_you_from_xxx, createNickname, familyName);
				break;
			default:
				msg = "";
				break;


		}

		return msg;
	}

	/**
	 * Unknown types get the system-message label here, whereas buildDisplayText returns an empty
	 * string for them.
	 */
	public String getTypeLabel() {
		String category = "";
		switch (type) {
			case TEXT_TYPE_FRIEND:
				category = App.getInstance().getString(R.string.TEXT_TYPE_FRIEND);
				break;
			case TEXT_TYPE_INVITE_JOIN_CICLE:
				category = App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_CICLE);
				break;
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER:
				category = App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER);
				break;
			case TEXT_TYPE_AGREE_FRIND:
				category = App.getInstance().getString(R.string.TEXT_TYPE_AGREE_FRIND);
				break;
			case TEXT_TYPE_REJECT_FRIND:
				category = App.getInstance().getString(R.string.TEXT_TYPE_REJECT_FRIND);
				break;
			case TEXT_TYPE_AGREE_CIRCLE:

				category = App.getInstance().getString(R.string.TEXT_TYPE_AGREE_CIRCLE);
				break;
			case TEXT_TYPE_REJECT_CRICLE:

				category = App.getInstance().getString(R.string.TEXT_TYPE_REJECT_CRICLE);
				break;
			case TEXT_TYPE_AGREE_ACTIVITY:

				category = App.getInstance().getString(R.string.TEXT_TYPE_AGREE_ACTIVITY);
				break;
			case TEXT_TYPE_REJECT_ACTIVITY:

				category = App.getInstance().getString(R.string.TEXT_TYPE_REJECT_ACTIVITY);
				break;
			case TEXT_TYPE_DELETE_FRIEND:

				category = App.getInstance().getString(R.string.TEXT_TYPE_DELETE_FRIEND);
				break;


			case TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO:
				category = App.getInstance().getString(R.string.TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO);
				break;
			case TEXT_TYPE_CIRCLE_LET_PEOPLE_GO:
				category = App.getInstance().getString(R.string.TEXT_TYPE_CIRCLE_LET_PEOPLE_GO);
				break;
			case TEXT_TYPE_JOIN_CIRCLE_BY_SELF:
				category = App.getInstance().getString(R.string.TEXT_TYPE_JOIN_CIRCLE_BY_SELF);
				break;
			case TEXT_TYPE_JOIN_ACTIVITY_BY_SELF:
				category = App.getInstance().getString(R.string.TEXT_TYPE_JOIN_ACTIVITY_BY_SELF);
				break;
			case TEXT_TYPE_QUIT_ACTIVITY_BY_SELF:
				category = App.getInstance().getString(R.string.TEXT_TYPE_QUIT_ACTIVITY_BY_SELF);
				break;
			case TEXT_TYPE_QUIT_CIRCLE_BY_SELF:
				category = App.getInstance().getString(R.string.TEXT_TYPE_QUIT_CIRCLE_BY_SELF);
				break;
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE:
				category = App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE);
				break;
			case FAMILY_TYPE_INVITE:
				category = App.getInstance().getString(R.string.invite_join_family);
				break;
			case FAMILY_TYPE_ACCESS_CODE:
				category = App.getInstance().getString(R.string.family_t_user);
				break;
			default:
				category = App.getInstance().getString(R.string.system_msg);
		}
		return category;
	}

	/**
	 * 根据type判断：是否有需要处理的动作
	 */
	public boolean hasPendingAction() {
		// Only types 1, 2, 3 and 30 return true. Every other listed type and any unknown type
		// return false.
		switch (type) {
			case TEXT_TYPE_FRIEND:
			case TEXT_TYPE_INVITE_JOIN_CICLE:
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER:
			case FAMILY_TYPE_INVITE:
				return true;

			case TEXT_TYPE_DELETE_FRIEND:
			case TEXT_TYPE_AGREE_FRIND:
			case TEXT_TYPE_REJECT_FRIND:

			case TEXT_TYPE_AGREE_CIRCLE:
			case TEXT_TYPE_REJECT_CRICLE:
			case TEXT_TYPE_AGREE_ACTIVITY:
			case TEXT_TYPE_REJECT_ACTIVITY:

			case TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO:
			case TEXT_TYPE_CIRCLE_LET_PEOPLE_GO:

			case TEXT_TYPE_JOIN_CIRCLE_BY_SELF:
			case TEXT_TYPE_JOIN_ACTIVITY_BY_SELF:
			case TEXT_TYPE_QUIT_CIRCLE_BY_SELF:
			case TEXT_TYPE_QUIT_ACTIVITY_BY_SELF:
			case TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE:
			case FAMILY_TYPE_ACCESS_CODE:
				return false;

		}
		return false;

	}
}
