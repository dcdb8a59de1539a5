/*
 * A FragmentPagerAdapter backed by two parallel lists that addFragment fills; getItem, getCount
 * and getPageTitle all index them by page position.
 */
package io.jalrivik.basic.util.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The checkout screen's pages, one titled fragment each, in the order added. */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds a page after the ones already added; the title is what the tab shows.
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together, so index i holds the fragment and the title of the same page.
        // getCount reads only the fragment list, so the two lists must stay the same length.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
