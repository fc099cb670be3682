package com.cymetro.common.widget;

import android.view.View;

/**
 * Holds the views of one list row; kept in the row's tag by BaseRecyclerAdapter.
 */
public class BaseViewHolder {
    public final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
