// Replacement of MagicIndicator's IPagerIndicator: the indicator drawn under the titles, fed
// with the pager's scroll and the titles' positions.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Indicator of a CommonNavigator; follows the pager's scrolling.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Gives the bounds of every title, in title order. */
    void onPositionDataProvide(List<PositionData> dataList);
}
