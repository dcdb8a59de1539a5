/*
 * Gives every tab of a TabLayout a shared minimum width. setMinimumWidth is used to take a value
 * in dp, which is converted to pixels and stored. Each measure pass then copies that width onto
 * every tab view in the tab strip before TabLayout measures as usual.
 */
package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The category tabs of the tabbed product screen. The minimum width it is given, in dp, is the
 * minimum width of each tab, so a screen can share its width among the tabs.
 */
public class CustomTabLayout extends TabLayout {

    /**
     * In pixels; 0 leaves TabLayout's own tab widths.
     */
    private int tabMinimumWidth;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMinimumWidth(int minimumWidthDp) {
        // Converts dp to pixels and rounds; for example, 90 dp at density 2.0 gives 180 px.
        tabMinimumWidth = Math.round(minimumWidthDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    /**
     * TabLayout resets the tab widths when tabs or the tab mode change, so they are applied on
     * every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Nothing happens while the width is 0, and a tab is only written when its width
            // differs, so tabs that already match are left alone on repeated measures.
            if (tabMinimumWidth > 0 && tabStrip.getChildAt(i).getMinimumWidth() != tabMinimumWidth) {
                tabStrip.getChildAt(i).setMinimumWidth(tabMinimumWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
