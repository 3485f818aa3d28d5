// Replacement for MagicIndicator (net.lucode.hackware.magicindicator; not servable here: no registry
// here serves it): the navigator a MagicIndicator shows.
package net.lucode.hackware.magicindicator.abs;

/**
 * The view inside a MagicIndicator; receives the pager's events.
 */
public interface IPagerNavigator {
    /** Called after the navigator has been added to its MagicIndicator. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /**
     * This interface has no onDetachFromMagicIndicator or notifyDataSetChanged, unlike the
     * library's.
     */
    void onPageScrollStateChanged(int state);
}
