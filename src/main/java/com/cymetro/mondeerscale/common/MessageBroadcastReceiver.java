/*
 * Turns broadcast intents sent within the app into android.os.Message objects and posts them to
 * the one Handler given at construction, so its owner can react to Bluetooth, login, group, sport
 * and app-state events on that handler's thread. onReceive compares the intent action with fixed
 * strings. Most branches set Message.what to that string's hashCode(), a few use literal numbers,
 * and some also copy a result string, an int extra or the whole extras Bundle into obj or data.
 * The handler is the only state kept, and which actions arrive depends on the IntentFilter used
 * when the receiver is registered.
 */
package com.cymetro.mondeerscale.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app内传递message
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Must be non-null before any broadcast arrives: the branches call it directly, and only the
	 * personal-data branch tests it first.
	 */
	Handler handler;

	public MessageBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The checks form three separate if chains: this pair, the personal-data test, and the
		// long chain that starts at the Bluetooth-success test. Every literal is different, so an
		// action equals at most one of them, and each broadcast produces at most one message.
		if (action.equals("ACTION_SPORT_DATA_CHANGED")) {
			Message msg = new Message();
			// The handler must compare what with the same literal's String.hashCode(). Java
			// defines that as s[0]*31^(n-1)+...+s[n-1] in int arithmetic, so the value is the same
			// on every run; for example "ab" gives 97*31+98 = 3105.
			msg.what = "ACTION_SPORT_DATA_CHANGED".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_LOGIN_MESSAGE")) {
			Message msg = Message.obtain();
			// Here what is not a hash. It is copied from the int extra "what", or 0 when that
			// extra is absent, so the sender chooses the code.
			msg.what = intent.getIntExtra("what", 0);
			handler.sendMessage(msg);
		}
		if (action.equals("ACTION_INTENT_MODIFY_PERSONAL_DATA")) {
			String result = intent.getStringExtra("result");
			if (handler != null) {
                Message msg = new Message();
                msg.what = "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode();
                // obj is the raw "result" string, which is null when the extra was not put.
                msg.obj = result;
                handler.sendMessage(msg);
            }
		}
		//蓝牙连接成功
		if (action.equals("ACTION_INTENT_BLUECONNSUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_BLUECONNSUCCESS".hashCode();
			handler.sendMessage(msg);
		}//蓝牙连接失败
		else if (action.equals("ACTION_INTENT_BLUECONNFAILES")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_BLUECONNFAILES".hashCode();
			handler.sendMessage(msg);
		}
		else if (action.equals("ACTION_BLUE_NEEDPAIRCONNECTSUCCESS")) {
			Message msg = new Message();
			// A literal code, not a hash. The two pairing branches further down use 65573 and
			// 65574, so the handler must test for these exact numbers.
			msg.what = 65575;
			handler.sendMessage(msg);
		}
		//获取到电池信息
		else if (action.equals("ACTION_INTENT_GET_BATTERY_INFO")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_GET_BATTERY_INFO".hashCode();
			handler.sendMessage(msg);
		}
		else if (action.equals("ACTION_INTENT_CREATE_GROUP")) {
			String result = intent.getStringExtra("result");
			// A result of exactly "500" is sent as an empty message with what = 500 instead of the
			// action hash. The next two branches do the same, so the handler sees that outcome
			// alike for all three.
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
                Message msg = new Message();
                msg.what = "ACTION_INTENT_CREATE_GROUP".hashCode();
                msg.obj = result;
                handler.sendMessage(msg);
            }
		} else if (action.equals("com.lvtech.userservice")) {
			String result = intent.getStringExtra("result");
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
                Message msg = new Message();
                msg.what = "com.lvtech.userservice".hashCode();
                msg.obj = result;
                handler.sendMessage(msg);
            }
		}
		else if (action.equals("ACTION_INTENT_CREATE_ACTIVITY")) {
			String result = intent.getStringExtra("result");
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
                Message msg = new Message();
                msg.what = "ACTION_INTENT_CREATE_ACTIVITY".hashCode();
                msg.obj = result;
                handler.sendMessage(msg);
            }
		}
		//接收到新消息通知
		else if (action.equals("ACTION_INTENT_GET_NEW_MSG")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_GET_NEW_MSG".hashCode();

			// The "msg" extra is passed through as a Serializable, and the handler must cast it
			// back to whatever type the sender stored.
			msg.obj = intent.getSerializableExtra("msg");
			handler.sendMessage(msg);
		}
		else if (action.equals("ACTION_ACCEPT_ACTIVITY_INVITE")) {
			Message msg = new Message();
            msg.what = "ACTION_ACCEPT_ACTIVITY_INVITE".hashCode();

			msg.obj = intent.getSerializableExtra("msg");
			handler.sendMessage(msg);
		}
		//更新群组密码
		else if (action.equals("ACTION_INTENT_CHANGE_GROUPPASSWORD")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_CHANGE_GROUPPASSWORD".hashCode();
			handler.sendMessage(msg);
		}
		//USER_SERVICE_DELETE_FRIEND
		else if (action.equals("USER_SERVICE_DELETE_FRIEND")) {
			Message msg = new Message();
			msg.what = "USER_SERVICE_DELETE_FRIEND".hashCode();
			handler.sendMessage(msg);
		}
		else if (action.equals("ACTION_REFRESH_INTERFACE")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_REFRESH_INTERFACE".hashCode();
			// Both obj and data are filled. obj is the boxed "result" int, 0 when absent, and data
			// is the full extras Bundle, so the handler can read further keys.
			msg.obj = intent.getIntExtra("result", 0);
			msg.setData(intent.getExtras());
			handler.sendMessage(msg);
		}
		//获取消息时刷新
		else if (action.equals("ACTION_MESSAGE_COME_REFRESH_INTERFACE")) {
			Message msg = new Message();
			msg.what = "ACTION_MESSAGE_COME_REFRESH_INTERFACE".hashCode();
			msg.obj = intent.getIntExtra("result", 0);
			handler.sendMessage(msg);

		}
		//USER_SERVICE_DELETE_CIRCLE_MEMBER
		else if (action.equals("USER_SERVICE_DELETE_CIRCLE_MEMBER")) {
			// Message.obtain with a handler argument sets that handler as the target, which is why
			// sendToTarget reaches this.handler. obj is the "text" extra.
			Message.obtain(handler, "USER_SERVICE_DELETE_CIRCLE_MEMBER".hashCode(), intent.getStringExtra("text"))
					.sendToTarget();
		}
		//USER_SERVICE_DELETE_ACTIVITY_MEMBER
		else if (action.equals("USER_SERVICE_DELETE_ACTIVITY_MEMBER")) {
			Message.obtain(handler,
					"USER_SERVICE_DELETE_ACTIVITY_MEMBER".hashCode(), intent.getStringExtra("text")).sendToTarget();
		}
		//USER_SERVICE_DELETE_FAMILY_MEMBER
		else if (action.equals("USER_SERVICE_DELETE_FAMILY_MEMBER")) {
			Message.obtain(handler, "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode(), intent.getStringExtra("text"))
					.sendToTarget();
		}
		else if (action.equals("ACTION_INTENT_INVITE_FOR_MOVEMENT")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_INVITE_FOR_MOVEMENT".hashCode();
			handler.sendMessage(msg);
		}
		//系统消息处理层处理失败
		else if (action.equals("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_SYSTEM_MESSAGE_PROCESS_FAIL".hashCode();
			handler.sendMessage(msg);
		}
		else if (action.equals("ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT")) {
			Message msg = new Message();
			msg.what = "ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT".hashCode();
			// obj holds the boxed "percent" value and arg1 the "type"; when those extras are
			// missing they default to 101 and 1000.
			msg.obj = intent.getIntExtra("percent", 101);
			msg.arg1 = intent.getIntExtra("type", 1000);
			handler.sendMessage(msg);
		}
		//ACTION_GATT_CHENG_DEV_INFO
		else if (action.equals("ACTION_GATT_CHENG_DEV_INFO")) {
			Message msg = new Message();
			msg.what = "ACTION_GATT_CHENG_DEV_INFO".hashCode();
			msg.obj = intent.getStringExtra("user_id");
			handler.sendMessage(msg);
		}
		//ACTION_INTENT_CHENG_BLUECONNFAILES
		else if (action.equals("ACTION_INTENT_CHENG_BLUECONNFAILES")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_CHENG_BLUECONNFAILES".hashCode();
			handler.sendMessage(msg);
		}
		//ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS
		else if (action.equals("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BOUND_CHENG_PWD_SEND_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_CHENG_PWD_SEND_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_INTENT_BLUECONNSUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_INTENT_BLUECONNSUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_SEND_TIME_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_SEND_TIME_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_SEND_TIME_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_SEND_TIME_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_GET_CHENG_USERINFO_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_GET_CHENG_USERINFO_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_CHENG_PWD_SEND_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_UPDATE_APP")) {
			String result = intent.getStringExtra("result");
			Message msg = new Message();
			// Unlike the neighbouring branches, what is the literal 2, so the handler must test
			// for 2 rather than a hash.
			msg.what = 2;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BLUEPAIRCONNECTSUCCESS")) {
			Message msg = new Message();
			msg.what = 65573;
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_GET_DEVPAIROK")) {
			Message msg = new Message();
			msg.what = 65574;
			// Posted with a delay of 3 * 1000 = 3000 ms instead of at once.
			handler.sendMessageDelayed(msg, 3 * 1000);
		} else if (action.equals("ACTION_OBTAIN_DEVINFO_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_OBTAIN_DEVINFO_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SLEEP_ONE_HOUR")) {
			Message msg = new Message();
			msg.what = "ACTION_SLEEP_ONE_HOUR".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SETTING_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_SETTING_SUCCESS".hashCode();
			// The default (byte) 0xff is -1 as a Java byte and widens to the int -1. A missing
			// "type" therefore gives arg1 = -1, not 255.
			msg.arg1 = intent.getByteExtra("type", (byte) 0xff);
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_POINTS_REWARD_NOTIFICATION")) {// 积分奖励通知
			try {
				Message msg = new Message();
				msg.what = "ACTION_POINTS_REWARD_NOTIFICATION".hashCode();
				// Missing extras become -1. Both ints go into a JSON string placed in obj, for
				// example {"totalPoints":120,"addPoint":5}. If put throws JSONException, the trace
				// is printed and no message is sent.
				int totalPoints = intent.getIntExtra("totalPoints", -1);
				int addPoint = intent.getIntExtra("addPoint", -1);
				JSONObject json = new JSONObject();
				json.put("totalPoints", totalPoints);
				json.put("addPoint", addPoint);
				msg.obj = json.toString();
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action.equals("ACTION_MODIFY_PASSWORD")) {
			Message msg = new Message();
			msg.what = "ACTION_MODIFY_PASSWORD".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_ANIMATION_FOR_REMAIN_BLOCK")) {
			Message msg = new Message();
			msg.what = "ACTION_ANIMATION_FOR_REMAIN_BLOCK".hashCode();
			// The layout here differs from the percent branch: obj holds the "result" count
			// (default 1) and arg1 the "type" (default 0).
			int num = intent.getIntExtra("result", 1);
			msg.arg1 = intent.getIntExtra("type", 0);
			msg.obj = num;
			handler.sendMessage(msg);
		} else if (action.equals("gps_continue_sport")) {// GPS 继续运动
			Message msg = Message.obtain();
			msg.what = "gps_continue_sport".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_NETCONNECT_SUCCESS")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_NETCONNECT_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_NETCONNECT_FAIL")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_NETCONNECT_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SPORT_SUM_GET")) {// 获得总运动量
			Message msg = Message.obtain();
			msg.what = "ACTION_SPORT_SUM_GET".hashCode();
			// Only data is set, so the handler reads the values from the copied extras Bundle and
			// obj stays null.
			msg.setData(intent.getExtras());
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_DEVICE_VERSION_OLD")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_DEVICE_VERSION_OLD".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_APP_DID_ENTER_BACKGROUND_1MIN")) {// App运行到后台去
			Message msg = Message.obtain();
			msg.what = "ACTION_APP_DID_ENTER_BACKGROUND_1MIN".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_APP_DID_ENTER_FORGROUND")) {// App运行到前台来
			Message msg = Message.obtain();
			msg.what = "ACTION_APP_DID_ENTER_FORGROUND".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_FAMILY_CHANGE") || action.equals("ACTION_REFRESH_LOGINER")) {
			// Two actions share this branch, and what is the hash of whichever one arrived, so the
			// handler can still tell them apart. obtainMessage already sets the target, so
			// sendToTarget delivers the message.
			Message msg = handler.obtainMessage(action.hashCode());
			msg.setData(intent.getExtras());
			msg.sendToTarget();
		}
	}
}
