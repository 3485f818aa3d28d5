// Replacement for contrarywind WheelView (com.contrarywind; not servable here: no registry here serves it): the items of a wheel.
package com.contrarywind.adapter;

/**
 * Supplies the items a WheelView shows; each item is shown as its toString().
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
