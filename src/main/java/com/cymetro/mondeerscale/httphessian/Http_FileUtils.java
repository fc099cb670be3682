package com.cymetro.mondeerscale.httphessian;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;

import java.util.Map;

/**
 * Starts one ThreadUtils worker for each request and passes its result to dataListener.handleMessage on
 * the handler's thread. Each request first sets the dialog type, and that type decides which
 * incoming messages handleMessage acts on.
 */
public class Http_FileUtils {
	
	private final static String Tag = "Http_FileUtils";
	BluetoothListener dataListener;
	LoadingDialog dialog;
	Handler handler;
	/**
	 * Leaves dialog and handler null, so any request method called on an instance built this way
	 * throws NullPointerException at dialog.setType.
	 */
	public Http_FileUtils() {
	}

	public Http_FileUtils(BluetoothListener dataListener) {
		this.dataListener = dataListener;
		// A Fragment supplies the dialog's Context through getActivity(). Any other listener must itself
		// be a Context, or the cast throws ClassCastException.
		if (dataListener instanceof Fragment) {
			dialog = new LoadingDialog(((Fragment) dataListener).getActivity());
		} else {
			dialog = new LoadingDialog((Context) dataListener);
		}

		// Must run on a thread with a Looper, because the handler is bound to the thread that
		// constructs it.
		createHandler();

	}

