/*
 * Dialog listing family members for one measurement, identified by its time and weight, so the
 * user can pick whose it is. With showAllMember it lists every family member plus the default
 * member. Otherwise it lists only members linked to stored records with that time and weight. A
 * tapped member goes to the host activity's OnMemberSelectListener, and then the dialog closes.
 * Time, weight and the flag arrive as arguments and survive recreation through
 * onSaveInstanceState; showFor can swap time and weight on a dialog already showing.
 */
package com.cymetro.mondeerscale.activity.scale.claim;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.activity.scale.family.MemberListAdapter;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.WeightDisplay;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员选择对话框
 */
public class MemberChooseDialogFragment extends DialogFragment implements View.OnClickListener, MemberListAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private MemberListAdapter adapter;
    private final List<FamilyMember> members = new ArrayList<>();
    /**
     * -1 means no measurement until onCreateView reads the arguments.
     */
    private long time = -1l;
    private double weight;
    private boolean showAllMember = false;
    private TextView titleView;

    public static MemberChooseDialogFragment newInstance(long time, double weight, boolean showAllMembers) {
        MemberChooseDialogFragment fragment = new MemberChooseDialogFragment();
        Bundle args = new Bundle();
        args.putLong("time", time);
        args.putDouble("weight", weight);
        args.putBoolean("showAllMember", showAllMembers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses a dialog already added under this tag, swapping in the new record and refreshing it,
     * so no second dialog is stacked. Otherwise it shows a new dialog listing all members.
     * Exceptions from the fragment manager are logged rather than thrown.
     */
    public static void showFor(FragmentManager fm, BodyFatRecord record) {
        try {
            MemberChooseDialogFragment chooseDialog = (MemberChooseDialogFragment) fm.findFragmentByTag("MemberChooseDialogFragment");
            if (chooseDialog != null && chooseDialog.isAdded()) {
                chooseDialog.setTimeAndWeight(record.getTime(), record.getWeight());
                chooseDialog.refresh();
            } else {
                chooseDialog = newInstance(record.getTime(), record.getWeight(), true);
                chooseDialog.show(fm, "MemberChooseDialogFragment");
            }
        } catch (Exception ex) {
            Logger.wBug("Activity在后台时显示Fragment，导致崩溃");
        }
    }


    /**
     * Needs titleView, so it must run only after onCreateView. It refills members in place,
     * because MemberListAdapter was built on that same list. In the matching branch, records whose
     * member cannot be loaded are skipped.
     */
    private void refreshMembers() {
        members.clear();
        List<FamilyMember> familyMembers;
        if (showAllMember) {
            familyMembers = FamilyStore.getFamilyMembers();
            familyMembers.add(MemberStore.loadDefaultMember());
            titleView.setText(getString(R.string.user_pipei, WeightDisplay.formatWeight(weight) + WeightDisplay.getUnitName()));
        } else {
            familyMembers = new ArrayList<>();
            for (BodyFatRecord record : WeightDao.listByTimeAndWeight(time, weight)) {
                FamilyMember member = MemberStore.loadMember(record.getUserType(), record.getUserId());
                if (member != null) {
                    members.add(member);
                }
            }
            titleView.setText(getResources().getString(R.string.data_renling));

        }
        members.addAll(familyMembers);
    }

    public void refresh() {
        refreshMembers();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only the fields, not the arguments; onSaveInstanceState carries the new values
     * across recreation. Call refresh afterwards to reload the list.
     */
    public void setTimeAndWeight(long time, double weight) {
        this.time = time;
        this.weight = weight;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes members, the same list the adapter shows.
        if (getActivity() instanceof OnMemberSelectListener) {
            ((OnMemberSelectListener) getActivity()).onMemberSelected(time, weight, members.get(position));
            this.dismissAllowingStateLoss();
        } else {
            ToastHelper.showToast("请将Activity实现onMemberSelect接口");
        }
    }

    public interface OnMemberSelectListener {
        void onMemberSelected(long time, double weight, FamilyMember member);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dismiss:
                this.dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog passes getTheme, so the frameless transparent style set here reaches the
        // Dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Animation_Transparent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.getWindow().setWindowAnimations(R.style.windowAnimation_Zoom);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            time = getArguments().getLong("time");
            weight = getArguments().getDouble("weight");
            showAllMember = getArguments().getBoolean("showAllMember");
        }
        // Saved state is read after the arguments, so values changed by setTimeAndWeight before
        // recreation override the original ones.
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong("time");
            weight = savedInstanceState.getDouble("weight");
            showAllMember = savedInstanceState.getBoolean("showAllMember");
        }
        View layout = inflater.inflate(R.layout.dialog_member_list, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        layout.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        refreshMembers();
        adapter = new MemberListAdapter(members);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time", time);
        outState.putDouble("weight", weight);
        outState.putBoolean("showAllMember", showAllMember);
    }
}
