package com.cymetro.mondeerscale.XMPP;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.util.SettingsStore;

/**
 * Keeps the logged-in user's XMPP session: logs in with the stored account when created (bound or
 * started) and when started, and logs out when destroyed. The scale and band homes start it for a
 * logged-in user. Bound screens read the connection state through LocalBinder.
 */
public class XmppConnectionService extends Service {

    public class LocalBinder extends Binder {
        public XmppConnectionService getService() {
            return XmppConnectionService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        login();
    }

    private void login() {
        final String user = App.getCurrentUserId();
        final String password = SettingsStore.getInstance().getLoginPassword();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                XmppManager.getInstance().with(XmppConnectionService.this).login(user, password);
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started once a user is logged in: the login screen may have bound it before there was an account.
        login();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Thread() {
            @Override
            public void run() {
                XmppManager.getInstance().logout();
            }
        }.start();
    }

    /**
     * 0 offline, 1 connecting, 2 online.
     */
    public int getConnectionState() {
        return XmppStatus.getInstance().getState();
    }
}
