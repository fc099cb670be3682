/*
 * Asks for more rows when the list is scrolled to its end, driven by the view's own scroll events.
 * The constructor registers the view as its own scroll listener. Each onScroll then checks for the
 * bottom and calls the callback at most once per load, because the loading flag blocks further
 * calls until the owner reports back through loadFinished or noMoreData. A later
 * setOnScrollListener call by other code replaces this listener, and loading then stops.
 */
package com.cymetro.mondeerscale.view.pinnedheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A pinned-header list that, in LoadMode.AUTO, asks its LoadCallback for more rows once it is
 * scrolled to the bottom, until noMoreData is called.
 */
public class BottomLoadPinnedHeaderListView extends PinnedHeaderListView implements AbsListView.OnScrollListener {

    public enum LoadMode {
        NONE, AUTO
    }

    public interface LoadCallback {
        void onLoadMore();
    }

    /**
     * AUTO by default, so a new list loads at the bottom as soon as a callback is set; NONE turns
     * bottom loading off without dropping the callback.
     */
    private LoadMode loadMode = LoadMode.AUTO;
    private LoadCallback loadCallback;
    private boolean loading;
    private boolean noMore;

    public BottomLoadPinnedHeaderListView(Context context) {
        this(context, null);
    }

    public BottomLoadPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void loadFinished() {
        loading = false;
    }

    /**
     * No method in this class resets noMore, so after this call onScroll never calls the callback
     * again for this view.
     */
    public void noMoreData() {
        loading = false;
        noMore = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never counts as at the bottom. For example, first row 10 with 5 rows
        // visible and 15 rows in total gives 15 >= 15, so it is at the bottom.
        boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atBottom && loadMode == LoadMode.AUTO && !loading && !noMore && loadCallback != null) {
            // The flag is set before the callback so that scroll events fired while the load runs,
            // including any fired from inside the callback, are ignored.
            loading = true;
            loadCallback.onLoadMore();
        }
    }
}
