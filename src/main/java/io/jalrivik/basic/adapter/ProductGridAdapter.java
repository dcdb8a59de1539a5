/*
 * Binds product cards for a GridView and shares its two static helpers with
 * ProductGridViewAdapter, so both grids fill cards and open products in the same way. getView
 * inflates product_grid_item only when there is no view to reuse, fills it through bindProduct,
 * and sets a listener that calls startProductDetailActivity. The category name given at
 * construction is passed to the detail screen, and when it is null it is resolved on each tap from
 * the cached business data.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.realm.Realm;

import java.util.List;

/**
 * Shows products as cards in a GridView: one category's products on the tabbed product screen,
 * or the favourites. A tap opens the product's detail screen.
 */
public class ProductGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProductSummaryCache> products;
    /**
     * Stays null for the favourites; it is never filled in here, so each tap looks the category up
     * again.
     */
    private final String categoryName;

    /**
     * A null category name (the favourites span categories) is looked up for each product tapped.
     */
    public ProductGridAdapter(Context context, List<ProductSummaryCache> products, String categoryName) {
        this.context = context;
        this.products = products;
        this.categoryName = categoryName;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        }
        // Final so the click listener keeps this position's product even after the view is reused.
        final ProductSummaryCache product = products.get(position);
        bindProduct(view, product);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categoryName is passed as it is; startProductDetailActivity reassigns only its
                // own parameter, so this field stays unchanged.
                startProductDetailActivity(context, product, categoryName);
            }
        });
        return view;
    }

    /**
     * Fills a product_grid_item card with the product's thumbnail, name and lowest price.
     */
    static void bindProduct(View view, ProductSummaryCache product) {
        ((TextView) view.findViewById(R.id.productName)).setText(product.getName());
        ((TextView) view.findViewById(R.id.productPrice)).setText(formatLowestPrice(view.getContext(), product));
        // Package-private, like startProductDetailActivity, so ProductGridViewAdapter can bind the
        // same card layout.
        ImageLoadHelper.loadImage(product.getThumbImage(), (ImageView) view.findViewById(R.id.productImage));
    }

    /**
     * Uses only the lowest price of the product's range, formatted by formatPrice and then given
     * the currency; the same text goes into the detail intent, so the card and the detail screen
     * show it the same way.
     */
    private static String formatLowestPrice(Context context, ProductSummaryCache product) {
        return ContextHelper.formatPriceWithCurrency(context,
                ContextHelper.formatPrice(String.valueOf(product.getPrice().getLowest())));
    }

    /**
     * Opens ProductDetailActivity with the extras it reads, as the product search does. The
     * context may be the application's, so the detail screen starts as a new task.
     */
    static void startProductDetailActivity(Context context, ProductSummaryCache product, String categoryName) {
        // Opens a Realm only for this lookup and closes it right after; the category comes from
        // the business cache entry that holds this product id.
        if (categoryName == null) {
            Realm realm = RealmDbConfiguration.getRealm(context);
            categoryName = new BusinessCacheHelper(realm).getBusinessCategoryFromProductId(product.getProductId())
                    .getCategory().getName();
            realm.close();
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // Every extra is keyed by a ContextHelper constant, so a key renamed here must also change
        // where the extras are read.
        intent.putExtra(ContextHelper.PRODUCT_ID_INTENT, product.getProductId());
        intent.putExtra(ContextHelper.PRODUCT_NAME_INTENT, product.getName());
        intent.putExtra(ContextHelper.PRODUCT_THUMBNAIL_INTENT, product.getThumbImage());
        intent.putExtra(ContextHelper.CATEGORY_NAME_INTENT, categoryName);
        intent.putExtra(ContextHelper.PRICE_SUMMARY_INTENT, formatLowestPrice(context, product));
        // The low and high prices are also sent as raw numbers, besides the formatted summary
        // text.
        intent.putExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_LOW_INTENT, product.getPrice().getLowest());
        intent.putExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_HIGH_INTENT, product.getPrice().getHighest());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
