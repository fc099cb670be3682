package com.cymetro.mondeerscale.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter whose rows are the items of a list that the screen may replace.
 */
public abstract class ListItemsAdapter<T> extends BaseAdapter {

    private List<? extends T> items;

    protected ListItemsAdapter(List<? extends T> items) {
        this.items = items;
    }

    protected void setItems(List<? extends T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
