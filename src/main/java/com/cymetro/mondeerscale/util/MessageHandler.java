package com.cymetro.mondeerscale.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread message queue that can be paused: while paused (as it starts, and between
 * pause() and resume()) accepted messages wait in messageQueue and are dispatched in order on
 * resume(). filterMessage sees every message first and decides whether it is taken at all.
 */
public abstract class MessageHandler {

    protected final List<Message> messageQueue = new ArrayList<>();

    private boolean paused = true;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!filterMessage(msg)) return;
            if (paused) {
                messageQueue.add(Message.obtain(msg));
            } else {
                MessageHandler.this.dispatchMessage(msg);
            }
        }
    };

    /** Whether msg is taken; may also drop queued messages it replaces. */
    protected abstract boolean filterMessage(Message msg);

    protected abstract void dispatchMessage(Message msg);

    public Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        while (!paused && !messageQueue.isEmpty()) {
            dispatchMessage(messageQueue.remove(0));
        }
    }
}
