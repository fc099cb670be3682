/*
 * Uploads sport records that SportInfoDao reports as unuploaded, at most 100 per batch, through
 * RemoteUploadTask; with 250 pending, UploadService sends 100, 100 and 50, and the short last
 * batch clears the pending flag.
 */
package com.cymetro.mondeerscale.common.upload;

import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;

import java.util.List;

import org.json.JSONException;

public class SettingUpload extends RemoteUploadTask<SportRecord> {
    protected SettingUpload() {
        super(UploadService.SETTING, 100);
    }

    @Override
    List<SportRecord> loadItems() {
        return SportInfoDao.findUnuploaded(getLimit());
    }

    @Override
    void markUploaded(long uploadTime) {
        SportInfoDao.markUploaded(getItems());
    }

    @Override
    protected String buildJson() throws JSONException {
        return SportInfoDao.toJsonArray(getItems()).toString();
    }
}
