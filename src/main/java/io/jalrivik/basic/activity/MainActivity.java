/*
 * Hosts the app's main screen: a toolbar with a drawer toggle, a navigation drawer whose items
 * swap fragments into the main content container, and an action-bar store picker for multi-store
 * businesses. onCreate first places a category list, then redirectIntents replaces it according to
 * intent extras (cart, purchase history, an order transaction id or a push message id), and
 * optional flags may then open the cart or notifications on top. The drawer menu is shaped by
 * business info, the user token and resource booleans, plus one added item per merchant
 * configuration. Between onResume and onPause the activity listens for connectivity changes,
 * showing an error banner when offline and, at most once per activity instance, opening the
 * incomplete-payments screen when retryable payment types exist.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.R;
import io.jalrivik.basic.fragment.main.AppSettingsFragment;
import io.jalrivik.basic.fragment.main.CategoryListFragment;
import io.jalrivik.basic.fragment.main.ContactUsFragment;
import io.jalrivik.basic.fragment.main.FavouritesFragment;
import io.jalrivik.basic.fragment.main.GroupOrderingFragment;
import io.jalrivik.basic.fragment.main.MerchantSettingsFragment;
import io.jalrivik.basic.fragment.main.MyCartFragment;
import io.jalrivik.basic.fragment.main.MyRewardsFragment;
import io.jalrivik.basic.fragment.main.NotificationsFragment;
import io.jalrivik.basic.fragment.main.PurchaseHistoryFragment;
import io.jalrivik.basic.rest.domain.MerchantConfiguration;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.List;

/**
 * An {@link BaseAppCompactActivity} subclass that creates an instance of a fragment
 *
 * This class loads and manages the Nav Drawer, call Fragments and menu actions
 *
 * @see MyCartFragment
 */