	private void createHandler() {
		// Handler() takes the current thread's Looper and throws if there is none. All
		// handleMessage calls, and so all listener calls, happen on that thread.
		handler = new Handler() {
			// With a specific type such as 131080, the show message 65576 passes and the 131080
			// result, or a 131072 failure, dismisses the dialog and is forwarded. The later 65577 is
			// dropped at the type check. With type 65584 every message passes, and 65577 does the
			// dismissing.
			@Override
			public void handleMessage(Message msg) {
				// 65576 为显示对话框，65584 为通用等待类型；其余情况只处理与对话框当前类型一致的消息
				if (msg.what != 65576
						&& dialog.getType() != 65584) {
					if (msg.what != dialog.getType() && msg.what != 131072) {
						Log.d("cymetro_rd62", "不是正在加载的类型" + dialog.getType());
						return;
					}
					// A result that arrives after the dialog was closed is dropped and never
					// reaches the listener.
					if (!dialog.isShowing()) {
						Log.d("cymetro_rd62", "对话框没有显示");
						return;
					}
					dialog.dismiss();

				}
				// Only the codes listed here reach the listener. A message such as 131090 ends
				// after the dialog step.
				switch (msg.what) {
				case 65576:
					if (dialog != null) {
						dialog.show();
					}

					break;
				case 65577:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				// Failure from the worker, sent without obj. The worker has already posted 65577
				// before it.
				case 131072:
					// A new Message is handed on because the looper recycles msg once
					// handleMessage returns.
					Message msgsend = new Message();
					msgsend.what = msg.what;
					dataListener.handleMessage(msgsend);
					break;
				case 131073:
					Message msg3 = new Message();
					msg3.what = msg.what;
					if (msg.obj != null) {
						msg3.obj = msg.obj;
						dataListener.handleMessage(msg3);
					} else {
						System.out.println("下载文件失败");
						msg3.obj = null;
						dataListener.handleMessage(msg3);
					}

					break;
				case 131074:

					Message upload = new Message();
					upload.what = msg.what;
					upload.obj = msg.obj;
					dataListener.handleMessage(upload);
					break;
				case 131076:
					Message icon = new Message();
					icon.what = msg.what;
					if (msg.obj != null) {
						icon.obj = msg.obj;
					} else {
						System.out.println("下载文件失败");
						icon.obj = null;
					}
					dataListener.handleMessage(icon);
					break;
				case 131079:
					Message gsc = new Message();
					gsc.what = msg.what;
					gsc.obj = msg.obj;
					dataListener.handleMessage(gsc);
					break;
				case 131080:
					Message gp = new Message();
					gp.what = msg.what;
					if (msg.obj != null) {
						gp.obj = msg.obj;
					} else {
						gp.obj = null;
					}
					dataListener.handleMessage(gp);
					break;
				case 131081:
					Message gucc = new Message();
					gucc.what = msg.what;
					if (msg.obj != null) {
						gucc.obj = msg.obj;
					} else {
						gucc.obj = null;
					}
					dataListener.handleMessage(gucc);
					break;
				case 131088:

					Message msg4 = new Message();
					msg4.what = msg.what;
					if (msg.obj != null) {
						msg4.obj = msg.obj;
					} else {
						msg4.obj = null;
					}
					dataListener.handleMessage(msg4);
					break;
				case 131089:
					Message ccv = new Message();
					ccv.what = msg.what;
					if (msg.obj != null) {
						ccv.obj = msg.obj;
					} else {
						ccv.obj = null;
					}
					dataListener.handleMessage(ccv);
					break;
				case 131091: // 上传大文件包

					Message sbf = new Message();
					sbf.what = msg.what;
					sbf.obj = msg.obj;
					dataListener.handleMessage(sbf);
					break;
				case 131092:
					Message cpbs = new Message();
					cpbs.what = msg.what;
					cpbs.obj = msg.obj;
					dataListener.handleMessage(cpbs);
					break;
				case 131093:
					Message gc = new Message();
					gc.what = msg.what;
					gc.obj = msg.obj;
					dataListener.handleMessage(gc);
					break;// 获取手机验证码
				case 131094:
					Message bp = new Message();
					bp.what = msg.what;
					bp.obj = msg.obj;
					dataListener.handleMessage(bp);
					break;// 绑定手机号码
				case 131095:
					Message ggm = new Message();
					ggm.what = msg.what;
					ggm.obj = msg.obj;
					dataListener.handleMessage(ggm);
					break;
				case 131096:
					Message gslbi = new Message();
					gslbi.what = msg.what;
					gslbi.obj = msg.obj;
					dataListener.handleMessage(gslbi);
					break;
				case 131104:
					Message cu = new Message();
					cu.what = msg.what;
					cu.obj = msg.obj;
					if (dataListener != null)
						dataListener.handleMessage(cu);
					break;
				case 131105:
					Message ce = new Message();
					ce.what = msg.what;
					ce.obj = msg.obj;
					if (dataListener != null)
						dataListener.handleMessage(ce);
					break;
				case 131106:
					Message cue=new Message();
					cue.what=msg.what;
					cue.obj=msg.obj;
					dataListener.handleMessage(cue);
					break;//检测用户名、邮箱的不可用性
				case 131107://更新用户id的相关信息
					Message about=new Message();
					about.what = msg.what;
					about.obj = msg.obj;
					if(dataListener != null)
						dataListener.handleMessage(about);
					break; 
				case 131108:
					Message slbn = new Message();
					slbn.what = msg.what;
					slbn.obj = msg.obj;
					if(dataListener != null)
						dataListener.handleMessage(slbn);
					break;
				case 131109:
					Message eLogs = new Message();
					eLogs.what = msg.what;
					eLogs.obj = msg.obj;
					if(dataListener != null)
						dataListener.handleMessage(eLogs);
					break;
				case 131110:
					Message uup = new Message();
					uup.what = msg.what;
					uup.obj = msg.obj;
					if(dataListener != null)
						dataListener.handleMessage(uup);
					break;
				}
			}
		};
	}

	/**
	 * 上传文件
	 */
	public void uploadSingleBigFile(byte[] data, String fileName, boolean head) {
		Object[] objects = { data, fileName, head };
		dialog.setType(65584);
		new ThreadUtils(handler, 131091, objects);
	}

	/**
	 * 忘记密码
	 * 
	 * @param username
	 */
	public void forgetPassword(String username) {
		Object[] objects = { username };
		dialog.setType(131088);
		new ThreadUtils(handler, 131088, objects);
	}

	public void login(String jsonString) {
	}

	/**
	 * 获取图标
	 * 
	 * @param iconName
	 */
	public void getIcon(String iconName) {
		dialog.setType(65584);
		new ThreadUtils(handler, 131076, iconName);
	}

	/**
	 * 下载文件
	 * 
	 * @param filename
	 *            文件名
	 */
	public void downloadBigFile(String filename, int bigtype, String datapath) {
		// ThreadUtils reads slot 1 with an (Integer) cast, so bigtype must stay an int here.
		Object[] objects = { filename, bigtype, datapath };
		dialog.setType(65584);
		new ThreadUtils(handler, 131090, objects);
	}

	public void getFile(String filename) {
		dialog.setType(65584);
		downloadBigFile(filename, 0, "");
	}

