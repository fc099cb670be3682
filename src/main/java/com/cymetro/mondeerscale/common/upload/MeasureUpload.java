/*
 * Uploads every body-fat record WeightDao lists as not uploaded in one request: buildPayload wraps
 * the current user id, the current family id and each record's JSON in one object and returns the
 * measure service's reply, which UploadService checks and, on success, uses to mark the batch.
 */
package com.cymetro.mondeerscale.common.upload;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureUpload extends UploadTask<BodyFatRecord> {
    MeasureUpload() {
        // A limit of Integer.MAX_VALUE keeps UploadService from asking for another batch after a
        // successful upload.
        super(UploadService.MEASURE, Integer.MAX_VALUE);
    }

    @Override
    List<BodyFatRecord> loadItems() {
        return WeightDao.listNotUploaded();
    }

    @Override
    void markUploaded(long uploadTime) {
        WeightDao.markUploaded(getItems());
    }

    @Override
    String buildPayload() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("username", App.getCurrentUserId());
        jo.put("family_id", FamilyStore.getCurrentFamily().getFamilyId());

        JSONArray ja = new JSONArray();
        for (BodyFatRecord item : getItems()) {
            ja.put(item.toJson());
        }
        jo.put("items", ja);
        return HessianUtil.getUService().uploadMeasureItems(jo.toString());
    }
}
