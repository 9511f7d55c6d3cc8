/*
 * Stand-in for MagicIndicator (not served): the mark drawn under the selected title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    /**
     * The third argument is the title count here; in the library it is the pixel offset, and title
     * positions come through onPositionDataProvide.
     */
    void onPageScrolled(int position, float positionOffset, int count);
}
