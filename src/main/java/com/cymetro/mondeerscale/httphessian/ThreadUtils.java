/*
 * Runs one request per instance on its own thread and reports back through a Handler. The
 * constructor stores the handler, the request code TYPE and its argument, queues message 65576 and
 * starts the thread. run then picks a BasicApiImpl call by TYPE, usually through a helper that
 * unpacks object. The result is sent as a message whose what is TYPE, followed by 65577; on any
 * exception, 65577 is sent first and then 131072 with no result. The argument's shape depends on
 * TYPE: a String for 131073 and 131076, a Map for 131075 and 131077, and an Object[] for the rest.
 */
package com.cymetro.mondeerscale.httphessian;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class ThreadUtils extends Thread {
	private String Tag = "ThreadUtils";
	private Handler callBackHandler;
	/**
	 * Request argument whose expected shape is fixed by TYPE. A wrong shape throws
	 * ClassCastException inside run, which turns into a 131072 message. sendBigFile also replaces
	 * it once for each chunk.
	 */
	private Object object;
	/**
	 * Serves both as the selector in run and as the what of the result message, so the receiving
	 * handler can match the reply to its request.
	 */
	private int TYPE = 0;

	public ThreadUtils(Handler handler, int TYPE, Object object) {
		this.callBackHandler = handler;
		this.TYPE = TYPE;
		this.object = object;
		// The show-dialog message is queued before the thread starts, so a fast reply cannot reach
		// the handler before its dialog shows. Calling start() again throws
		// IllegalThreadStateException.
		this.callBackHandler.sendEmptyMessage(65576);
		this.start();
	}

	private byte[] getIcon() {
		return BasicApiImpl.getIcon((String) object);
	}

	@Override
	public void run() {
		Object resultObject = null;
		try {
			// A code with no case here still produces a result message, with a null obj.
			switch (TYPE) {
			case 131073:
				 // A non-null download is paired with the requested name as {bytes, name}, and a
				 // null download is passed on as null.
				 byte[] downloaded =recvFile();
				 if (downloaded != null)
					 resultObject = new Object[] { downloaded, (String)
							 this.object };
				 else
				 resultObject = null;
				break;
			case 131076:
				resultObject = getIcon();
				break;
			case 131077:
				resultObject = getSearchPeople();
				break;
			case 131078:
				resultObject = regist();
				break;
			case 131075:
				resultObject = getNearByPeople();
				break;
			case 131079:
				resultObject = getShareComments();
				break;
			case 131080:
				resultObject = praise();
				break;
			case 131095:
				resultObject = getGroupById();
				break;
			case 131096:
				resultObject = getShareLogById();
				break;
			case 131089:
				resultObject = checkAppUpdate();
				break;
			case 131074:
				resultObject = sendFile();
				break;
			case 131091:
				resultObject = sendBigFile();
				Log.e("upload", resultObject.toString());
				break;
			case 131088:
				resultObject = pwdForgotten();
				break;
			case 131090:
				resultObject = downloadBigFile();
				break;
			case 131092:
				resultObject=checkPhoneBoundStatus();
				break;
			case 131093:
				resultObject = getCode();
				break;//获取手机验证码
			case 131094:
				resultObject=bindPhone();
				break;//绑定手机号码
			case 131110:
				resultObject=updateUserPhone();
				break;
			case 131104:
				resultObject=checkUsername();
				break;//检查用户名是否存在
			case 131106:
				resultObject=checkUsernameAndEmail();
				break;//检测用户名、邮箱的不可用性
			case 131105:
				resultObject = checkEmail();
				break;
			case 131112:
				resultObject = checkPhoneCode();
				break;
			case 131111:
				resultObject = checkPhone();
				break;
			case 131107://更新用户id的相关信息
				resultObject = addUserSetting();
				break;
			case 131108: 
				resultObject = getSleepLogDetailByNum();
				break;
			case 131109:
				resultObject=getExerciseLogDetailByNum();
				break;
			case 131081:
				resultObject=getUnreadCommentsCount();
			}
			// An exception thrown by any call above skips these sends, so the handler gets either
			// the TYPE result or 131072, never both.
			Message msg = new Message();
			msg.what = TYPE;
			msg.obj = resultObject;
			Log.d("liu", "resultObject=" + resultObject);
			Log.d("liu", "msg112231=" + msg.toString());
			callBackHandler.sendMessage(msg);
			callBackHandler.sendEmptyMessage(65577);
		} catch (Exception e) {
			e.printStackTrace();
			// Here 65577 is queued ahead of 131072, the reverse of the success path's order.
			callBackHandler.sendEmptyMessage(65577);
			Message msg = new Message();
			msg.what = 131072;
			callBackHandler.sendMessage(msg);
		}
	}
	
	private String getUnreadCommentsCount(){
		Object[] objs = (Object[])this.object;
		return BasicApiImpl.getUnreadCommentsCount((String) objs[0]);
	}
	/**
	 * 获取验证码
	 */
	public String getCode() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.getCode((String) objs[0]);
	}
	/**
	 * 绑定手机
	 */
	public String bindPhone() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.bindPhone((String) objs[0],(String) objs[1],(String) objs[2]);
	}
	/**
	 * 检查用户名、邮箱
	 */
	public String checkUsernameAndEmail() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkUsernameAndEmail((String) objs[0],(String) objs[1]);
	}
	/**
	 * 检查用户名是否存在
	 */
	public String checkUsername() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkUsername((String) objs[0]);
	}
	/**
	 * 修改手机号码
	 */
	public String  updateUserPhone() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.updateUserPhone((String) objs[0], (String) objs[1]);
	}
	/**
	 * 检查邮箱
	 */
	public String checkEmail() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkEmail((String) objs[0]);
	}
	/**
	 * 检查手机号码及验证码
	 */
	public String checkPhoneCode() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkPhoneCode((String) objs[0], (String) objs[1]);
	}
	/**
	 * 检查手机号码是否可用
	 */
	public String checkPhone() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkPhone((String) objs[0]);
	}
	/**
	 * 检查手机绑定状态
	 */
	public String checkPhoneBoundStatus() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.checkPhoneBoundStatus((String) objs[0]);
	}
	
	private String pwdForgotten() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.pwdForgotten(objs[0].toString());
	}

	public String getShareLogById() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.getShareLogById((String) objs[0],
				(Long) objs[1]);
	}

	private String getShareComments() {
		Object[] objs = (Object[]) this.object;
		// Going through toString and parse accepts any boxed number. Http_FileUtils passes a Long
		// and two Integers here.
		return BasicApiImpl
				.getShareComments(Long.parseLong(objs[0].toString()),
						Integer.parseInt(objs[1].toString()),
						Integer.parseInt(objs[2].toString()));
	}

	private String getSearchPeople() {
		Map<String, Object> map = (Map<String, Object>) this.object;
		return BasicApiImpl.getSearchPeople(map);
	}

	private String getNearByPeople() {
		Map<String, Object> map = (Map<String, Object>) this.object;
		return BasicApiImpl.getNearByPeople(map);
	}

	/**
	 * Writes the lookup result over arr[0] and returns the same array, so the listener receives
	 * {group result, groupType}.
	 */
	public Object getGroupById() {
		Object[] arr = (Object[]) this.object;
		String mapId = (String) arr[0];
		arr[1].toString();
		arr[0] = BasicApiImpl.getGroupById(mapId);
		return arr;
	}

	/**
	 * 注册
	 */
	public String regist() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.regist((String) objs[0],
				(byte[])objs[1]);
	}

	/**
	 * 检查应用更新
	 */
	public String checkAppUpdate() {

		Object[] objs = (Object[]) object;
		return BasicApiImpl.getAppUpdate((Integer) objs[0], (String) objs[1]);
	}

	/**
	 * 添加用户设置
	 */
	public String addUserSetting() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.addUserSetting((String)objs[0], 
				(Integer)objs[1], (String)objs[2], (String)objs[3]);
	}

	/**
	 * 获取睡眠日志详情
	 */
	public String getSleepLogDetailByNum() {
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.getSleepLogDetailByNum((String) objs[0], (String)objs[1], (Integer)objs[2]);
	}
	
	public String getExerciseLogDetailByNum(){
		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.getExerciseLogDetailByNum((String)objs[0], (String)objs[1], (Integer)objs[2]);
	}
	
	private byte[] recvFile() {
		return BasicApiImpl.recvFile((String) object);
	}

	public Object[] sendFile() {
		Object[] objs = (Object[]) this.object;
		byte[] file = (byte[]) objs[0];
		String sufix = (String) objs[1];
		Object[] objects = new Object[2];
		// The send result is paired with the caller's third element, which is passed back
		// unchanged.
		objects[0] = BasicApiImpl.sendFile(file, sufix);
		objects[1] = objs[2];
		return objects;
	}

	public String uploadSingleBigFile() {
		Object[] objs = (Object[]) this.object;
		byte[] file = (byte[]) objs[0];
		String fileName = (String) objs[1];
		Boolean head = (Boolean) objs[2];
		return BasicApiImpl.uploadSingleBigFile(file, fileName, head);
	}

	/**
	 * Reads the file named by objs[0] in chunks of 1024 * 100 = 102400 bytes and uploads each
	 * chunk through uploadSingleBigFile, after rewriting objs and this.object. Returns {status,
	 * original objs[2]}. The status is "@@@" + sufix when every chunk returns 1, and "$$$" + sufix
	 * on the first other reply or on any exception. Example: a 250000-byte file goes out as
	 * 102400, 102400 and 45200 bytes with head false, true, true. An empty file uploads nothing
	 * and returns "@@@".
	 */
	public Object[] sendBigFile() {

		Object[] objs = (Object[]) this.object;
		String filePath = (String) objs[0];
		String sufix = (String) objs[1];
		FileInputStream fis = null;
		Object[] objects = new Object[2];
		// Must be read before the loop, because the loop overwrites objs[2] with the head flag.
		objects[1] = objs[2];

		try {

			fis = new FileInputStream(filePath);
			int count;
			byte[] bytes = new byte[1024 * 100];
			boolean head = false;
			// 按 100KB 分块逐块上传，首块 head 为 false
			while ((count = fis.read(bytes)) != -1) {
				// copyOf trims each chunk to count, so a short last chunk such as 45200 bytes is
				// sent without the buffer's leftover bytes.
				objs[0] = Arrays.copyOf(bytes, count);
				Log.i("rd72", "len=" + count + "、bytes=" + bytes.length
						+ "、objects[0]=" + ((byte[]) objs[0]).length);
				objs[1] = sufix;
				objs[2] = head;
				this.object = objs;
				// A non-numeric reply throws NumberFormatException, which the catch below turns
				// into "$$$" + sufix.
				int value = Integer.parseInt(uploadSingleBigFile());
				if (value != 1) {
					objects[0] = "$$$" + sufix;
					return objects;
				}
				head = true;
			}
			objects[0] = "@@@" + sufix;
		} catch (Exception e) {
			e.printStackTrace();
			objects[0] = "$$$" + sufix;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return objects;
	}

	// 得到点赞的信息
	private String praise() {
		Object[] objs = (Object[]) this.object;
		// Http_FileUtils boxes shareId as an Integer, and the toString parse turns it into a long
		// where a direct (Long) cast would throw.
		return BasicApiImpl.praise(Long.parseLong(objs[0].toString()),
				objs[1].toString());
	}

	/**
	 * The (Integer) cast matches the int bigtype that Http_FileUtils autoboxes. getFile arrives
	 * here with 0 and an empty path.
	 */
	public byte[] downloadBigFile() {

		Object[] objs = (Object[]) this.object;
		return BasicApiImpl.downloadBigFile((String) objs[0],
				(Integer) objs[1], (String) objs[2]);
	}
}
