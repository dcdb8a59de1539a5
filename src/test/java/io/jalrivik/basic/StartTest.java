package io.jalrivik.basic;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensMainScreenWithCategoriesFromServer() throws Exception {
        MainActivity mainActivity = startMainActivity();
        waitUntil(() -> mainActivity.findViewById(R.id.categoryList) != null);

        ListView categoryList = (ListView) mainActivity.findViewById(R.id.categoryList);
        assertEquals(3, categoryList.getAdapter().getCount());
        assertEquals("Pizza", ((CategoryCache) categoryList.getAdapter().getItem(0)).getName());

        categoryList.performItemClick(null, 1, 1);
        Intent products = nextStartedActivity(mainActivity);
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("cat-drinks", products.getStringExtra("CATEGORY_ID_INTENT"));
        assertEquals("Drinks", products.getStringExtra("CATEGORY_NAME_INTENT"));
    }
}
