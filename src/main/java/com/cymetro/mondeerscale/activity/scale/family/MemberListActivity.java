/*
 * Lists the current family's members and lets the user rename the family, switch to a member,
 * delete one, or go on to add one. The members list is shared with the adapter. refreshMembers
 * refills it from FamilyStore plus the default member and runs on resume and on the
 * ACTION_FAMILY_CHANGE message. Server work goes through HessianThreadHelper, HessianTask and
 * XMPP, and messages come back through the handler to handleMessage, which saves a renamed family
 * or reloads the family after a deletion.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.packet.XmppMessage;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends BaseActivity implements Handler.Callback,View.OnClickListener, MemberListAdapter.OnItemClickListener, MemberListAdapter.OnItemLongClickListener {

    /**
     * Same instance the adapter is built with, so changes here show after notifyDataSetChanged. It
     * holds the stored family members followed by the default member.
     */
    private final List<FamilyMember> members = new ArrayList<>();

    private MessageBroadcastReceiver familyReceiver;
    private MemberListAdapter memberAdapter;
    private EditText nameEdit;
    private View backView;
    private RecyclerView recyclerView;
    private View memberView;

    /**
     * Set only when a delete is confirmed and cleared after the reload that follows, so that
     * member's weight records are removed once.
     */
    private FamilyMember selectedMember;
    private InputMethodManager inputMethod;


    /**
     * 重新加载活动数据
     */
    private void refreshMembers() {
        //重新加载数据
        Family family = FamilyStore.getCurrentFamily();
        String name = family.getName();

        nameEdit.setText(name);

        // Clearing before adding keeps repeated refreshes from duplicating rows. With 3 stored
        // members the list ends with 4 entries, the last being the default member.
        members.clear();
        members.addAll(FamilyStore.getFamilyMembers());
        members.add(MemberStore.loadDefaultMember());

        memberAdapter.notifyDataSetChanged();
        for (FamilyMember member : members) {
            if (MemberStore.unknownMemberNote.equals(member.getSignature())) {
                break;
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are only handled while the
     * screen is in front. The receiver is given mHandler, and handleMessage compares msg.what with
     * the hash codes of these action strings.
     */
    private void registerFamilyReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_FAMILY_CHANGE");
        filter.addAction("USER_SERVICE_DELETE_FAMILY_MEMBER");
        familyReceiver = new MessageBroadcastReceiver(mHandler);
        App.registerPrivateReceiver(this, familyReceiver, filter);
    }

    private void loadFamily() {
        // Only the failure path is overridden here, adding a toast; success is left to
        // CallbackGetFamily.
        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily(){
            @Override
            public boolean onFail(HessianThreadHelper.Callback callback, String errmsg) {
                super.onFail(callback, errmsg);
                ToastHelper.showToast(getResources().getString(R.string.do_not_get_member_info));
                return true;
            }

        });
    }

    private void deleteSelectedMember() {
        try {
            // The member type picks the delete route. Type 0 (wanka) sends an XMPP message with
            // code 31, addressed by the member's entity id and user id. Type 1 (ordinary) calls
            // the user service, and any other type does nothing.
            if (selectedMember.getType() == 0) {
                //删除玩咖用户
                XmppMessage msg = new XmppMessage(31,
                    selectedMember.getEntityId() + "",// 对方的，也就是群组的。
                    selectedMember.getUserId() + "");
                XmppManager.getInstance().with(this).send(msg);
            } else if(selectedMember.getType() == 1) {
                //删除普通用户
                showLoading();
                final JSONObject jo = new JSONObject();
                jo.put("username", App.getCurrentUserId());
                jo.put("user_id",selectedMember.getUserId());
                jo.put("family_id", selectedMember.getEntityId());
                HessianThreadHelper.run(new HessianThreadHelper.Callback(){

                    @Override
                    public String method() {
                        Logger.printAlways(jo.toString());
                        return HessianUtil.getUService().deleteNwkUserFromFamily(jo.toString());
                    }

                    @Override
                    public boolean onFail(HessianThreadHelper.Callback callback, String errmsg) {
                        dismisLoading();
                        return false;
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback callback, String json) {
                        // Only the reply "1" counts as success. Any other string just hides the
                        // loading indicator, and no reload runs.
                        if ("1".equals(json)){  //1：成功
                            reloadFamily();
                        } else {
                            dismisLoading();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Fetches the family again after a deletion, whether the deletion was started here or came
     * from the USER_SERVICE_DELETE_FAMILY_MEMBER message.
     */
    private void reloadFamily(){
        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily(){
            @Override
            public boolean onFail(HessianThreadHelper.Callback callback, String errmsg) {
                dismisLoading();
                return false;
            }
            @Override
            public void onSuccess(HessianThreadHelper.Callback callback, String json) throws JSONException {
                super.onSuccess(callback, json);
                // The null check covers reloads from the broadcast when no member was picked here.
                // Clearing the field afterwards keeps a later reload from deleting the same weight
                // records again.
                if (selectedMember != null) {
                    WeightDao.deleteByUser(selectedMember.getType(), selectedMember.getUserId());
                    selectedMember = null;
                }
                dismisLoading();
            }
        });
    }

    public void saveFamilyName() {
        try {
            // Whitespace-only names trim to empty and are refused with a toast before any request
            // is built.
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)){
                Toast.makeText(this, getString(R.string.ninshujudebunengweikong), Toast.LENGTH_SHORT).show();
            } else {
                Family family = FamilyStore.getCurrentFamily();
                JSONObject jo = new JSONObject();
                jo.put("username", App.getCurrentUserId());
                // The uid and signature come from the stored family, the icon is sent empty, and
                // only the name comes from the field.
                jo.put("uid", family.getUid());
                jo.put("icon", "");
                jo.put("name", name);
                jo.put("signature", family.getSignature());
                // modifyFamily is the same tag handleMessage matches by hash code, where the reply
                // is parsed.
                new HessianTask().execute(jo.toString(), null, "modifyFamily");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler(this);
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // member is captured when the dialog opens, so a refresh of members while it is showing
        // does not change which member gets deleted.
        final FamilyMember member = members.get(position);
        String sureDeleteUser = getString(R.string.sure_delete_user,member.getNickname());
        Dialog dialog = DialogUtil.createDialog(this,
                getString(R.string.reminder),
                sureDeleteUser,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            selectedMember = member;
                            deleteSelectedMember();
                        }
                    }
                },
                new String[]{getString(R.string.delete),
                        getString(R.string.cancel)});
        dialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        FamilyMember member = members.get(position);
        Logger.printAlways(member);

        MemberStore.switchMember(member.getType(), member.getUserId(), true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        setTitleBgColor(getResources().getColor(R.color.new_blue2));

        nameEdit = (EditText) findViewById(R.id.et_homename);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        backView = findViewById(R.id.back_black);
        memberView = findViewById(R.id.member_view);

        inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


        nameEdit.setText(FamilyStore.getCurrentFamily().getName());
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send or a hardware Enter all save; returning false lets the editor's
                // default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d("rd65", "aaa");
                    saveFamilyName();
                }
                return false;
            }
        });

        showRightImageButton();
        setRightImageBtnBg(R.drawable.add);
        setRigthBtnText(getString(R.string.wanka_59));

        //焦点事件的处理
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showRightBtn();
                    dismissRightImageButton();
                    dismissLeftImageButton();
                    backView.setVisibility(View.VISIBLE);
                    if (!inputMethod.isActive()) {
                        inputMethod.showSoftInput(nameEdit, 0);
                    }

                }else{
                    nameEdit.setText(FamilyStore.getCurrentFamily().getName());
                    dismisRightBtn();
                    showRightImageButton();
                    showLeftImageButton();
                    backView.setVisibility(View.GONE);

                    if (inputMethod.isActive()) {
                        inputMethod.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    }

                }
            }
        };


        nameEdit.setOnFocusChangeListener(onFocusChangeListener);
        // Called once by hand with false so the screen opens in the normal, non-editing state
        // before any focus event.
        onFocusChangeListener.onFocusChange(nameEdit, false);

        memberAdapter = new MemberListAdapter(members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(this);
        memberAdapter.setOnItemLongClickListener(this);

        // onResume fills the list from the local store; this request fetches the family from the
        // server on top of that.
        loadFamily();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(familyReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMembers();

        registerFamilyReceiver();
    }


    //处理返回信息
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == "ACTION_FAMILY_CHANGE".hashCode()){
            refreshMembers();
        } else if (msg.what == "modifyFamily".hashCode()){
            Log.d("rd65", msg.obj.toString());
            // These three replies mean failure; focus is requested again so the user stays in edit
            // mode to retry.
            if ("300".equals(msg.obj.toString()) || "500".equals(msg.obj.toString()) || "time_out".equals(msg.obj.toString())) {
                Toast.makeText(MemberListActivity.this, getString(R.string.gengxinjiatingmingshibai), Toast.LENGTH_SHORT).show();
                nameEdit.requestFocus();
            } else  {
                try {
                    // The family is saved before clearFocus because losing focus resets the field
                    // to the stored name. In the other order the old name would come back.
                    FamilyStore.saveFamily(new Family(new JSONObject(msg.obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nameEdit.clearFocus();
                Toast.makeText(MemberListActivity.this, getString(R.string.xiugaichenggong), Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode()) {
            String delete_result = msg.obj.toString();
            reloadFamily();
        }
        return false;
    }

    @Override
    protected void onRightImageBtnClick() {
        // members includes the default member, so 9 entries means 8 stored family members, the
        // same cap AddMemberChoiceFragment applies. With 7 stored, size is 8 and the add screen
        // opens.
        if(members.size()<9) {
            startActivity(new Intent(this, AddMemberActivity.class));
        }else{
            ToastHelper.showSingletonToast(R.string.family_member_over_8_no_can_add);
        }
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        saveFamilyName();
    }

    @Override
    public void onBackPressed() {
        // While editing, Back only leaves edit mode, which also restores the stored name.
        if (nameEdit.hasFocus()) {
            nameEdit.clearFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Also applies when onItemClick finishes, so exits through finish use the zoom_out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.no_anim,R.anim.zoom_out);
    }

    @Override
    public void onClick(View v) {
    }
}
