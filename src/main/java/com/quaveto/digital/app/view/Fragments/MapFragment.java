/*
 * Shows a Google map that keeps centering on the device, with a speed readout on top. Positions
 * come from two sources: a single last-known location from SimpleLocationGetter, delivered to
 * onLocationReady, and a stream of high-accuracy fused updates delivered to mLocationCallback.
 * Both move the camera to zoom 15, but only after onMapReady has stored mMap. The speed text is
 * filled from LocationChangeEvents on the Otto bus while the fragment is resumed, with its unit
 * label read from the "db_uType" key. MapView lifecycle calls are passed on in onResume, onPause,
 * onDestroy and onLowMemory, and the fused updates are removed in onDestroyView.
 */
package com.quaveto.digital.app.view.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.quaveto.digital.app.Compass.SimpleLocationGetter;
import com.quaveto.digital.app.event.LocationChangeEvent;
import com.quaveto.digital.app.utils.BusProvider;
import com.quaveto.digital.app.utils.MapUtils;
import com.quaveto.digital.app.utils.TinyDB;
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

public class MapFragment extends Fragment implements OnMapReadyCallback, SpeedEvent, SimpleLocationGetter.OnLocationGetListener {

    private ImageView imageView;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mFusedLocationRequest;
    /**
     * Stays null until onMapReady runs. Both location paths return early while it is null, so
     * fixes that arrive earlier move no camera.
     */
    private GoogleMap mMap;
    MapView mMapView;
    Button details;
    View mapView;
    private TextView speedTxt;
    /**
     * Holds the client that owns the update request. onDestroyView removes the request through it,
     * using the same callback.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last fix received by the fused callback.
     */
    Location updatedLoc = null;
    private boolean check = false;

    String search;
    LatLng center;
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 101;

    /**
     * Gives one-shot last-known locations. Results come back through onLocationReady, and onError
     * ignores them.
     */
    SimpleLocationGetter getter;

    /**
     * Builds a new fragment on every call.
     */
    public static MapFragment getInstance() {
        return new MapFragment();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, resets the readout to a 0.0 placeholder with the
        // currently stored unit.
        if (isVisibleToUser) {
            TinyDB db = TinyDB.getInstance(getActivity());
            String type = db.getString("db_uType");
            setValues(type);
        }
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_map, container, false);

        speedTxt = rootView.findViewById(R.id.speed_txt);
        Typeface m_typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");
        speedTxt.setTypeface(m_typeface);

        // Only warns the user. The map and location setup below still go ahead.
        if (!MapUtils.isGpsEnabled(getActivity())) {
            Toast.makeText(getActivity(), "GPS not enabled.Please enable GPS to get current Location!", Toast.LENGTH_LONG).show();
        }

        getter = new SimpleLocationGetter(getActivity(), this);
        mMapView = rootView.findViewById(R.id.map);
        // MapView must get onCreate with the saved state before any other call. onResume follows
        // at once so the map renders even before the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();
        getter.getLastLocation();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The callback and the request must exist before requestLocationUpdates, which passes both
        // fields. With a null looper, callbacks come on the calling thread's looper.
        createLocationCallback();
        createLocationRequest();
        mFusedLocationClient.requestLocationUpdates(mFusedLocationRequest, mLocationCallback, null);
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requested last, so onMapReady runs only after the MapView and the location updates are
        // set up.
        mMapView.getMapAsync(this);


        return rootView;
    }


    private void setValues(String type){
        if(speedTxt == null)
            return;

        // Writes a zero placeholder with the unit label. Any other key leaves the text as it is.
        switch (type){
            case "km/h":
                speedTxt.setText(" 0.0 \n Km/h ");
                break;
            case "mp/h":
                speedTxt.setText(" 0.0 \n MPH ");
                break;
            case "knot":
                speedTxt.setText(" 0.0 \n KNOT ");
                break;
            default:
                break;
        }
    }

    /**
     * Each fused result uses the newest location in the batch. It logs the coordinates before the
     * null check on mMap, then jumps the camera to the point and animates to zoom 15.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                super.onLocationResult(locationResult);
                updatedLoc = locationResult.getLastLocation();
                double latitude = updatedLoc.getLatitude();
                double longitude = updatedLoc.getLongitude();
                Log.e("LatLog: ", latitude + " " + longitude);
                LatLng myLocation = new LatLng(latitude, longitude);
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocation).zoom(15).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                Log.d("testingvalue", " " + updatedLoc.getLatitude() + " " + updatedLoc.getLongitude());
            }
        };
    }

    private void createLocationRequest() {
        mFusedLocationRequest = new LocationRequest();
        // High accuracy favors GPS fixes, and no interval or other setting is set here.
        mFusedLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Stores the map first so both location paths can move its camera. Then it asks for fine
     * location; only a grant turns on the my-location layer, and a denial leaves the map without
     * it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Permissions.check(getActivity(), "android.permission.ACCESS_FINE_LOCATION", null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mMap.setMyLocationEnabled(true);
            }
        });
    }


    /**
     * Asks again for the last known location. The result comes back through onLocationReady.
     */
    @Override
    public void gpsStatus() {
        getter.getLastLocation();
    }

    /**
     * The unit is read again from TinyDB on every event, so the readout follows the stored key
     * even though speedUpdate does nothing. For example, a speed of 3.14159 with "mp/h" shows
     * "3.14\n MPH ". An unknown key leaves the text unchanged.
     */
    @Subscribe
    public void onLocationChangeEvent(LocationChangeEvent event) {
        Log.d("Check","onLocationChangeEvent: ");
        getActivity().runOnUiThread(() -> {
            if (event.getDistance() >= 0 && event.getSpeed() >= 0 && event.getTotalTime() >= 0) {
                double rSpeed = roundTwoDecimal(event.getSpeed());
                String type = TinyDB.getInstance(getActivity()).getString("db_uType");
                switch (type) {
                    case "km/h":
                        speedTxt.setText(String.valueOf(rSpeed) + "\n Km/h ");
                        break;
                    case "mp/h":
                        speedTxt.setText(String.valueOf(rSpeed) + "\n MPH ");
                        break;
                    case "knot":
                        speedTxt.setText(String.valueOf(rSpeed) + "\n KNOT ");
                        break;
                    default:
                        break;
                }
            } else {
                speedTxt.setText(" 0.0\n Km/h");
            }
        });
    }


    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.#");
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Same scale-by-100 rounding: 3.14159 becomes 314, then 3.14.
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

    @Override
    public void speedoStop() {

    }


    /**
     * Resumes the MapView and joins the bus. onPause reverses both, so no events update speedTxt
     * while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        BusProvider.getInstance().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        BusProvider.getInstance().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the request in onCreateView, so a new view does not add a second one.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Frees the MapView after onDestroyView has already stopped the fused updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void speedUpdate(String type) {

    }

    /**
     * Same camera move as the fused callback, used for the single result from the getter. It is
     * ignored if the map is not ready yet.
     */
    @Override
    public void onLocationReady(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Log.e("LatLog: ", latitude + " " + longitude);
        LatLng myLocation = new LatLng(latitude, longitude);
        if (mMap == null) return;
        mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocation).zoom(15).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onError(String message) {

    }
}
