/*
 * Base for the upload tasks: holds the type, the batch limit and the batch in hand. UploadService
 * calls loadItems, setItems, buildPayload and markUploaded in that order, so subclasses read
 * getItems in the last two steps; items stays null until setItems runs.
 */
package com.cymetro.mondeerscale.common.upload;

import java.util.List;

import org.json.JSONException;

public abstract class UploadTask<T> {
    private int type = 0;
    private int limit = 0;
    private List<T> items;

    UploadTask(int type, int limit) {
        this.type = type;
        this.limit = limit;
    }

    abstract List<T> loadItems();

    abstract void markUploaded(long uploadTime);

    public void setItems(List<T> items) {
        this.items = items;
    }

    abstract String buildPayload() throws JSONException;

    public int getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }

    public List<T> getItems() {
        return items;
    }
}
