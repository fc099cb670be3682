/*
 * Shows body-fat measurements waiting to be claimed, with one pinned section per day. The user
 * either assigns a measurement to a family member or deletes checked ones in bulk. reloadData
 * builds the sections on a background task from WeightDao, then copies them into the times and
 * groups lists that the adapter reads by reference. Tapping a row opens
 * MemberChooseDialogFragment, whose choice comes back through onMemberSelected. The right top-bar
 * button toggles edit mode, where the bottom bar's select-all and delete buttons act on checked
 * rows.
 */
package com.cymetro.mondeerscale.activity.scale.claim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.CollectionUtils;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ClaimDataActivity extends BaseActivity implements View.OnClickListener, MemberChooseDialogFragment.OnMemberSelectListener {

    private ClaimDataAdapter adapter;
    private MemberChooseDialogFragment chooseDialog;

    /**
     * Parallel lists shared with the adapter: times.get(i) is the start-of-day millis heading
     * section i, and groups.get(i) holds that day's rows. They are only cleared and refilled,
     * never replaced, because the adapter keeps these same instances.
     */
    final List<Long> times = new ArrayList<>();
    final List<List<ClaimDataAdapter.ClaimItem>> groups = new ArrayList<>();
    private PinnedHeaderListView listView;

    /**
     * Three states: with no data, both the right button and the bottom bar are hidden. Edit mode
     * shows the bar with wanka_70 on the button. Otherwise the bar is hidden and the button reads
     * wanka_20.
     */
    private void updateBottomBar() {
        if (adapter.isEmpty()) {
            dismisRightBtn();
            bottomBar.setVisibility(View.GONE);
        } else if (adapter.isEditMode()) {
            setRigthBtnText(getResources().getString(R.string.wanka_70));
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            setRigthBtnText(getResources().getString(R.string.wanka_20));
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_unclaimed_data);
        setTitle(getResources().getString(R.string.data_renling));
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        initViews();
    }

    private View bottomBar;

    private void initViews() {
        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        adapter = new ClaimDataAdapter(times, groups);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.SectionClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int groupPosition, long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
                // Positions come straight from the section callback, so they index groups
                // directly. Outside edit mode the dialog is opened with showAllMembers false, so
                // it lists only members linked to this time and weight.
                ClaimDataAdapter.ClaimItem item = groups.get(groupPosition).get(childPosition);
                if (adapter.isEditMode()) {
                    item.setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    chooseDialog = MemberChooseDialogFragment.newInstance(item.getTime(), item.getWeight(), false);
                    chooseDialog.show(getFragmentManager(), "dialog");
                }
            }
        });
        // Must be found before updateBottomBar, which sets its visibility. The lists are still
        // empty here, so the screen starts with the bar and the right button hidden.
        bottomBar = findViewById(R.id.bottom_bar_layout);
        updateBottomBar();
    }

    @Override
    protected void onRightBtnClick() {
        // Entering edit mode skips the reload, because reloadData returns early, so rows keep
        // their check flags. Leaving edit mode rebuilds the rows, which drops every check.
        adapter.setEditMode(!adapter.isEditMode());
        updateBottomBar();
        reloadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregistering in onPause, so broadcasts are handled only
        // while resumed. This load picks up records saved while paused.
        reloadData();
        registerDataReceiver();
    }

    private void reloadData() {
        // Rebuilding replaces every ClaimItem with a new unchecked one, so loading is skipped
        // while the user is checking rows.
        if (adapter.isEditMode()) {
            return;
        }

        new AsyncTaskBase<Void, Void, Void>() {

            // Task-local lists that shadow the activity fields. The background thread fills only
            // these, and applyResult copies them over on the main thread.
            List<Long> times = new ArrayList<>();
            List<List<ClaimDataAdapter.ClaimItem>> groups = new ArrayList<>();

            protected Void buildGroups(Void... params) {
                // A record whose start of day equals the last section's joins that section. If its
                // time also equals the last row's, it only adds a member type/id to that row.
                // Example: day1 08:00 (type 1, id 5), day1 08:00 (type 1, id 6), day1 09:00 and
                // day2 07:00 give times [day1, day2] and groups [[08:00 with two ids, 09:00],
                // [07:00]].
                for (BodyFatRecord record : WeightDao.listFlagged()) {
                    long lastTime = DateTimeUtils.startOfDay(record.getTime()).getTime();
                    if (times.size() == 0 || !CollectionUtils.lastOf(times).equals(lastTime)) {
                        times.add(lastTime);
                        List<ClaimDataAdapter.ClaimItem> items = new ArrayList<>();
                        groups.add(items);
                        items.add(new ClaimDataAdapter.ClaimItem(record.getTime(), record.getWeight()).addTypeId(record.getUserType(), record.getUserId()));
                    } else {
                        List<ClaimDataAdapter.ClaimItem> lastGroup = CollectionUtils.lastOf(groups);
                        ClaimDataAdapter.ClaimItem lastItem = CollectionUtils.lastOf(lastGroup);
                        if (lastItem.getTime() != record.getTime()) {
                            lastGroup.add(new ClaimDataAdapter.ClaimItem(record.getTime(), record.getWeight()).addTypeId(record.getUserType(), record.getUserId()));
                        } else {
                            lastItem.addTypeId(record.getUserType(), record.getUserId());
                        }
                    }
                }
                return null;
            }

            protected void applyResult(Void unused) {
                // Uses clear and addAll instead of reassignment, because the adapter holds these
                // exact list instances.
                ClaimDataActivity.this.times.clear();
                ClaimDataActivity.this.groups.clear();
                ClaimDataActivity.this.times.addAll(times);
                ClaimDataActivity.this.groups.addAll(groups);
                Logger.printAlways("生成待认领数据：");
                Logger.printAlways(ClaimDataActivity.this.times);
                Logger.printAlways(ClaimDataActivity.this.groups);
                adapter.notifyDataSetChanged();
                updateBottomBar();
                // An open dialog reloads its member list so it matches the refreshed records.
                if(chooseDialog != null && chooseDialog.isAdded()){
                    chooseDialog.refresh();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                return buildGroups(params);
            }

            @Override
            protected void onPostExecute(Void unused) {
                applyResult(unused);
            }

            @Override
            protected void onPreExecute() {
            }
        }.executeLocal();
    }


    /**
     * 收到体脂数据广播时刷新待认领列表
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO".equals(action)) {
                reloadData();
            }
        }
    };

    void registerDataReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
        App.registerPrivateReceiver(this, dataReceiver, intentFilter);
    }

    @Override
    public void onMemberSelected(long time, double weight, FamilyMember member) {
        // Passes the measurement's time and weight plus the member's type and user id to
        // WeightDao, then queues the returned record for a MEASURE upload. RESULT_OK tells the
        // calling screen that data was claimed.
        BodyFatRecord record = WeightDao.resetAndFind(time, weight, member.getType(), member.getUserId());
        UploadService.startUpload(UploadService.MEASURE);
        UploadService.submitData(UploadService.MEASURE, record);
        setResult(Activity.RESULT_OK);
        reloadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                for (List<ClaimDataAdapter.ClaimItem> items : groups) {
                    for (ClaimDataAdapter.ClaimItem item : items) {
                        item.setChecked(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_del:
                for (List<ClaimDataAdapter.ClaimItem> items : groups) {
                    for (ClaimDataAdapter.ClaimItem item : items) {
                        if (item.isChecked()) {
                            // Each checked row is deleted by its time and weight only, not by its
                            // member type/ids.
                            WeightDao.deleteByTimeAndWeight(item.getTime(), item.getWeight());
                        }
                    }
                }
                // Edit mode is switched off first, because reloadData returns early in edit mode
                // and would leave the deleted rows on screen.
                adapter.setEditMode(false);
                updateBottomBar();
                reloadData();
                break;
        }

    }
}
