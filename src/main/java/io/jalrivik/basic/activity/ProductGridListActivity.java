/*
 * Shows the products of one business category in a grid, with a tab for each cached category when
 * more than one exists. onCreate reads the chosen category from the intent, opens a Realm, builds
 * the tab pager over all cached categories, then loads the chosen category's products into the
 * grid. It also attaches a change listener so later Realm updates rebuild the grid and the pager.
 * onResume refreshes the cart button and registers this activity for connectivity and
 * database-update callbacks, and onDestroy detaches the listener and closes the Realm opened in
 * onCreate.
 */
package io.jalrivik.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.ProductGridAdapter;
import io.jalrivik.basic.fragment.ProductGridTabViewFragment;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.widget.CustomTabLayout;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * This is the activity shows the grid view of available products
 * In a particular category
 */
public class ProductGridListActivity extends BaseAppCompactActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener, RealmDbUpdateReceiver.RealmDbUpdateListener {
    public static final String TAG = "ProductGridListActivity";
    private TextView itemCountText;
    private FloatingActionButton cartFab;
    /**
     * Static, so it is shared by every instance: setCartUpdated raises it, onCreate clears it, and
     * onResume plays the cart animations once and clears it again.
     */
    private static boolean cartUpdated;
    public Fragment fragment;
    private ProductTabPagerAdapter productTabPagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout networkErrorLayout;
    private BusinessCacheHelper businessCacheHelper;
    /**
     * Ordered list of all cached categories that drives the tab count, the tab titles and the
     * fragment built for each page, so tab index and list index always match.
     */
    private RealmResults<BusinessCategoryCache> allCategory;
    private Realm realm;
    private Context context;
    private GridView productsGridView;
    private RealmChangeListener productUpdateChangeListener;
    /**
     * Holds the category results returned for the chosen category id; the change listener is
     * attached to it in updateCategories and removed from it in onDestroy.
     */
    private RealmResults<BusinessCategoryCache> productFullDetailsCaches;
    /**
     * Set after the first redirect so the incomplete-payments screen is opened at most once per
     * activity instance, even as connectivity changes repeatedly.
     */
    private boolean isPaymentTryPageRedirected = false;
    private FrameLayout dbUpdateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_grid_tab_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        final String categoryName = intent.getStringExtra(ContextHelper.CATEGORY_NAME_INTENT);
        final String categoryId = intent.getStringExtra(ContextHelper.CATEGORY_ID_INTENT);
        setTitle(categoryName);

        context = getApplicationContext();
        // The Realm opened here backs every RealmResults field of this activity and is closed in
        // onDestroy.
        realm = RealmDbConfiguration.getRealm(context);
        businessCacheHelper = new BusinessCacheHelper(realm);
        allCategory = businessCacheHelper.getAllCategory();

