/*
 * Lists the cached business categories from a Realm that stays open for the lifetime of the view,
 * through an inner BaseAdapter that indexes the same RealmResults. A tap asks the cache whether
 * the tapped category has sub categories, uses the answer to choose which activity to start, and
 * passes the category's id and name as extras. The Realm is opened in onCreateView and closed in
 * onDestroyView, so the results, the adapter and the click handler are only valid between those
 * two calls.
 */
package io.jalrivik.basic.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.ProductGridListActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The home screen: the business's top-level categories from the catalogue cache. A tap opens the
 * category's products: its sub categories and products, or the category tabs.
 */
public class CategoryListFragment extends Fragment {

    private static final String TAG = "CategoryListFragment";

    /**
     * Opened in onCreateView and closed in onDestroyView; the category results and the
     * sub-category lookups on tap both read through it.
     */
    private Realm realm;

    public CategoryListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        ListView categoryList = (ListView) rootView.findViewById(R.id.categoryList);
        View emptyView = rootView.findViewById(R.id.categoryEmpty);

        realm = RealmDbConfiguration.getRealm(getActivity());
        // Live results from the open Realm; the adapter and the click handler share this one
        // instance, so their positions match.
        final RealmResults<BusinessCategoryCache> categories = new BusinessCacheHelper(realm).getAllCategory();
        Log.d(TAG, "Categories in cache: " + categories.size());

        // With no cached categories, the list shows the empty view in place of rows.
        categoryList.setEmptyView(emptyView);
        categoryList.setAdapter(new CategoryAdapter(categories));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the same results the adapter shows, so the
                // row and the tapped category always agree.
                CategoryCache category = categories.get(position).getCategory();
                // A category with sub categories opens their grid; one without opens the category
                // tabs on its own tab.
                boolean hasSubCategories = !new BusinessCacheHelper(realm).getSubCategories(category.getId()).isEmpty();
                Intent intent = new Intent(getActivity(), hasSubCategories ? ProductsActivity.class : ProductGridListActivity.class);
                // Both activities receive the same id and name extras.
                intent.putExtra(ContextHelper.CATEGORY_ID_INTENT, category.getId());
                intent.putExtra(ContextHelper.CATEGORY_NAME_INTENT, category.getName());
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back when the user returns from a product screen.
        getActivity().setTitle(R.string.title_home);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the Realm invalidates the category results; nothing may read them after this
        // point.
        realm.close();
    }

    /**
     * One row per category: its image and name.
     */
    private class CategoryAdapter extends BaseAdapter {

        private final RealmResults<BusinessCategoryCache> categories;

        CategoryAdapter(RealmResults<BusinessCategoryCache> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CategoryCache getItem(int position) {
            return categories.get(position).getCategory();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused, and its name and image are always set again so it never
            // shows the previous category.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
            }
            CategoryCache category = getItem(position);
            ((TextView) view.findViewById(R.id.categoryName)).setText(category.getName());
            ImageLoadHelper.loadImage(category.getImage(), (ImageView) view.findViewById(R.id.categoryImage));
            return view;
        }
    }
}
