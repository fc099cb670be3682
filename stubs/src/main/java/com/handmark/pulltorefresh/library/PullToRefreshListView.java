// Stand-in for the handmark pull-to-refresh library (com.handmark.pulltorefresh), which is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Stand-in for the handmark pull-to-refresh ListView. Like the library's, its list holds the
 * refreshing indicator as header row 0, so item positions in click callbacks start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private OnLastItemVisibleListener onLastItemVisibleListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(View.NO_ID);
        headerProgress = new ProgressBar(context);
        footerProgress = new ProgressBar(context);
        listView.addHeaderView(wrap(context, headerProgress), null, false);
        listView.addFooterView(wrap(context, footerProgress), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onLastItemVisibleListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
        return listView;
    }

    private static View wrap(Context context, ProgressBar progress) {
        progress.setVisibility(GONE);
        FrameLayout row = new FrameLayout(context);
        row.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return row;
    }

    @Override
    protected boolean isAtStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isAtEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showRefreshing(boolean fromStart, boolean show) {
        (fromStart ? headerProgress : footerProgress).setVisibility(show ? VISIBLE : GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }
}
