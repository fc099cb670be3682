/*
 * Lists the user's circles from the host activity, with a pull-down reload, local search and a tap
 * that opens a circle's conversation. A pull calls requestLoginInfo. onDataResult then stops the
 * spinner and re-reads getMyCircles(), unless the message is 4 or a search is running. Search
 * results go straight to the adapter, and cancelling reloads the full list. updateEmptyView
 * records the list on screen in shownResults, and the drag listener with emptyHandler re-decides
 * the empty message 500 ms after a touch ends.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.CircleListAdapter;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCircleFragment extends Fragment
        implements DataCallback {


    CircleListAdapter adapter;

    private PullToRefreshListView refreshListView;
    private ArrayList<CircleInfo> myCircles;

    /**
     * True from a pull until the next drag; emptyHandler reads it to keep the message hidden while
     * a reload runs.
     */
    private boolean refreshing = false;
    private CircleofFriendsActivity getCircleActivity() {
        return (CircleofFriendsActivity)getActivity();
    }

    private void initListView(View view) {
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.listView);

        refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCircleActivity().requestLoginInfo();
                refreshing = true;
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                // position - 1 skips the header row at position 0. Started with startActivity, so
                // no result comes back.
                intent.putExtra("circle", adapter.getItem(position - 1));
                intent.putExtra("title",App.getInstance().getString(R.string.TITLE_CIRCLE));
                getActivity().startActivity(intent);


            }
        });

        searchView = SearchView.create(view, getCircleActivity().getMyCircles(),
                new SearchView.SearchCallback<CircleInfo>((SearchView.OnSearchListener)getActivity()) {
                    @Override
                    public void onSearchCancel(SearchView sv) {
                        super.onSearchCancel(sv);
                        // onDataResult only checks for 4, so 0 reloads the full list.
                        onDataResult(0);
                    }

                    @Override
                    public void onSearchResult(List<CircleInfo> resultItems, final String s) {
                        super.onSearchResult(resultItems, s);

                        // The casts require SearchView to pass an ArrayList. Results go only to
                        // the adapter and the empty view; myCircles is unchanged.
                        updateEmptyView((ArrayList<CircleInfo>) resultItems, getResources().getString(R.string.warnning_none_search_result));
                        adapter.setData((ArrayList<CircleInfo>)resultItems);
                    }
                });

        searchView.setSearchHint(getCircleActivity().getString(R.string.wanka_246));


    }

    private SearchView searchView;
    @Override
    public void onDataResult(int message, Object... objects) {
        refreshListView.onRefreshComplete();
        if(message == 4){
            return;
        }else{
            if(searchView.isSearching()){
                return;
            }
            myCircles=getCircleActivity().getMyCircles();


            updateEmptyView(myCircles, getResources().getString(R.string.warnning_none_my_circle));
            adapter.setData(myCircles);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_circle_for_my_circle, container, false);

        initListView(view);
        emptyView = (TextView)view.findViewById(R.id.none_member_warnning_tv);
        myCircles = getCircleActivity().getMyCircles();
        updateEmptyView(myCircles, getResources().getString(R.string.warnning_none_my_circle));
        Log.d("rd62", "myCricledata oncreate myCricledata.size() = " + myCircles.size());
        adapter = new CircleListAdapter(inflater, myCircles);

        refreshListView.setAdapter(adapter);

        return view;
    }

    private TextView emptyView;
    // The list most recently passed to updateEmptyView
    private ArrayList<CircleInfo> shownResults;
    /**
     * Records results in shownResults before deciding, so emptyHandler later checks what is
     * actually displayed, whether search results or the full list. A null list counts as empty.
     */
    private void updateEmptyView(ArrayList<CircleInfo> results, String des) {
        shownResults = results;
        if (results == null || results.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(des);
            refreshListView.setOnTouchListener(new View.OnTouchListener() {
                // Y position where the current touch started
                private float downY = 0.0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();


                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A vertical drag of more than 10 px hides the message and clears
                            // refreshing: from y=50 to y=65 hides it, to y=55 keeps it.
                            if (Math.abs(downY - event.getY()) > 10.0f) {
                                emptyView.setVisibility(View.GONE);
                                refreshing = false;


                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            // emptyHandler touches the view 500 ms after release.
                            emptyHandler.sendEmptyMessageDelayed(10, 500);



                            break;



                    }
                    // Returning false leaves the touch to the list, so pulling still works.
                    return false;
                }
            });
        } else {
            emptyView.setVisibility(View.GONE);
            refreshListView.setOnTouchListener(null);
        }
    }

    // Re-checks the empty view shortly after a touch ends
    Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No load-error flag here: when no fetch is running, a null or empty shownResults
            // shows the message, and any non-empty one hides it.
            if (!refreshing &&  (shownResults == null || shownResults.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if(shownResults != null && shownResults.size() > 0){
                emptyView.setVisibility(View.GONE);
            }
        }
    };


}
