/*
 * Shows the host MovementListActivity's ended activities in a pull-to-refresh list with search,
 * and opens a conversation screen for a tapped entry. The list, adapter and search view all work
 * from the one items list: onResume fills it from the host through onDataResult, then attaches the
 * search view over it. While a search is active, onDataResult drops incoming data so the results
 * stay on screen, and clearing the search reloads from the host. Pull gestures hand work to the
 * host or to two background tasks whose completion stops the refresh indicator and redraws the
 * adapter. onCreateView must run before onDataResult, since that method uses the adapter and list
 * it builds.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.ActivityListAdapter;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class EndActivityListFragment extends Fragment implements DataCallback {
    /**
     * Cleared and refilled in place by onDataResult rather than replaced, and handed to both the
     * adapter and the search view.
     */
    ArrayList<ActivityInfo> items = new ArrayList<ActivityInfo>();
    private PullToRefreshListView refreshList;
    private ListView listView;
    ActivityListAdapter listAdapter;
    private SearchView searchView;

    private void initRefreshList(View view) {
        refreshList = (PullToRefreshListView) view.findViewById(R.id.end_refresh_list);
        
        // The inner ListView is what gets the adapter, item click listener and context menu; the
        // wrapper only handles the pull gestures.
        listView=refreshList.getRefreshableView();
        // Both pull directions start enabled, and stay so after a LoadMoreTask finishes.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The host's isLastPageShort(0) decides whether the local LoadMoreTask runs or the
                // host loads activities itself.
                if (((MovementListActivity) getActivity()).isLastPageShort(0)) {
                    new LoadMoreTask().execute();
                } else {
                ((MovementListActivity) getActivity()).loadActivities(0);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ((MovementListActivity) getActivity()).refreshLists();
                // Asks the host to refresh its lists, then runs RefreshTask, whose completion
                // calls onRefreshComplete to hide the pull-down indicator.
                new RefreshTask().execute();
            }
        });
        
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                
            }
        });
        registerForContextMenu(listView);
    }

    /**
     * Background job for a pull-up: doInBackground delegates to fetchMoreData off the UI thread,
     * and onPostExecute delegates to onLoadMoreDone on the UI thread.
     */
    private class LoadMoreTask extends AsyncTaskBase<Void, Void, String[]> {
        
        protected void onLoadMoreDone(String[] result) {
            refreshList.onRefreshComplete();
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            listAdapter.notifyDataSetChanged();
            refreshList.onRefreshComplete();  //还原下面的UI
            super.onPostExecute(result);
        }
        
        protected String[] fetchMoreData(Void... params) {
            
            //加载更多
            try {
                // Waits about one second in the background, so the pull-up indicator stays visible
                // at least that long; an interrupt just ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return new String[] {" "};
        }
        
        @Override
        protected String[] doInBackground(Void... params) {
            return fetchMoreData(params);
        }
        
        @Override
        protected void onPostExecute(String[] result) {
            onLoadMoreDone(result);
        }
    }
    
    /**
     * Same shape as LoadMoreTask, used for the pull-down gesture; unlike it, completion does not
     * reset the pull mode.
     */
    private class RefreshTask extends AsyncTaskBase<Void, Void, String[]> {
        
        protected void onRefreshDone(String[] result) {
            listAdapter.notifyDataSetChanged();
            refreshList.onRefreshComplete();  //还原下面的UI
            super.onPostExecute(result);
        }
        
        protected String[] fetchData(Void... params) {
            
            //刷新
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return new String[] {" "};
        }
        
        @Override
        protected String[] doInBackground(Void... params) {
            return fetchData(params);
        }
        
        @Override
        protected void onPostExecute(String[] result) {
            onRefreshDone(result);
        }
    }

    @Override
    public void onDataResult(int what, Object... params) {
        // While the user is searching, host data is ignored so it cannot overwrite the search
        // results the adapter is showing.
        if (searchView != null && searchView.isSearching()) {
            return;
        }
        
        if (params == null) {
            Log.d("dev", "Data is null");
        }
        
        // params[0] is expected to be the ArrayList of ActivityInfo passed from getEndedActivities
        // in onResume and onSearchCleared.
        ArrayList<ActivityInfo> endActivityListData = (ArrayList<ActivityInfo>) params[0];
        
        if (items == null) {
            Log.d("dev", "endActivityListData is null");
        }

        // Refills the shared list in place, gives it to the adapter, and stops any running refresh
        // indicator, so a host-driven reload also ends a pull gesture.
        items.clear();
        items.addAll(endActivityListData);
        listAdapter.setData(items);
        refreshList.onRefreshComplete();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movement_end_list, container, false);
        initRefreshList(view);
        
        // Built after initRefreshList has set listView, and before onResume's first onDataResult
        // call, which needs it.
        listAdapter = new ActivityListAdapter(inflater, items);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.color_touming);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the header row the pull-to-refresh list places ahead of the
                // adapter's items; tapping the first activity gives position 1 and adapter index
                // 0.
                ActivityInfo activityInfo = listAdapter.getItem(position - 1);
                
                Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
                intent.putExtra("title", App.getInstance().getString(R.string.TITLE_ACTIVITY));
                intent.putExtra("circle", activityInfo);
                getActivity().startActivity(intent);
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d("dev", "EndActivityFragment");
        // Reloads the ended activities from the host on every resume, before the search view is
        // attached.
        onDataResult(0, ((MovementListActivity) getActivity()).getEndedActivities());
        // The search runs over items, but results go straight to the adapter without changing
        // items, so clearing the search reloads from the host.
        searchView = SearchView.attach(getView(), items, new SearchView.SearchCallback<ActivityInfo>(null) {
        	@Override
        	public void onSearchCleared(SearchView view) {
        		super.onSearchCleared(view);
        		onDataResult(0, ((MovementListActivity) getActivity()).getEndedActivities());
        	}
        	
        	@Override
        	public void onSearchResult(List<ActivityInfo> searchResult, String keyword) {
        		super.onSearchResult(searchResult, keyword);
       		 	listAdapter.setData((ArrayList< ActivityInfo >) searchResult);
        	}
        	
		});
    }
}
