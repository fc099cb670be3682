/*
 * Declares the user-service methods that HessianUtil.getUService() turns into remote Hessian
 * calls, covering accounts, groups, activities, rankings, messages, app info and sharing. Each
 * call blocks until the server replies, so callers such as HessianThreadHelper.run invoke it on a
 * background thread. Most methods take one request string, while a few also pass a Map or a byte
 * array, which Hessian sends as a map and as binary data. Every method returns the reply as a raw
 * string for the caller to parse.
 */
package com.cymetro.mondeerscale.wankahessian;

import java.util.Map;

public interface UService {
    /**
     * 获取验证码
     */
    public String getCode(String jsonStr);

    /**
     * 注册 和更改密码，
     *
     * @param jsonStr 手机号，密码,验证码
     * @return 成功和失败
     */
    public String repsw(String jsonStr);

    /**
     * The proxy maps each call to a server method by name and arguments, so renaming a method here
     * or changing its parameters breaks that call unless the server changes too.
     */
    public String login(String msg);


    /**
     * 我加入的群列表
     *
     * @return 群列表
     */
    public String getMyFamily(String jsonStr);

    /**
     * 获取群成员信息
     *
     * @param jsonStr 用户id和群id
     * @return 群成员信息    手机号，名称，id，peopleID
     */
    public String getMember(String jsonStr);

    /**
     * 修改绑定的手机号
     *
     * @param userId  用户ID
     * @param newPone 新的手机号
     */
    public String updateUserPhone(String userId, String newPone);

    /**
     * 根据id修改
     */
    public String updateUserInfo(Map<String, Object> params,
                                 byte[] defaultIcons);

    /**
     * 通知服务器添加群里某人
     */
    public String addNwkUserToFamily(String json,
                                     byte[] defaultIcons);

    /**
     * 通知服务器修改群里某人
     */
    public String modifyUserInFamily(String json,
                                     byte[] defaultIcons);

    /**
     * 创建或者修改群
     */
    public String modifyFamily(String json, byte[] defalutIcons);

    /**
     * 删除nwk中群中某人
     */
    public String deleteNwkUserFromFamily(String userId);

    /**
     * 搜索nwk合适的群
     */
    public String serachGroup(String json);

    /**
     * 首页获取热门的活动
     */
    public String getHotActivity(String json);

    /**
     * 首页获取热门的群
     */
    public String getHotGroup(String json);

    /**
     * 根据活动Id查询出参加这个活动的所有用户
     */
    public String getUsers(String json);

    /***
     * 根据群id或者活动id获取用户
     */
    public String getGroupOrActivityUsers(String json);

    /**
     * 根据手机号查找用户是否在应用中,
     *
     * @param phones 手机号
     */
    public String getFriendByPhone(String phones);

    /**
     * 获取未读获取已读的消息
     */
    public String getMessageByUserName(String phones);

    /**
     * 更新消息为已读
     */
    public String updateUserMessageByID(String param);

    /**
     * get Groups count
     */
    public String getGroupCount(String msg);

    public String getActivityCount(String msg);

    /**
     * 获取用户群成员信息
     */
    public String getFriendInfo(String msg);

    public String getMessageCount(String msg);

    /**
     * 获取当前用户最新的活动信息
     */
    public String getUserAllActivity(String msg);

    /**
     * 根据活动Id或者群id获取所有活动
     */
    public String getActivityByGroupId(String msg);

    /***
     * 查詢好友的排名
     */
    public String getFriendActivity(String msg);

    /**
     * 查詢全部人的排名
     */
    public String getPointRanking(String msg);

    /**
     * 查詢用户排名
     */
    public String getMyPointRanking(String msg);

    /**
     * 查詢積分規則
     */
    public String getPointRule();

    /**
     * 排行查询接口
     */
    public String getRankingGA(String reqJson);

    /**
     * 获取团队成员按积分排序
     */
    public String getMemberSortByPoint(String reqJson);

    /**
     * 根据email 找密码
     */
    public String findpswByEmail(String reqJson);

    /**
     * 根据短信验证码找回密码
     */
    public String findpswBySms(String reqJson);

    /**
     * 第三方登录
     */
    public String loginThird(String reqJson);

    /**
     * 上传用户数据
     */
    public String uploadMeasureItems(String reqJson);

    /***
     * 新版本
     */
    public String getAppInfoNew(String json);

    /***
     * 老版本
     */
    public String getAppInfo(String json);

    /**
     * 获取同步数据
     */
    public String getLoginInfo(String json);


    /**
     * 添加意见反馈
     */
    public String addUserIdea(String json);

    public String sendSms(String phone);

    /**
     * 列表版健康今日数据概览
     *
     * @param json 查询成员id，指定时间yyyy-mm-dd
     */
    public String getHealthDaySummary(String json);

    /**
     * 详情版健康今日数据明细
     *
     * @param json 查询成员id，指定时间yyyy-mm-dd
     */
    public String getHealthDayDetail(String json);

    /**
     * 邀请成员加入团队
     */
    public String sendInvite(String json);

    /**
     * 加入团队（二维码图片转UTF-8字符编码）
     */
    public String uploadSharePhoto(String json);

    /**
     * Unlike uploadSharePhoto, this sends the photo as a separate byte array argument, which
     * Hessian encodes as binary, next to the JSON string.
     */
    public String uploadSharePhotoByte(String json,
                                       byte[] photo);

    /**
     * 用户个人每日分享皮肤（分享语设置）
     */
    public String addUserSetting(String username, int type, String key, String value);

}
