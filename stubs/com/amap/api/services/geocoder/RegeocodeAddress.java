// Stand-in for the AMap search SDK (its services are AMap's servers, not available here): the
// address a reverse-geocoding request found.
package com.amap.api.services.geocoder;

/**
 * An address.
 */
public class RegeocodeAddress {

    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The address as one line of text. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
