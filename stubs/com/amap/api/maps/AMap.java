// Stand-in for the AMap 3D map SDK (map rendering needs AMap's native libraries and servers, not
// available here): the map controller of MapView. The device location comes from Android's
// LocationManager; markers are kept and listed by the MapView.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map: its location layer and markers.
 */
public class AMap {

    private final Context context;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;

    AMap(Context context, MapView view) {
        this.context = context;
        this.view = view;
    }

    /** Deletes the cached map tiles; no tiles are cached here. */
    public void removecache() {
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
        view.render();
    }

    /** Draws the map again. */
    public void reloadMap() {
        view.render();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style != null ? style : new MyLocationStyle();
        view.render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Turns the location layer on or off; getMyLocation answers only while it is on. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.render();
    }

    /**
     * The device location while the location layer is on: the newer of the last known GPS and
     * network locations. Null when the layer is off, permission is missing or there is no fix.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void addMarker(MarkerOptions options) {
        if (options == null) return;
        markers.add(options);
        view.render();
    }

    /** The map as text: the location (when shown) and the markers' titles. */
    String describe() {
        StringBuilder text = new StringBuilder();
        if (myLocationEnabled && myLocationStyle.isMyLocationShowing()) {
            Location location = getMyLocation();
            text.append("我的位置：");
            text.append(location == null ? "暂无定位"
                    : String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
        }
        if (!markers.isEmpty()) {
            if (text.length() > 0) text.append('\n');
            text.append("标记：");
            for (int i = 0; i < markers.size(); i++) {
                MarkerOptions marker = markers.get(i);
                if (i > 0) text.append("、");
                LatLng position = marker.getPosition();
                String title = marker.getTitle();
                if (title != null && !title.isEmpty()) {
                    text.append(title);
                } else if (position != null) {
                    text.append(String.format(Locale.US, "%.6f, %.6f", position.latitude, position.longitude));
                }
            }
        }
        return text.toString();
    }
}
