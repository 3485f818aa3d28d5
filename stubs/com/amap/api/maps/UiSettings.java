// Stand-in for the AMap 3D map SDK (not available here): the map's control settings. The
// stand-in map draws no controls, so the setting is only kept.
package com.amap.api.maps;

/**
 * Map controls.
 */
public class UiSettings {

    private boolean myLocationButtonEnabled;

    UiSettings() {}

    /** Shows the button that moves the map to the device location. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
