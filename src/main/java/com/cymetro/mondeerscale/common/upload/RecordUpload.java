/*
 * Uploads sleep records that SleepInfoTable reports as not uploaded through RemoteUploadTask, with
 * a batch limit of 9999999; unlike the other remote tasks, markUploaded hands the server's
 * uploadTime to the table along with the batch.
 */
package com.cymetro.mondeerscale.common.upload;

import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;

import java.util.List;

import org.json.JSONException;

public class RecordUpload extends RemoteUploadTask<SleepInfo> {

    protected RecordUpload() {
        super(UploadService.RECORD, 9999999);
    }

    @Override
    List<SleepInfo> loadItems() {
        return SleepInfoTable.queryNotUploaded(getLimit());
    }

    @Override
    void markUploaded(long uploadTime) {
        SleepInfoTable.markUploaded(getItems(), uploadTime);
    }

    @Override
    protected String buildJson() throws JSONException {
        return SleepInfoTable.toUploadJson(getItems()).toString();
    }
}
