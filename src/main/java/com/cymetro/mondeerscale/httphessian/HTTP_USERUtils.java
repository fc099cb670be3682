/*
 * Starts user-service requests on a worker and routes their replies back to a BluetoothListener
 * through a Handler, while a LoadingDialog records which request is pending. Each request method
 * first stores its reply code as the dialog's loading type, then passes the same code and its
 * arguments to ThreadUtils. The handler forwards a reply's code and payload to the listener only
 * if the dialog is showing, after closing the dialog.
 */
package com.cymetro.mondeerscale.httphessian;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;

import java.util.HashMap;
import java.util.Map;

public class HTTP_USERUtils {
    private static final String Tag = "HTTP_USERUtils";
    BluetoothListener dataListener;
    Handler handler;
    LoadingDialog dialog;

    /**
     * Leaves listener, handler and dialog null. Only the other constructor sets them up for the
     * request methods.
     */
    public HTTP_USERUtils() {
    }

    /**
     * The listener is cast to Context to build the dialog, so it must also be a Context. The
     * handler is created on the calling thread.
     */
    public HTTP_USERUtils(BluetoothListener dataListener) {
        this.dataListener = dataListener;
        this.dialog = new LoadingDialog((Context) dataListener);
        createHandler();

    }

    private void createHandler() {
        // The no-argument Handler constructor binds to the current thread's Looper, so this must
        // run on a thread that has one, such as the main thread.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                // A new Message is handed on because the incoming one is recycled once
                // handleMessage returns.
                Message msg1 = new Message();
                msg1.what = msg.what;
                // Code 65576, or a dialog loading type of 65584, skips the dismiss and goes
                // straight to the switch. Otherwise a message gets through only when its code
                // equals the current loading type, or is the worker's failure 131072, and the
                // dialog is showing; it closes the dialog first.
                if (msg.what == 65576 || HTTP_USERUtils.this.dialog.getLoadingType() == 65584) {
                    // 显示对话框或该加载类型时不关闭对话框
                } else if (msg.what == HTTP_USERUtils.this.dialog.getLoadingType() || msg.what == 131072) {
                    if (HTTP_USERUtils.this.dialog.isShowing()) {
                        HTTP_USERUtils.this.setNeedLimitBackBtn(false);
                        HTTP_USERUtils.this.dialog.dismiss();
                    } else {
                        Log.d("cymetro_rd62", "对话框没有显示");
                        // A reply that arrives while the dialog is closed is dropped and never
                        // reaches the listener.
                        return;
                    }
                } else {
                    Log.d("cymetro_rd62", "不是正在加载的类型");
                    return;
                }
                // A code that passes the gate but has no case here only closes the dialog.
                switch (msg.what) {
                    case 131072:
                        Message m = new Message();
                        m.what = msg.what;
                        HTTP_USERUtils.this.dataListener.handleMessage(m);
                        break;
                    case 131111:
                        Message m1 = new Message();
                        m1.what = msg.what;
                        m1.obj = msg.obj;
                        HTTP_USERUtils.this.dataListener.handleMessage(m1);
                        break;
                    case 131112:
                        Message m2 = new Message();
                        m2.what = msg.what;
                        m2.obj = msg.obj;
                        HTTP_USERUtils.this.dataListener.handleMessage(m2);
                        break;
                    case 131075:
                    case 131077:
                    case 131078:
                        msg1.obj = msg.obj;
                        HTTP_USERUtils.this.dataListener.handleMessage(msg1);
                        break;
                    case 65576:
                        HTTP_USERUtils.this.dialog.show();
                        break;
                    // Reached when the loading type is 65584, or when it is 65577 and the dialog
                    // was showing and was already dismissed above.
                    case 65577:
                        HTTP_USERUtils.this.dialog.dismiss();
                        break;
                }
            }
        };
    }

    public void checkPhone(String phone){
        Object[] values = new Object[]{phone};
        // The loading type is set before the worker starts, so the reply with code 131111 passes
        // the handler's gate.
        dialog.setLoadingType(131111);
        new ThreadUtils(handler, 131111, values);
    }
    public void checkPhoneCode(String phone,String code){
        Object[] values = new Object[]{phone,code};
        dialog.setLoadingType(131112);
        new ThreadUtils(handler, 131112, values);
    }
    /**
     * 根据坐标获取附近的人
     */
    public void getNearByPeople(double lat, double lng, int pageSize, int pageNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("pageSize", pageSize);
        map.put("pageNum", pageNum);
        dialog.setLoadingType(131075);
        new ThreadUtils(handler, 131075, map);
    }

    /**
     * 搜索人
     */
    public void getSearchPeople(String username, String cityId, String gender, String age, int pageNum, int pageSize) {
        // Only non-empty filters are sent: with username "" and cityId "7", the map holds only
        // cityId, pageNum and pageSize.
        Map<String, Object> map = new HashMap<String, Object>();
        if (username != null && !"".equals(username)) {
            map.put("username", username);
        }
        if (cityId != null && !"".equals(cityId)) {
            map.put("cityId", cityId);
        }
        if (gender != null && !"".equals(gender)) {
            map.put("gender", gender);
        }
        if (age != null && !"".equals(age)) {
            map.put("age", age);
        }
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        dialog.setLoadingType(131077);
        new ThreadUtils(handler, 131077, map);
    }

    public boolean isDialogShow() {
        return this.dialog.isShowing();
    }

    public void regist(String info, byte[] pas){
        Object[] values = new Object[]{info,pas};
        dialog.setLoadingType(131078);
        new ThreadUtils(handler,131078,values);
    }

    /**
     * 搜索人
     */
    public void searchUsers(String username, String cityId, String gender, String age, int pageNum, int pageSize) {
        // Puts every key, even when a filter value is null or empty. It uses the same code 131077
        // as getSearchPeople, so the listener cannot tell the two replies apart by code.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("cityId", cityId);
        map.put("gender", gender);
        map.put("age", age);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        dialog.setLoadingType(131077);
        new ThreadUtils(handler, 131077, map);
    }

    /**
     * 设置加载方式
     */
    public HTTP_USERUtils setLoadingType(int type) {
        dialog.setLoadingType(type);
        return this;
    }

    public void setNeedLimitBackBtn(boolean needLimitBackBtn) {
        dialog.setNeedLimitBackBtn(needLimitBackBtn);
    }
}
