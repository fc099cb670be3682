/*
 * Builds the settings screen. It reads stored preferences from SettingsStore into switches, radio
 * groups and labels, writes them back as the user taps, and opens sub-screens for language, mode,
 * bound devices, help, feedback and upgrades. Upgrade starts go through the handler from
 * createHandler, keyed by the hash codes of two action strings, so clicks and the start-up check
 * share one path that also closes the loading dialog. When started with UPGRADE_TYPE 43681 it goes
 * straight to a device or app upgrade, and onResume re-reads language, mode and upgrade state when
 * the user returns.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.SetDeviceInformationActivity;
import com.cymetro.mondeerscale.activity.scale.family.FitBitActivity;
import com.cymetro.mondeerscale.activity.scale.family.GoogleFitActivity;
import com.cymetro.mondeerscale.activity.scale.family.ScaleHelpActivity;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.util.BurstCounter;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.Notifier;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.VersionUtils;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.util.WeightDisplay;

/**
 * 设置界面
 */
public class SetsAboutActivity extends RegisterXmppServiceActivity implements View.OnClickListener {
	private TextView appVersionText, deviceVersionText;
	private ImageView appNewBadge, deviceNewBadge;
	private LinearLayout languageLayout, googleFitLayout, scalesHelpLayout, fitBitLayout;
	private TextView languageText;
	private TextView modeText;
	private TextView techSupportText;
	private TextView bandTitleText;
	private TextView bandTypeText;
	private LinearLayout bandLayout, aboutUsLayout;
	private TextView scaleTitleText;
	private RadioGroup scaleUnitGroup;
	/**
	 * Read from the UPGRADE_TYPE extra, 0 if absent; startDeviceUpgrade turns 43681 into 43682
	 * after its first use.
	 */
	private int upgradeType;
	private RadioButton manRadio, womenRadio;;
	private RadioGroup audioGroup;
	private RelativeLayout appUpgradeLayout;
	Button voiceSwitch;
	Button messageSwitch;
	public String otaPath = "/exampleota/ota";
	/**
	 * Replaced by the App settings in onCreate and refreshNewBadges. The app-upgrade click and
	 * startAppUpgrade read whatever it holds at that moment.
	 */
	UpgradeInfo upgradeInfo = new UpgradeInfo();

	/**
	 * Maps the stored main mode to its label. Any value other than 1, 2 or 3 leaves the text as it
	 * was.
	 */
	private void showMode(int mode){
		if(mode == 1){
			modeText.setText(getString(R.string.wanka_17));
		}else if (mode == 2){
			modeText.setText(getString(R.string.wanka_18));
		}else if (mode == 3){
			modeText.setText(getString(R.string.tizhichengmoshi));
		}
	}


	private void showLanguage(){
		String language = SettingsStore.getInstance().getDefaultLanguage();

		Log.e("rd95", "language is " + language);

		// The label resource is looked up by name, so a language code "fr" would look up
		// language_fr. Traditional Chinese is overridden below, because the code zh alone does not
		// tell it apart.
		languageText.setText(getString(DensityUtils.getResIdByName("language_" + language)));

		if (language.equals("zh") && SettingsStore.getInstance().getDefaultLanguageCountry().equals("TW")) {
			languageText.setText(R.string.language_zh_tw);
		}
	}
	/**
	 * 刷新小红点提示
	 */
	private void refreshNewBadges() {
		try {
			upgradeInfo = App.getInstance().getSettings();
		}catch (Exception e){
			e.printStackTrace();
			upgradeInfo = null;
			// When reading the settings throws, an empty UpgradeInfo takes its place so the
			// finally block still has an object to query.
			upgradeInfo = new UpgradeInfo();
		}finally {
			// Only the device badge follows the upgrade state. The device version text is hidden
			// in both branches.
			if (upgradeInfo.hasDevUpgrade()) {
				deviceNewBadge.setVisibility(View.VISIBLE);
				deviceVersionText.setVisibility(View.GONE);
			} else {
				deviceNewBadge.setVisibility(View.GONE);
				deviceVersionText.setVisibility(View.GONE);
			}
		}
	}

