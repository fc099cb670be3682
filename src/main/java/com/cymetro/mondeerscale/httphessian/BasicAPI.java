/*
 * Declares the remote contract that BasicApiImpl passes to HessianProxyFactory, so each call here
 * becomes a Hessian request to whichever service URL the proxy was built for. Lookups, checks and
 * account actions return a String reply. The file, icon and chart calls return raw bytes. The same
 * interface serves the user, file and record services, and BasicApiImpl picks the URL for each
 * method, so a method only works against the service that implements it.
 */
package com.cymetro.mondeerscale.httphessian;

import java.io.Serializable;
import java.util.Map;

/**
 * The proxy sends each method name and its arguments as declared here, so parameter order and
 * types must match what the server expects for that method.
 */
public interface BasicAPI extends Serializable {
    /*
    *添加用户设置
    */
    public String addUserSetting(String userId, int type, String unit, String info);
    /*
    *绑定手机号
    */
    public String bindPhone(String info,String userId,String code);
    /*
    *邮箱验证
    */
    public String checkEmail(String email);
	/*
	* 验证账号是否被注册
	*/
	public String checkUsernameAndEmail(String email,String username);
    /*
    * 手机号验证
    */
    public String checkPhone(String phone);
    /*
    *检查手机号绑定状态
    */
    public String checkPhoneBoundStatus(String uid);
    /*
    *手机号验证码验证手机号是否正确
    */
    public String checkPhoneCode(String phone,String code);

    /*
    *用户名验证
    */
    public String checkUsername(String userId);

    /*
    *检查更新
    */
    public String checkAppUpdate(int type, String version);

    /*
    *下载大文件
    */
    public byte[] downloadBigFile(String info, int type, String version);

    /*
    *获取验证码
    */
    public String getCode(String phone);

    /*
    *获取运动记录
    */
    public String getExerciseLogDetailByNum(String logNum,String type, int pageNum);

    /*
    *获取组
    */
    public String getGroupById(String groupId);

    /*
    *获取图标
    */
    public byte[] getIcon(String version);

    /*
    *获取记录图表
    */
    public byte[] getLogChart(String info);

    /*
    *获取附近人
    */
    public String getNearByPeople(Map<String, Object> map);

    /*
    *获取分享评论
    */
    public String getShareComments(long logId, int pageNum, int pageSize);

    /*
    *获取分享日志
    */
    public String getShareLogById(String logNum,long type);

    /*
    *获取睡眠日志详情
    */
    public String getSleepLogDetailByNum(String logNum,String type, int type2);

    /*
    *获取未读评论条数
    */
    public String getUnreadCommentsCount(String uid);

    /*
    *获取带有关注状态的用户信息
    */
    public String getUserInfoWithSubStatus(String uid,String targetUid);

    /*
    *点赞
    */
    public String praise(long logId,String uid);

    /*
    *找回密码
    */
    public String pwdForgotten(String email);

    /*
    *下载文件
    */
    public byte[] recvFile(String filename);

    /*
    *注册
    */
    public String regist(String info,byte[] pas);

    /*
    *搜索人
    */
    public String searchUsers(Map<String, Object> map);

    /*
    *发送文件
    */
    public String sendFile(byte[] file,String fileName);

    /*
    *更改用户手机号
    */
    public String updateUserPhone(String phone,String uid);

    /*
    *上传单个大文件
    */
    public String uploadSingleBigFile(byte[] info,String version,boolean type);

}
