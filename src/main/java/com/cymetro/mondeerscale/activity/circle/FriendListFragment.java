/*
 * Shows the host activity's friend list in a pull-to-refresh list with a search box, and lets the
 * user open or remove a friend. The rows come from getCircleActivity().getFriends(): onCreateView
 * and onDataResult copy that list into friends and hand it to the adapter. A pull only calls
 * requestLoginInfo, and the spinner stops when onDataResult runs. Removal takes two steps: a
 * confirmed long press sends an XMPP message and parks the user in pendingFriend. The delete
 * broadcast, listened for between onResume and onPause, then drops that user from the list and
 * from UserRelationTable.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.XmppMessage;
import com.cymetro.mondeerscale.adapter.FriendListAdapter;
import com.cymetro.mondeerscale.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.DataCallback;
import com.cymetro.mondeerscale.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a CircleofFriendsActivity that also implements SearchView.OnSearchListener;
 * the casts in getCircleActivity and initListView throw ClassCastException otherwise.
 */
public class FriendListFragment extends Fragment
        implements DataCallback {


    FriendListAdapter adapter;


    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ArrayList<UserInfo> friends;
    /**
     * Friend waiting for the delete broadcast; set when the user confirms removal and cleared once
     * it is handled. Only one is tracked, so a second confirmation before the broadcast arrives
     * overwrites the first.
     */
    private UserInfo pendingFriend;
    private CircleofFriendsActivity getCircleActivity() {
        return (CircleofFriendsActivity)getActivity();
    }

    private SearchView searchView;



    MessageBroadcastReceiver receiver;
    /**
     * Builds a new receiver on every call, which pairs with the unregisterReceiver in onPause;
     * onResume calls it each time the fragment comes back to the foreground.
     */
    private void registerDeleteReceiver(){
        IntentFilter filter = new IntentFilter();

        filter.addAction("USER_SERVICE_DELETE_FRIEND");

        receiver = new MessageBroadcastReceiver(deleteHandler);
        App.registerPrivateReceiver(getActivity(), receiver, filter);
    }

    /**
     * Messages are matched by the hash code of the action string added in registerDeleteReceiver.
     * A delete broadcast that arrives with no pendingFriend does nothing.
     */
    Handler deleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == "USER_SERVICE_DELETE_FRIEND".hashCode()){
                if(pendingFriend != null){
                    // Removes the first element equal to pendingFriend from the list that is then
                    // handed to the adapter, and deletes its local relation row of type 0.
                    friends.remove(pendingFriend);

                    //delete
                    UserRelationTable.deleteRelationOfType(pendingFriend.getUserId(), 0);

                    adapter.setData(friends);
                    // Cleared so a repeated broadcast finds nothing to remove.
                    pendingFriend = null;

                }
            }
        }
    };

    private void initListView(View view) {
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.listView);

        // Pull-down only, so there is no load-more at the bottom; a pull reloads through
        // requestLoginInfo.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        // Listeners go on the inner ListView, where the pull-to-refresh header sits at position 0;
        // this is why the click handlers use position - 1.
        listView = refreshListView.getRefreshableView();


        // Search runs over the activity's friend list. Results replace only the adapter data and
        // leave friends alone, so cancelling can restore the full list through onDataResult.
        searchView = SearchView.create(view, getCircleActivity().getFriends(),
                new SearchView.SearchCallback<UserInfo>((SearchView.OnSearchListener)getActivity()) {
                    @Override
                    public void onSearchCancel(SearchView sv) {
                        super.onSearchCancel(sv);
                        // onDataResult ignores its message argument, so 0 only triggers a reload
                        // from getFriends().
                        onDataResult(0);
                    }

                    @Override
                    public void onSearchResult(List<UserInfo> resultItems, final String s) {
                        super.onSearchResult(resultItems, s);

                        adapter.setData(resultItems);
                    }

                    @Override
                    public void onSearchEnd(SearchView sv) {
                        super.onSearchEnd(sv);
                        sv.setItems(null);
                    }
                });
    }

    /**
     * Always true here; it is read once by the adapter constructor, so changing it later does not
     * reach the adapter.
     */
    private boolean showAllFriends = true;
    @Override
    public void onDataResult(int message, Object... objects) {
        refreshListView.onRefreshComplete();

        if(friends == null){
            return;
        }

        Log.d("rd62", "friendslist oncreate friends.size() = " + friends.size());

        if(searchView.isSearching()){
            return;
        }


        Log.d("rd62", "refresh");

        // Re-reads the activity's list so the adapter and the delete handler work on the object
        // getFriends() returns now.
        friends = getCircleActivity().getFriends();

        adapter.setData(friends);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_circle_for_friendlist, container, false);
        initListView(view);


        friends = getCircleActivity().getFriends();



        adapter = new FriendListAdapter(inflater, friends, showAllFriends);

        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only asks the activity to reload; the pull header stays visible until
                // onDataResult calls onRefreshComplete.
                getCircleActivity().requestLoginInfo();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 maps the list position to the adapter index, so tapping position 1
                // reads item 0. Items with a null user id open NewFriendsActivity instead of
                // UserInfoActivity.
                if(adapter.getItem(position-1).getUserId() == null){
                    Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("userinfo", adapter.getItem(position - 1));
                    getActivity().startActivity(intent);

                }



            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //show a dialog, to ask delete or not
                final UserInfo userInfo = adapter.getItem(position-1);

                // Rows without a user id get no delete dialog; returning true still consumes the
                // long press, so no click follows.
                if(userInfo.getUserId()==null){
                    return true;
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.wanka_247))
                        .setPositiveButton(getString(R.string.wanka_70), null)
                        .setNegativeButton(getString(R.string.wanka_205), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only sends the request and records the friend; the row
                                // disappears later, when deleteHandler receives the broadcast.
                                XmppMessage message = new XmppMessage(10, "", userInfo.getUserId());

                                XmppManager.getInstance().with(getActivity()).send(message);
                                pendingFriend = userInfo;
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerDeleteReceiver in onResume. A broadcast sent while the fragment is
        // paused is not received, so pendingFriend stays set until a later one arrives.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDeleteReceiver();
    }
}
