/*
 * Shows one day's wristband activity and lets the user share a screenshot of it. The activity
 * shown is start and end times, steps, distance, calories, goal percentage, active duration and a
 * histogram. The day's DayData comes from the intent, or is loaded through SportInfoDao from the
 * date extra. onResume renders the summary and, after a short delay, the chart; while the day has
 * data, a broadcast receiver reloads and redraws both whenever sport data changes. Sharing saves a
 * capture of scrollLayout to a file, then either shares it locally or uploads it through
 * HessianTask, whose reply reaches the handler from createHandler and supplies the link passed to
 * ShareDialog.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.common.task.StringUtils2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.analysis.AnalysisActivity;
import com.cymetro.mondeerscale.activity.analysis.UnitFormatter;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.BitmapUtils;
import com.cymetro.mondeerscale.util.ByteUtil;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ImageUtil;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.RequestDisallowInterceptAbsoluteLayout;
import com.cymetro.mondeerscale.view.SportChartView;

import java.util.Date;

import org.json.JSONObject;

/**
 * 今日运动
 */
public class TodaySportActivity extends RegisterXmppServiceActivity {

	private RequestDisallowInterceptAbsoluteLayout histogramLayout;
	private TextView beginTimeView;
	private TextView endTimeView;
	private TextView distanceView;
	private TextView consumeView;
	private TextView percentView;
	private TextView hourUnitView;
	private View sideView;
	private ViewGroup scrollLayout;
	private ShareDialog shareDialog;
	private LoadingDialog2 loadingDialog;
	private ImageView leftIcon;
	private String photoPath;

	private TextView stepsView;
	private TextView hourView;
	private TextView minuteView;

	View chartView;
	private DayData dayData;
	private String date;
	private SportChartView sportChart = new SportChartView();

	MessageBroadcastReceiver receiver;

	/**
	 * Builds the upload request from the current day. Duration is sent in whole minutes with a
	 * floor of one: 45 seconds gives 0 and is sent as 1. Distance is divided by 1000 and formatted
	 * to two places, so 1234 gives "1.23" under a locale that uses a dot. On any exception the
	 * loading dialog is closed and a timeout toast shown, so the dialog does not stay up after a
	 * failed start.
	 */
	public void uploadSharePhoto() {

		JSONObject json = new JSONObject();
		// The reply handler only acts while this dialog is showing, so it has to be shown before
		// the task starts.
		loadingDialog.show();// 显示等待对话框

		try {
			json.put("type", 1);
			json.put("suffix", ".jpg");
			json.put("nickname", App.getInstance().getUserProfile().getNickname());

			json.put("username", App.getUsername());
			json.put("date", 1);
			int min = dayData.getDurationSeconds() / 60;
			json.put("min", min >= 1 ? min : 1);
			String dis = String.format("%.2f", dayData.getDistance() / 1000.0);
			json.put("distance", dis);

			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			// The screenshot at photoPath is decoded and re-encoded as PNG bytes; the last
			// argument is the name whose hash the reply handler matches on.
			new BaseActivity.HessianTask().execute(json.toString(), BitmapUtils.toPngBytes(bitmap), "uploadSharePhotoByte");
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reacts only to messages whose what equals the hash of "uploadSharePhotoByte", the same name
	 * uploadSharePhoto passes to HessianTask.
	 */
	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == "uploadSharePhotoByte".hashCode()) {
					// A reply that arrives after the dialog was dismissed is ignored entirely.
					if ((loadingDialog != null && loadingDialog.isShowing())) {
						loadingDialog.dismiss();
						Log.d("liu", "msg.tostring=" + msg.toString());
						// Reply cases: null or "500" gives a timeout toast; "time_out" only closes
						// the dialog; other text without "http:" gives a timeout toast; text
						// containing "http:" is taken as the uploaded photo's link and shared with
						// the step, distance and calorie summary.
						if ((msg.obj != null) && (!msg.obj.toString().equals("500"))) {
							if (!msg.obj.toString().equals("time_out")) {
								if (msg.obj.toString().indexOf("http:") == -1) {
									Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT)
											.show();
								} else {
									shareDialog.cancel();
									Log.i("liu", msg.toString());
									String shareContent = getString(R.string.wanka_273, dayData.getSteps(),
											UnitFormatter.formatKm(dayData.getDistance()),
											UnitFormatter.formatKmShort(dayData.getCalories()));
									shareDialog.share(shareContent, msg.obj.toString(), photoPath);
								}

							}
						} else {
							Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first, then MainActivity is started in its place.
		super.onBackPressed();
		startActivity(new Intent(this, MainActivity.class));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the sleep screen for the same date and finishes this one, so the two screens
		// replace each other instead of stacking.
		case R.id.switch_sleep:
			Intent intent = new Intent(this, TodaySleepActivity.class);
			intent.putExtra("date", date);
			startActivity(intent);
			overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dev_today_sport_layout);
		loadingDialog = new LoadingDialog2(this, false, getString(R.string.wanka_138), null);// 提示对话框
		this.needShowLoading = false;
		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);
		date = getIntent().getStringExtra("date");
		// A DayData passed in the intent is used as is; the day is read from the database only
		// when it is absent and a date is given.
		dayData = (DayData) getIntent().getSerializableExtra("SportData");

        // The title is the localized today text only when date matches today's yyyy-MM-dd string,
        // so date is expected in that format; otherwise the raw date string becomes the title.
        if (DateTimeUtils.formatDate(new Date(),
                "yyyy-MM-dd").equals(date)) {
            setTitle(getResources().getString(R.string.jinriyundong));
		}else {
			setTitle(date);
		}
		if (dayData == null && date != null) {
			loadSportData();
		}
		
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A receiver is unregistered only when one was registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The change receiver is registered only for a day that already has data; onPause
		// unregisters it, so each resume registers a fresh one.
		if (dayData != null && dayData.hasData()) {
			registerSportReceiver();
		}
		// Summary and chart are redrawn on every resume.
		updateSummary();
		updateChart();
	}

