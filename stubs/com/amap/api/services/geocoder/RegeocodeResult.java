// Stand-in for the AMap search SDK (its services are AMap's servers, not available here): the
// answer to a reverse-geocoding request.
package com.amap.api.services.geocoder;

/**
 * The request and the address found for it.
 */
public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
