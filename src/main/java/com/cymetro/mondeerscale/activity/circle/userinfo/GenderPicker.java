/*
 * Builds a two-item list dialog and passes the clicked position straight on as the sex, so the
 * item order fixes the values. cancelable decides whether back or an outside touch can close it
 * without a choice.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cymetro.mondeerscale.R;

/**
 * Lets the user pick a sex (0 boy, 1 girl) and hands it to the host, which must implement
 * SexCallback.
 */
public class GenderPicker {

    public interface SexCallback {
        void onSexSelected(int sex);
    }

    public static void show(final Activity host, boolean cancelable) {
        new AlertDialog.Builder(host)
                .setItems(new String[]{host.getString(R.string.boy), host.getString(R.string.girl)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A host without the callback still sees the dialog close, but the
                                // choice is dropped.
                                if (host instanceof SexCallback) {
                                    ((SexCallback) host).onSexSelected(which);
                                }
                            }
                        })
                .setCancelable(cancelable)
                .show();
    }
}
