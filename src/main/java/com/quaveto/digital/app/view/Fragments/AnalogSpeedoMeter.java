/*
 * A fragment that shows speed on an analog dial. While resumed it is registered on the bus and
 * turns the needle for each location event, and its host can set the unit label or reset the dial
 * to zero through SpeedEvent. One shared instance is created lazily and reused. Its views are set
 * in onCreateView, and calls that arrive before then do nothing.
 */
package com.quaveto.digital.app.view.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveto.digital.app.event.LocationChangeEvent;
import com.quaveto.digital.app.utils.BusProvider;
import com.quaveto.digital.app.utils.TinyDB;
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R;
import com.squareup.otto.Subscribe;

/**
 * A dial whose needle turns one degree per unit of speed, from -120 degrees at 0 up to 240, with
 * the speed and the unit stored under "db_uType" as text.
 */
public class AnalogSpeedoMeter extends Fragment implements SpeedEvent {

    /**
     * At 0 the needle sits at -120 degrees, and each unit of speed adds one degree, so 60 points
     * it at -60 and 240 or more at 120.
     */
    static final float ZERO_ANGLE = -120f;
    static final float MAX_SPEED = 240f;

    static AnalogSpeedoMeter instance;
    ImageView needle;
    TextView speedTxt, unitTxt;

    public static AnalogSpeedoMeter getInstance() {
        if (instance == null) {
            instance = new AnalogSpeedoMeter();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analog_speedo_meter, container, false);
        needle = rootView.findViewById(R.id.analog_needle);
        speedTxt = rootView.findViewById(R.id.analog_speed_txt);
        unitTxt = rootView.findViewById(R.id.analog_unit_txt);
        setValues(TinyDB.getInstance(getActivity()).getString("db_uType"));
        showSpeed(0);
        return rootView;
    }

    @Subscribe
    public void onLocationChangeEvent(LocationChangeEvent event) {
        // Negative speeds show as 0, and runOnUiThread keeps the view update on the main thread.
        getActivity().runOnUiThread(() -> showSpeed(event.getSpeed() >= 0 ? event.getSpeed() : 0));
    }

    private void showSpeed(double speed) {
        if (needle == null) return;
        needle.setRotation(ZERO_ANGLE + (float) Math.min(speed, MAX_SPEED));
        // The text is rounded but not capped, so 250.6 shows 251 while the needle stays at its
        // limit.
        speedTxt.setText(String.valueOf(Math.round(speed)));
    }

    private void setValues(String type) {
        if (unitTxt == null) return;
        // An unknown or empty unit keeps the label from the layout.
        switch (type) {
            case "km/h":
                unitTxt.setText("Km/h");
                break;
            case "mp/h":
                unitTxt.setText("MPH");
                break;
            case "knot":
                unitTxt.setText("KNOT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while paused are missed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void speedUpdate(String type) {
        setValues(type);
    }

    @Override
    public void gpsStatus() {
    }

    @Override
    public void speedoStop() {
        showSpeed(0);
    }
}
