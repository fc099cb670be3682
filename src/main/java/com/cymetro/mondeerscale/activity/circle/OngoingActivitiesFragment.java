/*
 * Shows the host screen's ongoing and upcoming activities in a pull-to-refresh list and opens a
 * conversation screen for a tapped one. The host must be a MovementListActivity: onResume pulls
 * both lists from it into activityList through onDataResult, and pull gestures call back into it.
 * Pulling down asks the host to refresh and runs RefreshTask, while pulling up either runs
 * LoadMoreTask or asks the host to load more. Both tasks only wait about a second before redrawing
 * and ending the refresh animation, and onDataResult also ends it whenever data is delivered. A
 * SearchView attached on each resume can replace the adapter's data with search results for a
 * while.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Collection;
import java.util.List;

public class OngoingActivitiesFragment extends Fragment implements DataCallback {

    private PullToRefreshListView   refreshList;
    private ListView listView;
	ActivityListAdapter listAdapter;

	private ArrayList<ActivityInfo> activityList;
	private boolean needsRefresh = true;

	private SearchView searchView;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshList.onRefreshComplete();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The list exists before the adapter is built over it, and onDataResult later clears and
		// refills this same instance rather than creating a new one.
		activityList = new ArrayList<>();

		View v = inflater.inflate(R.layout.fragment_movement_ongoing_list, container, false);

		initListView(v);

        listAdapter = new ActivityListAdapter(inflater, activityList);

        listView.setDividerHeight(0);
        listView.setSelector(R.color.color_touming);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(listAdapter);

		return v;
	}

	private void initListView(View view){
        refreshList = (PullToRefreshListView)view.findViewById(R.id.ongoing_refreshi_listview);
		listView = refreshList.getRefreshableView();     //拿到ListView

        refreshList.setMode(PullToRefreshBase.Mode.BOTH);  /** 设置刷新模式 */
		refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Positions from the refresh list run one ahead of adapter indexes here, so a
                // click at position 1 reads item 0.
                ActivityInfo activityInfo = listAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
                intent.putExtra("title", App.getInstance().getString(R.string.TITLE_ACTIVITY));
				// The tapped ActivityInfo travels as the "circle" extra, so it has to be a type an
				// Intent can carry.
				intent.putExtra("circle", activityInfo);
				getActivity().startActivity(intent);

			}
		});

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {      /** 上拉刷新，回调函数 */
				Log.d("liu", "11112222222222222222222222");
				// If the host reports the last page of type 1 as short, LoadMoreTask just ends the
				// gesture after its delay; otherwise the host loads type 1 data, and onDataResult
				// clears the indicator whenever results are delivered.
				if (((MovementListActivity) getActivity()).isLastPageShort(1)) {
					new LoadMoreTask().execute();
				} else {
					((MovementListActivity) getActivity()).loadActivities(1);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {     /** 下拉刷新， 回调函数*/
				Log.d("liu", "111111111111111111111111");
				((MovementListActivity) getActivity()).refreshLists();
				new RefreshTask().execute();
			}
		});

		registerForContextMenu(listView);
	}

	/**
	 * 下拉刷新 Task
	 */
	private class RefreshTask extends AsyncTaskBase<Void, Void, String[]> {

		@Override
		protected void onPostExecute(String[] items) {
			// Redraws from whatever activityList holds at this moment, then ends the pull gesture
			// on the UI thread.
			listAdapter.notifyDataSetChanged();
            refreshList.onRefreshComplete();  /** 下拉/上拉 刷新完成时调用*/
			super.onPostExecute(items);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The background step only waits about one second; an interruption cuts the wait
				// short and is ignored, and onPostExecute does not use the returned placeholder
				// array.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return new String[]{" "};
		}


	}

	/**
	 * 上拉加载更多 Task
	 */
	private class LoadMoreTask extends AsyncTaskBase<Void, Void, String[]> {

		//模拟上拉，加载实现的方法
		@Override
		protected void onPostExecute(String[] items) {
            refreshList.onRefreshComplete();
            // The mode is set back to BOTH so that pull-up and pull-down both stay available after
            // a load.
            refreshList.setMode(PullToRefreshBase.Mode.BOTH); //再次开启上拉加载更多的模式
            listAdapter.notifyDataSetChanged();
            refreshList.onRefreshComplete();
			super.onPostExecute(items);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

			return new String[]{" "};
		}
	}

	@Override
	public void onDataResult(int type, Object... data) {
		// While a search is active, incoming data is dropped so the search results on screen are
		// not overwritten; cancelling the search reloads from the host.
		if (searchView == null || !searchView.isSearching()) {
			activityList.clear();

			// Each argument must be a Collection of ActivityInfo or null. Nulls are skipped and
			// other types throw ClassCastException. Order is kept, so the call in onResume puts
			// ongoing activities before upcoming ones. The type argument is not read.
			for (Object datum : data) {
				if (datum != null) {
					activityList.addAll((Collection<? extends ActivityInfo>) datum);
				}
			}

			// The adapter is handed activityList itself, and any running refresh animation is
			// ended.
			listAdapter.setData(activityList);
            refreshList.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        Log.d("liu", "OngoingActivitiesFragment");
		// Reloads from the host on every resume, before the search view is attached, so the list
		// reflects the host's current data.
		onDataResult(1, ((MovementListActivity) getActivity()).getOngoingActivities(), ((MovementListActivity) getActivity()).getUpcomingActivities());

		// The search runs over activityList, the same list that onDataResult refills.
		searchView = SearchView.attach(getView(), activityList, new SearchView.SearchCallback<ActivityInfo>(null) {

			@Override
			public void onSearchCancel(SearchView searchView) {
				super.onSearchCancel(searchView);
				onDataResult(1, ((MovementListActivity) getActivity()).getOngoingActivities(), ((MovementListActivity) getActivity()).getUpcomingActivities());
			}

			@Override
			public void onSearchResult(List<ActivityInfo> searchResult, String type) {
				super.onSearchResult(searchResult, type);
				// Search results replace the adapter data without touching activityList, so
				// cancelling can rebuild the full list from the host.
				listAdapter.setData((ArrayList<ActivityInfo>) searchResult);
			}
		});
	}
}
