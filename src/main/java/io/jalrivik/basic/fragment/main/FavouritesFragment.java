/*
 * Opens a Realm when the view is created and closes it when the view is destroyed. Between the
 * two, each onResume reads the preferred store's favourite products from the cache and sets a
 * fresh ProductGridAdapter on the grid, whose empty view carries the favourites message.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.ProductGridAdapter;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.realm.Realm;

/**
 * Lists the products the user marked as favourites in the preferred store, as a product grid; a
 * tap opens the product.
 */
public class FavouritesFragment extends Fragment {

    private Realm realm;
    private GridView productsGridView;

    public FavouritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_grid, container, false);
        productsGridView = (GridView) rootView.findViewById(R.id.productsGridView);
        TextView emptyView = (TextView) rootView.findViewById(R.id.productsEmpty);
        // Replaces the layout's empty text so that an empty grid explains that there are no
        // favourites.
        emptyView.setText(R.string.favourites_empty);
        productsGridView.setEmptyView(emptyView);
        realm = RealmDbConfiguration.getRealm(getActivity());
        return rootView;
    }

    /**
     * Read on every resume, since the product screen adds and removes favourites.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The store is read on each resume, so a change of preferred store shows when the user
        // comes back to this page.
        String storeId = ContextHelper.getBusinessPreferredStore(getActivity());
        // A new adapter is built each time instead of refreshing the old one; the adapter's third
        // argument is left null.
        productsGridView.setAdapter(new ProductGridAdapter(getActivity(),
                new BusinessCacheHelper(realm).getFavoriteProducts(storeId), null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with the view; onResume runs again only after onCreateView has reopened the
        // Realm.
        realm.close();
    }
}