	public void updateUser(Map<String, Object> map, byte[] data) {

	}

	/**
	 * 获取赞
	 * 
	 * @param shareId
	 * @param username
	 */
	public void getPraise(int shareId, String username) {
		// shareId is boxed as Integer here. ThreadUtils.praise widens it to long through toString.
		Object[] objects = { shareId, username };
		dialog.setType(131080);
		new ThreadUtils(handler, 131080, objects);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param shareId
	 * @param page
	 * @param pagesize
	 *            每页数量
	 */
	public void getShareComments(long shareId, int page, int pagesize) {
		Object[] objects = { shareId, page, pagesize };
		dialog.setType(131079);
		new ThreadUtils(handler, 131079, objects);
	}

	/**
	 * 检查应用版本更新
	 * 
	 * @param verCode
	 * @param platform
	 */
	public void checkAppUpdate(int verCode, String platform) {
		// The type is set to 131089 so that the result passes the guard.
		Object[] objects = { verCode, platform };
		dialog.setType(131089);
		new ThreadUtils(handler, 131089, objects);
	}

	/**
	 * 群组获取
	 * 
	 * @param mapId
	 * @param groupType
	 */
	public void getGroupById(String mapId, int groupType) {
		Object[] objects = { mapId, groupType };
		dialog.setType(131095);
		new ThreadUtils(handler, 131095, objects);
	}

	/**
	 * 获取未读评论数
	 * 
	 * @param userId
	 */
	public void getUnreadCommentsCount(String userId) {
		Object[] objects = { userId };
		dialog.setType(131081);
		new ThreadUtils(handler, 131081, objects);
	}

	/**
	 * 获取分享日志
	 * 
	 * @param userId
	 * @param shareId
	 */
	public void getShareLogById(String userId, long shareId) {
		Object[] objects = { userId, shareId };
		dialog.setType(131096);
		new ThreadUtils(handler, 131096, objects);
	}

	/**
	 * 检查手机绑定状态
	 * 
	 * @param phone
	 */
	public void checkPhoneBoundStatus(String phone) {
		Object[] objects = { phone };
		dialog.setType(131092);
		new ThreadUtils(handler, 131092, objects);
	}

	public void addUserSetting(String customId, int month, String key,
			String value) {
			Object[] parm = {customId, month, key, value};
			dialog.setType(65584);
			new ThreadUtils(handler, 131107, parm);
	}
	
	public void getSleepLogDetailByNum(String customUserId,String months,int type) {
		Object[] parm = {customUserId, months,type};
		dialog.setType(65584);
		new ThreadUtils(handler, 131108, parm);
	}
	
	/**
	 * 检查用户名是否存在
	 * */
	public void checkUsername(String username){
		Object[] parm = {username};
		dialog.setType(131104);
		new ThreadUtils(handler, 131104, parm);
	}
	
	/**
	 * 检查用户名、邮箱是否可用
	 * */
	public void checkUsernameAndEmail(String username,String email){
		Object[] parm = {username,email};
		dialog.setType(131106);
		new ThreadUtils(handler, 131106, parm);
	}
	
	/**
	 * 检查邮箱是否可用
	 * */
	public void checkEmail(String email){
		Object[] parm = {email};
		dialog.setType(131105);
		new ThreadUtils(handler, 131105, parm);
	}
	
	/**
	 * 运动    根据自定义ID,和月份
	 */
	public void getExerciseLogDetailByNum(String userId,String month,int type) {
		Object[] parm = {userId,month,type};
		dialog.setType(65584);
		new ThreadUtils(handler, 131109, parm);
	}
	
	/**
	 * 绑定手机
	 */
	public void bindPhone(String phone,String code,String password) {
		Object[] parm = {phone,code,password};
		dialog.setType(131094);
		new ThreadUtils(handler, 131094, parm);
	}
	
	/**
	 * 获取手机验证码
	 */
	public void BoundPhoneGetCode(String phone) {
		Object[] parm = {phone};
		dialog.setType(131093);
		new ThreadUtils(handler, 131093, parm);
	}
	
	/**
	 * 修改用户手机号码
	 */
	public void updateUserPhone(String phone, String code) {
		Object[] parm = {phone,code};
		dialog.setType(65584);
		new ThreadUtils(handler, 131110, parm);
	}
}
