// Replacement for MagicIndicator (net.lucode.hackware.magicindicator; not servable here: no registry
// here serves it): supplies the titles and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Gives a CommonNavigator its title count, title views and indicator.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * Unlike the library, there is no notifyDataSetChanged; new titles show only after setAdapter
     * is called again.
     */
    public abstract IPagerIndicator getIndicator(Context context);
}
