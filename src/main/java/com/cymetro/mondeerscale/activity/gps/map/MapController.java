package com.cymetro.mondeerscale.activity.gps.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.cymetro.mondeerscale.activity.gps.GpsPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route on a plain view (MapFragment's), fitted to a latitude/longitude viewport.
 */
public class MapController {
    private View view;
    private OnMapReadyListener mapReadyListener;
    private List<List<GpsPoint>> segments = new ArrayList<List<GpsPoint>>();
    private int routeColor;
    /**
     * Viewport: centre and span in degrees; the longitude span is already scaled by cos(latitude).
     */
    private double centerLat, centerLng, span;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Called by MapFragment once its view exists; the map is ready from then on.
     */
    void attachView(View view) {
        this.view = view;
        if (mapReadyListener != null) mapReadyListener.onMapReady();
    }

    public void setOnMapReadyListener(OnMapReadyListener listener) {
        mapReadyListener = listener;
    }

    public boolean isMapReady() {
        return view != null;
    }

    /**
     * Replaces the drawn route. RouteOverlay passes one list per segment.
     */
    void setRoute(List<List<GpsPoint>> segments, int color) {
        this.segments = segments;
        this.routeColor = color;
        if (view != null) view.invalidate();
    }

    /**
     * Fits the viewport to the points. There is no camera animation on a plain view, so animate
     * only matters to a real map.
     */
    public void showPoints(List<GpsPoint> points, boolean animate) {
        if (points == null || points.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (GpsPoint p : points) {
            minLat = Math.min(minLat, p.getLatitude());
            maxLat = Math.max(maxLat, p.getLatitude());
            minLng = Math.min(minLng, p.getLongitude());
            maxLng = Math.max(maxLng, p.getLongitude());
        }
        centerLat = (minLat + maxLat) / 2;
        centerLng = (minLng + maxLng) / 2;
        // 20 % margin around the route; a single point shows about 200 m around it.
        span = Math.max(Math.max(maxLat - minLat, (maxLng - minLng) * Math.cos(Math.toRadians(centerLat))) * 1.2, 0.002);
        if (view != null) view.invalidate();
    }

    /**
     * Hands back a bitmap of the view, after the pending layout and drawing, as the map SDK does.
     */
    public void snapshot(final OnSnapshotListener listener) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onSnapshot(bitmap);
            }
        });
    }

    /**
     * Called from the view's onDraw: each segment is one polyline, with a dot at the start and
     * the end of the route.
     */
    void draw(Canvas canvas, int width, int height) {
        if (span == 0) return;
        double scale = Math.min(width, height) / span;
        double cos = Math.cos(Math.toRadians(centerLat));
        paint.setColor(routeColor);
        paint.setStrokeWidth(8);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float[] first = null, last = null;
        for (List<GpsPoint> segment : segments) {
            Path path = new Path();
            for (int i = 0; i < segment.size(); i++) {
                GpsPoint p = segment.get(i);
                float x = (float) (width / 2 + (p.getLongitude() - centerLng) * cos * scale);
                float y = (float) (height / 2 - (p.getLatitude() - centerLat) * scale);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
                last = new float[]{x, y};
                if (first == null) first = last;
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        if (first != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(first[0], first[1], 12, paint);
            canvas.drawCircle(last[0], last[1], 12, paint);
        }
    }

    public interface OnMapReadyListener {
        void onMapReady();
    }

    public interface OnSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
