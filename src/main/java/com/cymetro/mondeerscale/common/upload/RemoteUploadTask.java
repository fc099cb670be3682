/*
 * Shared payload step for the remote tasks: buildPayload sends the task type, the subclass's
 * buildJson string, a fixed "10086" argument and the current user id through the R service's
 * addLoadData, and its reply is the result UploadService checks.
 */
package com.cymetro.mondeerscale.common.upload;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import org.json.JSONException;

public abstract class RemoteUploadTask<T> extends UploadTask<T> {
    RemoteUploadTask(int type, int limit) {
        super(type, limit);
    }

    @Override
    String buildPayload() throws JSONException {
        return HessianUtil.getRService().addLoadData(getType(),
                buildJson(), "10086", App.getCurrentUserId());
    }

    protected abstract String buildJson() throws JSONException;
}