public class MainActivity extends BaseAppCompactActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String TAG = "MainActivity";

    private DrawerLayout drawer;

    /**
     * Holds the fragment chosen by redirectIntents; selectDrawerItem declares a local of the same
     * name, so drawer navigation never updates this field.
     */
    public Fragment fragment;

    private NavigationView navigationView;

    /**
     * Item id given to every menu item that addMerchantConfigMenus adds, and matched by a case in
     * selectDrawerItem.
     */
    private static final int MERCHANT_SETTINGS_MENU_ITEM = 111;

    private LinearLayout networkErrorLayout;

    /**
     * Set once the incomplete-payments screen has been launched and never reset, so that screen
     * opens at most once per activity instance however often the connection comes back.
     */
    private boolean isPaymentTryPageRedirected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);

        //Optional order transaction id on intent <ORDER_TRX_ID_INTENT>

        String correlationId = getIntent().getStringExtra(ContextHelper.ORDER_TRX_ID_INTENT);

        // These extras pick the first fragment in redirectIntents; a missing extra yields null,
        // which every check below tolerates.
        String mFragIntentExtra = getIntent().getStringExtra(ContextHelper.MAIN_ACTIVITY_FRAG_INTENT);
        String mobileVerifiedIntentExtra = getIntent().getStringExtra(ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND);
        String showNotifications  = getIntent().getStringExtra(ContextHelper.SHOW_NOTIFICATIONS);
        String showMyCart = getIntent().getStringExtra(ContextHelper.SHOW_MY_CART);
        // -1 is the default meaning no push message was passed; redirectIntents compares against
        // the same value.
        long messageId = getIntent().getLongExtra(ContextHelper.GCM_MESSAGE_ID, -1);
        Log.d(TAG,String.valueOf(messageId));

        //Creating the ActionBarDrawerToggle separately provides the ability to add drawer indicator in the toolbar customization

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The drawer toggle built below supplies the indicator drawn in this home slot;
        // redirectIntents may swap the icon for a drawer image.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState must follow the listener registration so the indicator matches the drawer's
        // current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //Default fragment initialization
        updateInitialFragment();
        // Runs right after updateInitialFragment and replaces its category list. Later rules win:
        // with a CART extra and message id 42, the cart is chosen first, then
        // NotificationsFragment with argument 42 replaces it.
        redirectIntents(correlationId, mFragIntentExtra, mobileVerifiedIntentExtra, messageId);

        // The extra's value must equal the key string itself. The cart is added with a back-stack
        // entry, so Back returns to the fragment set by redirectIntents.
        if(showMyCart!=null && showMyCart.equals(ContextHelper.SHOW_MY_CART)){
            openPreOrderFragment();
        }

        // Replaces without a back-stack entry; if both flags are set, this commit comes after the
        // cart's, so notifications end up shown.
        if(showNotifications!=null && showNotifications.equals(ContextHelper.SHOW_NOTIFICATIONS)){
            openNotificationFragement();
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // All four header views come from the first header view of the drawer layout.
        ImageView navigationBackgroundImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.navigation_header_image);
        ImageView navigationAppIcon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.navigation_app_icon);
        TextView navigationUserHeaderText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.userNameText);
        TextView navigationBarAppNameHeaderText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.appNameText);


        //Set User Name Info
        String userName = (ContextHelper.getUserAccountDetails(this) != null ? ContextHelper.getUserAccountDetails(this).getFirstName() : getString(R.string.sidenav_guest_caption)) ;
        navigationUserHeaderText.setText(
                String.format(
                        getString(R.string.sidenav_top_user_name), userName
                ));
        navigationBarAppNameHeaderText.setText(
                String.format(
                        getString(R.string.sidenav_top_app_name), getString(R.string.app_name)
                ));

        ImageLoadHelper.loadGlideImage(this, R.drawable.starter_screen_bg, navigationBackgroundImage);

        Menu menuNav = navigationView.getMenu();

        // The menu is shaped before the listener below is attached, so merchant items added here
        // are already routed through selectDrawerItem.
        handleMenuItems(menuNav);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true tells NavigationView the selection was handled, so the
                        // item is shown as selected.
                        return true;
                    }
                });

    }



    /**
     * Chooses the first content fragment in three passes. The if/else picks among cart, purchase
     * history, cart after mobile verification, or the category list; then an order transaction id
     * overrides it with purchase history, and a message id overrides everything with
     * notifications.
     */
    private void redirectIntents(String correlationId, String mFragIntentExtra, String mobileVerifiedIntentExtra, long messageId){
        if(mFragIntentExtra != null && mFragIntentExtra.equals(ContextHelper.MainActivityFragments.CART.toString())){
            fragment = new MyCartFragment();
            // Cart branches keep the default up arrow; the other branches swap in the drawer icon.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if(mFragIntentExtra != null && mFragIntentExtra.equals(ContextHelper.MainActivityFragments.PURCHASE_HISTORY.toString())){
            fragment = new PurchaseHistoryFragment();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        } else if(mobileVerifiedIntentExtra != null && mobileVerifiedIntentExtra.equals(ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND)){
            fragment = new MyCartFragment();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else{
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            fragment = new CategoryListFragment();
        }

        // The id reaches PurchaseHistoryFragment as a fragment argument under the same key the
        // intent used.
        if (correlationId != null) {
            fragment = new PurchaseHistoryFragment();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            Bundle bundle = new Bundle();
            bundle.putString(ContextHelper.ORDER_TRX_ID_INTENT, correlationId);
            fragment.setArguments(bundle);
        }

        if(messageId != -1){
            fragment = new NotificationsFragment();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            Bundle bundle = new Bundle();
            bundle.putLong(ContextHelper.GCM_MESSAGE_ID, messageId);
            fragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // No back-stack entry is added, so Back from this fragment leaves the activity instead of
        // returning to the category list placed before it.
        fragmentManager.beginTransaction().replace(R.id.main_content_layout, fragment).commit();
    }

    /**
     *
     * Initialises the Fragment with {@link CategoryListFragment}
     *
     */

    private void updateInitialFragment() {
        Fragment fragment = null;
        Class fragmentClass = CategoryListFragment.class;
        try {
            // Exceptions from reflective creation are only logged.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch(Exception e) {
            Log.e(TAG, "Failed to get Fragment");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_content_layout, fragment).commit();

        // The banner view is looked up here; this must happen before onResume calls
        // showNetworkErroView, which sets its visibility.
        networkErrorLayout = (LinearLayout) findViewById(R.id.networkErrorView);
    }

    /**
     * Replaces the content with the Fragment matching the selected navigation drawer item
     * @param menuItem menu item from the navigation drawer
     */

    public void selectDrawerItem(MenuItem menuItem) {
        // Local fragment; the public field of the same name keeps its value from redirectIntents.
        Fragment fragment = null;
        Class fragmentClass = null;
        // Stays empty except for merchant items, whose title serves both as the URL lookup key and
        // as the fragment title.
        String merchantSettingTitle="";

        switch ( menuItem.getItemId() ) {
            case R.id.nav_home:
                fragmentClass = CategoryListFragment.class;
                break;
            case R.id.nav_my_cart:
                fragmentClass = MyCartFragment.class;
                break;
            case R.id.action_notification:
                fragmentClass = NotificationsFragment.class;
                break;
            case R.id.nav_app_settings:
                fragmentClass = AppSettingsFragment.class;
                break;
            case R.id.nav_my_purchases:
                fragmentClass = PurchaseHistoryFragment.class;
                break;
            case R.id.nav_my_rewards:
                fragmentClass = MyRewardsFragment.class;
                break;
            case R.id.nav_favourites:
                fragmentClass = FavouritesFragment.class;
                break;
            case R.id.nav_group_ordering:
                fragmentClass = GroupOrderingFragment.class;
                break;
            case R.id.nav_contact_us:
                fragmentClass = ContactUsFragment.class;
                break;
            // Sign out sets no fragment class, so the newInstance call below throws, the exception
            // is caught and logged, fragment stays null and no transaction runs.
            case R.id.nav_sign_out:
                signOut();
                break;
            // Every merchant menu item shares this id; the title read below tells them apart.
            case MERCHANT_SETTINGS_MENU_ITEM:
                fragmentClass = MerchantSettingsFragment.class;
                menuItem.setChecked(true);
                merchantSettingTitle = menuItem.getTitle().toString();
                break;
            default:
                fragmentClass = CategoryListFragment.class;
                break;
        }

        try {
            fragment = (Fragment) fragmentClass.newInstance();
            // Only merchant fragments get arguments: the URL looked up by label and the label
            // itself.
            if(fragmentClass.equals(MerchantSettingsFragment.class)){
                Bundle bundle = new Bundle();
                bundle.putString(ContextHelper.MERCHANT_SETTING_URL, getRedirectUrl(merchantSettingTitle));
                bundle.putString(ContextHelper.MERCHANT_SETTING_TITLE, merchantSettingTitle);
                fragment.setArguments(bundle);
            }

        } catch(Exception e) {
            Log.e(TAG, "Failed to get Fragment");
        }

        if(fragment!=null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Normal screens go on the back stack so Back returns to the previous screen; merchant
            // screens replace the content without an entry.
            if(!fragmentClass.equals(MerchantSettingsFragment.class)) {
                fragmentManager.beginTransaction().replace(R.id.main_content_layout, fragment).addToBackStack("").commit();
            }else{
                fragmentManager.beginTransaction().replace(R.id.main_content_layout, fragment).commit();
            }
            setTitle(menuItem.getTitle());
        }

        // Runs even when no fragment was created, as after sign out.
        menuItem.setChecked(true);
        drawer.closeDrawers();
    }

    /**
     * Scans every merchant configuration and keeps the URL of the last one whose side-nav label
     * equals the title; with two configs labelled alike with URLs a and b, it returns b. Returns
     * an empty string when no label matches.
     */
    private String getRedirectUrl(String title) {

        String url="";
        List<MerchantConfiguration> merchantConfigurationsList = ContextHelper.getMerchantConfigurationsList(getApplicationContext());

        for(MerchantConfiguration merchantConfiguration: merchantConfigurationsList){
            if(merchantConfiguration.getSideNavLabel().equals(title)){
                url = merchantConfiguration.getUrl();
            }
        }
        return url;
    }

    /**
     * Sets each drawer item's visibility from three sources: business info (which may be null,
     * hiding the feature items), whether a user token is stored (an empty token counts as not
     * logged in), and the contact-us and app-settings resource booleans.
     */
    private void handleMenuItems(Menu menuNav){

            BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);
            boolean isContactUsRequired = getResources().getBoolean(R.bool.contact_us_required);
            boolean appSettingsRequired = getResources().getBoolean(R.bool.app_settings_required);

        // Merchant items are added first so the built-in items found below come from the complete
        // menu.
        addMerchantConfigMenus(menuNav);

            MenuItem appSettingsItem = menuNav.findItem(R.id.nav_app_settings);
            MenuItem myCartItem = menuNav.findItem(R.id.nav_my_cart);
            MenuItem myPurchasesItem = menuNav.findItem(R.id.nav_my_purchases);
            MenuItem myRewardsItem = menuNav.findItem(R.id.nav_my_rewards);
            MenuItem groupOrderingItem = menuNav.findItem(R.id.nav_group_ordering);
            MenuItem contactUsItem = menuNav.findItem(R.id.nav_contact_us);
            MenuItem signOutItem = menuNav.findItem(R.id.nav_sign_out);
            MenuItem notificationMenuItem = menuNav.findItem(R.id.action_notification);


            // Group ordering needs both the business flag and a logged-in user.
            if(businessInfo != null && businessInfo.isGroupOrderingEnabled() && !ContextHelper.getUserToken(this).isEmpty()){
                groupOrderingItem.setVisible(true);
            }else{
                groupOrderingItem.setVisible(false);
            }


            if( BusinessHelper.isStampCartEnabledBusiness(this) && !ContextHelper.getUserToken(this).isEmpty()){
                myRewardsItem.setVisible(true);
            }else{
                myRewardsItem.setVisible(false);
            }


            if( businessInfo != null && businessInfo.isPurchasingAllowed() && !ContextHelper.getUserToken(this).isEmpty()){
                myPurchasesItem.setVisible(true);
            }else{
                myPurchasesItem.setVisible(false);
            }

            if( appSettingsRequired ){
                appSettingsItem.setVisible(true);
            }else{
                appSettingsItem.setVisible(false);
            }

            // Unlike purchases, the cart only depends on purchasing being allowed, so guests see
            // it too.
            if( businessInfo != null && businessInfo.isPurchasingAllowed() ){
                myCartItem.setVisible(true);
            }else{
                myCartItem.setVisible(false);
            }

            // When accounts are created automatically the sign-out item is hidden; otherwise it
            // stays visible and, without a token, takes the guest logout title.
            if( businessInfo != null && businessInfo.isAutoConsumerAccountCreationEnabled() ){
                signOutItem.setVisible(false);
            }else{
                signOutItem.setVisible(true);

                if(ContextHelper.getUserToken(this).isEmpty()){
                    signOutItem.setTitle(R.string.title_guest_logout);
                }

            }

            if( isContactUsRequired ){
                contactUsItem.setVisible(true);
            }else{
                contactUsItem.setVisible(false);
            }

    }


    /**
     * Adds one checkable drawer item per merchant configuration, all with
     * MERCHANT_SETTINGS_MENU_ITEM as id, ordered from 5 upward: three configurations get orders 5,
     * 6 and 7. Each icon is resolved by its name among the app package's drawables. A null or
     * empty list adds nothing.
     */
    private void addMerchantConfigMenus(Menu menuNav){
        List<MerchantConfiguration> merchantConfigurationsList = ContextHelper.getMerchantConfigurationsList(getApplicationContext());
        int menuOrder=5;
        if(merchantConfigurationsList!=null && merchantConfigurationsList.size() > 0) {
           for(MerchantConfiguration merchantConfiguration :merchantConfigurationsList){
               int drawable = getApplicationContext().getResources().getIdentifier(merchantConfiguration.getIconName(), "drawable", getApplicationContext().getPackageName());
               menuNav.add(Menu.NONE, MERCHANT_SETTINGS_MENU_ITEM, menuOrder++, merchantConfiguration.getSideNavLabel()).setIcon(drawable).setCheckable(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
           }
        }
    }


    /**
     * Clears the stored token to an empty string (what the isEmpty checks treat as logged out),
     * the cart, account details and PayPal email, then starts StarterActivity with CLEAR_TASK and
     * NEW_TASK so the existing task is dropped.
     */
    private void signOut(){
        ContextHelper.saveUserToken(getBaseContext(),"");
        CartHelper.resetCart(getBaseContext());
        ContextHelper.saveUserAccountDetails(getBaseContext(), null);
        ContextHelper.clearPayPalEmail(getBaseContext());
        Intent mainIntent = new Intent(getBaseContext(), StarterActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(mainIntent);
    }

    /**
     * Replaces the content without a back-stack entry, unlike openPreOrderFragment.
     */
    public void openNotificationFragement(){
        Log.d(TAG,"Onclick Notification Fragment >> ");
        Fragment notificationFragment = new NotificationsFragment();
        notificationFragment.onAttach(getParent());
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_content_layout, notificationFragment).commit();
    }

    /**
     * Opens the store list, passing the business's preferred store as an extra.
     */
    public void openStoreActivity(){
        Log.d(TAG,"Open Store Activity >>");
        Intent intent = new Intent(this,BusinessStoresActivity.class);
        intent.putExtra(ContextHelper.STORE_ACTIVITY_FRAG_INTENT, ContextHelper.getBusinessPreferredStore(getApplicationContext()));
        startActivity(intent);
    }

    /**
     * Adds a back-stack entry so Back returns to the screen shown before the cart.
     */
    public void openPreOrderFragment(){
        Log.d(TAG,"Onclick openPreOrderFragment >> ");
        Fragment preOrderFragment = new MyCartFragment();
        preOrderFragment.onAttach(getParent());
        Log.d(TAG,"Begin preOrderFragment >> ");
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack("").replace(R.id.main_content_layout, preOrderFragment).commit();
    }


    /**
     * Inflates menu items to the Main activity action bar
     * @param menu Menu to be inflated
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //get menu items from actionbar_multistore_main.xml
        getMenuInflater().inflate(R.menu.actionbar_multistore_main, menu);
        // Shapes the store item on every options-menu creation, so the preferred store name is
        // read fresh from ContextHelper each time.
        multiStoreMenuHandle(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void multiStoreMenuHandle(Menu menu){
        //show the preferred store on the top right corner menu only for multi store businesses
        boolean isBusinessMultiStoreSupport = ContextHelper.isMultiStoreBusiness(getApplicationContext());
        // For single-store businesses the item is hidden; otherwise its custom action view shows
        // the preferred store name.
        MenuItem item = menu.findItem(R.id.storeHint);
        if(!isBusinessMultiStoreSupport){
            item.setVisible(false);
        }else{
            multiStoreMenuActionHandle(item);
        }
    }

    private void multiStoreMenuActionHandle(MenuItem item){
        if(item!=null){
            LinearLayout menuItemContent = (LinearLayout) item.getActionView().findViewById(R.id.storeMenu);
            TextView storeName = (TextView) item.getActionView().findViewById(R.id.storeName);
            String businessPreferredStoreName = ContextHelper.getBusinessPreferredStoreName(getApplicationContext());
            storeName.setText(businessPreferredStoreName);

            // Clicks on a custom action view are taken by that view, so the store screen is opened
            // from its own listener as well as from onOptionsItemSelected.
            menuItemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreActivity();
                }
            });
        }

    }

    /**
     * Inherited method is overridden providing action for the menu click items
     * @param item menu item to handle
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled; only unmatched ids defer to the superclass.
        boolean handle=true;

        switch ( item.getItemId() ) {
            // The home button is consumed with no further action.
            case android.R.id.home:
                break;
            case R.id.storeHint:
                handle=true;
                openStoreActivity();
                break;

            default:
                // Unknown items return whatever the superclass reports.
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers this screen again.
        JalrivikApp.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        JalrivikApp.getInstance().setConnectivityListener(this);
        // Checks the connection right away, since changes while paused were not delivered.
        showNetworkErroView(ConnectivityReceiver.isConnected());

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume whenever connectivity changes.
        showNetworkErroView(isConnected);
    }

    /**
     * Online hides the banner and, if any retryable payment types are stored and the
     * incomplete-payments screen was not yet opened, starts it once; offline shows the banner.
     */
    private void showNetworkErroView(boolean isConnected){
        if(isConnected){
            networkErrorLayout.setVisibility(View.GONE);
            if(ContextHelper.getRetryablePaymentTypes(getApplicationContext()).size() > 0 && !isPaymentTryPageRedirected){
                Intent intent = new Intent(this, InCompletePaymentsActivity.class);
                startActivity(intent);
                // Set right after launching so later resumes and reconnects do not open the screen
                // again.
                isPaymentTryPageRedirected = true;
            }
        }else{
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }
}
