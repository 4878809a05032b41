// Stand-in for the trail map fragment (a map renderer, not rebuilt here): a map fragment that
// keeps the route it is given and draws it as a line fitted to the view.
package com.amalbit.trail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the route given to setUpPath and draws it in its own view as one cyan line, fitted to the
 * route's bounds inside 24 px of padding; the GoogleMap argument is ignored, and camera moves only
 * redraw. getMapAsync posts the callback on the main looper with the fragment's own map.
 */
public class TrailSupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<LatLng> route = new ArrayList<>();
    private View trailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trailView = new TrailView(inflater.getContext());
        return trailView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void setUpPath(List<LatLng> path, GoogleMap googleMap) {
        route.clear();
        route.addAll(path);
        onCameraMove(googleMap);
    }

    public void onCameraMove(GoogleMap googleMap) {
        if (trailView != null) trailView.invalidate();
    }

    private class TrailView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TrailView(Context context) {
            super(context);
            paint.setColor(Color.CYAN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (route.isEmpty()) return;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : route) builder.include(point);
            LatLngBounds bounds = builder.build();
            double width = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            double height = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            float pad = 24, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
            Path path = new Path();
            for (LatLng point : route) {
                float x = pad + (float) ((point.longitude - bounds.southwest.longitude) / width) * w;
                float y = pad + (float) ((bounds.northeast.latitude - point.latitude) / height) * h;
                if (path.isEmpty()) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