	private void initViews() {
		if ("tcl".equals("mondeer")) {
			findViewById(R.id.rl_sporttimes).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.rl_sporttimes).setVisibility(View.VISIBLE);
		}
		beginTimeView = (TextView) findViewById(R.id.tv_today_sport_begintime);
		endTimeView = (TextView) findViewById(R.id.tv_today_sport_endtime);
		distanceView = (TextView) findViewById(R.id.tv_today_sport_distance);
		hourView = (TextView) findViewById(R.id.tv_today_sport_time_hour);
		minuteView = (TextView) findViewById(R.id.tv_today_sport_time_minute);
		hourUnitView = (TextView) findViewById(R.id.tv_today_light_sleep_length_hour_unit);
		stepsView = (TextView) findViewById(R.id.tv_today_sport_steps);
		consumeView = (TextView) findViewById(R.id.tv_today_sport_consume);
		percentView = (TextView) findViewById(R.id.tv_today_sport_percent);

		scrollLayout = (ViewGroup) ViewUtils.findView(this, R.id.scroll_layout);

		histogramLayout = (RequestDisallowInterceptAbsoluteLayout) ViewUtils.findView(this,
				R.id.al_sport_data_histogram);

		histogramLayout.setInterceptView(scrollLayout);

		leftIcon = (ImageView) findViewById(R.id.ib_left_ico);

		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodaySportActivity.this, AnalysisActivity.class);
				intent.putExtra("isShowDevOrGps", true);
				intent.putExtra("sportOrSleepFlag", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
				finish();
			}
		});

		TextView setGoalButton = (TextView) findViewById(R.id.settingoal);
		// Goal setting is offered only when viewing today; for other days the button keeps its
		// space but is hidden.
		if (DateTimeUtils.formatDate(new Date(), "yyyy-MM-dd").equals(date)) {
			setGoalButton.setVisibility(View.VISIBLE);
		} else {
			setGoalButton.setVisibility(View.INVISIBLE);
		}

		setGoalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodaySportActivity.this, GoalSettingActivity.class).putExtra("type", "dev");
				startActivity(intent);
			}
		});
		
		//米英版添加单位
		if(App.isMileUnit()){
			// Only the label changes here; updateSummary converts the value to miles itself.
			TextView tv = (TextView) findViewById(R.id.danwei);
			tv.setText(getResources().getString(R.string.mile));
		}
	}

	/**
	 * Runs after 500 ms so histogramLayout has been laid out and reports a real size; before its
	 * first layout pass its width and height are 0.
	 */
	private void updateChart() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				int Height = histogramLayout.getHeight();
				int Width = histogramLayout.getWidth();
				if (chartView != null) {
					histogramLayout.removeView(chartView);
				}
				// The chart takes the lower 70% of the layout and is placed 30% down, e.g. a
				// height of 400 gives a 280-pixel chart at y = 120. The previous chart is removed
				// first so repeated refreshes replace it instead of stacking.
				chartView = sportChart.buildChart(TodaySportActivity.this, dayData, 0, (int) (Height * 0.7), Width);
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0,
						(int) (Height * 0.3));
				histogramLayout.addView(chartView, lp);
				animateIn(chartView);

				// The overlay is built once and spans the full height; later refreshes keep the
				// same overlay and only swap the chart.
				if (sideView == null) {
					sideView = sportChart.buildOverlay(getBaseContext(), histogramLayout);
					lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
							histogramLayout.getHeight(), 0, 0);
					histogramLayout.addView(sideView, lp);
				}
			}
		}, 500);
	}

	/**
	 * Shows a duration given in seconds. From one hour up it shows hours and leftover minutes,
	 * e.g. 3725 gives 1 and 2. Below that the hour unit is hidden: 61 to 3599 seconds give whole
	 * minutes (150 gives 2), 1 to 60 give 1, and 0 or less gives 0.
	 */
	private void updateDuration(TextView hourView, TextView hourUnitView, TextView minuteView, int time) {
		if (time >= 60 * 60) {
			hourUnitView.setVisibility(View.VISIBLE);
			hourView.setText(time / 60 / 60 + "");
			minuteView.setText(time / 60 % 60 + "");
			TextView minuteUnitView = (TextView) findViewById(R.id.yundongFenzhong);
			minuteUnitView.setText(getString(R.string.wanka_39));
		} else {
			hourUnitView.setVisibility(View.GONE);
			if (time > 60)
				minuteView.setText(time / 60 + "");
			else if (time > 0)
				minuteView.setText("1");
			else
				minuteView.setText("0");
			TextView minuteUnitView = (TextView) findViewById(R.id.yundongFenzhong);
			minuteUnitView.setText(getString(R.string.wanka_39));
		}
	}

	/**
	 * Needs dayData to be non-null; it is called from onResume and after each broadcast reload.
	 */
	private void updateSummary() {
		beginTimeView.setText(StringUtils2.toTwoDigits(dayData.getStartHour()) + ":"
				+ StringUtils2.toTwoDigits(dayData.getStartMinute()));
		endTimeView.setText(StringUtils2.toTwoDigits(dayData.getEndHour()) + ":"
				+ StringUtils2.toTwoDigits(dayData.getEndMinute()));
		stepsView.setText(dayData.getSteps() + "");
		if (App.isMileUnit()) {
			// In mile mode the converted distance is cast to int before formatting, so its
			// fractional part is dropped.
			String length = UnitFormatter.formatKm((int) UnitFormatter.toMiles((double) dayData.getDistance()));
			// For the Russian international build the decimal point is replaced by a comma, here
			// and for calories below.
			if (App.isInternational() && App.getLanguage().equals("ru")) {//俄语小数点为逗号
				String ruskm = length.replace(".", ",");
				distanceView.setText(ruskm);
			} else {
				distanceView.setText(length);
			}
		} else {
			String length = UnitFormatter.formatKm(dayData.getDistance());
			if (App.isInternational() && App.getLanguage().equals("ru")) {//俄语小数点为逗号
				String ruskm = length.replace(".", ",");
				distanceView.setText(ruskm);
			} else {
				distanceView.setText(length);
			}
		}
		String calory = UnitFormatter.formatKmShort(dayData.getCalories());
		if (App.isInternational() && App.getLanguage().equals("ru")) {//俄语小数点为逗号
			String ruscal = calory.replace(".", ",");
			consumeView.setText(ruscal);
		} else {
			consumeView.setText(calory);
		}
		// Integer percentage of the step goal, truncated, e.g. 4500 steps against 10000 gives 45;
		// it can exceed 100, and a goal of 0 throws ArithmeticException.
		percentView
				.setText((dayData.getSteps() * 100 / App.getInstance().getUserProfile().getStepGoal()) + "");

		updateDuration(hourView, hourUnitView, minuteView, dayData.getDurationSeconds());
	}

	private void loadSportData() {
		// This reloads the day held in date, or the current day when no date was passed.
		if (date != null) {
			// ymdOf parses date with the localized date format; the year is passed as its offset
			// from 2000 in a byte and the month is incremented by one.
			int[] ints = DateTimeUtils.ymdOf(date, getString(R.string.date_format));
			dayData = SportInfoDao.loadDay((byte) (ints[0] - 2000), (byte) (ints[1] + 1), (byte) ints[2]);
			return;
		}
		// Reached when a change broadcast reloads a screen opened with data but no date.
		byte[] ymd = ByteUtil.currentDateBytes();
		dayData = SportInfoDao.loadDay(ymd[0], ymd[1], ymd[2]);
	}

	/**
	 * Wraps uiHandler in a MessageBroadcastReceiver for the sport-data-changed action and keeps it
	 * in the field so onPause can unregister it.
	 */
	private void registerSportReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_SPORT_DATA_CHANGED");
		receiver = new MessageBroadcastReceiver(uiHandler);
		App.registerPrivateReceiver(this, receiver, myIntentFilter);
	}

	/**
	 * Receives the change broadcast relayed by receiver, matched by the action name's hash, and
	 * reloads the day from the database before redrawing chart and summary.
	 */
	Handler uiHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if ("ACTION_SPORT_DATA_CHANGED".hashCode() == msg.what) {
				loadSportData();
				updateChart();
				updateSummary();
			}
		}
	};

	/**
	 * Slides the view up from one view-height below into place over 800 ms. The pre-draw listener
	 * removes itself so the animation starts once, at the first frame after layout when getHeight
	 * is known; returning false skips that frame, so the view is not drawn at its final spot
	 * first.
	 */
	private void animateIn(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				TranslateAnimation translateAnim = new TranslateAnimation(0, 0, view.getHeight(), 0);
				translateAnim.setDuration(800);
				view.startAnimation(translateAnim);
				return false;
			}
		});
	}

	@Override
	protected void onRightImageBtnClick() {
		// Without mounted external storage only a toast is shown and nothing is captured.
		if (!ShareDialog.isExternalStorageMounted()) {
			Toast.makeText(TodaySportActivity.this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
		} else {
			scrollLayout.setDrawingCacheEnabled(true);
			Bitmap drawingCache = scrollLayout.getDrawingCache();
			// The capture is copied onto an RGB_565 bitmap that is filled white first; that config
			// has no alpha, so transparent areas of the layout come out white.
			Bitmap bitmap = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRGB(255, 255, 255);
			canvas.drawBitmap(drawingCache, 0, 0, new Paint());
			scrollLayout.setDrawingCacheEnabled(false);
			// The saved file's path is kept in photoPath for both the upload and the share call.
			photoPath = ImageUtil.saveBitmapAndGetPath(bitmap);

			scrollLayout.setDrawingCacheEnabled(false);
			// The dialog and its listener are created once and reused; the listener reads dayData
			// and photoPath when invoked, so later captures are shared with current values.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
				shareDialog.setListener(new ShareDialog.ShareRequestListener() {
					@Override
					public void onShareRequested() {
						// Local sharing passes the screenshot with an empty link at once;
						// otherwise the photo is uploaded and sharing continues in the reply
						// handler.
						if (App.isLocalShare()) {
							shareDialog.cancel();
							String shareContent = getString(R.string.wanka_273, dayData.getSteps(),
									UnitFormatter.formatKm(dayData.getDistance()),
									UnitFormatter.formatKmShort(dayData.getCalories()));
							shareDialog.share(shareContent, "", photoPath);
						} else {
							uploadSharePhoto();
						}
					}
				});
			}
			shareDialog.show();

			System.gc();
		}
	}
}
