/*
 * Reads the category's products from the Realm cache when the view is created and hands a list of
 * product summaries to the grid adapter. The Realm instance is opened in onCreateView and closed
 * in onDestroyView, so it lives exactly as long as the view.
 */
package io.jalrivik.basic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.ProductGridAdapter;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * One category tab of the tabbed product screen: the grid of the products of the category its
 * CATEGORY_ID_INTENT and CATEGORY_NAME_INTENT arguments name. The screen recreates the tabs when
 * the cache changes, so the grid is read once.
 */
public class ProductGridTabViewFragment extends Fragment {

    /**
     * The summaries given to the adapter come from this instance, so they must not be used after
     * onDestroyView closes it.
     */
    private Realm realm;

    /**
     * Android recreates fragments through this no-argument constructor, so all input arrives
     * through the arguments bundle.
     */
    public ProductGridTabViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_grid, container, false);
        GridView productsGridView = (GridView) rootView.findViewById(R.id.productsGridView);
        // With no products, the productsEmpty view shows instead of the grid.
        productsGridView.setEmptyView(rootView.findViewById(R.id.productsEmpty));

        realm = RealmDbConfiguration.getRealm(getActivity());
        RealmResults<BusinessCategoryCache> category = new BusinessCacheHelper(realm)
                .getProducts(getArguments().getString(ContextHelper.CATEGORY_ID_INTENT));
        ArrayList<ProductSummaryCache> products = new ArrayList<>();
        // Only the first matching category is used; an unknown id leaves the list empty.
        if (category.size() > 0) {
            for (ProductFullDetailsCache productFullDetailsCache : category.get(0).getProductsFullDetails()) {
                products.add(productFullDetailsCache.getProductSummary());
            }
        }
        productsGridView.setAdapter(new ProductGridAdapter(getActivity(), products,
                getArguments().getString(ContextHelper.CATEGORY_NAME_INTENT)));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed after super, once the view that used its objects is gone.
        realm.close();
    }
}
