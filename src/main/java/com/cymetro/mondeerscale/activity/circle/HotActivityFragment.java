/*
 * Shows the host activity's paged list of hot activities, with pull-down to start over and pull-up
 * to load more, and opens an activity on tap. The activity holds the list and the page counter;
 * the pull callbacks only ask it to fetch. onDataResult then stops the spinner and copies the list
 * into the adapter on message 3, or shows an error on message 4. When nothing is shown,
 * updateEmptyView puts up a message and a touch listener. The listener hides the message during a
 * drag and, through emptyHandler, re-checks it 500 ms after release using refreshing and
 * loadError.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.ActivityListAdapter;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.util.DataCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

public class HotActivityFragment extends Fragment
        implements DataCallback {


    ActivityListAdapter adapter;

    private PullToRefreshListView refreshListView;
    /**
     * Replaced by the activity's list in onCreateView and on each message 3; the click handler
     * indexes this field rather than the adapter.
     */
    private ArrayList<ActivityInfo> hotActivities = new ArrayList<>();
    private TextView emptyView;


    private CircleofFriendsActivity getCircleActivity() {
        return (CircleofFriendsActivity)getActivity();
    }



    private void initListView(View view) {
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.listView);

        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks a fetch as running so emptyHandler keeps the message hidden; the next drag
                // in the touch listener sets it back to false.
                refreshing=true;
                // Clearing the list and setting the page to 1 restarts from the first page.
                // onPullUpToRefresh only calls requestHotActivities and keeps the page it holds.
                getCircleActivity().getHotActivities().clear();
                getCircleActivity().setHotActivityPage(1);//from head
                getCircleActivity().requestHotActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing=true;
                getCircleActivity().requestHotActivities();

            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityConversationActivity.class);
                intent.putExtra("title",App.getInstance().getString(R.string.TITLE_ACTIVITY));
                // position - 1 skips the pull-to-refresh header row. The cast requires
                // ActivityInfo items to be Serializable so they can travel as an Intent extra.
                intent.putExtra("circle", (Serializable) hotActivities.get(position - 1));
                intent.putExtra("requestCode", 1008);
                // Started from the activity, so the result for code 1008 reaches the activity's
                // onActivityResult, not this fragment's; the same code is also sent as an extra.
                getActivity().startActivityForResult(intent, 1008);


            }
        });



    }

    @Override
    public void onDataResult(int message, Object... objects) {
        refreshListView.onRefreshComplete();

        if(message == 4){
            loadError = true;
            updateEmptyView(null, getResources().getString(R.string.warnning_search_error));
            adapter.setData(new ArrayList<ActivityInfo>());
        }else if(message == 3){
            loadError = false;
            // Re-read each time because onPullDownToRefresh clears the activity's list and the
            // activity refills it.
            hotActivities=getCircleActivity().getHotActivities();
            updateEmptyView(hotActivities, getResources().getString(R.string.warnning_none_hot_activity));
            adapter.setData(hotActivities);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_circle_for_hot_activity, container, false);

        initListView(view);

        emptyView = (TextView)view.findViewById(R.id.none_member_warnning_tv);

        // Shows whatever the activity already holds at creation; the empty text stays until a
        // message 3 brings items.
        hotActivities = getCircleActivity().getHotActivities();
        updateEmptyView(hotActivities, getResources().getString(R.string.warnning_none_hot_activity));

        adapter = new ActivityListAdapter(inflater, hotActivities);

        refreshListView.setAdapter(adapter);

        return view;
    }



    /**
     * refreshing means a pull fetch is running; loadError means the last result was message 4.
     * Only emptyHandler reads them.
     */
    private boolean refreshing = false;
    private boolean loadError = false;
    /**
     * With no results it shows des and installs the drag listener; with results it hides the text
     * and removes the listener. A null list counts as empty, which is how message 4 forces the
     * error text.
     */
    private void updateEmptyView(ArrayList<ActivityInfo> results, String des) {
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
                            // Only a vertical move of more than 10 px from the press hides the
                            // message: pressing at y=200 and moving to 215 hides it, while moving
                            // to 205 keeps it. A drag also clears refreshing.
                            if (Math.abs(downY - event.getY()) > 10.0f) {
                                emptyView.setVisibility(View.GONE);
                                refreshing = false;


                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            // emptyHandler touches the view on its own thread. The re-check
                            // comes 500 ms after release.
                            emptyHandler.sendEmptyMessageDelayed(10, 500);


                            break;


                    }
                    // Returning false leaves the event to the list, so pulling still works while
                    // the message is shown.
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
            // Shown when no fetch is running and the last load failed or the list is empty; hidden
            // when the last load succeeded with items. For example, after message 3 with 5 items
            // it is hidden, and after message 4 it shows unless a pull has set refreshing.
            if (!refreshing && (loadError || hotActivities == null || hotActivities.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if(!loadError && hotActivities != null && hotActivities.size() > 0){
                emptyView.setVisibility(View.GONE);
            }
        }
    };

}
