/*
 * Supplies fused Android locations from Google Play services and pairs each fix with a satellite
 * count from GpsSatelliteCounter. start connects the API client and starts the counter. Updates
 * are requested only once onConnected fires, every 5 seconds at high accuracy. Each non-null fix
 * goes to notifyLocation, and stop disconnects the client and stops the counter together.
 */
package com.cymetro.mondeerscale.activity.gps.map.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider.BaseLocationProvider;
import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider.LocationCallback;
import com.cymetro.mondeerscale.util.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GmsLocationProvider extends BaseLocationProvider implements ConnectionCallbacks, OnConnectionFailedListener {
    private final GpsSatelliteCounter gpsCounter;
    private final GoogleApiClient apiClient;
    /**
     * The normal and fastest intervals are both 5 s, so fixes are not delivered more often than
     * every five seconds.
     */
    private final LocationRequest locationRequest = LocationRequest.create().setInterval(5 * DateUtils.SECOND_IN_MILLIS).setFastestInterval(5 * DateUtils.SECOND_IN_MILLIS).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private Context context;

    public GmsLocationProvider(Context context, LocationCallback callback) {
        super(callback);
        this.context = context;
        gpsCounter = new GpsSatelliteCounter(context);
        apiClient = new GoogleApiClient.Builder(context, this, this).addApi(LocationServices.API).build();
    }

    @Override
    public void start() {
        apiClient.connect();
        gpsCounter.start();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.life();
        // Reconnecting lets onConnected run again, and that call registers a fresh update
        // listener.
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.life();
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (waitingFirstFix) {
                        waitingFirstFix = false;
                        stop();
                    }

                    // A fix is flagged as GPS when its accuracy is under 20 m or any satellite is
                    // used in the fix. For example, 35 m with 0 satellites gives false, and 12 m
                    // gives true.
                    notifyLocation(location, gpsCounter.getUsedSatellites(), location.getAccuracy() < 20 || gpsCounter.getUsedSatellites() > 0);
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.life();
    }

    @Override
    public void stop() {
        apiClient.disconnect();
        gpsCounter.stop();
    }

    @Override
    public void restart() {
        // Arms single-fix mode: the first fix after reconnecting stops both the client and the
        // satellite counter.
        waitingFirstFix = true;
        start();
    }
}
