/*
 * Shows a progress message that can close itself after a number of seconds, timed by a handler on
 * the main looper. showWithTimeout arms or restarts the timer and dismiss disarms it. When the
 * timer fires, it either reports to the listener or dismisses the dialog.
 */
package com.cymetro.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog with a message that can close itself after a timeout. The listener hears of a
 * cancel (back key) and of a timeout; on a timeout without listener the dialog just closes.
 */
public class LoadingDialog2 extends ProgressDialog {

    public interface LoadingDialogListener {
        void onCancel(LoadingDialog2 dialog);

        void onTimeout();
    }

    private final LoadingDialogListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A timeout that fires after the dialog is already hidden does nothing. With a
            // listener, the dialog stays open until the listener closes it.
            if (!isShowing()) return;
            if (listener != null) {
                listener.onTimeout();
            } else {
                dismiss();
            }
        }
    };

    public LoadingDialog2(Context context, boolean cancelable, String message, LoadingDialogListener listener) {
        super(context);
        this.listener = listener;
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (LoadingDialog2.this.listener != null) {
                    LoadingDialog2.this.listener.onCancel(LoadingDialog2.this);
                }
            }
        });
    }

    public void showWithTimeout(int seconds) {
        show();
        // Showing again restarts the countdown instead of stacking timers. The long multiply keeps
        // large second counts from overflowing int; 30 seconds gives 30000 ms.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, seconds * 1000L);
    }

    public void show(String message, int seconds) {
        setMessage(message);
        showWithTimeout(seconds);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
