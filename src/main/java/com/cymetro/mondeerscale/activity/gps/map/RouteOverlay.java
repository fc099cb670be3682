package com.cymetro.mondeerscale.activity.gps.map;

import android.graphics.Color;

import com.cymetro.mondeerscale.activity.gps.GpsPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The route of one run on the map: one polyline per segment between pauses, coloured by sport
 * type.
 */
public class RouteOverlay {
    private final MapController mapController;

    public RouteOverlay(MapController mapController) {
        this.mapController = mapController;
    }

    /**
     * The segment index (pause count) of each point arrives in GpsPoint.getSatellites(). Sport
     * types: 1 run, 2 walk, 3 cycle.
     */
    public void draw(List<GpsPoint> points, int sportType) {
        List<List<GpsPoint>> segments = new ArrayList<List<GpsPoint>>();
        List<GpsPoint> segment = null;
        for (GpsPoint p : points) {
            if (segment == null || p.getSatellites() != segment.get(0).getSatellites()) {
                segment = new ArrayList<GpsPoint>();
                segments.add(segment);
            }
            segment.add(p);
        }
        int color;
        switch (sportType) {
            case 2:
                color = Color.parseColor("#6ecc96");
                break;
            case 3:
                color = Color.parseColor("#84cff1");
                break;
            default:
                color = Color.parseColor("#f57c74");
                break;
        }
        mapController.setRoute(segments, color);
    }
}
