// Stand-in for the AMap 3D map SDK (map rendering needs AMap's native libraries and servers, not
// available here): a FrameLayout that forwards the activity lifecycle to nothing and, instead of
// map tiles, shows in text the device location and the markers its AMap holds.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The map view. The screen forwards its lifecycle calls here.
 */
public class MapView extends FrameLayout {

    private TextView textView;
    private AMap map;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF666666);
        textView.setBackgroundColor(0xFFE8EEF2);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The map of this view (always the same one). */
    public AMap getMap() {
        if (map == null) {
            map = new AMap(getContext(), this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        render();
    }

    /** Shows the current location again. */
    public void onResume() {
        render();
    }

    public void onPause() {
    }

    /** Nothing to keep: the screen adds its markers again when it is recreated. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** No map tiles are held, so there is nothing to free. */
    public void onLowMemory() {
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    /** Writes the map's state into the view. */
    void render() {
        if (textView != null) {
            textView.setText(getMap().describe());
        }
    }
}
