/*
 * Runs a GPS sport session as a started and bound Android service: on creation it holds a partial
 * wake lock, starts a location provider, a stopwatch and a motion detector, and moves to the
 * foreground with a notification. Each fix from the provider arrives in onLocation and is filtered
 * by handleLocation; a kept fix adds distance and calories and is appended to the points list. It
 * is also saved through GpsPointStore under the session id and passed to an optional
 * LocationListener. Bound clients drive pause, resume and stop through LocalBinder and read the
 * running totals.
 */
package com.cymetro.mondeerscale.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.PointRemindActivity;
import com.cymetro.mondeerscale.activity.gps.GpsPoint;
import com.cymetro.mondeerscale.activity.gps.Stopwatch;
import com.cymetro.mondeerscale.activity.gps.map.GpsLocatorFactory;
import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider;
import com.cymetro.mondeerscale.sql.dao.GpsPointStore;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.CalorieCalculator;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.LocationUtil;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步的服务
 * 
 */
public class GpsSportService extends Service implements LocationProvider.LocationCallback {
	/**
	 * 给每个运动一个唯一的id,通过当前时间+用户id
	 */
	private String sportId;
	/**
	 * 开始运动时间
	 */
	private long startTime;
	/**
	 * 用于保持CPU不休眠的一个锁
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * lastLocation is the last accepted fix and the base for the next distance step;
	 * currentLocation is the latest raw fix, even a rejected or null one, and is what
	 * getLastLocation returns.
	 */
	private Location lastLocation;
	private Location currentLocation;
	/**
	 * 上一次收到GPS坐标时的时间
	 */
	private long lastTime;
	private double calories;
	/**
	 * Starts true and is cleared in onCreate, then set again by pause, stop and onDestroy; while
	 * true, handleLocation rejects every fix.
	 */
	private boolean paused = true;
	private double totalDistance;
	private LocationProvider locator;
	private Stopwatch stopwatch;
	private LocationListener locationListener;
	/**
	 * 首次定位成功前超时时发送继续运动的广播
	 */
	private Runnable continueRunnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("gps_continue_sport"));
		}
	};
	private List<GpsPoint> points;
	private Handler handler;
	/**
	 * 第几次暂停的标识,用于给GPS取点时打上标记。<br>
	 * 初始值为0
	 */
	private int pauseCount = 0;
	private int sportType;
	/**
	 * 第一次进入定位的标识
	 */
	private boolean firstFix = true;
	private MotionDetector motionDetector;

	/**
	 * One-shot flag: the goal reminder is shown at most once per service instance.
	 */
	private boolean goalRemindPending = true;

	/**
	 * Set in onCreate and cleared in onDestroy; while it is true, start() does nothing, so a
	 * second call cannot change sportType.
	 */
	public static boolean isRunning = false;

	public class LocalBinder extends Binder {
		public GpsSportService getService() {
			return GpsSportService.this;
		}
	}

	public GpsSportService() {
		super();
		// The Handler binds to the looper of the constructing thread, so continueRunnable and the
		// stopwatch ticks run there.
		points = new ArrayList<GpsPoint>();
		handler = new Handler();
	}

	/**
	 * 未运行时启动运动服务
	 */
	public static void start(int sportType) {
		if (!isRunning) {
			Intent intent = new Intent(App.getContext(), GpsSportService.class);
			intent.putExtra("sportType", sportType);
			App.getContext().startService(intent);
		}
	}

	/**
	 * Service中传递过来的内部类。对外只能获取内部类的Service实例。
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * Compares the accumulated distance with the goal setting; e.g. goal 5000 and distance 5012
	 * clears the flag and opens the reminder once. FLAG_ACTIVITY_NEW_TASK is needed because the
	 * activity is started from a service context.
	 */
	private void checkGoal(double distance) {
		if (!goalRemindPending) {
			return;
		}
		double gpsGoal = SettingsStore.getInstance().getGpsGoal();
		if (distance >= gpsGoal) {
			goalRemindPending = false;
			startActivity(new Intent(this, PointRemindActivity.class)
					.putExtra("contextStrResId", R.string.gps_goal_complete)
					.putExtra("iconResId", R.drawable.medal_bright)
					.putExtra("okStrResId", R.string.points_remind_ok)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void onCreate() {
		isRunning = true;
		Logger.life();
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getResources()
				.getString(R.string.GSP_location));
		// Not reference counted, so the single release in onDestroy frees the lock no matter how
		// often it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		paused = false;

		motionDetector = new MotionDetector(this);

		// The service passes itself as the callback, which routes every provider fix into
		// onLocation.
		locator = GpsLocatorFactory.create(this, this);
		locator.start();

		// showNotification calls startForeground, so the service is in the foreground from
		// creation, titled as searching for GPS.
		showNotification(getResources().getString(R.string.search_gps), null);
		// The stopwatch must exist before initSport, which starts it.
		stopwatch = new Stopwatch(handler);
		initSport();
		
		handler.postDelayed(continueRunnable, 10000);
	}

	/**
	 * 初始化运动对象
	 */
	private void initSport() {
		stopwatch.start();
		startTime = System.currentTimeMillis();
		// String concatenation of the user id and the start millis; e.g. user "42" starting at
		// 1000 gives "421000".
		sportId = App.getCurrentUserId() + startTime;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.life();
		// A null intent falls back to sportType 1, the same default as a missing extra.
		if (intent == null) {
			sportType = 1;
			Logger.wGps(">>>>>", "服务可能被系统杀了");
		} else {
			sportType = intent.getIntExtra("sportType", 1);
		}

		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Marking paused first makes any fix that arrives during teardown be rejected.
		paused = true;
		Logger.life();
		super.onDestroy();
		locator.stop();
		wakeLock.release();
		stopwatch.stop();

		handler.removeCallbacks(continueRunnable);

		motionDetector.close();

		DatabaseHelper.close();
	}

	@Override
	public void onLocation(Location location) {
		// Stored before any check, so getLastLocation reflects even fixes that are then dropped.
		currentLocation = location;

		Logger.wGps(LocationUtil.describeLocation(location),//
				"静止：" + motionDetector.isMotionless());

		if (location == null) {
			Logger.wGps("L == null");
		} else if ((float) location.getLatitude() == 0
				&& (float) location.getLongitude() == 0) {
			Logger.wGps("0,0点");
		} else {
			// 处理经纬度

			if (!handleLocation(location)) {
				if (locationListener != null)
					locationListener.onLocationRejected(location);
			}

		}
	}

	public void setTickListener(Stopwatch.TickListener l) {
		stopwatch.setListener(l);
	}

	/**
	 * 处理经纬度数据
	 * 
	 * @param location
	 */
	private boolean handleLocation(Location location) {
		if (isPaused()) {
			Logger.wGps("已暂停");
			return false;
		}
		// 第一个点
		if (isFirstFix() && location.getAccuracy() > 1000.0F) {
			Logger.wGps("第一个点，精度大于1000");
			return false;
		}

		// 相同的点
		if (lastLocation != null
				&& location.getLatitude() == lastLocation.getLatitude()
				&& location.getLongitude() == lastLocation.getLongitude()) {
			Logger.wGps("相同的点");
			return false;
		}
		// 非GPS定位
		if (!location.getExtras().getBoolean("isGps", true)) {
			Logger.wGps("不是GPS定位");
			return false;
		}
		// 经度不够
		if (location.getAccuracy() > 75.0F) {
			Logger.wGps("经度不够");
			return false;
		}

		// to show notification or remove limit after gps becomes available.
		if (isFirstFix()) {
			firstFix = false;
			handler.removeCallbacks(continueRunnable);
			showNotification(getResources().getString(R.string.sporting),
					getResources().getString(R.string.start_campaign));
		}

		double speed = location.getSpeed();// 瞬时速度
		if (lastLocation != null) {
			double distance = locator.distance(lastLocation, location);
			// Whole seconds, truncated; e.g. 12 m over 3400 ms gives duration 3 and speed 4. Two
			// fixes within one second give speed 0.
			long duration = (System.currentTimeMillis() - lastTime) / 1000;

			// 两点间的时间，秒为单位
			if (duration == 0) {
				speed = 0;
			} else {
				speed = distance / duration;
			}
			
			//速度小于10且手机没动时判断是静止不动
			if (speed < 10.0) {
				// A slow fix while the phone is still is dropped without updating lastLocation, so
				// the next distance is measured from the older kept fix.
				if (motionDetector.isMotionless()) {
					Logger.wGps("速度小于10且手机没动" + speed);
					return false;
				}
			}
			// Only a kept point adds its distance, so drift while lying still counts for nothing.
			totalDistance += distance;

			checkGoal(getTotalDistance());

			calories += CalorieCalculator.calcCaloriesForUser(
					speed * 60.0, duration, sportType);
		}
		// The first fix after start or pause has no lastLocation, so it is stored with its
		// reported speed and adds no distance or calories.
		points.add(new GpsPoint(location.getLatitude(), location.getLongitude(),
				location.getAccuracy(), speed, pauseCount));
		// 保存GpsPoint
		GpsPointStore.saveGpsPoint(sportId, pauseCount, location, speed);

		LocationUtil.thinOutList(points);
		if (locationListener != null)
			locationListener.onLocationUpdate(location);

		lastLocation = location;
		// Wall-clock time of acceptance, not the fix's own timestamp; the next duration is
		// measured from here.
		lastTime = System.currentTimeMillis();

		updateSpeed();
		return true;
	}

	public void setLocationListener(LocationListener l) {
		locationListener = l;
	}

	public boolean isFirstFix() {
		return firstFix;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * lastLocation stays null after pause, so the first fix after resuming starts a new segment
	 * without bridging distance.
	 */
	public void resume() {
		paused = false;
		stopwatch.start();
		// show resume notification
		showNotification(getResources().getString(R.string.sporting),
				getResources().getString(R.string.resume));
	}

	public void pause() {
		paused = true;
		stopwatch.stop();
		// Later points carry the new count, and clearing lastLocation keeps distance from spanning
		// the pause.
		pauseCount++;
		lastLocation = null;
		// show pause notification
		showNotification(getResources().getString(R.string.in_the_pause),
				getResources().getString(R.string.paused));
	}

	public void stop() {
		paused = true;
		// stopSelf leads to onDestroy once no clients remain bound.
		stopSelf();
	}

	public String getSportId() {
		return sportId;
	}

	/**
	 * Averages the speeds of the last five points, e.g. 2, 3, 4, 5, 6 gives 4; with fewer than
	 * five points it returns early. The result is only logged.
	 */
	public void updateSpeed() {
		double sum = 0;

		if (points == null || points.size() < 5) {
			return;
		} else {
			for (int i = points.size() - 1; i >= points.size() - 5; i--) {
				sum += points.get(i).getSpeed();
			}
		}
		double speed = sum / 5;

		Logger.wSpeed("当前的速度是：" + speed);

	}

	public int getSportType() {
		return sportType;
	}

	/**
	 * Returns the live list that handleLocation keeps appending to.
	 */
	public List<GpsPoint> getPoints() {
		return points;
	}

	public long getStartTime() {
		return startTime;
	}

	public double getCalories() {
		return calories;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public Location getLastLocation() {
		return currentLocation;
	}

	/**
	 * 显示一个后台的通知
	 * 
	 * @param contentTitle
	 * @param tickerText
	 */
	@SuppressLint("NewApi")
	private void showNotification(String contentTitle, String tickerText) {
		// What happens when the notification item is clicked
		Intent contentIntent = new Intent(getApplicationContext(),
				MainActivity.class);

		// Request code 123 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent on each
		// call.
		PendingIntent contentPendingIntent = PendingIntent.getActivity(this,
				123, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int icon = R.drawable.ce_linkicon;

		Notification.Builder builder;
		// On Android O and later a notification needs a channel; creating one that already exists
		// is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("gps_sport",
					getResources().getString(R.string.sporting),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "gps_sport");
		} else {
			builder = new Notification.Builder(this);
		}

		Notification n = builder//

				.setSmallIcon(icon)//

				.setTicker(tickerText)//

				.setContentTitle(contentTitle)//

				.setContentIntent(contentPendingIntent).build();

		// Reusing id 123 replaces the same foreground notification on every call.
		startForeground(123, n);

	}

	/**
	 * Implemented by bound clients; each fix that reaches handleLocation is reported as either an
	 * update or a rejection.
	 */
	public interface LocationListener {
		void onLocationUpdate(Location location);

		void onLocationRejected(Location location);
	}
}