	public void initViews() {
		appUpgradeLayout = (RelativeLayout) findViewById(R.id.ll_APP_upgrade);
		appUpgradeLayout.setOnClickListener(this);

		setTitle(getResources().getString(R.string.setting));

		findViewById(R.id.ll_suggestion_layout).setVisibility(View.VISIBLE);

		appVersionText = (TextView) findViewById(R.id.sets_about_version_app);
		TextView tv = (TextView) findViewById(R.id.textView1_);   //文字
		ImageView iv = (ImageView) findViewById(R.id.imageView2_);  //图片
		try {
			appVersionText.setText(VersionUtils.getVersionName(this)); //获取版本号
		} catch (Exception e) {
			e.printStackTrace();
		}

		appNewBadge = (ImageView) findViewById(R.id.sets_about_new);
		aboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_wanka_layout);
		deviceVersionText = (TextView) findViewById(R.id.sets_about_version_shebei);
		techSupportText = (TextView) findViewById(R.id.tv_techno_support);
		deviceNewBadge = (ImageView) findViewById(R.id.sets_about_new_shebei);

		modeText = (TextView) findViewById(R.id.main_activity_mode_text);

		languageText = (TextView) findViewById(R.id.tv_language);
		languageLayout = (LinearLayout) findViewById(R.id.ll_set_language);
		languageLayout.setOnClickListener(this);
		showLanguage();

