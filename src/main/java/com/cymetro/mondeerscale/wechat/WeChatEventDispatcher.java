/*
 * Fans out WeChat SDK request and response callbacks from one lazily created shared instance to
 * every handler registered in the inherited Observable list. Static helpers that need no instance
 * keep one string value in SettingsStore.
 */
package com.cymetro.mondeerscale.wechat;

import android.database.Observable;

import com.cymetro.mondeerscale.util.SettingsStore;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Singleton that forwards WeChat SDK callbacks to every registered observer.
 */
public class WeChatEventDispatcher extends Observable<IWXAPIEventHandler> implements IWXAPIEventHandler {


    private WeChatEventDispatcher() {
        super();
    }
    /**
     * Being volatile makes the fully built instance visible to other threads after the
     * unsynchronized first null check, so the double-checked lock in getInstance creates at most
     * one dispatcher.
     */
    private volatile static WeChatEventDispatcher instance;

    public static WeChatEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (WeChatEventDispatcher.class) {
                if (instance == null) {
                    instance = new WeChatEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the value as SettingsStore's WeChat union id setting, which getToken reads back.
     */
    public static void saveToken(String token) {
        SettingsStore.getInstance().setWeChatUnionId(token);
    }

    public static String getToken() {
        return SettingsStore.getInstance().getWeChatUnionId();
    }

    @Override
    public void onReq(BaseReq req) {
        // Every registered observer receives the same req object, in registration order.
        for (IWXAPIEventHandler listener : mObservers) {
            listener.onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        for (IWXAPIEventHandler listener : mObservers) {
            listener.onResp(resp);
        }
    }
}
