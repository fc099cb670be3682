/*
 * Drives the QQ Health bind page hosted in ThridPartyOAuthActivity. onCreate takes the shared
 * Tencent instance from QqAuthManager, reads showNextPager from its arguments (default true) and
 * builds three BindStates. refreshState chooses one of them from the session state and that flag
 * and passes it to activity.applyState. The host forwards the bind button click to onClick, which
 * either logs out, leaves the intro page, or starts a login. A successful login result is stored
 * in SettingsStore and restored into the Tencent instance before the page is redrawn.
 */
package com.cymetro.mondeerscale.activity.thrid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.thrid.ThridPartyOAuthActivity.BindState;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shows loggedInState when tencent.isSessionValid() is true, nextState while nextPagerEnabled is set, and
 * loggedOutState otherwise.
 */
public class QqHealthFragment extends Fragment implements View.OnClickListener {
    /**
     * All three states share the title and differ only in image, reminder text and button label.
     */
    private BindState loggedInState, nextState, loggedOutState;
    /**
     * Cleared once a valid session is seen or the intro button is pressed; after that, logging out
     * leads to loggedOutState instead of back to nextState.
     */
    private boolean nextPagerEnabled;
    private Tencent tencent;

    private void refreshState() {
        // The activity can be null when a login callback arrives after the fragment has detached;
        // in that case nothing is redrawn.
        ThridPartyOAuthActivity activity = (ThridPartyOAuthActivity) getActivity();
        if (activity != null) {
            if (tencent.isSessionValid()) {
                activity.applyState(loggedInState);
                nextPagerEnabled = false;
            } else if (nextPagerEnabled) {
                activity.applyState(nextState);
            } else {
                activity.applyState(loggedOutState);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first refresh happens here rather than in onCreate because applyState needs the
        // views the host finds in its own onCreate.
        refreshState();
    }

    @Override
    public void onClick(View v) {
        // The host forwards every click to each listener fragment, so only the bind button id is
        // handled here.
        switch (v.getId()) {
            case R.id.btn_bind_unbind: {
                if (tencent.isSessionValid()) {
                    tencent.logout(getActivity());
                    // The stored login info is cleared in the same step as
                    // tencent.logout(getActivity()), before the state is refreshed.
                    SettingsStore.getInstance().setQQHealthLoginInfo("");
                    refreshState();
                } else if (nextPagerEnabled) {
                    // A press on the intro page only moves to loggedOutState; the user has to
                    // press again to start the login.
                    nextPagerEnabled = false;
                    refreshState();
                } else {
                    tencent.login(this, "all", new IUiListener() {
                        @Override
                        public void onError(UiError error) {
                            // The SDK's error message is shown as it is; the page state is left
                            // unchanged.
                            ToastHelper.showToast(error.errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.showToast(R.string.cancel_login);
                        }

                        @Override
                        public void onComplete(Object o) {
                            // The raw result string is stored and passed to restoreLogin before
                            // refreshState, which then reads tencent.isSessionValid().
                            SettingsStore.getInstance().setQQHealthLoginInfo(o.toString());
                            QqAuthManager.restoreLogin(tencent, o.toString());
                            refreshState();
                        }
                    });
                }

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tencent = QqAuthManager.getTencent();


        // The arguments are the host intent's extras. ThridPartyActivity does not set
        // showNextPager, so the intro page shows; QqHealthConfirmListener passes false.
        nextPagerEnabled = getArguments().getBoolean("showNextPager", true);

        loggedInState = new BindState(R.string.qq_health, R.drawable.qq_health_bind, R.string.qq_health_bind, R.string.qq_unbind);
        nextState = new BindState(R.string.qq_health, R.drawable.qq_health_next, R.string.qq_health_next, R.string.qq_next);
        loggedOutState = new BindState(R.string.qq_health, R.drawable.qq_health_bind, R.string.qq_health_bind, R.string.qq_bind);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
