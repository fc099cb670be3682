/*
 * Shows a dialog from anywhere in the app by launching a short-lived activity to host it. start
 * packs the title and message resource ids, a click listener and the button label ids into intent
 * extras. onCreate builds the dialog from those extras through DialogUtil and shows it. Dismissing
 * the dialog finishes the activity, and onDestroy closes a dialog that is still showing. The
 * listener has to be Serializable so that it can travel in the intent; the two subclasses open
 * ThridPartyOAuthActivity for QQ Health or WeChat.
 */
package com.cymetro.mondeerscale.activity.thrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;
import com.cymetro.mondeerscale.util.DialogUtil;

import java.io.Serializable;

public class AlertDialogActivity extends FragmentActivity implements DialogInterface.OnDismissListener{
    /**
     * No-op base listener whose only job is to make subclasses Serializable, so start can put them
     * in an intent extra.
     */
    public static class SerializableClickListener implements DialogInterface.OnClickListener, Serializable {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    public static class QqHealthConfirmListener extends SerializableClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context= ((Dialog) dialog).getContext();

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:{
                    // thridParty 1 selects QqHealthFragment, and showNextPager false makes it skip
                    // nextState and show the logged-in or logged-out page directly. Every other
                    // button does nothing.
                    context.startActivity(new Intent(context, ThridPartyOAuthActivity.class).putExtra("showNextPager", false).putExtra("thridParty", 1));
                    break;
                }
            }
        }
    }

    public static class WeChatConfirmListener extends SerializableClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context=((Dialog) dialog).getContext();

            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Clearing the saved token makes WeChatFragment.refreshBindState show
                    // loginState the next time it runs.
                    WeChatEventDispatcher.saveToken("");
                    break;

                case DialogInterface.BUTTON_POSITIVE: {
                    // thridParty 2 selects WeChatFragment. showNextPager is not set here because
                    // only QqHealthFragment reads it.
                    context.startActivity(new Intent(context, ThridPartyOAuthActivity.class).putExtra("thridParty", 2));
                    break;
                }
            }
        }
    }

    /**
     * The activity is started from the application context rather than an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required; buttonStrs arrives as an int array of string resource
     * ids.
     */
    public static void start(int title, int msg, SerializableClickListener listener, int... buttonStrs) {
        App.getInstance().startActivity(new Intent(App.getInstance(), AlertDialogActivity.class).
                putExtra("title", title).
                putExtra("msg", msg).
                putExtra("listener", listener).
                putExtra("buttonStrs", buttonStrs).
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title or msg extra is passed on as -1, and the listener is read back from its
        // Serializable extra.
        dialog = DialogUtil.createDialogWithResIds(this, getIntent().getIntExtra("title", -1), getIntent().getIntExtra("msg", -1), (DialogInterface.OnClickListener) getIntent().getSerializableExtra("listener"), getIntent().getIntArrayExtra("buttonStrs"));
        dialog.show();
        dialog.setOnDismissListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still on screen when the activity goes away, so its window does
        // not outlive the activity.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal, whether from a button, the back key or onDestroy, ends the hosting
        // activity.
        finish();
    }
}
