/*
 * Shows the latest speed from location events in the digital-7 font, next to a unit label. The
 * label comes from the "db_uType" key in TinyDB. It is set when the view is built, each time the
 * fragment becomes visible, and when speedUpdate() passes a key. The speed digits come from
 * LocationChangeEvents on the Otto bus. Those events arrive only between onResume and onPause,
 * because the fragment registers and unregisters there.
 */
package com.quaveto.digital.app.view.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveto.digital.app.event.LocationChangeEvent;
import com.quaveto.digital.app.utils.BusProvider;
import com.quaveto.digital.app.utils.TinyDB;
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

/**
 * Shows the current speed in the digital font, with the unit label taken from the stored
 * "db_uType" key ("km/h", "mp/h" or "knot").
 */
public class DigitalSpeedoMeter extends Fragment implements SpeedEvent {

    /**
     * Shared static reference that getInstance() fills on its first call and returns afterwards.
     */
    static DigitalSpeedoMeter instance;
    TextView textView,unitTxt;

    /**
     * Every call after the first returns the same fragment object.
     */
    public static DigitalSpeedoMeter getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new DigitalSpeedoMeter();
            return instance;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the stored unit key whenever the page becomes visible, so a change made
        // elsewhere shows up here. Before onCreateView runs, setValues returns at once because
        // unitTxt is still null.
        if (isVisibleToUser) {
            TinyDB db = TinyDB.getInstance(getActivity());
            String type = db.getString("db_uType");
            setValues(type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.digital_speedo_meter, container, false);

        textView = rootView.findViewById(R.id.digital_txt);
        unitTxt = rootView.findViewById(R.id.unit_txt);

        Typeface m_typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");
        textView.setTypeface(m_typeface);


        // The label is also set here because a visibility hint that came before the view existed
        // had no effect.
        TinyDB db = TinyDB.getInstance(getActivity());
        String type = db.getString("db_uType");
        setValues(type);

        return rootView;
    }



    /**
     * Runs when the bus posts an event and moves the work onto the UI thread, where the TextView
     * may be touched. The speed is shown only if distance, speed and total time are all zero or
     * more; otherwise the text reads "0.0".
     */
    @Subscribe
    public void onLocationChangeEvent(LocationChangeEvent event) {
        getActivity().runOnUiThread(() -> {
            if (event.getDistance() >= 0 && event.getSpeed() >= 0 && event.getTotalTime() >= 0) {
                double rSpeed = roundTwoDecimal(event.getSpeed());
                textView.setText(String.valueOf(rSpeed));
            }else{
                textView.setText("0.0");
            }
        });


    }

    double roundTwoDecimals(double d) {
        try {
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            return Double.valueOf(twoDForm.format(d));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds to two decimals by scaling by 100, rounding to a long and dividing back. For example,
     * 3.14159 becomes 314.159, then 314, then 3.14.
     */
    double roundTwoDecimal(double d) {
        double rValue = 0;

        try {

            double rd;
            long tmp = Math.round(d * 100);
            rd = (double) (tmp) / 100;
            return rd;
        } catch (Exception e) {

        }
        return rValue;
    }


    /**
     * Maps a unit key to its label. Any other key leaves the current label as it is.
     */
    private void setValues(String type){
        if(unitTxt == null)
            return;

        switch (type){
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
        // Paired with the unregister in onPause, so events update the text only while the fragment
        // is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }


    /**
     * Lets the host change the label at once with a new unit key.
     */
    @Override
    public void speedUpdate(String type) {
        setValues(type);
    }

    @Override
    public void gpsStatus() {

    }

    @Override
    public void speedoStop() {

    }
}
