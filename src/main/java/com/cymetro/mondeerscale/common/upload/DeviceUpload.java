/*
 * Uploads GPS records that SportSectionDao reports as unuploaded, ten per batch, through
 * RemoteUploadTask: loadItems fetches the batch, buildJson turns it into a JSON array string, and
 * markUploaded flags that same batch once UploadService sees a successful reply.
 */
package com.cymetro.mondeerscale.common.upload;

import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;

import java.util.List;

import org.json.JSONException;

public class DeviceUpload extends RemoteUploadTask<GpsRecord> {

    protected DeviceUpload() {
        super(UploadService.DEVICE, 10);
    }

    @Override
    List<GpsRecord> loadItems() {
        return SportSectionDao.findUnuploaded(getLimit());
    }

    @Override
    void markUploaded(long uploadTime) {
        SportSectionDao.markUploaded(getItems());
    }

    @Override
    protected String buildJson() throws JSONException {
        return SportSectionDao.toJsonArray(getItems()).toString();
    }
}
