// Stand-in for the AMap search SDK (its services are AMap's servers, not available here): a
// reverse-geocoding request.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * The point to find the address of, the search radius in metres and the coordinate system of
 * the point (e.g. "autonavi", "gps").
 */
public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        // The radius and type are only kept and never read, unlike AMap, whose search uses both.
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
