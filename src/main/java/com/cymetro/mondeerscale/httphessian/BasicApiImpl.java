/*
 * Wraps each remote BasicAPI call in a static method that builds a fresh Hessian proxy for the
 * matching service URL, invokes one method on it and turns failures into a return value instead of
 * an exception. Account, social and lookup calls go to the user service, byte transfers go to the
 * file service, and exercise or sleep log details go to the record service. Most String calls
 * return the server's reply, null when no proxy could be built, or the localized net_time_out text
 * when the call throws. Byte-array calls, uploadSingleBigFile and getUserInfoWithSubStatus return
 * null on failure instead, and sendFile reports its outcome by prefix. On TCL builds, three calls
 * first wrap their text in JSON with a versionLog marker.
 */
package com.cymetro.mondeerscale.httphessian;

import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only static methods are exposed, and the private constructor keeps callers from creating
 * instances.
 */
public class BasicApiImpl implements Serializable {
    private BasicApiImpl() {
    }

    public static final String Tag = "BasicApiImpl";
    private static final long serialVersionUID = -4702558013748214807L;
    /**
     * Holds the most recently built proxy. getBasicAPI overwrites it on every call, and each
     * wrapper works through its own local copy.
     */
    private static BasicAPI basicAPI;

    /**
     * Sends a user setting to the user service after logging the unit under a debug tag. Returns
     * the server reply, null if no proxy was built, or the net_time_out text if the invoke throws.
     */
    public static String addUserSetting(String userId, int type, String unit, String info) {
        String result = null;
        try {
            // A new proxy is built on each call, and nothing is cached between calls.
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if (basicAPI != null) {
                Log.d("liu","value="+unit);
                result = basicAPI.addUserSetting(userId, type, unit, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception maps to this message, not only a timeout, so callers see the same text
            // for every kind of remote failure.
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Forwards info, user id and code in that order, with the same null and net_time_out fallbacks
     * as addUserSetting.
     */
    public static String bindPhone(String info, String userId, String code){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.bindPhone(info,userId,code);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String checkEmail(String email){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                if (App.isTclProduct()) {
                    JSONObject obj = new JSONObject();
                    obj.put("email", email);
                    obj.put("versionLog", "TCL");
                    email = obj.toString();
                }

                result = basicAPI.checkEmail(email);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String checkPhone(String phone){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.checkPhone(phone);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String checkPhoneBoundStatus(String uid){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.checkPhoneBoundStatus(uid);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String checkPhoneCode(String phone,String code){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.checkPhoneCode(phone,code);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Sends the username through the remote checkEmail method, and it is never wrapped in JSON on
     * TCL builds the way checkEmail above wraps its input.
     */
    public static String checkUsername(String username){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.checkEmail(username);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
  public static String checkUsernameAndEmail(String username,String email){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.checkUsernameAndEmail(username,email);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }

    /**
     * Fetches a large file from the file service. It returns null both when no proxy was built and
     * when the call throws, so callers must treat null as failure.
     */
    public static byte[] downloadBigFile(String bigFileName, int bigFileType, String version) {
        byte[] result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.downloadBigFile(bigFileName, bigFileType, version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Calls the remote checkAppUpdate method on the user service, with the same fallbacks as the
     * other String calls.
     */
    public static String getAppUpdate(int appType, String version) {
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.checkAppUpdate(appType, version);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Builds a new Hessian proxy for url, or returns null if the factory throws. Building the
     * proxy sends no request, so a bad host usually shows up only when a method is invoked.
     */
    public static BasicAPI getBasicAPI(String url) {
        BasicAPI basicAPI = null;
        try {
            HessianProxyFactory factory = new HessianProxyFactory();
            // Debug output and chunked POST are both off, so each request body is sent whole
            // rather than in chunks.
            factory.setDebug(false);
            factory.setChunkedPost(false);
            // The read timeout is in milliseconds: 30000L waits up to 30 seconds for a reply,
            // after which the invoke throws and the wrapper falls back.
            factory.setReadTimeout(30000L);
            // The proxy is defined through this class's class loader, so BasicAPI must be visible
            // to that loader.
            BasicApiImpl.basicAPI = (BasicAPI) factory.create(BasicAPI.class, url, BasicApiImpl.class.getClassLoader());
            basicAPI = BasicApiImpl.basicAPI;
        } catch (Exception e) {
            Log.d("ming", "getBasicAPI:" + e.getMessage());
            e.printStackTrace();
            // Returning null makes each wrapper skip its remote call and keep its initial null
            // result.
            return null;
        }
        return basicAPI;
    }
    public static String getCode(String phone) {
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getCode(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getExerciseLogDetailByNum(String logNum, String type, int pageNum){
        String result = null;
        try {
            // Exercise and sleep log details are the only calls bound to the record service.
            BasicAPI basicAPI = getBasicAPI(AppConfig.recordServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getExerciseLogDetailByNum(logNum,type,pageNum);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getGroupById(String groupId){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getGroupById(groupId);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Passes the username as the only argument to the remote getIcon and returns null on any
     * failure.
     */
    public static byte[] getIcon(String username) {
        byte[] result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.getIcon(username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Chart bytes come from the file service, keyed by log number. Returns null on failure.
     */
    public static byte[] getLogChart(String logNum){
        byte[] result = null;
        try{
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getLogChart(logNum);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
   /**
    * Sends the caller's map as is. HTTP_USERUtils fills it with lat, lng, pageSize and pageNum.
    */
   public static String getNearByPeople(Map<String, Object> map){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getNearByPeople(map);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Calls the remote searchUsers method. The map may hold only the filters the caller set.
     */
    public static String getSearchPeople(Map<String, Object> map) {
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.searchUsers(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getShareComments(long logId,int pageNum,int pageSize){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getShareComments(logId,pageNum,pageSize);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getShareLogById(String uid, long logId){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.getShareLogById(uid,logId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getSleepLogDetailByNum(String logNum, String type, int pageNum){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.recordServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getSleepLogDetailByNum(logNum,type,pageNum);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String getUnreadCommentsCount(String uid){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getUnreadCommentsCount(uid);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Unlike most String calls, a thrown exception leaves the result null instead of the
     * net_time_out text.
     */
    public static String getUserInfoWithSubStatus(String uid,String targetUid){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.getUserInfoWithSubStatus(uid,targetUid);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static String praise(long logId,String uid){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.praise(logId,uid);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String pwdForgotten(String email){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                // Applies the same TCL JSON wrapping to the address as checkEmail.
                if (App.isTclProduct()) {
                    JSONObject obj = new JSONObject();
                    obj.put("email", email);
                    obj.put("versionLog", "TCL");
                    email = obj.toString();
                }

                result = basicAPI.pwdForgotten(email);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static byte[] recvFile(String filename) {
        byte[] result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.recvFile(filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String regist(String info, byte[] pas){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                if (App.isTclProduct()) {
                    // On TCL builds, info must already be a JSON object string, which gains a
                    // versionLog key. Text that is not a JSON object throws JSONException, which
                    // ends up as the net_time_out text.
                    JSONObject obj = new JSONObject(info);
                    obj.put("versionLog", "TCL");
                    info = obj.toString();
                }

                result = basicAPI.regist(info,pas);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    public static String sendFile(byte[] value, String fileName) {
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if (basicAPI != null) {
                result = basicAPI.sendFile(value, fileName);
                if (result != null) {
                    // The server reply is only printed to standard output before it is replaced.
                    System.out.println(result);
                }
                result = "@@@" + fileName;
            } else {
                result = "$$$" + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "$$$" + fileName;
        }
        return result;
    }
    public static String updateUserPhone(String phone,String uid){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.userServiceUrl);
            if(basicAPI != null){
                result = basicAPI.updateUserPhone(phone,uid);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = App.getInstance().getString(R.string.net_time_out);
        }
        return result;
    }
    /**
     * Returns the server reply, or null on any failure, never the net_time_out text.
     */
    public static String uploadSingleBigFile(byte[] info,String version,boolean type){
        String result = null;
        try {
            BasicAPI basicAPI = getBasicAPI(AppConfig.fileServiceUrl);
            if(basicAPI != null){
                result = basicAPI.uploadSingleBigFile(info,version,type);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