		View view = findViewById(R.id.choose_main_mode_llayout);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsAboutActivity.this, ChooseMainModeActivity.class);
				SetsAboutActivity.this.startActivity(intent);
            }
        });
        showMode(SettingsStore.getInstance().getMainActivityMode());

		bandTitleText = (TextView) findViewById(R.id.shou_huan_bangding_title);
		bandTypeText = (TextView) findViewById(R.id.shou_huan_bangding_type);

		View userLogoutLayout = ViewUtils.findView(this, R.id.user_logout_layout); //退出登录
		if (!App.reportUser()) {
			userLogoutLayout.setVisibility(View.GONE);
		}

		voiceSwitch = (Button)findViewById(R.id.btn_voice_switch);//打开声音
		// The button's selected state mirrors the stored flag, and the listener below keeps the
		// two in step.
		voiceSwitch.setSelected(SettingsStore.getInstance().isVoiceSwitch());

		audioGroup = (RadioGroup) findViewById(R.id.ll_audio);
		manRadio = (RadioButton) findViewById(R.id.rb_man);
		womenRadio = (RadioButton) findViewById(R.id.rb_women);
		// A stored 0 means the women voice and any other value means the man voice. onBackPressed
		// writes back with the same encoding.
		if(SettingsStore.getInstance().getSexAudio() == 0){
			manRadio.setChecked(false);
			womenRadio.setChecked(true);
		}else{
			manRadio.setChecked(true);
			womenRadio.setChecked(false);
		}

		voiceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches store and show the flipped value. The voice choice group is hidden
				// when the switch goes from on to off, and shown when it turns on.
				boolean b = SettingsStore.getInstance().isVoiceSwitch();
				if (b) {
					SettingsStore.getInstance().setVoiceSwitch(!b);
					voiceSwitch.setSelected(!b);
				} else {
					SettingsStore.getInstance().setVoiceSwitch(!b);
					voiceSwitch.setSelected(!b);
				}
				audioGroup.setVisibility(b?View.GONE:View.VISIBLE);
			}
		});
		SettingsStore.getInstance().getBluetoothAddress(1);

		bandLayout = (LinearLayout) findViewById(R.id.ll_shouhuan_bang_layout);
		bandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsAboutActivity.this, BoundDeviceActivity.class);
				SetsAboutActivity.this.startActivity(intent);
			}
		});

		messageSwitch = (Button) findViewById(R.id.btn_message_inform_switch);
		messageSwitch.setSelected(SettingsStore.getInstance().isRingSwitch());

		messageSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One switch drives ring and vibration together, both in SettingsStore and in the
				// live Notifier flags.
				boolean b = SettingsStore.getInstance().isRingSwitch();

				SettingsStore.getInstance().setRingSwitch(!b);
				SettingsStore.getInstance().setVibratorSwitch(!b);

				Notifier.setSoundEnabled(!b);
				Notifier.setVibrateEnabled(!b);

				messageSwitch.setSelected(!b);
			}
		});

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.ll_scales_unit_choice);
		radioGroup.check(WeightDisplay.getCurrentUnit().getResId());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the unit whose radio button id matches the checked one. An id with no
				// matching unit leaves the current unit unchanged.
				for (WeightDisplay.WeightUnit unit : WeightDisplay.WeightUnit.values()) {
					if (unit.getResId() == checkedId) {
						WeightDisplay.setCurrentUnit(unit);
					}
				}
			}
		});

		scaleTitleText = (TextView) findViewById(R.id.tv_scale_title);
		scalesHelpLayout = (LinearLayout) findViewById(R.id.ll_scales_help);
		googleFitLayout = (LinearLayout) findViewById(R.id.ll_google_fit);
		fitBitLayout = (LinearLayout) findViewById(R.id.ll_fit_bit);
		scaleUnitGroup = (RadioGroup) findViewById(R.id.ll_scales_unit_choice);

		// Without this feature the unit choice, its title and the help entry are hidden.
		if (!App.isFeatureEnabled()) {
			scaleUnitGroup.setVisibility(View.GONE);
            scaleTitleText.setVisibility(View.GONE);
            scalesHelpLayout.setVisibility(View.GONE);
		}

		// This edition hides the about entry and relabels support as contact us. In the same case
		// onClick sends technical support to ContactUsActivity.
		if (App.isContactUsEdition()) {
			aboutUsLayout.setVisibility(View.GONE);
			techSupportText.setText(getResources().getString(R.string.contact_us));
		}

		leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through onBackPressed means the voice choice is saved on this exit too.
				onBackPressed();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sets_about);
		upgradeType = getIntent().getIntExtra("UPGRADE_TYPE", 0);
		initViews();

		// 43681 is handled here once. Pending device entries take priority and open the device
		// list; otherwise the app upgrade is posted only if the app needs one, and nothing happens
		// when neither applies.
		if(upgradeType == 43681){
			if(App.getInstance().getSettings().getDevEntities().size() > 0){
				startDeviceUpgrade();
			}else{
				upgradeInfo = App.getInstance().getSettings();
				if(upgradeInfo.isAppNeedUpgrade()){
					mHandler.sendEmptyMessage(appUpgradeAction.hashCode());
				}
			}
		}

	}

	public void startDeviceUpgrade(){
		Intent intent = new Intent(this, DevListUpgradeActivity.class);
		// The type is passed before it is changed. The first start after launch carries 43681, and
		// later starts from this screen carry 43682.
		intent.putExtra("UPGRADE_TYPE", upgradeType);
		startActivity(intent);
		if(upgradeType == 43681){
			upgradeType = 43682;
		}
	}

	/**
	 * Opens AboutAppUpgrade for the app's own entry (platform 1) of the server version list.
	 */
	public void startAppUpgrade() {
		// Only the first entity with platform 1 is used; when none exists, nothing opens.
		for (UpdateEntity entity : upgradeInfo.getUpDateEntities()) {
			if (entity.getPlatform() == 1) {
				startActivity(new Intent(this, AboutAppUpgrade.class)
						.putExtra("nowVersion", upgradeInfo.getNowAppVersion())
						.putExtra("app_updateinfo_forWeb", upgradeInfo.getAppUpdateInfo())
						.putExtra("app_updatatime_forWeb", upgradeInfo.getAppUpdateTime())
						.putExtra("app_fileSize", upgradeInfo.getAppFileSize())
						.putExtra("appUpdateEntity", entity));
				return;
			}
		}
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what holds the hash code of the action string the sender used, so senders
				// and this check must refer to the same string fields.
				if(msg.what == deviceUpgradeAction.hashCode() ){
					startDeviceUpgrade();
				} else if (msg.what == appUpgradeAction.hashCode()) {
					startAppUpgrade();
				}

				// Runs for every message, matched or not, so the loading dialog is closed after
				// each request.
				dismisLoading();
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Stores 1 when the man voice is checked and 0 otherwise, the encoding initViews reads.
		// This is the only place the voice choice is written.
		if(manRadio.isChecked()){
			SettingsStore.getInstance().setSexAudio(1);
		}else{
			SettingsStore.getInstance().setSexAudio(0);
		}
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
			case R.id.ll_scales_help:
				startActivity(new Intent(this, ScaleHelpActivity.class));
				break;
			case R.id.ll_set_language:
				startActivity(new Intent(this, LanguageChangeActivity.class));
				break;
			case R.id.ll_about_wanka_layout:  //关于我们
				it.setClass(this, AboutWankaActivity.class);
				startActivity(it);
				break;
			case R.id.ll_technique_support: //技术支持
				if (App.isContactUsEdition()) {
					it.setClass(this, ContactUsActivity.class);
				} else {
					it.setClass(this, TechniqueSupportActivity.class);
				}
				startActivity(it);
				break;
			case R.id.ll_suggestion_layout://意见反馈
				startActivity(new Intent(this, FeedbackActivity.class));
				break;

			case R.id.ll_google_fit:
				startActivity(new Intent(this, GoogleFitActivity.class));
				break;
			case R.id.ll_fit_bit:
				startActivity(new Intent(this, FitBitActivity.class));
				break;
			case R.id.ll_version_information: //版本信息
				it.setClass(this, SetDeviceInformationActivity.class);
				startActivity(it);
				break;
			case R.id.ll_APP_upgrade:
				// upgradeInfo holds the settings last read by onCreate or refreshNewBadges. The
				// click acts on that snapshot and does nothing when no app upgrade is flagged.
				if (upgradeInfo.isAppNeedUpgrade()) {
					mHandler.sendEmptyMessage(appUpgradeAction.hashCode());
				}
				break;
			case R.id.ll_device_upgrade: //固件升级
				mHandler.sendEmptyMessage(deviceUpgradeAction.hashCode());
				break;

			case R.id.user_logout_layout://退出登录
				DialogUtil.createDialog(this,
						getString(R.string.wanka_131),
						getString(R.string.whether_log_out),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Only the confirm button acts. It wipes stored settings,
									// resets login to the default user, rebuilds a default
									// profile, then sends an ordered LOG_OUT_CLEAR_DATA broadcast
									// before closing this screen.
									case DialogInterface.BUTTON_POSITIVE://确认退出登录
										SettingsStore.getInstance().clearAll();
										SettingsStore.getInstance().setLoginCredentials(App.DEFAULT_USER_ID, "");
										SettingsStore.getInstance().setLoginUserId(App.DEFAULT_USER_ID);
										App.getInstance().clearUserProfile();
										App.getInstance().createDefaultUserProfile();

										Intent intent = new Intent("LOG_OUT_CLEAR_DATA");
										SetsAboutActivity.this.sendOrderedBroadcast(intent, null);
										SetsAboutActivity.this.finish();
										break;
								}
							}
						},
						new String[]{getString(R.string.wanka_16),
						getString(R.string.wanka_70)}).show();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any loading dialog still open when the screen leaves the foreground.
		dismisLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Child screens such as language change, mode choice and upgrades can change these values,
		// so they are read again each time the screen returns.
		showLanguage();
		refreshNewBadges();
        SettingsStore.getInstance().getBluetoothAddress(1);
        showMode(SettingsStore.getInstance().getMainActivityMode());
	}

	private final String deviceUpgradeAction = "START_DEVICE_UPGRADE";

	private final String appUpgradeAction = "START_APP_UPGRADE";

	/**
	 * Each title click ticks this counter while the feature is enabled, and reaching its threshold
	 * opens DebugActivity.
	 */
	private BurstCounter titleClickTimer = new BurstCounter(500L, 6){
        @Override
        protected void onThresholdReached() {
            startActivity(new Intent(SetsAboutActivity.this, DebugActivity.class));
        }
    };

    @Override
    protected void onTitleClick() {
        // This boolean resource gates the debug entry; when it is false, title clicks do nothing
        // here.
        if(getResources().getBoolean(R.bool.call_dragon_by_7_click)){
            titleClickTimer.tick();
        }
    }

}
