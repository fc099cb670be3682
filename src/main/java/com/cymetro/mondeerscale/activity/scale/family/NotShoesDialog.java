/*
 * Shows a dialog fragment that closes itself after a delay or when its button is tapped. show
 * keeps at most one instance under a fixed tag in the given FragmentManager. Calling show again
 * while that instance is added only restarts its timer.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.Logger;

public class NotShoesDialog extends DialogFragment {
    private View contentView;
    private AutoDismissTask dismissTask;

    /**
     * contentView must already exist, so this is only called from onCreateView or on an instance
     * that is already added.
     */
    private void scheduleAutoDismiss() {
        if (dismissTask == null) {
            dismissTask = new AutoDismissTask();
        }
        // Removing the pending task before posting keeps a single timer, so a repeat show pushes
        // the close back instead of adding a second one.
        contentView.removeCallbacks(dismissTask);
        // The delay is 10 × 1000 ms, or 10 seconds.
        contentView.postDelayed(dismissTask, 10 * 1000);
    }

    public static void show(FragmentManager fm) {
        NotShoesDialog shareDialog = (NotShoesDialog) fm.findFragmentByTag("NotShoesDialogFragment");
        // isAdded guards against a fragment that is still found by tag but no longer attached, in
        // which case a new one is created.
        if (shareDialog != null && shareDialog.isAdded()) {
            shareDialog.scheduleAutoDismiss();
        } else {
            shareDialog = new NotShoesDialog();
            shareDialog.setCancelable(true);
            fm.beginTransaction()
                    .add(shareDialog, "NotShoesDialogFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.getWindow().setWindowAnimations(R.style.windowAnimation_Zoom);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_not_shose, container, false);
        contentView.findViewById(R.id.next_one_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        scheduleAutoDismiss();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending close so the task cannot run after the view is gone.
        contentView.removeCallbacks(dismissTask);
    }

    private class AutoDismissTask implements Runnable {
        @Override
        public void run() {
            Logger.printAlways("8秒后关闭");
            dismissAllowingStateLoss();
        }
    }
}
