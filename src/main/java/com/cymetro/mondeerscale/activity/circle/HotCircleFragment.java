/*
 * Shows the host activity's paged hot-circle list, with a search box that switches the same list
 * over to a server group search. Typing produces local SearchView matches, and searchDelayed
 * debounces them for one second. searchHandler then stores the matches in hotCircles and starts a
 * pull-down refresh by hand, which runs the server search from page 1. The pull callbacks choose
 * between hot-circle and search requests by whether the search text is empty. onDataResult shows
 * hot circles on message 1, the merge of local matches and server results on message 2, and an
 * error on message 4. The empty-message logic keys on hotCircles, refreshing and loadError.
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
import java.util.HashMap;
import java.util.List;

public class HotCircleFragment extends Fragment
        implements DataCallback {


    private CircleListAdapter adapter;

    private PullToRefreshListView refreshListView;
    /**
     * Kept so searchHandler can call onPullDownToRefresh directly; it is assigned inside
     * initListView, which must run first.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener;
    /**
     * Starts as the activity's hot-circle list and is replaced by the local matches once a
     * non-empty search fires; message 2 merges against it and emptyHandler checks it.
     */
    private ArrayList<CircleInfo> hotCircles;



    private CircleofFriendsActivity getCircleActivity() {
        return (CircleofFriendsActivity)getActivity();
    }

    /**
     * Union keyed by getCircleId(): the first circle seen for an id wins, list1 before list2, and
     * the output follows HashMap iteration order, not input order. For example, list1 [A(1), B(2)]
     * and list2 [B'(2), C(3)] give A, B and C in some order, with B' dropped. Every circle with a
     * null id collapses into one entry.
     */
    private ArrayList<CircleInfo> mergeCircles(ArrayList<CircleInfo> list1, ArrayList<CircleInfo> list2){
        ArrayList<CircleInfo> circles = new ArrayList<CircleInfo>();
        HashMap<Object, CircleInfo> map = new HashMap<Object, CircleInfo>();
        for(int i = 0; i < list1.size(); i++){
            CircleInfo info = list1.get(i);
            if(!map.containsKey(info.getCircleId())){
                map.put(info.getCircleId(), info);
            }
        }
        for(int i = 0; i < list2.size(); i++){
            CircleInfo info = list2.get(i);
            if(!map.containsKey(info.getCircleId())){
                map.put(info.getCircleId(), info);
            }
        }
        for(CircleInfo circleInfo: map.values()){
            circles.add(circleInfo);
        }

        return circles;
    }

    /**
     * final with a constant initializer, so it is a compile-time constant and can serve as the
     * case label below.
     */
    private final int searchMessageType = 0x100;
    Handler searchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case searchMessageType:
                    // With empty text the stored matches are shown with no server call. Otherwise
                    // the matches become hotCircles, the mode is narrowed to pull-down only until
                    // onDataResult restores BOTH, and a pull-down refresh is started by hand.
                    if("".equals(searchView.getText().toString())){
                        updateEmptyView(searchResults, getResources().getString(R.string.warnning_none_search_result));
                        adapter.setData(searchResults);
                    }else{
                        hotCircles=searchResults;
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        refreshListView.setRefreshing();
                        // The library's setRefreshing only shows the header; the refresh runs here.
                        refreshListener.onPullDownToRefresh(refreshListView);


                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Handler delayHandler = new Handler();

    /**
     * Debounce: each call cancels everything pending on delayHandler before posting, so only the
     * last call in a burst fires. With delay 1000 and calls at 0, 400 and 900 ms, a single search
     * message is sent at 1900 ms.
     */
    private void searchDelayed(int delay){
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchHandler.sendEmptyMessage(searchMessageType);
            }
        }, delay);
    }

    /**
     * Latest local matches, handed over by onSearchResult and read when the debounced message
     * runs.
     */
    private ArrayList<CircleInfo> searchResults = new ArrayList<CircleInfo>();
    private SearchView searchView;

    private void initListView(View view) {
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.listView);

        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Set so emptyHandler keeps the message hidden while the fetch runs.
                refreshing = true;
                Log.d("liu", "onPullDownToRefresh");
                // Empty search text restarts hot-circle paging. Otherwise the server search
                // restarts at page 1 with cleared results, which message 2 later merges with the
                // local matches.
                if("".equals(searchView.getText().toString())){
                    getCircleActivity().getHotCircles().clear();
                    getCircleActivity().setHotCirclePage(1);
                    getCircleActivity().requestHotCircles();
                }else{
                    getCircleActivity().getSearchResults().clear();
                    getCircleActivity().setSearchPage(1);
                    getCircleActivity().searchGroup(searchView.getText().toString());
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                Log.d("liu", "onPullUpToRefresh");
                refreshing = true;
                // Unlike onPullDownToRefresh, neither branch clears a list or resets a page.
                if("".equals(searchView.getText().toString())){
                    getCircleActivity().requestHotCircles();
                }else{
                    getCircleActivity().searchGroup(searchView.getText());
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                // position - 1 skips the header row that the pull-to-refresh list places at
                // position 0.
                intent.putExtra("circle", adapter.getItem(position - 1));
                intent.putExtra("title",App.getInstance().getString(R.string.TITLE_CIRCLE));
                intent.putExtra("requestCode", 1008);
                // The activity starts it, so the result for code 1008 goes to the host activity's
                // onActivityResult.
                getActivity().startActivityForResult(intent, 1008);


            }
        });

        searchView = SearchView.create(view, getCircleActivity().getHotCircles(),
                new SearchView.SearchCallback<CircleInfo>((SearchView.OnSearchListener)getActivity()) {
                    @Override
                    public void onSearchCancel(SearchView sv) {
                        super.onSearchCancel(sv);
                        // Restores the hot-circle list through the message 1 path.
                        onDataResult(1);
                    }

                    @Override
                    public void onSearchResult(List<CircleInfo> resultItems, final String s) {
                        super.onSearchResult(resultItems, s);
                        if(!"".equals(searchView.getText())){
                            // The cast requires SearchView to pass an ArrayList. Each result
                            // restarts the one-second debounce, so only the matches from the last
                            // change reach searchHandler.
                            searchResults = (ArrayList<CircleInfo>)resultItems;
                            searchDelayed(1000);
                        }

                    }

                    @Override
                    public void onSearchEnd(SearchView sv) {
                        super.onSearchEnd(sv);
                        sv.setItems(null);
                    }
                });

        searchView.setSearchHint(getCircleActivity().getString(R.string.wanka_230));




    }

    @Override
    public void onDataResult(int message, Object... objects) {
        refreshListView.onRefreshComplete();
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        if(message == 4){
            loadError = true;
            updateEmptyView(null, getResources().getString(R.string.warnning_search_error));
            adapter.setData(new ArrayList<CircleInfo>());
        }else{
            loadError = false;
            if(message == 1){
                // Shows the activity's hot circles directly; hotCircles itself is not reassigned
                // here.
                ArrayList<CircleInfo> hotCircleList = getCircleActivity().getHotCircles();
                updateEmptyView(hotCircleList, getResources().getString(R.string.warnning_none_hot_circle));
                adapter.setData(hotCircleList);
            }else if(message == 2){
                // Null only before onCreateView has run.
                if(hotCircles == null){
                    return;
                }
                // The local matches are passed first, so a circle found both locally and on the
                // server keeps the local object.
                ArrayList<CircleInfo> circles = mergeCircles(hotCircles, getCircleActivity().getSearchResults());

                adapter.setData(circles);
                updateEmptyView(circles, getResources().getString(R.string.warnning_none_search_result));
            }
            Log.d("rd62", "CricleList oncreate cricle.size() = " + hotCircles.size());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_circle_for_hot_circle, container, false);

        initListView(view);
        emptyView = (TextView)view.findViewById(R.id.none_member_warnning_tv);

        // hotCircles starts as the same list the adapter is built with.
        hotCircles = getCircleActivity().getHotCircles();

        updateEmptyView(hotCircles, getResources().getString(R.string.warnning_none_hot_circle));

        adapter = new CircleListAdapter(inflater, hotCircles);

        refreshListView.setAdapter(adapter);

        return view;
    }

    private TextView emptyView;
    private boolean refreshing = false;
    private boolean loadError = false;
    /**
     * No results (null counts as empty) shows des and installs the drag listener; results hide the
     * text and remove the listener.
     */
    private void updateEmptyView(ArrayList<CircleInfo> results, String des) {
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
                            // A vertical drag of more than 10 px hides the text and clears
                            // refreshing: a press at y=100 moved to y=115 hides it, while y=108
                            // keeps it.
                            if (Math.abs(downY - event.getY()) > 10.0f) {
                                emptyView.setVisibility(View.GONE);
                                refreshing = false;


                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            Log.d("liu", "ACTION_UP");
                            // emptyHandler does the view work on its own thread 500 ms after
                            // release.
                            emptyHandler.sendEmptyMessageDelayed(10, 500);



                            break;



                    }
                    // Returning false lets the list still receive the touch, so pulling works.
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
            // Decides from hotCircles, which holds the local matches after a search, not from what
            // the adapter shows. Shown when no fetch is running and the last load failed or the
            // list is empty; hidden when the load succeeded with items.
            if (!refreshing && (loadError || hotCircles == null || hotCircles.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if(!loadError && hotCircles != null && hotCircles.size() > 0){
                emptyView.setVisibility(View.GONE);
            }
        }
    };





}
