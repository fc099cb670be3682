/*
 * Extends ListView with a footer row that shows loading progress and asks a listener for more rows
 * when the list is scrolled to its end. The view registers itself as its own scroll listener to
 * track whether the last row is visible and what the scroll state is. It forwards every scroll
 * event to any listener the caller sets. Each scroll event re-checks whether to fire
 * OnLoadListener.onLoad, and firing moves the footer to the loading state.
 */
package com.cymetro.mondeerscale.activity.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;

public class BottomLoadListView extends ListView implements OnScrollListener {

    private final static int STATE_REAL_LOADING = 10086;

    private final static int STATE_FOOTER_LOADING = 1;

    private final static int STATE_FOOTER_LOADED = 0;

    private final static int STATE_FOOTER_ALLLOADED = 2;

    private View footerView;

    private TextView loadingText;

    private ProgressBar progressBar;

    private OnLoadListener loadListener;

    private OnScrollListener scrollListener;

    /**
     * Starts in the loaded state, so a load is requested once the list is scrolled to the bottom.
     */
    private int footerState = STATE_FOOTER_LOADED;

    private boolean atBottom;

    private int scrollState;



    public BottomLoadListView(Context context) {
        this(context, null);
    }


    public BottomLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BottomLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        footerView = LayoutInflater.from(context).inflate(R.layout.history_list_footer, null);

        progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);

        addFooterView(footerView);

        // Calls super here because the overridden setOnScrollListener only stores an outer
        // listener; without this call the view would never receive scroll events.
        super.setOnScrollListener(this);
    }



    private void checkLoadMore() {
        // Among the conditions, the footer must be in the loaded state. Switching it to loading
        // immediately keeps later scroll events from requesting the same page again.
        if (atBottom && scrollState != STATE_REAL_LOADING && footerState == STATE_FOOTER_LOADED) {
            setFooterState(STATE_FOOTER_LOADING);
            if (loadListener != null) {
                loadListener.onLoad();
            }
        }
    }


    /**
     * Sets the footer's look for a state: hidden when loaded, spinner and text while loading, and
     * text without a spinner in the all-loaded state.
     */
    private void setFooterState(int state) {
        this.footerState = state;

        switch (state) {
        case STATE_FOOTER_LOADED:
            footerView.setVisibility(GONE);
            break;

        case STATE_FOOTER_LOADING:
            footerView.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            loadingText.setText(getContext().getString(R.string.wanka_97));

            break;

        case STATE_FOOTER_ALLLOADED:
            footerView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            loadingText.setText(getContext().getString(R.string.wanka_285));

            break;
        }
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // The footer counts as a row. With 20 rows including the footer, a first visible row of 15
        // and 5 visible rows give 15 + 5 == 20. A list holding only the footer also matches: 0 + 1
        // == 1.
        atBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);

        checkLoadMore();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        this.scrollState = scrollState;
        checkLoadMore();
    }



    public void setLoadCallback(OnLoadListener listener) {
        this.loadListener = listener;
    }



    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }



    public interface OnLoadListener {
        void onLoad();
    }

}
