package com.cymetro.mondeerscale.XMPP;

/**
 * Connection state of the XMPP link, kept by XmppManager: 0 offline or failed, 1 connecting
 * (socket open, not yet logged in), 2 online (logged in).
 */
public class XmppStatus {
    public static final int OFFLINE = 0;
    public static final int CONNECTING = 1;
    public static final int ONLINE = 2;

    private static final XmppStatus instance = new XmppStatus();
    private volatile int state = OFFLINE;

    public static XmppStatus getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state != OFFLINE;
    }

    public boolean isOnline() {
        return state == ONLINE;
    }
}
