/*
 * Hosts a plain route view in a support fragment and ties it to one MapController. Once the view
 * is created it is attached to the controller, which fires the ready listener; each onDraw then
 * asks the controller to project the route into the view's current width and height.
 */
package com.cymetro.mondeerscale.activity.gps.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support fragment holding the route view; place it in a layout and drive it through
 * getMapController().
 */
public class MapFragment extends Fragment {
    /**
     * Exists before the view does, so a ready listener set early is called later from attachView.
     */
    private final MapController mapController = new MapController();

    public MapController getMapController() {
        return mapController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new RouteView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapController.attachView(view);
    }

    private class RouteView extends View {
        RouteView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xf4, 0xf4, 0xf4));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mapController.draw(canvas, getWidth(), getHeight());
        }
    }
}