        productTabPagerAdapter = new ProductTabPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pagerView);
        mViewPager.setAdapter(productTabPagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying and
        // rebuilding them while swiping.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Changes the title only when the position lies inside the category list.
                if (allCategory.size() > position)
                    setTitle(allCategory.get(position).getCategory().getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final CustomTabLayout tabLayout = (CustomTabLayout) findViewById(R.id.slidingTabs);
        final LinearLayout customTabView = (LinearLayout) findViewById(R.id.customTabView);
        final LinearLayout simpleTabView = (LinearLayout) findViewById(R.id.simpleTabView);

        productsGridView = (GridView) findViewById(R.id.productsGridView);

        tabLayout.setupWithViewPager(mViewPager);

        // Selects the tab whose category id matches the intent's id; indexOf gives the tab
        // position because the tabs were built from allCategory in the same order. If nothing
        // matches, this loop selects no tab and the first tab stays active.
        for (BusinessCategoryCache businessCategoryCache : allCategory) {
            if (businessCategoryCache.getCategory().getId().equals(categoryId)) {
                int selectIndex = allCategory.indexOf(businessCategoryCache);
                tabLayout.getTabAt(selectIndex).select();
            }
        }

        // dpWidth is the screen width in density-independent pixels and minimumWidth a third of
        // it; for example 1080 px at density 3.0 gives 360 dp and a minimumWidth of 120.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int minimumWidth = (int) dpWidth / 3;
        // A single category hides the tab strip and shows the simple view; two or more categories
        // show the custom tab view instead.
        if (tabLayout.getTabCount() == 1) {
            customTabView.setVisibility(View.GONE);
            simpleTabView.setVisibility(View.VISIBLE);
            // Rebuilds the grid from the products of the first result whenever the watched
            // category changes, and refreshes the pager so its pages are recreated.
            productUpdateChangeListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
                @Override
                public void onChange(RealmResults<BusinessCategoryCache> element) {
                    ArrayList<ProductSummaryCache> products = new ArrayList<>();
                    productTabPagerAdapter.notifyDataSetChanged();
                    // An empty result after a change empties the grid.
                    if (element.size() > 0) {
                        for (ProductFullDetailsCache productFullDetailsCache : element.get(0).getProductsFullDetails()) {
                            String name = productFullDetailsCache.getProductSummary().getName();
                            Log.d(TAG, name);
                            products.add(productFullDetailsCache.getProductSummary());
                        }
                    }
                    updateView(products, categoryName);
                }
            };
            updateCategories(categoryId, categoryName);
        } else {
            customTabView.setVisibility(View.VISIBLE);
            // Same rebuild as the single-tab case, except that an empty result leaves the grid
            // showing its previous products.
            productUpdateChangeListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
                @Override
                public void onChange(RealmResults<BusinessCategoryCache> element) {
                    productTabPagerAdapter.notifyDataSetChanged();
                    ArrayList<ProductSummaryCache> products = new ArrayList<>();
                    if (element.size() > 0) {
                        for (ProductFullDetailsCache productFullDetailsCache : element.get(0).getProductsFullDetails()) {
                            products.add(productFullDetailsCache.getProductSummary());
                        }
                        updateView(products, categoryName);
                    }
                }
            };
            tabLayout.setMinimumWidth(minimumWidth);
            // Fixed mode is used when all tabs fit at the minimum width: with 360 dp and a minimum
            // of 120, two tabs give fixed, filling tabs, while five tabs switch to scrollable with
            // a minimum width of 360 / 5 = 72.
            if (tabLayout.getTabCount() < dpWidth / minimumWidth) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setMinimumWidth((int) dpWidth / tabLayout.getTabCount());
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            updateCategories(categoryId, categoryName);
        }

        cartFab = (FloatingActionButton) findViewById(R.id.cartActionFab);
        itemCountText = (TextView) findViewById(R.id.cartItemCount);
        // Clearing the static flag here means the first onResume after creation shows the count
        // without the shake and pop-in animations.
        cartUpdated = false;

        // Hides the cart button when the cart is empty; onResume repeats this check and also shows
        // the button and count when items exist.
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
    }

    /**
     * Queries the category's cached data and attaches the change listener before building the
     * first list, so later database changes rebuild the grid. Only the products of the first
     * result are shown, and an empty result gives an empty grid.
     */
    private void updateCategories(final String categoryId, String categoryName) {
        ArrayList<ProductSummaryCache> products = new ArrayList<>();
        productFullDetailsCaches = businessCacheHelper.getProducts(categoryId);
        productFullDetailsCaches.addChangeListener(productUpdateChangeListener);
        if (productFullDetailsCaches != null && productFullDetailsCaches.size() > 0) {
            for (ProductFullDetailsCache productFullDetailsCache : productFullDetailsCaches.get(0).getProductsFullDetails()) {
                products.add(productFullDetailsCache.getProductSummary());
            }
        }
        updateView(products, categoryName);
    }

    /**
     * A new adapter is created on every call instead of updating the old one, and setting it makes
     * the grid redraw with the given list.
     */
    private void updateView(ArrayList<ProductSummaryCache> products, String categoryName) {
        ProductGridAdapter productGridAdapter = new ProductGridAdapter(context, products, categoryName);
        productGridAdapter.notifyDataSetChanged();
        productsGridView.setAdapter(productGridAdapter);
    }


    /**
     * Defines the action when the user clicks an action button on the Action bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_notification:
                openNotificationFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the options menu shown on the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_actions_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts MainActivity in a new task, with SHOW_NOTIFICATIONS as both extra key and value to
     * mark the screen to show.
     */
    public void openNotificationFragment() {
        Intent mainIntent = new Intent(ProductGridListActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(ContextHelper.SHOW_NOTIFICATIONS, ContextHelper.SHOW_NOTIFICATIONS);
        startActivity(mainIntent);
    }

    /**
     * Same as openNotificationFragment but passes SHOW_MY_CART, so the cart button leads to the
     * cart screen.
     */
    public void openPreOrderFragment() {
        Intent mainIntent = new Intent(ProductGridListActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(ContextHelper.SHOW_MY_CART, ContextHelper.SHOW_MY_CART);
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showNetworkErroView(isConnected);
    }

    /**
     * Shows the database-update overlay while an update runs; updateComplete hides it again.
     */
    @Override
    public void updateProgress() {
        dbUpdateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateComplete() {
        dbUpdateLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateFailed() {

    }

    /**
     * Creates one ProductGridTabViewFragment per cached category, passing that category's id and
     * name as arguments; count and titles come straight from allCategory.
     */
    public class ProductTabPagerAdapter extends FragmentStatePagerAdapter {

        public ProductTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new ProductGridTabViewFragment();
            Bundle args = new Bundle();
            args.putString(ContextHelper.CATEGORY_ID_INTENT, allCategory.get(position).getCategory().getId());
            args.putString(ContextHelper.CATEGORY_NAME_INTENT, allCategory.get(position).getCategory().getName());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return allCategory.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return allCategory.get(position).getCategory().getName();
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged from the change listeners
            // recreate every page, so the tabs reflect the latest cached categories.
            return POSITION_NONE;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart button and count on every resume; when the cart was updated, the
        // count fades in after 400 ms over 150 ms while the button shakes and the count pops in,
        // then the flag is cleared.
        Animation fabAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_shake);
        Animation fabCountAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_pop_in);
        if (cartFab != null) {
            int cartItemCount = CartHelper.getItemCount(context);
            if (cartItemCount == 0) {
                cartFab.setVisibility(View.GONE);
                itemCountText.setVisibility(View.INVISIBLE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                itemCountText.setText(String.valueOf(cartItemCount));
                itemCountText.setVisibility(View.VISIBLE);

                if (cartUpdated) {
                    itemCountText.setAlpha(0.0f);
                    itemCountText.animate().setStartDelay(400).alpha(1.0f).setDuration(150);
                    cartFab.startAnimation(fabAnimation);
                    itemCountText.startAnimation(fabCountAnimation);
                    cartUpdated = false;
                }
            }
        }

        // Registers this activity for connectivity and database-update callbacks on every resume,
        // then applies the current connectivity state right away.
        JalrivikApp.getInstance().setConnectivityListener(this);
        JalrivikApp.getInstance().setRealmDbListener(this);
        showNetworkErroView(ConnectivityReceiver.isConnected());
    }

    /**
     * Static so other screens can mark the cart as changed without a reference to this activity;
     * the animation plays on this activity's next onResume.
     */
    public static void setCartUpdated() {
        cartUpdated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the Realm is closed, since the results it watches belong
        // to that Realm.
        productFullDetailsCaches.removeChangeListener(productUpdateChangeListener);
        realm.close();
    }

    private void showNetworkErroView(boolean isConnected) {
        if (isConnected) {
            networkErrorLayout.setVisibility(View.GONE);
            // When connected and any retryable payment types are stored, opens
            // InCompletePaymentsActivity, only once per activity instance.
            if (!isPaymentTryPageRedirected && ContextHelper.getRetryablePaymentTypes(getApplicationContext()).size() > 0) {
                Intent intent = new Intent(ProductGridListActivity.this, InCompletePaymentsActivity.class);
                startActivity(intent);
                isPaymentTryPageRedirected = true;
            }
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

}
