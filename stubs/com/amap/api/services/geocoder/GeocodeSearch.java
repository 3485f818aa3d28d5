// Stand-in for the AMap search SDK (reverse geocoding is done by AMap's servers, not available
// here): answers from the point it is given, with Android's Geocoder when the device has an
// address for it, else with the coordinates as "latitude,longitude" text. Like AMap it answers
// asynchronously on the main thread, with result code 1000 for success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding: the address of a point.
 */
public class GeocodeSearch {

    /** Result code of a successful search. */
    private static final int CODE_SUCCESS = 1000;

    /** Told the address found for a point. */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks up the query's point; the listener is told on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        if (!Geocoder.isPresent()) {
            answer(query, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(query, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(query, null);
                }
            });
        } else {
            // The blocking lookup may use the network, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                    } catch (Exception ignored) {
                    }
                    answer(query, addresses);
                }
            }, "GeocodeSearch").start();
        }
    }

    private void answer(final RegeocodeQuery query, List<Address> addresses) {
        String text = addresses == null || addresses.isEmpty() ? null : format(addresses.get(0));
        if (text == null || text.isEmpty()) {
            LatLonPoint point = query.getPoint();
            text = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        }
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always code 1000, even when the lookup failed and only the coordinates are
                    // given, unlike AMap, which reports a failed search with another code.
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /** The address lines joined, or its parts from province down to the place when it has no lines. */
    private static String format(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null) {
                if (text.length() > 0) text.append(' ');
                text.append(line);
            }
        }
        if (text.length() > 0) return text.toString();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
        for (String part : parts) {
            if (part != null && text.indexOf(part) < 0) text.append(part);
        }
        return text.toString();
    }
}
