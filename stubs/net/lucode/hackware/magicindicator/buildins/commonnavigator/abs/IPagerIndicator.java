// Replacement for MagicIndicator (net.lucode.hackware.magicindicator; not servable here: no registry
// here serves it): the indicator drawn under the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * A View of a CommonNavigator that marks the current title.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of the titles, in title order, after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
