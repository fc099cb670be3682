/*
 * Shows the signed-in user's profile and lets each field be edited through pickers or a separate
 * text-editing activity. Each picker callback stores the new value in a field and sends an XMPP
 * modifyUserInfo request in which only the changed slot is filled. The server's answer comes back
 * as the "ACTION_INTENT_MODIFY_PERSONAL_DATA" broadcast, which the receiver registered in onResume
 * passes to messageHandler. A reply of "1" or an avatar URL saves the cached fields into the
 * profile and the local database, and "500" reverts the screen to the stored profile.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.PhotoPicker;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.view.CircleImageView;

import java.io.File;
import java.math.BigDecimal;

public class UserInfoModifyActivity extends RegisterXmppServiceActivity implements View.OnClickListener, PhotoPicker.PhotoCallback, DatePickerFragment.OnDateSelectedListener, HeightOrWeightPickerFragment.OnHeightOrWeightSelectedListener, GenderPicker.SexCallback {


    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView heightText;
    private TextView weightText;
    private TextView ageText;
    private TextView introduceText;

    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout sexLayout;
    private LinearLayout heightLayout;
    private LinearLayout weightLayout;
    private LinearLayout ageLayout;
    private LinearLayout introduceLayout;
    /**
     * The edited values are cached as strings between a picker callback and the server reply,
     * because saveUserInfo reads them only after the reply arrives.
     */
    private String height;
    private String weight;
    private String birthday;
    private String avatarPath;
    private String sexCode;
    private String nickname;
    private String introduce;


    private String age;
    private boolean avatarChanged = true;//true 刷新头像
    MessageBroadcastReceiver refreshReceiver;
    IntentFilter refreshFilter = new IntentFilter();

    private void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.touxiang_imageView);
        setTitle(getResources().getString(R.string.user_info));
        avatarLayout = (LinearLayout) findViewById(R.id.touxiang_linearlayout);
        nicknameLayout = (LinearLayout) findViewById(R.id.modify_nick_layout);
        sexLayout = (LinearLayout) findViewById(R.id.modify_sex_layout);
        weightLayout = (LinearLayout) findViewById(R.id.modify_weight_layout);
        heightLayout = (LinearLayout) findViewById(R.id.modify_height_layout);
        ageLayout = (LinearLayout) findViewById(R.id.modify_age_layout);
        introduceLayout = (LinearLayout) findViewById(R.id.modify_introduce_layout);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);

        nicknameText = (TextView) findViewById(R.id.modify_nick_tv);
        sexText = (TextView) findViewById(R.id.modify_sex_tv);
        heightText = (TextView) findViewById(R.id.modify_height_tv);
        weightText = (TextView) findViewById(R.id.modify_weight_tv);
        ageText = (TextView) findViewById(R.id.modify_age_tv);
        introduceText = (TextView) findViewById(R.id.modify_introduce_tv);
    }

    /**
     * Copies the profile into the cached fields and the labels, filling defaults for missing
     * values. Note that it writes a default birthday back into the passed profile object.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo.getGender() == 0) {
            sexText.setText(R.string.boy);
            sexCode = "0";
        } else {
            sexText.setText(R.string.girl);
            sexCode = "1";
        }
        if (userInfo.getHeight() == 0) {
            height = 170 + "";
        } else {
            height = userInfo.getHeight() + "";
        }
        // A weight of 0 shows 50; otherwise it is rounded half up to one decimal, e.g. 62.46
        // becomes "62.5".
        if (userInfo.getWeight() == 0) {
            weight = 50 + "";
        } else {
            BigDecimal weightbd = new BigDecimal(userInfo.getWeight());
            weightbd = weightbd.setScale(1, BigDecimal.ROUND_HALF_UP);
            weight = weightbd.floatValue() + "";
        }
        // A birthday with no '-' counts as invalid too, since the date picker is given this
        // string.
        if (userInfo.getBirthday() == null || userInfo.getBirthday().trim().equals("") || userInfo.getBirthday().indexOf("-") == -1) {//没有有效生日时用默认值
            userInfo.setBirthday((1988 + "-08" + "-08"));
        }
        birthday = userInfo.getBirthday();
        age = userInfo.getAge() + "";
        avatarPath = userInfo.getAvatarUrl();
        introduce = userInfo.getIntroduce();
        nickname = userInfo.getNickname();
        nicknameText.setText(userInfo.getNickname());
        if (App.isCustomProduct() && App.getLanguage().equals("ru")) {
            heightText.setText(height + getString(R.string.ru_cm));
        }else {
            heightText.setText(height + " cm");
        }
        // For Russian on the custom product the decimal point becomes a comma, e.g. "62.5" shows
        // as "62,5".
        if (App.isCustomProduct() && App.getLanguage().equals("ru")) {
            weightText.setText(weight.replace(".",",") + getString(R.string.weight_kg));
        }else{
            weightText.setText(weight + getString(R.string.weight_kg));
        }

        introduceText.setText(userInfo.getIntroduce());
        // The avatar is loaded only while the flag is set, and clearing it stops later rebinds
        // from reloading the image.
        if (avatarChanged) {
            ImageLoaderUtils.displayImage(userInfo.getAvatarUrl(), avatarImage);//头像
            avatarChanged = false;
        }
        ageText.setText(age);
    }

    @Override
    public void onSexSelected(int sex) {
        sexCode = sex + "";
        // Only the gender slot is filled and every other argument is empty. The stored profile
        // changes only when the server reply reaches messageHandler.
        XmppManager.getInstance().with(this, true).modifyUserInfo("", "", "", "", "", sexCode, "", "", "", "", "", "");

    }

    @Override
    public void onPhotoPicked(File file) {
        // Setting the flag makes saveUserInfo show the picked local file once the server confirms.
        avatarChanged = true;
        avatarPath = file.getPath();
        XmppManager.getInstance().with(this, true).modifyUserInfo("", "", "", "", "", "", "", "", "", avatarPath, "", "");
    }

    @Override
    public void onDateSelected(String textString) {
        Log.d("devtwo", "textString" + textString);
        if (textString == null)
            return;
        //生日和年龄以 "dafecdf" 连接
        if (textString.indexOf("dafecdf") > 0) {
            age = textString.split("dafecdf")[1];
            birthday = textString.split("dafecdf")[0];
        }
        XmppManager.getInstance().with(this, true).modifyUserInfo("", "", "", "", "", "", "", birthday, "", "", "", "");
    }

    @Override
    public void onHeightOrWeightSelected(String text, int type) {
        if (text == null)
            return;
        // Type 0 means height and any other type means weight. Both cached values are sent in
        // either case, so the unchanged one is resent as it was.
        if (type == 0) {
            height = text;
        } else {
            weight = text;
        }
        XmppManager.getInstance().with(this, true).modifyUserInfo("", "", "", weight, "", "",height, "", "", "", "", "");
    }
    /**
     * Called from messageHandler with null for a plain success or with the avatar value the server
     * returned. Height must parse as an int and weight as a float, or this throws.
     */
    public void saveUserInfo(String touxiangPaht) {
        UserInfo userInfo = App.getInstance().getUserProfile();
        userInfo.setHeight(Integer.parseInt(height));
        // Rounds to one decimal, e.g. "62.46" → 624.6 → 625 → 62.5.
        userInfo.setWeight((float) (Math.round(Float.parseFloat(weight)*10)/10.0));
        userInfo.setGender(Integer.parseInt(sexCode));
        userInfo.setNickname(nickname);
        userInfo.setBirthday(birthday);
        userInfo.setIntroduce(introduce);
        if(touxiangPaht!=null){
            userInfo.setAvatarUrl(touxiangPaht);
        }
        Log.d("devtwo","touxiangPaht="+avatarPath);
        // Shows the picked file at once. bindUserInfo may then reload from the profile's avatar
        // URL while the flag is still set, and it clears the flag.
        if(avatarChanged) {
            Log.d("devtwo","touxiangPaht="+avatarPath);
            avatarImage.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        }
        bindUserInfo(userInfo);
        UserInfoDao.updateUser(userInfo);
        Toast.makeText(this, R.string.setting_succeed, Toast.LENGTH_SHORT).show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touxiang_linearlayout:
                PhotoPicker.show(this, true);

                break;

            case R.id.modify_nick_layout:
                Intent intent = new Intent(UserInfoModifyActivity.this, UserInfoNickAndIntroduceModifyActivity.class);
                intent.putExtra("type", 0);
                UserInfo userInfo = App.getInstance().getUserProfile();
                intent.putExtra("string", userInfo.getNickname());
                startActivity(intent);
                break;
            case R.id.modify_sex_layout:
                GenderPicker.show(this, true);

                break;
            case R.id.modify_height_layout:
                // The picker limits are 100–250 for height and 30–200 for weight, with the cached
                // value as the starting position.
                HeightOrWeightPickerFragment.showHeightPicker(UserInfoModifyActivity.this, 100, 250, height);
                break;
            case R.id.modify_weight_layout:
                HeightOrWeightPickerFragment.showWeightPicker(UserInfoModifyActivity.this, 30, 200, weight);
                break;
            case R.id.modify_age_layout:
                // The result comes back through onDateSelected as birthday and age joined by
                // "dafecdf".
                DatePickerFragment.show(UserInfoModifyActivity.this, birthday, 1);
                break;
            case R.id.modify_introduce_layout:
                // Type 1 opens the same editor as the nickname but for the introduction. It starts
                // from the stored profile, not the cached field.
                Intent introduceIntent = new Intent(UserInfoModifyActivity.this, UserInfoNickAndIntroduceModifyActivity.class);
                introduceIntent.putExtra("type", 1);
                UserInfo storedProfile = App.getInstance().getUserProfile();
                introduceIntent.putExtra("string", storedProfile.getIntroduce());
                startActivity(introduceIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_modify);

        initViews();
        refreshFilter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
        // The receiver forwards broadcasts into messageHandler. Its filter action is added here,
        // and the receiver is registered only while the activity is resumed.
        refreshReceiver = new MessageBroadcastReceiver(messageHandler);
    }

    @Override
    protected void onPause() {
        // Unregistering pairs with the registration in onResume. Replies that arrive while paused
        // are not handled.
        unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        App.registerPrivateReceiver(this, refreshReceiver, refreshFilter);
        // bindUserInfo clears avatarChanged after loading the image, so the flag is saved first
        // and restored after. For example, after a photo pick (flag true, path set) the flag stays
        // true so saveUserInfo later decodes the new file. On the first resume, where the path may
        // be null, the flag ends false.
        boolean changed = avatarChanged && avatarPath != null;
        bindUserInfo(App.getInstance().getUserProfile());
        avatarChanged = changed;
        super.onResume();
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The receiver passes the action's hashCode as msg.what and the server's result as
            // msg.obj.
            if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode()) {
                String afterTouxiang = msg.obj.toString();
                Log.d("devtwo", "fdsa=" + msg.toString());
                // "500" reports a server error, clears the avatar flag so the stored image is
                // kept, and rebinds from the unchanged profile. That drops the cached edits.
                if (afterTouxiang.equals("500")) {
                    Toast.makeText(UserInfoModifyActivity.this, R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT).show();
                    avatarChanged = false;
                    bindUserInfo(App.getInstance().getUserProfile());
                } else if (afterTouxiang.equals("1")) {
                    saveUserInfo(null);
                } else {
                    // Any other reply is treated as the new avatar value and written to the
                    // profile.
                    saveUserInfo(afterTouxiang);
                }
            }
        }
    };
}
