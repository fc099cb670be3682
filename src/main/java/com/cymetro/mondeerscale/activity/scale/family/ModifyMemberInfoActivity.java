/*
 * Edits an existing family member or creates a new record member, and can also delete a member.
 * onCreate picks the mode from the "isModify" extra, loads or builds the member, and fills the
 * form. The pickers write values back into the form, keeping height, weight and birthday in view
 * tags. saveMember reads those tags, validates them, and either stores a visitor locally or sends
 * the member to the remote user service, then saves the returned family and member and closes. A
 * receiver for the "USER_SERVICE_DELETE_FAMILY_MEMBER" action feeds handleMessage, which reloads
 * the family.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.base.PhotoPicker;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.message.XmppMessage;
import com.cymetro.mondeerscale.activity.circle.userinfo.DatePickerFragment;
import com.cymetro.mondeerscale.activity.circle.userinfo.GenderPicker;
import com.cymetro.mondeerscale.activity.circle.userinfo.HeightOrWeightPickerFragment;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.sql.greendao.Family;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.FileUtil;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.wankahessian.HessianThreadHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMemberInfoActivity extends BaseActivity
        implements Handler.Callback, View.OnClickListener, PhotoPicker.PhotoCallback
        , DatePickerFragment.OnDateSelectedListener, HeightOrWeightPickerFragment.OnHeightOrWeightSelectedListener
        , GenderPicker.SexCallback {

    /**
     * saveMember updates this object in place before any request is sent, so the JSON it builds
     * carries the edited values.
     */
    private FamilyMember member;
    EditText nicknameEdit;
    TextView genderText;
    TextView heightText;
    TextView ageText;
    TextView weightText;
    View saveButton;
    ImageView headImage;
    /**
     * Stays null until a photo is picked. In that case the visitor branch keeps the old icon and
     * the remote branch puts the existing icon into the user detail.
     */
    private File headFile;
    private View deleteButton;
    private MessageBroadcastReceiver receiver;
    /**
     * Comes from the intent and defaults to true, so an intent without the extra edits the current
     * member.
     */
    private boolean isModify;
    private InputMethodManager inputMethodManager;

    private void initViews() {
        setTitle(isModify ? getResources().getString(R.string.modify_member_info) : getResources().getString(R.string.create_member));
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        genderText = (TextView) findViewById(R.id.et_xingbie);
        heightText = (TextView) findViewById(R.id.et_height);
        ageText = (TextView) findViewById(R.id.et_age);
        weightText = (TextView) findViewById(R.id.et_weight);
        headImage = (ImageView) findViewById(R.id.iv_head);
        saveButton = findViewById(R.id.btn_save);
        deleteButton = findViewById(R.id.btn_delete);
        // A visitor's nickname is shown but cannot be edited.
        nicknameEdit.setEnabled(!member.isVisitor());
        nicknameEdit.setText(member.getNickname());
        // Gender 0 shows as boy, and any other value shows as girl.
        genderText.setText(member.getGender() == 0 ? R.string.boy : R.string.girl);
        setHeight(member.getHeight());
        setAge(member.getBirthday());
        ImageLoaderUtils.displayFileOrUrl(member.getIcon(),headImage);
        setWeight(member.getWeight());
        // Delete is hidden when creating a member and for visitors or the current user, the same
        // members the list adapter blocks from long presses.
        deleteButton.setVisibility(!isModify || member.isVisitor() || member.isCurrentUser() ? View.GONE : View.VISIBLE);
    }

    private void setHeight(float height) {
        heightText.setText(getString(R.string.xx_cm, height));
        // The tag holds the float that getHeightValue reads back, and the text is only for
        // display. The tag must be set before any save or picker call, or the unboxing cast there
        // fails on null.
        heightText.setTag(height);
    }

    private void deleteMember() {
        try {
            // Type 0 members are deleted through an XMPP message, type 1 members through the
            // remote service. Any other type does nothing.
            if (member.getType() == 0) {
                // No loading dialog is shown and no reply is handled here. handleMessage reloads
                // the family when the delete broadcast arrives.
                XmppMessage xmppMessage = new XmppMessage(31,
                        member.getEntityId() + "", member.getUserId() + "");
                XmppManager.getInstance().with(this).send(xmppMessage);
            } else if (member.getType() == 1) {
                showLoading();
                // The service receives the current user as "username" together with the member's
                // user id and family id.
                final JSONObject params = new JSONObject();
                params.put("username", App.getCurrentUserId());
                params.put("user_id", member.getUserId());
                params.put("family_id", member.getEntityId());
                HessianThreadHelper.run(new HessianThreadHelper.Callback() {

                    @Override
                    public String method() {
                        Logger.printAlways(params.toString());
                        return HessianUtil.getUService().deleteNwkUserFromFamily(params.toString());
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback callback, String s) {
                        // Only the reply "1" reloads the family. Other successful replies only
                        // drop the loading dialog.
                        if ("1".equals(s)) {
                            reloadFamily();
                        } else {
                            dismisLoading();
                        }
                    }

                    @Override
                    public boolean onFail(HessianThreadHelper.Callback callback, String s) {
                        dismisLoading();
                        return false;
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setWeight(float weight) {
        weightText.setText(getString(R.string.xx_kg, weight));
        weightText.setTag(weight);
    }

    private void setAge(String birthday) {
        // The label shows the whole years DateTimeUtils.yearsBetween finds for the birthday. The
        // raw birthday string stays in the tag for saving and for the date picker.
        ageText.setText(getString(R.string.xx_year, DateTimeUtils.yearsBetween(birthday)));
        ageText.setTag(birthday);
    }

    /**
     * Reads and validates the form, copies the values into member, then takes one of three paths:
     * local save for a visitor being edited, modify call for other edits, or add call when
     * creating.
     */
    private void saveMember() throws JSONException {
        String nickname;
        float height;
        String birthday;
        float weight;
        int gender;
        // Any failure while reading the form, such as a missing tag, shows input_err and returns
        // before member is changed.
        try {
            nickname = nicknameEdit.getText().toString().trim();
            height = getHeightValue();
            birthday = getAgeText();
            weight = getWeightValue();
            // Gender is derived from the displayed text. For example, text equal to the boy string
            // gives 0, and the girl string gives 1.
            gender = getString(R.string.boy).equals(genderText.getText().toString()) ? 0 : 1;
            if(TextUtils.isEmpty(nickname)){
                ToastHelper.showToast(getResources().getString(R.string.input_nick));
                return;
            }
            // A member who is not a visitor may not take the visitor nickname in either language.
            if(!member.isVisitor() && (nickname.equals(getString(R.string.visitor_zh))||nickname.equals(getString(R.string.visitor_en)))){
                ToastHelper.showToast(R.string.nick_name_cannt_visitor);
                return;
            }
        } catch (Exception e) {
            ToastHelper.showToast(R.string.input_err);
            return;
        }

        member.setNickname(nickname);
        member.setHeight(height);
        member.setBirthday(birthday);
        member.setBodyWeight(weight);
        member.setGender(gender);

        showLoading();

        final JSONObject params = new JSONObject();
        // userDetail is serialized into params on the next line, so params holds the text as it
        // stands at that moment.
        final JSONObject userDetail = member.toJson();
        params.put("user_detail", userDetail.toString());
        params.put("username", App.getCurrentUserId());
        params.put("family_id", member.getEntityId());
        if (isModify) {
            if (member.isVisitor()) {//游客没有网络插口，直接本地修改
                if (headFile != null)
                    member.setIcon(Uri.fromFile(headFile).toString());
                MemberStore.saveMember(member);
                // The "ACTION_FAMILY_CHANGE" broadcast tells other screens the family data
                // changed, since no server reply will.
                sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
                finish();
            } else {
                if(headFile == null){
                    userDetail.put("icon", member.getIcon());
                }

                HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                    @Override
                    public String method() {
                        Logger.printAlways(params.toString());
                        // The reply string returned here is what onSuccess parses, and the picked
                        // head image is sent as bytes alongside the JSON.
                        return HessianUtil.getUService().modifyUserInFamily(params.toString(), FileUtil.readFileBytes(headFile));
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback callback, String s) throws JSONException {
                        // The reply holds "family_info" and "user_info". The member is rebuilt
                        // from the server data as the same kind it was before, using the family id
                        // from family_info.
                        JSONObject jsonObject = new JSONObject(s);
                        Family family = new Family(jsonObject.getJSONObject("family_info"));
                        FamilyMember newMember = null;
                        if (member.getType() == 0) {
                            newMember = new FamilyMember.AccountMember(jsonObject.getJSONObject("user_info"), family.getFamilyId().intValue());
                        } else if (member.getType() == 1) {
                            newMember = new FamilyMember.RecordMember(jsonObject.getJSONObject("user_info"), family.getFamilyId().intValue());
                        }
                        MemberStore.saveMember(newMember);
                        FamilyStore.saveFamily(family);
                        dismisLoading();
                        finish();
                    }

                    @Override
                    public boolean onFail(HessianThreadHelper.Callback callback, String s) {
                        dismisLoading();
                        return false;
                    }
                });

            }

        } else {
            HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                @Override
                public String method() {
                    Logger.printAlways(params.toString());
                    return HessianUtil.getUService().addNwkUserToFamily(params.toString(), FileUtil.readFileBytes(headFile));
                }

                @Override
                public void onSuccess(HessianThreadHelper.Callback callback, String s) throws JSONException {
                    // A reply of "5" is treated as a failure: it shows add_failed_member_pass_8,
                    // then reuses onFail to drop the loading dialog, and the screen stays open.
                    if("5".equals(s)){
                        ToastHelper.showToast(R.string.add_failed_member_pass_8);
                        onFail(callback, s);
                    }else{
                        JSONObject jsonObject = new JSONObject(s);
                        Family family = new Family(jsonObject.getJSONObject("family_info"));
                        // A created member is always a RecordMember, built from the "nwk_user"
                        // object of the reply.
                        MemberStore.saveMember(new FamilyMember.RecordMember(jsonObject.getJSONObject("nwk_user"), family.getFamilyId().intValue()));
                        FamilyStore.saveFamily(family);
                        dismisLoading();
                        finish();
                    }
                }

                @Override
                public boolean onFail(HessianThreadHelper.Callback callback, String s) {
                    dismisLoading();
                    return false;
                }
            });

        }
    }

    private void reloadFamily() {
        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily() {
            @Override
            public void onSuccess(HessianThreadHelper.Callback callback, String s) throws JSONException {
                // The base CallbackGetFamily handling runs first. The deleted member's weight
                // records are then removed by type and user id before the screen closes.
                super.onSuccess(callback, s);
                WeightDao.deleteByUser(member.getType(), member.getUserId());
                dismisLoading();
                finish();
            }

            @Override
            public boolean onFail(HessianThreadHelper.Callback callback, String s) {
                dismisLoading();
                return false;
            }
        });

    }

    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver forwards to mHandler, which createHandler makes with this activity as
        // callback, so broadcasts end up in handleMessage.
        receiver = new MessageBroadcastReceiver(mHandler);
        filter.addAction("USER_SERVICE_DELETE_FAMILY_MEMBER");
        // onDestroy unregisters this receiver.
        App.registerPrivateReceiver(this, receiver, filter);
    }

    private String getAgeText() {
        return ageText.getTag().toString().trim();
    }

    private float getHeightValue() {
        // The tag is an Object holding a Float, so this cast unboxes it. A null tag throws, which
        // saveMember turns into the input_err toast.
        return (float) heightText.getTag();
    }

    private float getWeightValue() {
        return (float) weightText.getTag();
    }


    @Override
    public void onSexSelected(int sex) {
        genderText.setText(sex == 0 ? R.string.boy : R.string.girl);
    }

    @Override
    public void onPhotoPicked(File file) {
        headImage.setImageURI(Uri.fromFile(file));
        headFile = file;
    }

    @Override
    public void onDateSelected(String dateString) {
        // Only the part before the "dafecd" separator is kept as the birthday.
        setAge(dateString.split("dafecd")[0]);
    }

    @Override
    public void onHeightOrWeightSelected(String value, int tag) {
        // Tag 0 is height and 1 is weight. Other tags are ignored.
        if (tag == 0) {
            setHeight(Float.parseFloat(value));
        } else if (1 == tag) {
            setWeight(Float.parseFloat(value));
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are matched by comparing what with the hashCode of the action string.
        if (msg.what == "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode()) {
            String jsonText = msg.obj.toString();
            reloadFamily();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        try {
            // The keyboard is hidden before any click is handled, so pickers and dialogs open with
            // it out of the way.
            if (inputMethodManager.isActive(nicknameEdit)){
                nicknameEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
            }
            switch (v.getId()) {
                case R.id.iv_head:
                case R.id.tv_head_edit:
                    PhotoPicker.show(this, true);
                    break;
                case R.id.btn_save:
                case R.id.iv_save:
                    saveMember();
                    break;
                case R.id.iv_close:
                    onBackPressed();
                    break;
                case R.id.ll_xingbie:
                    GenderPicker.show(this, true);
                    break;
                case R.id.ll_age:
                    DatePickerFragment.show(this, getAgeText(), 1);
                    break;
                case R.id.ll_height:
                    // The height picker spans 100 to 250 and starts at the current value with no
                    // decimals: 170.0 becomes "170".
                    HeightOrWeightPickerFragment.showHeightPicker(this, 100, 250, String.format("%1$.0f", getHeightValue()));
                    break;
                case R.id.ll_weight:
                    // The weight picker spans 1 to 200 with one decimal: 50.0 becomes "50.0".
                    HeightOrWeightPickerFragment.showWeightPicker(this, 1, 200, String.format("%1$.1f", getWeightValue()));
                    break;
                case R.id.btn_delete:
                    DialogUtil.createDialog(this, getResources().getString(R.string.delete_member), getResources().getString(R.string.is_delete_member), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button deletes. The other button just closes the
                            // dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    deleteMember();
                                    break;
                            }
                        }
                    }, new String[]{getResources().getString(R.string.wanka_205), getResources().getString(R.string.MainActivity_quXiao)}).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_member_info);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isModify = getIntent().getBooleanExtra("isModify", true);
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        setLiftImageBtnBg(R.drawable.btn_close);
        setRightImageBtnBg(R.drawable.btn_save);
        showRightImageButton();

        if (isModify) {
            // With isModify true, the member comes from MemberStore.getCurrent.
            member = MemberStore.getCurrent();
        } else {
            // A new member is a RecordMember in the current user's current family, with default
            // values that fill the form until the user picks others.
            member = new FamilyMember.RecordMember(App.getCurrentUserId(),
                    FamilyStore.getCurrentFamily().getFamilyId().intValue(),
                    -1, "", 0, 170f, "1991-11-24", 50f, 0f, 0f, "", "");
        }
        // initViews reads member, so it must run after member is set.
        initViews();
        registerDeleteReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onRightImageBtnClick() {
        // The toolbar save button goes through onClick with the save button's id, so it also hides
        // the keyboard and catches the JSONException from saveMember.
        onClick(saveButton);
    }
}
