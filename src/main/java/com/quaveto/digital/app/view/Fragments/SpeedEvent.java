package com.quaveto.digital.app.view.Fragments;

/**
 * Implemented by the speed fragments. speedUpdate() passes a unit key: km/h, mp/h or knot.
 */
public interface SpeedEvent {

    void gpsStatus();

    void speedUpdate(String type);

    void speedoStop();
}
