/*
 * Shows one category's products and sub-categories from a Realm cache in two grids, each cut to
 * four items until its "view all" label is tapped. onCreate opens the Realm and builds both grids,
 * then loads sub-categories before products, because updateView reads the categories list to
 * decide whether to trim products. Realm change listeners reload either list when the cache
 * changes. The action bar adds a store chooser and a product search that walks the category tree
 * recursively and feeds rows through a MatrixCursor into the suggestion adapter. onResume
 * refreshes the cart button and network banner and registers this instance with the app for
 * connectivity and cache-update callbacks; onDestroy removes the Realm listeners and closes the
 * Realm.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.ItemSearchAdapter;
import io.jalrivik.basic.adapter.ProductGridViewAdapter;
import io.jalrivik.basic.adapter.SubCategoryGridViewAdapter;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.GridSpacingItemDecoration;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseAppCompactActivity implements ConnectivityReceiver.ConnectivityReceiverListener, RealmDbUpdateReceiver.RealmDbUpdateListener {

    /**
     * Cursor column names shared by three places: the MatrixCursor built in onQueryTextChange, the
     * adapter's from array, and the lookups in onSuggestionClick. Renaming one means renaming all
     * three.
     */
    private static final String COLUMN_PRODUCT_NAME = "productName";
    private static final String COLUMN_PRODUCT_IMAGE = "productImage";
    private static final String COLUMN_PRODUCT_ID = "productID";
    public static final String TAG = "ProductGridListActivity";
    public Fragment fragment;
    /**
     * Lists longer than this are cut to their first four items and the matching "view all" label
     * is shown. For example, 6 products give 4 cells plus the label, and 4 products give 4 cells
     * with no label.
     */
    private static final int DEFAULT_LIST_ITEM_SIZE = 4;

    private RecyclerView productsRecyclerView;
    private RecyclerView subCategoryRecyclerView;
    private SubCategoryGridViewAdapter subCategoryGridViewAdapter;
    private ProductGridViewAdapter productGridViewAdapter;

    private LinearLayout subCategoryLayout;
    private LinearLayout contentView;
    private LinearLayout simpleTabView;
    private RelativeLayout noProductsView;

    private LinearLayout networkErrorLayout;
    private TextView productLabel;
    /**
     * Full lists for the two grids. An adapter may hold a four-item copy instead, and the view-all
     * handlers later pass it these full lists.
     */
    private ArrayList<CategoryCache> categories;
    private ArrayList<ProductSummaryCache> products;
    private RealmResults<BusinessCategoryCache> allCategory;

    /**
     * Static so setCartUpdated can set it without an instance. onResume reads it and clears it, so
     * the cart animation plays once per update.
     */
    private static boolean cartUpdated;
    private FloatingActionButton cartFab;
    private TextView itemCountText;
    private Context context;
    /**
     * Ensures the incomplete-payments screen is opened at most once per instance of this activity.
     */
    private boolean isPaymentTryPageRedirected = false;
    private Realm realm;
    private BusinessCacheHelper businessCacheHelper;
    /**
     * Column count shared by both grid layout managers and both spacing decorations.
     */
    private int spanCount = 2;
    private int spacing = 15;
    /**
     * Kept as fields so onDestroy can remove each change listener from the same result object it
     * was added to.
     */
    private RealmResults<BusinessCategoryCache> productFullDetailsCaches;
    private RealmResults<BusinessCategoryCache> subCategoryCaches;
    private RealmChangeListener productUpdateChangeListener;
    private RealmChangeListener subCategoryUpdateChangeListener;
    private int cachingItemSize = 10;
    /**
     * Root category of this screen, used again as the starting point of the recursive product
     * search.
     */
    private String categoryId;
    private TextView productsViewAll;
    private TextView categoryViewAll;


    private FrameLayout dbUpdateLayout;

    /**
     * Created in onCreate with no cursor; each change to the search text swaps in a new cursor.
     */
    private SimpleCursorAdapter searchAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_grid_tab_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The name becomes the title and is handed to the product adapter. The id selects which
        // cached products and sub-categories are read.
        final String categoryName = intent.getStringExtra(ContextHelper.CATEGORY_NAME_INTENT);
        categoryId = intent.getStringExtra(ContextHelper.CATEGORY_ID_INTENT);

        setTitle(categoryName);

        context = getApplicationContext();
        // The Realm must be open before the helper is built, since every cache query below goes
        // through the helper.
        realm = RealmDbConfiguration.getRealm(context);
        businessCacheHelper = new BusinessCacheHelper(realm);
        allCategory = businessCacheHelper.getAllCategory();

        categories = new ArrayList<>();
        products = new ArrayList<>();
        productsRecyclerView = (RecyclerView) findViewById(R.id.products);
        subCategoryRecyclerView = (RecyclerView) findViewById(R.id.categories);
        subCategoryLayout = (LinearLayout) findViewById(R.id.subCategoryTabView);
        contentView = (LinearLayout) findViewById(R.id.contentView);
        simpleTabView = (LinearLayout) findViewById(R.id.simpleTabView);
        noProductsView = (RelativeLayout) findViewById(R.id.noProducts);


        productLabel = (TextView) findViewById(R.id.productLabel);
        categoryViewAll = (TextView) findViewById(R.id.categoryViewAll);
        productsViewAll = (TextView) findViewById(R.id.productsViewAll);

        // Both adapters must exist before updateSubCategories and updateCategories run, because
        // those calls pass lists straight to them.
        initGridView(categoryName);
        initSubCategoryGridView();

        // Rebuilds products from the full-detail entries of the first result only. When the result
        // is empty, the list is cleared but updateView is not called, so the grid keeps its last
        // layout.
        productUpdateChangeListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
            @Override
            public void onChange(RealmResults<BusinessCategoryCache> allCategories) {
                products.clear();
                if (allCategories.size() > 0) {
                    BusinessCategoryCache businessCategoryCache = allCategories.get(0);
                    for (ProductFullDetailsCache productFullDetailsCache : businessCategoryCache.getProductsFullDetails()) {
                        products.add(productFullDetailsCache.getProductSummary());
                    }
                    updateView(categoryName);
                }
            }
        };


        //Fetch and Populate sub category agenda
        subCategoryUpdateChangeListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
            @Override
            public void onChange(RealmResults<BusinessCategoryCache> allCategories) {

                // Each cache entry contributes its category to the list, in result order.
                categories.clear();
                if (!allCategories.isEmpty()) {
                    for (BusinessCategoryCache businessCategoryCache : allCategories) {
                        categories.add(businessCategoryCache.getCategory());
                    }
                    // Passes the first sub-category's parent id. updateSubCategoryView then counts
                    // that parent's products to decide whether to trim the sub-category grid.
                    updateSubCategoryView(categories.get(0).getParentCategoryId());
                }

            }
        };
        // Order matters here. If products were loaded first, categories would still be the empty
        // list from above, so updateView would always show every product with no view-all label.
        updateSubCategories(categoryId);
        updateCategories(categoryId, categoryName);
        setViewAllListners();

        cartFab = (FloatingActionButton) findViewById(R.id.cartActionFab);
        itemCountText = (TextView) findViewById(R.id.cartItemCount);
        // Reset on every create so an earlier flag cannot trigger the cart animation on a fresh
        // screen.
        cartUpdated = false;

        // Hides the cart button while the cart is empty. onResume repeats this check and also
        // shows the button again.
        int cartItemCount = CartHelper.getItemCount(context);
        if (cartItemCount == 0) {
            cartFab.setVisibility(View.GONE);
            itemCountText.setVisibility(View.INVISIBLE);
        }

        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreOrderFragment();
            }
        });

        networkErrorLayout = (LinearLayout) findViewById(R.id.networkErrorView);
        dbUpdateLayout = (FrameLayout) findViewById(R.id.db_update_progress);

        // Three columns map to two views, so the product id is not bound to any view. It travels
        // in the cursor so onSuggestionClick can read it.
        String[] from = new String[]{COLUMN_PRODUCT_NAME, COLUMN_PRODUCT_IMAGE, COLUMN_PRODUCT_ID};
        int[] to = new int[]{R.id.productName, R.id.productImage};
        // Starts with no cursor; onQueryTextChange supplies one for every change to the text.
        searchAdapter = new ItemSearchAdapter(this, R.layout.product_search_item_results, null, from, to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled. Only ids not matched below go to the superclass, and its answer is
        // returned instead.
        boolean isActionHandled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_notification:
                openNotificationFragment();
                break;
            case R.id.storeHint:
                openStoreActivity();
                break;
            default:
                isActionHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isActionHandled;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The store menu is inflated and set up before the search menu. Each handler looks up its
        // own item, so each inflate must come before the handler that finds its item.
        inflater.inflate(R.menu.actionbar_multistore_main, menu);
        multiStoreMenuHandle(menu);
        inflater.inflate(R.menu.actionabar_action_search, menu);
        searchMenuHandle(menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void openNotificationFragment() {

        // The extra's value is its own key, so MainActivity needs only to see that the extra is
        // present. This launch adds FLAG_ACTIVITY_NEW_TASK.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(ContextHelper.SHOW_NOTIFICATIONS, ContextHelper.SHOW_NOTIFICATIONS);
        startActivity(mainIntent);
    }


    public void openPreOrderFragment() {

        Log.d(TAG, "Called to Main Activity");
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Same key-as-value pattern as the notifications launch, but without the new-task flag.
        mainIntent.putExtra(ContextHelper.SHOW_MY_CART, ContextHelper.SHOW_MY_CART);
        startActivity(mainIntent);

    }

    private void updateCategories(String id, String categoryName) {
        // Replaces the list object rather than clearing it. Any list an adapter received earlier
        // keeps its old contents until updateView hands over the new one.
        products = new ArrayList<>();
        productFullDetailsCaches = businessCacheHelper.getProducts(id);
        productFullDetailsCaches.addChangeListener(productUpdateChangeListener);

        // Only the first matching cache entry is read, and each of its full-detail records is
        // reduced to its summary.
        if (null != productFullDetailsCaches && productFullDetailsCaches.size() > 0) {
            BusinessCategoryCache businessCategoryCache = productFullDetailsCaches.get(0);
            for (ProductFullDetailsCache productFullDetailsCache : businessCategoryCache.getProductsFullDetails()) {
                products.add(productFullDetailsCache.getProductSummary());
            }

        }
        // Runs even when no products were found, so the empty-state layout is applied on first
        // load too.
        updateView(categoryName);
    }

    private void updateSubCategories(String id) {
        // A fresh list, filled in cache order. updateView and checkEmptyProducts read it
        // afterwards.
        categories = new ArrayList<>();
        subCategoryCaches = businessCacheHelper.getSubCategories(id);

        subCategoryCaches.addChangeListener(subCategoryUpdateChangeListener);

        if (null != subCategoryCaches && subCategoryCaches.size() > 0) {
            for (BusinessCategoryCache businessCategoryCache : subCategoryCaches) {
                categories.add(businessCategoryCache.getCategory());
            }
        }

        // Passes this category's own id, whereas the change listener passes the parent id of the
        // first sub-category.
        updateSubCategoryView(id);
    }

    private void initGridView(String categoryName) {
        boolean includeEdge = false;
        // Keeps up to ten off-screen cells bound and caches their drawings to make scrolling back
        // cheaper.
        productsRecyclerView.setItemViewCacheSize(cachingItemSize);
        productsRecyclerView.setDrawingCacheEnabled(true);
        productsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The category name is passed to the product adapter along with the context.
        productGridViewAdapter = new ProductGridViewAdapter(categoryName, context);
        productsRecyclerView.setAdapter(productGridViewAdapter);
        // Two-column grid with uniform spacing. includeEdge is false for both grids.
        productsRecyclerView.setLayoutManager(new GridLayoutManager(ProductsActivity.this, spanCount));
        productsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
    }

    private void initSubCategoryGridView() {
        boolean includeEdge = false;
        // Same caching and two-column setup as the product grid, so both sections look alike.
        subCategoryRecyclerView.setItemViewCacheSize(cachingItemSize);
        subCategoryRecyclerView.setDrawingCacheEnabled(true);
        subCategoryRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        subCategoryGridViewAdapter = new SubCategoryGridViewAdapter(context);
        subCategoryRecyclerView.setAdapter(subCategoryGridViewAdapter);
        subCategoryRecyclerView.setLayoutManager(new GridLayoutManager(ProductsActivity.this, spanCount));
        subCategoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

    }

    private void setViewAllListners() {
        categoryViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the full list and hides the label. It stays hidden until the next
                // update decides again whether to trim.
                subCategoryGridViewAdapter.setCategories(categories);
                subCategoryGridViewAdapter.notifyDataSetChanged();
                categoryViewAll.setVisibility(View.GONE);

            }
        });
        productsViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the category label: the full product list replaces the four-item slice
                // and the label goes away.
                productGridViewAdapter.setProducts(products);
                productGridViewAdapter.notifyDataSetChanged();
                productsViewAll.setVisibility(View.GONE);

            }
        });
    }

    private void updateView(String categoryName) {
        // With products present there are three cases. With no sub-categories, every product is
        // shown. With sub-categories and more than four products, the first four are shown with
        // the label. Otherwise every product is shown. For example, 7 products and 2
        // sub-categories give 4 cells plus "view all".
        if (products.size() != 0) {

            simpleTabView.setVisibility(View.VISIBLE);
            if (categories.size() == 0) {
                productsViewAll.setVisibility(View.GONE);
                // The adapter now holds the products list object itself, not a copy.
                productGridViewAdapter.setProducts(products);
            } else if (products.size() > DEFAULT_LIST_ITEM_SIZE) {
                productsViewAll.setVisibility(View.VISIBLE);
                // slice the list
                List<ProductSummaryCache> allProducts = products;
                // subList is only a view into products, so it is copied. Later changes to products
                // then cannot disturb the adapter's four items.
                List<ProductSummaryCache> subListProducts = new ArrayList(allProducts.subList(0, DEFAULT_LIST_ITEM_SIZE));
                productGridViewAdapter.setProducts(subListProducts);
            } else {
                productsViewAll.setVisibility(View.GONE);
                productGridViewAdapter.setProducts(products);
            }
            productGridViewAdapter.notifyDataSetChanged();
        } else {
            // checkEmptyProducts runs first and shows the no-products view only if sub-categories
            // are empty too. Otherwise the product section is hidden and the sub-category layout
            // is set to fill the height.
            checkEmptyProducts();
            simpleTabView.setVisibility(View.GONE);
            subCategoryLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

    }

    private void checkEmptyProducts() {
        // Depends on categories being filled already, which the load order in onCreate ensures.
        if (products.size() == 0 && categories.size() == 0) {
            contentView.setVisibility(View.GONE);
            noProductsView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubCategoryView(String id) {
        if (categories.size() != 0) {
            // Counts products of the given category from the first cache entry. When there are
            // none, every sub-category is shown, since no product grid shares the screen.
            RealmResults<BusinessCategoryCache> businessCategoryCaches = businessCacheHelper.getProducts(id);
            BusinessCategoryCache businessCategoryCache = businessCategoryCaches.get(0);
            int productSize = businessCategoryCache.getProductsFullDetails().size();
            subCategoryLayout.setVisibility(View.VISIBLE);
            if (productSize == 0) {
                categoryViewAll.setVisibility(View.GONE);
                subCategoryGridViewAdapter.setCategories(categories);
            } else if (categories.size() > DEFAULT_LIST_ITEM_SIZE) {
                categoryViewAll.setVisibility(View.VISIBLE);
                // slice the list
                List<CategoryCache> allCategories = categories;
                // Copied for the same reason as the product slice: subList is only a view into
                // categories.
                List<CategoryCache> subListCategories = new ArrayList(allCategories.subList(0, DEFAULT_LIST_ITEM_SIZE));
                subCategoryGridViewAdapter.setCategories(subListCategories);
            } else {
                categoryViewAll.setVisibility(View.GONE);
                subCategoryGridViewAdapter.setCategories(categories);
            }
            subCategoryGridViewAdapter.notifyDataSetChanged();
        } else {
            // With no sub-categories, their section and the products label are both hidden.
            subCategoryLayout.setVisibility(View.GONE);
            productLabel.setVisibility(View.GONE);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both animations are loaded on every resume, but they play only when a cart update is
        // pending.
        Animation animFabShake = AnimationUtils
                .loadAnimation(context, R.anim.animate_shake);

        Animation animCountPopIn = AnimationUtils
                .loadAnimation(context, R.anim.animate_pop_in);

        // The null check guards the case where resume runs without the views bound by onCreate.
        if (cartFab != null) {
            int cartItemCount = CartHelper.getItemCount(context);
            if (cartItemCount == 0) {
                cartFab.setVisibility(View.GONE);
                itemCountText.setVisibility(View.INVISIBLE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                itemCountText.setText(String.valueOf(cartItemCount));
                itemCountText.setVisibility(View.VISIBLE);
                // Plays once per update. The count fades in from 0 to 1 after a 400 ms delay over
                // 150 ms while the shake and pop-in animations run, then the flag is cleared.
                if (cartUpdated) {
                    itemCountText.setAlpha(0f);
                    itemCountText.animate().setStartDelay(400).alpha(1f).setDuration(150);
                    cartFab.startAnimation(animFabShake);
                    itemCountText.startAnimation(animCountPopIn);
                    cartUpdated = false;
                }
            }
        }

        // Rebinds the visible product cells so they reflect any state changed while the screen was
        // paused.
        if (productGridViewAdapter != null) {
            productGridViewAdapter.notifyDataSetChanged();
        }
        // Connectivity is checked directly here, since changes that happened while paused did not
        // reach this instance.
        showNetworkErroView(ConnectivityReceiver.isConnected());
        // Registers this instance with the app so connectivity and cache-update callbacks arrive
        // while it is in front.
        JalrivikApp.getInstance().setConnectivityListener(this);
        JalrivikApp.getInstance().setRealmDbListener(this);

    }

    /**
     * The next onResume consumes this flag, then plays the cart animation and clears it.
     */
    public static void setCartUpdated() {
        cartUpdated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed before the Realm is closed below, because the results they
        // are attached to belong to that Realm.
        productFullDetailsCaches.removeChangeListener(productUpdateChangeListener);
        subCategoryCaches.removeChangeListener(subCategoryUpdateChangeListener);
        //this should be done to close the realm instance
        realm.close();

    }

    private void showNetworkErroView(boolean isConnected) {
        // When the device is connected and any payment type can be retried, the
        // incomplete-payments screen opens. The flag stops a second launch from this instance.
        if (isConnected) {
            networkErrorLayout.setVisibility(View.GONE);
            if (ContextHelper.getRetryablePaymentTypes(getApplicationContext()).size() > 0
                    && !isPaymentTryPageRedirected) {
                Intent intent = new Intent(this, InCompletePaymentsActivity.class);
                startActivity(intent);
                isPaymentTryPageRedirected = true;
            }
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void multiStoreMenuHandle(Menu menu) {

        // The store item stays in the menu but is hidden for businesses without multi-store
        // support.
        boolean isBusinessMultiStoreSupport = ContextHelper.isMultiStoreBusiness(getApplicationContext());
        MenuItem item = menu.findItem(R.id.storeHint);
        if (!isBusinessMultiStoreSupport) {
            item.setVisible(false);
        } else {
            multiStoreMenuActionHandle(item);
        }
    }

    private void multiStoreMenuActionHandle(MenuItem item) {
        // Shows the preferred store's name in the item's action view. A tap on that custom view
        // opens the store screen, the same target as selecting the menu item.
        if (item != null) {
            LinearLayout menuItemContent = (LinearLayout) item.getActionView().
                    findViewById(R.id.storeMenu);

            TextView storeName = (TextView) item.getActionView().
                    findViewById(R.id.storeName);

            // store  name text box
            String businessPreferredStoreName = ContextHelper.getBusinessPreferredStoreName(getApplicationContext());
            storeName.setText(businessPreferredStoreName);

            menuItemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openStoreActivity();

                }
            });
        }
    }

    public void openStoreActivity() {
        Log.d(TAG, "Open Store Activity >>");
        Intent storeIntent = new Intent(this, BusinessStoresActivity.class);
        // Sends the preferred store so the store screen can start from it.
        storeIntent.putExtra(ContextHelper.STORE_ACTIVITY_FRAG_INTENT, ContextHelper.getBusinessPreferredStore(getApplicationContext()));
        startActivity(storeIntent);

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Receives connectivity changes from ConnectivityReceiver and applies the same banner and
        // payment check as onResume.
        showNetworkErroView(isConnected);
    }

    private void searchMenuHandle(Menu menu) {

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Ties the search view to this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.product_search_hint));
        AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions can appear
        // from the first typed character.
        searchAutoCompleteTextView.setThreshold(0);
        Drawable transparantBackground =
                ContextCompat.getDrawable(this, R.drawable.transparent_background);
        // Gives the suggestion drop-down the transparent drawable as its background.
        searchAutoCompleteTextView.setDropDownBackgroundDrawable(transparantBackground);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {

                // Reads the tapped row from the current cursor. The name is shown without
                // submitting, then the product opens by its id column.
                ItemSearchAdapter adapter = (ItemSearchAdapter) searchView.getSuggestionsAdapter();
                Cursor cursor = adapter.getCursor();

                cursor.moveToPosition(position);
                searchView.setQuery(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)), false);
                String productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
                startProductDetailActivity(productId, searchView);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the selection as handled, so SearchView leaves the typed
                // query alone while suggestions are highlighted.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Collects matches from this category and every sub-category, then opens the first
                // one whose name equals the query ignoring case. For example, "tea" opens "Tea"
                // but not "Green Tea". Returning false lets SearchView carry on with its default
                // action.
                List<ProductSummaryCache> filteredProducts = new ArrayList<>();
                getProductsRecursively(filteredProducts, categoryId, s);
                for (int i = 0; i < filteredProducts.size(); i++) {
                    if (filteredProducts.get(i).getName().toLowerCase().equals(s.toLowerCase())) {
                        startProductDetailActivity(filteredProducts.get(i).getProductId(), searchView);
                        break;
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // CursorAdapter needs an "_id" column; the row index is used as its value.
                final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", COLUMN_PRODUCT_NAME,
                        COLUMN_PRODUCT_IMAGE, COLUMN_PRODUCT_ID});
                List<ProductSummaryCache> filteredProducts = new ArrayList<>();
                // The result list is rebuilt from the cache on every change to the text, with one
                // cursor row per match.
                getProductsRecursively(filteredProducts, categoryId, s);
                for (int i = 0; i < filteredProducts.size(); i++) {
                    matrixCursor.addRow(new Object[]{
                            i, filteredProducts.get(i).getName(), filteredProducts.get(i).getThumbImage(), filteredProducts.get(i).getProductId()});
                }

                // changeCursor closes the previous cursor, so only the latest result set stays
                // open.
                searchAdapter.changeCursor(matrixCursor);
                return false;
            }
        });
    }

    /**
     * Depth first: adds this category's matches for the query, then recurses into each
     * sub-category, so all results go into the passed list. Callers use that filled list; the
     * return value is the products field, and no caller reads it.
     */
    private List<ProductSummaryCache> getProductsRecursively(List<ProductSummaryCache> filteredProducts, String categoryId, String query) {
        filteredProducts.addAll(businessCacheHelper.getProducts(categoryId, query));
        RealmResults<BusinessCategoryCache> subCategories = businessCacheHelper.getSubCategories(categoryId);
        if (subCategories != null && subCategories.size() > 0) {
            for (BusinessCategoryCache subCat :
                    subCategories) {
                getProductsRecursively(filteredProducts, subCat.getCategory().getId(), query);
            }
        }
        return products;
    }

    private void startProductDetailActivity(String productId, SearchView searchView) {
        // isValid confirms the cached object still exists in the Realm before any of its fields
        // are read. Otherwise a toast is shown instead.
        ProductSummaryCache selectedProduct = businessCacheHelper.getProductSummaryCacheByProductId(productId);
        if (selectedProduct != null && selectedProduct.isValid()) {
            // The lowest price is formatted first, then has the currency applied, for the summary
            // extra. The raw lowest and highest values are sent as separate extras.
            String price = ContextHelper.formatPrice(String.valueOf(selectedProduct.getPrice().getLowest()));
            BusinessCategoryCache businessCategoryCache = businessCacheHelper.getBusinessCategoryFromProductId(productId);
            Intent intent = new Intent(this, ProductDetailActivity.class);

            intent.putExtra(ContextHelper.PRODUCT_ID_INTENT, selectedProduct.getProductId());

            intent.putExtra(ContextHelper.PRODUCT_NAME_INTENT, selectedProduct.getName());
            intent.putExtra(ContextHelper.PRODUCT_THUMBNAIL_INTENT, selectedProduct.getThumbImage());
            intent.putExtra(ContextHelper.CATEGORY_NAME_INTENT, businessCategoryCache.getCategory().getName());
            intent.putExtra(ContextHelper.PRICE_SUMMARY_INTENT,
                    ContextHelper.formatPriceWithCurrency(this, price));
            intent.putExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_LOW_INTENT, selectedProduct.getPrice().getLowest());
            intent.putExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_HIGH_INTENT, selectedProduct.getPrice().getHighest());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The search view is cleared, collapsed and unfocused before leaving, so it is reset
            // when the user returns.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
            startActivity(intent);
        } else {
            ContextHelper.displayToast(getString(R.string.realm_db_product_not_available), ProductsActivity.this);
        }

    }

    @Override
    public void updateProgress() {
        // A cache update has started. Product clicks are turned off, the progress overlay is
        // shown, and touches on the product grid are consumed.
        productGridViewAdapter.isClickable = false;
        dbUpdateLayout.setVisibility(View.VISIBLE);
        handleViewScroll(true);

    }

    private void handleViewScroll(final boolean isScrollEnabled) {
        // Each call replaces the previous touch listener, so the latest call decides whether the
        // grid takes touches.
        productsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return isScrollEnabled; //true for disabling scroll, false for enabling scroll.
            }
        });
    }

    @Override
    public void updateComplete() {

        // Animates the overlay to its resting position at full opacity over one second. When the
        // animation ends, it hides the overlay, turns clicks back on, rebinds the cells and lets
        // the grid scroll again.
        dbUpdateLayout.animate().translationY(0).alpha(1.0f)
                .setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dbUpdateLayout.setVisibility(View.GONE);
                productGridViewAdapter.isClickable = true;
                productGridViewAdapter.notifyDataSetChanged();
                handleViewScroll(false);
            }
        });
    }

    @Override
    public void updateFailed() {

    }
}
