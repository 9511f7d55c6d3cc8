/*
 * Stand-in for MagicIndicator (not served): a row of title views from the adapter, with the
 * adapter's indicator drawn over them. Adjust mode gives every title an equal share of the width.
 * The selected title hears onSelected, the others onDeselected; while the pager scrolls, the page
 * being left hears onLeave and the page coming in hears onEnter with how far it has come.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {

    /**
     * A plain row that never scrolls; the library puts titles outside adjust mode in a horizontal
     * scroll view.
     */
    private final LinearLayout titles;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        titles = new LinearLayout(context);
        addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Only stores the adapter; the library rebuilds the titles when an adapter is set on an
        // attached navigator, but here that waits for build.
        this.adapter = adapter;
    }

    /** Called when the navigator is put into its MagicIndicator. */
    public void build() {
        titles.removeAllViews();
        if (indicator != null) {
            removeView((View) indicator);
        }
        indicator = null;
        selected = -1;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(0);
    }

    public void onPageScrolled(int position, float positionOffset) {
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                // leftToRight is always true here, whatever way the pager moves; the library
                // passes the real direction.
                title(i).onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                title(i).onEnter(i, count, positionOffset, true);
            } else {
                title(i).onLeave(i, count, 1f, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, count);
        }
    }

    public void onPageSelected(int position) {
        int count = titles.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (i == position) {
                title(i).onSelected(i, count);
            } else if (i == selected || selected < 0) {
                title(i).onDeselected(i, count);
            }
        }
        selected = position;
        onPageScrolled(position, 0f);
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titles.getChildAt(index);
    }
}
