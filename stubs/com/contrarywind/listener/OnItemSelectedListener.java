// Replacement for contrarywind WheelView (com.contrarywind; not servable here: no registry here serves it): the wheel's selection callback.
package com.contrarywind.listener;

/**
 * Called when the user has moved a WheelView to an item (by dragging, flinging or tapping it).
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
