/*
 * Prints the main screen's title, its category names, the drawer header's texts and the visible
 * drawer entries after a normal start. It is a runnable demo rather than an assertion test.
 */
package io.jalrivik.basic;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

/**
 * The start command of the README: runs the app from its launcher against the stub server and
 * prints what the main screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // Categories load in the background, so the looper is pumped until the category list is in
        // the layout.
        waitUntil(() -> mainActivity.findViewById(R.id.categoryList) != null);

        System.out.println("== " + mainActivity.getTitle());
        ListView categoryList = (ListView) mainActivity.findViewById(R.id.categoryList);
        for (int i = 0; i < categoryList.getAdapter().getCount(); i++) {
            System.out.println("  category: " + ((CategoryCache) categoryList.getAdapter().getItem(i)).getName());
        }
        NavigationView navigationView = (NavigationView) mainActivity.findViewById(R.id.nav_view);
        printTexts(navigationView.getHeaderView(0), "  drawer header: ");
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden menu items are skipped, so only what the drawer shows is printed.
            if (item.isVisible()) {
                System.out.println("  drawer: " + item.getTitle());
            }
        }
    }

    private static void printTexts(View view, String prefix) {
        // Walks the view tree depth first: it prints each TextView's text with the prefix and
        // descends into ViewGroups. Any other view prints nothing.
        if (view instanceof TextView) {
            System.out.println(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
