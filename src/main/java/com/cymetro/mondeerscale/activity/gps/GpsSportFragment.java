package com.cymetro.mondeerscale.activity.gps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.UnitFormatter;
import com.cymetro.mondeerscale.activity.gps.map.MapController;
import com.cymetro.mondeerscale.activity.gps.map.MapFragment;
import com.cymetro.mondeerscale.activity.gps.map.RouteOverlay;
import com.cymetro.mondeerscale.activity.history.HistoryGpsDetailActivity;
import com.cymetro.mondeerscale.common.GpsSportService;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.GpsPointStore;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.voice.VoicePlayer;

import java.util.Collections;

/**
 * GPS tab of MainActivity: choose walk, run or cycle and slide to start a GpsSportService run;
 * while it runs, show its time, distance, calories and route, slide left to pause or continue
 * and right to stop. A stopped run is saved as a sport section and opened in
 * HistoryGpsDetailActivity.
 */
public class GpsSportFragment extends Fragment implements Stopwatch.TickListener,
        GpsSportService.LocationListener, LeftRightSlideView.SlideCallback,
        SlideContract.SlideStateListener, MapController.OnMapReadyListener {
    private TextView timeText, distanceText, calorieText;
    private RadioGroup typeGroup;
    private RightSlideButton startButton;
    private LeftRightSlideView pauseStopView;
    private MapController mapController;
    private RouteOverlay routeOverlay;
    private GpsSportService service;
    private Stopwatch stopwatch;
    private boolean bound;
    private int voiceGender, voiceLanguage;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((GpsSportService.LocalBinder) binder).getService();
            service.setTickListener(GpsSportFragment.this);
            service.setLocationListener(GpsSportFragment.this);
            showRunning(true);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps_sport, container, false);
        timeText = (TextView) view.findViewById(R.id.gps_sport_time);
        distanceText = (TextView) view.findViewById(R.id.gps_sport_distance);
        calorieText = (TextView) view.findViewById(R.id.gps_sport_calorie);
        typeGroup = (RadioGroup) view.findViewById(R.id.gps_sport_type);
        startButton = (RightSlideButton) view.findViewById(R.id.gps_sport_start);
        pauseStopView = (LeftRightSlideView) view.findViewById(R.id.gps_sport_pause_stop);
        startButton.setCallback(this);
        pauseStopView.setCallback(this);

        MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_layout);
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map_layout, mapFragment).commit();
        }
        mapController = mapFragment.getMapController();
        mapController.setOnMapReadyListener(this);
        routeOverlay = new RouteOverlay(mapController);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GpsSportService.isRunning) {
            bindService();
        } else {
            showRunning(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindService();
    }

    private void bindService() {
        bound = getActivity().bindService(new Intent(getActivity(), GpsSportService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        if (service != null) {
            service.setTickListener(null);
            service.setLocationListener(null);
            service = null;
        }
        if (bound) {
            bound = false;
            getActivity().unbindService(connection);
        }
    }

    /**
     * Switches the controls inside control_start_layout and pause_stop_layout; MainActivity shows
     * and hides those two containers with the GPS tab.
     */
    private void showRunning(boolean running) {
        typeGroup.setVisibility(running ? View.GONE : View.VISIBLE);
        startButton.setVisibility(running ? View.GONE : View.VISIBLE);
        pauseStopView.setVisibility(running ? View.VISIBLE : View.GONE);
        if (running) {
            // A stop hides the bar inside the slider's release, which leaves its right side selected.
            pauseStopView.findViewById(R.id.lrsv_right).setSelected(false);
            if (service.isPaused()) pauseStopView.setContinueState();
            else pauseStopView.setPauseState();
        } else {
            startButton.open();
        }
    }

    /**
     * Shows the running service's figures and route; with no run, the last recorded position.
     */
    public void refresh() {
        if (service == null) {
            showFigures(0, 0);
            timeText.setText("00:00:00");
            if (mapController.isMapReady()) {
                routeOverlay.draw(Collections.<GpsPoint>emptyList(), 1);
                LatLng last = GpsPointStore.getLastGpsPoint();
                if (last != null) {
                    mapController.showPoints(Collections.singletonList(new GpsPoint(last.latitude, last.longitude, 0, 0, 0)), false);
                }
            }
            return;
        }
        showFigures(service.getTotalDistance(), service.getCalories());
        if (mapController.isMapReady()) {
            routeOverlay.draw(service.getPoints(), service.getSportType());
            mapController.showPoints(service.getPoints(), true);
        }
    }

    /**
     * @param distance metres
     * @param calories thousandths of a kcal, as CalorieCalculator gives them
     */
    private void showFigures(double distance, double calories) {
        // Debug builds show miles, as HistoryGpsDetailActivity does.
        if (App.isMileUnit()) {
            distanceText.setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_distance_mile, UnitFormatter.toMiles(distance / 1000)));
        } else {
            distanceText.setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_distance, distance / 1000));
        }
        calorieText.setText(SpanTextUtils.fromHtmlFormat(R.string.gps_detail_calorie, calories / 1000));
    }

    @Override
    public void onMapReady() {
        refresh();
    }

    @Override
    public void onTick(Stopwatch stopwatch, String formattedTime) {
        this.stopwatch = stopwatch;
        timeText.setText(formattedTime);
    }

    @Override
    public void onLocationUpdate(Location location) {
        refresh();
    }

    @Override
    public void onLocationRejected(Location location) {
    }

    /**
     * The start button was slid away: start a run of the chosen type.
     */
    @Override
    public void onSlideChanged(SlideContract.Slider slider) {
        int checked = typeGroup.getCheckedRadioButtonId();
        int sportType = checked == R.id.gps_sport_type_walk ? 2 : checked == R.id.gps_sport_type_cycle ? 3 : 1;
        GpsSportService.start(sportType);
        bindService();
        if (voiceOn()) VoicePlayer.getInstance().playActivityStarted(voiceGender, voiceLanguage);
    }

    /**
     * Whether the settings' voice switch is on; readies the player with the chosen voice (SexAudio
     * 1 is the man's, VoiceClip's gender 0 is male) in the app's language (Chinese clips, else English).
     */
    private boolean voiceOn() {
        VoicePlayer.getInstance().init(getActivity().getApplicationContext());
        voiceGender = 1 - SettingsStore.getInstance().getSexAudio();
        voiceLanguage = "zh".equals(App.getLanguage()) ? 1 : 0;
        return SettingsStore.getInstance().isVoiceSwitch();
    }

    /**
     * Left slide: pause, or continue a paused run.
     */
    @Override
    public void onLeftSlideDone() {
        if (service == null) return;
        if (service.isPaused()) {
            service.resume();
            pauseStopView.setPauseState();
            if (voiceOn()) VoicePlayer.getInstance().playActivityResumed(voiceGender, voiceLanguage);
        } else {
            service.pause();
            pauseStopView.setContinueState();
            if (voiceOn()) VoicePlayer.getInstance().playActivityPaused(voiceGender, voiceLanguage);
        }
    }

    /**
     * Right slide: stop the run. A run with a route is saved, flagged for the GPS day summary,
     * uploaded and shown; a run without one leaves nothing behind.
     */
    @Override
    public void onRightSlideDone() {
        if (service == null) return;
        GpsSportService run = service;
        // Time spent moving, without the pauses.
        int seconds = stopwatch.getElapsedSeconds();
        unbindService();
        run.stop();
        showRunning(false);

        String sportId = run.getSportId();
        if (run.getPoints().size() < 2) {
            GpsPointStore.deleteGpsPoints(sportId);
            refresh();
            return;
        }
        // data3 holds the distance goal (m) the run was made against; HistoryGpsDetailActivity
        // reads it back through getGoal().
        GpsRecord record = GpsPointStore.buildGpsRecord(sportId, run.getTotalDistance(), seconds,
                run.getCalories(), DateTimeUtils.formatDateTime(run.getStartTime()), run.getSportType(), SettingsStore.getInstance().getGpsGoal());
        SportSectionDao.saveSection(record);
        GpsDaySummaryStore.setSportFlag(DateTimeUtils.startOfDay(run.getStartTime()), true);
        UploadService.startUpload(UploadService.DEVICE);
        // The summary: km, moving time, average km/h and kcal.
        if (voiceOn()) VoicePlayer.getInstance().playSummary(voiceGender, voiceLanguage, run.getTotalDistance() / 1000,
                seconds, seconds > 0 ? run.getTotalDistance() / 1000 / seconds * 3600 : 0, run.getCalories() / 1000);

        startActivity(new Intent(getActivity(), HistoryGpsDetailActivity.class)
                .putExtra("data", record)
                .putExtra("IsNeedToSendPointsRewardCmd", true));
    }
}
