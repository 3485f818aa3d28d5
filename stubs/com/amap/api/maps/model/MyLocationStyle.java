// Stand-in for the AMap 3D map SDK (not available here): how the device location is shown.
package com.amap.api.maps.model;

/**
 * Location layer style. The setters return this, so they chain.
 */
public class MyLocationStyle {

    private int myLocationType;
    private long interval = 1000L;
    private boolean showMyLocation = true;

    /** How the map follows the location (AMap's type numbers, e.g. 4 = follow and rotate). */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    /** How often, in milliseconds, the location is taken again. */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
