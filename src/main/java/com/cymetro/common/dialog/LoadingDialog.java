package com.cymetro.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner dialog shown while a request runs. It remembers the request code it waits for
 * (loading type), so a handler can drop replies of other requests.
 */
public class LoadingDialog extends Dialog {

    private final ProgressBar progressBar;

    private int loadingType;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public int getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public int getType() {
        return getLoadingType();
    }

    public void setType(int type) {
        setLoadingType(type);
    }

    /**
     * A blocking dialog cannot be closed with the back key.
     */
    public void setBlocking(boolean blocking) {
        setCancelable(!blocking);
    }

    public void setNeedLimitBackBtn(boolean needLimitBackBtn) {
        setBlocking(needLimitBackBtn);
    }
}
