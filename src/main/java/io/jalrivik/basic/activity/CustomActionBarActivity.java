/*
 * Builds a side navigation drawer whose entries depend on resource flags, business settings and
 * whether a user token is stored, then swaps the chosen entry's fragment into the content frame
 * when it is tapped. createMainMenu fills two lists in the same order, the static
 * ContextHelper.menuItems (title plus fragment) and the drawer's DrawerItem list, so one tapped
 * position indexes both. setNavigationDrawer looks its views up by id, so it needs a content view
 * that holds the drawer layout. The click listener keeps the last chosen fragment and title in
 * fields, and a null fragment marks the logout entry.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.fragment.main.AppSettingsFragment;
import io.jalrivik.basic.fragment.main.CategoryListFragment;
import io.jalrivik.basic.fragment.main.ContactUsFragment;
import io.jalrivik.basic.fragment.main.MyCartFragment;
import io.jalrivik.basic.fragment.main.NotificationsFragment;
import io.jalrivik.basic.fragment.main.PurchaseHistoryFragment;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.CustomDrawerAdapter;
import io.jalrivik.basic.util.DrawerItem;
import io.jalrivik.basic.util.MainMenuItem;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomActionBarActivity extends BaseAppCompactActivity {

    private static final String TAG = "CustomActionBarActivity";

    private DrawerLayout mDrawerLayout;
    private CustomDrawerAdapter mDrawerAdapter;
    private ListView mDrawerList;
    private LinearLayout mDrawer;

    private List<DrawerItem> mList;
    private CharSequence mTitle;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Fragment taken from menuItems on the last drawer tap; the same instance is handed back to
     * the transaction on every later tap of that entry.
     */
    public Fragment fragment;
    /**
     * Fetched lazily by whichever of the three fragment-swapping methods runs first, then reused.
     */
    public FragmentManager fragmentManager;
    /**
     * When this equals the CART fragment name, the home button finishes the activity instead of
     * toggling the drawer.
     */
    public String mFragIntentExtra;
    public String mobileVerifiedIntentExtra;

    private TextView cartCountText;

    /**
     * Reads the intent extras, builds the menu and wires adapter, toggle and click listener onto
     * the drawer views found by id.
     */
    public void setNavigationDrawer() {

        mFragIntentExtra = getIntent().getStringExtra(ContextHelper.MAIN_ACTIVITY_FRAG_INTENT);
        mobileVerifiedIntentExtra = getIntent().getStringExtra(ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND);

        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawer = (LinearLayout) findViewById(R.id.drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A new list on each call, because createMainMenu only appends to the list it is given.
        mList = new ArrayList<>();


        // The menu must be filled before the adapter is built on the list, so the first layout
        // already shows every entry.
        createMainMenu(mList);

        mDrawerAdapter = new CustomDrawerAdapter(this, R.layout.sidenav_drawer_layout, mList);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.sidenav_drawer_open, R.string.sidenav_drawer_close);

        // Registering the toggle as drawer listener lets it follow open and close events to update
        // its home icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(onDrawerItemSelected());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    /**
     * Appends at most six entries in a fixed order: home always, then cart, contact us, purchase
     * history, settings and logout as their conditions allow. Example: purchasing on, contact us
     * off, a token stored, settings on and auto account creation off gives home 0, cart 1, history
     * 2, settings 3, logout 4.
     */
    public void createMainMenu(List<DrawerItem> mList) {
        // The static list is cleared so repeated calls do not append duplicates; the caller's list
        // is not cleared here.
        ContextHelper.menuItems.clear();

        boolean isContactUsRequired = getResources().getBoolean(R.bool.contact_us_required);
        boolean appSettingsRequired = getResources().getBoolean(R.bool.app_settings_required);

        boolean isPurchasingAllowed = BusinessHelper.getBusinessInfo(this).isPurchasingAllowed();
        boolean isAutoAccountCreationEnabled = BusinessHelper.getBusinessInfo(this).isAutoConsumerAccountCreationEnabled();

        Fragment categoryFragment = new CategoryListFragment();
        MainMenuItem homeMainMenuItem = new MainMenuItem(getString(R.string.title_home), categoryFragment);
        ContextHelper.menuItems.add(homeMainMenuItem);
        // Home is always added first, so position 0 is always the category list.
        mList.add(new DrawerItem((getResources().getString(R.string.drawer_item_home)), R.drawable.drw_home, R.drawable.drw_home));

        if (isPurchasingAllowed) {
            Fragment preOrderFragment = new MyCartFragment();
            preOrderFragment.onAttach(this.getParent());
            MainMenuItem preOrderMenuItem = new MainMenuItem(getString(R.string.title_pre_order), preOrderFragment);
            ContextHelper.menuItems.add(preOrderMenuItem);
            mList.add(new DrawerItem(getResources().getString(R.string.title_pre_order), R.drawable.cart, R.drawable.cart));
        }


        if (isContactUsRequired) {
            Fragment contactUsFragment = new ContactUsFragment();
            MainMenuItem contactUsMenuItem = new MainMenuItem(getString(R.string.title_contact_us), contactUsFragment);
            ContextHelper.menuItems.add(contactUsMenuItem);
            mList.add(new DrawerItem(getResources().getString(R.string.title_contact_us), R.drawable.contact_us, R.drawable.contact_us));
        }

        // Purchase history needs both purchasing allowed and a non-empty stored user token.
        if (isPurchasingAllowed && !ContextHelper.getUserToken(this).isEmpty()) {
            Fragment purchaseHistoryFragment = new PurchaseHistoryFragment();
            MainMenuItem purchaseHistoryItem = new MainMenuItem(getString(R.string.title_purchase_history), purchaseHistoryFragment);
            ContextHelper.menuItems.add(purchaseHistoryItem);
            mList.add(new DrawerItem(getResources().getString(R.string.title_purchase_history), R.drawable.purchace_history, R.drawable.purchace_history));
        }

        if (appSettingsRequired) {
            Fragment appSettingsFragment = new AppSettingsFragment();
            MainMenuItem appSetingsMenuItem = new MainMenuItem(getString(R.string.title_settings), appSettingsFragment);
            ContextHelper.menuItems.add(appSetingsMenuItem);
            mList.add(new DrawerItem(getResources().getString(R.string.title_settings), R.drawable.settings_nav, R.drawable.settings_nav));
        }

        // The logout entry carries a null fragment; the click handler recognises it by its title.
        if (!isAutoAccountCreationEnabled) {
            MainMenuItem logoutMenuItem = new MainMenuItem(getString(R.string.title_logout), null);
            ContextHelper.menuItems.add(logoutMenuItem);
            mList.add(new DrawerItem(getResources().getString(R.string.title_logout), R.drawable.drw_logout, R.drawable.drw_logout));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The main action bar menu is inflated before the superclass gets the menu.
        getMenuInflater().inflate(R.menu.actionbar_actions_main, menu);


        return super.onCreateOptionsMenu(menu);
    }

    private AdapterView.OnItemClickListener onDrawerItemSelected() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the tapped row as selected in the adapter before the switch picks the
                // entry.
                mDrawerAdapter.setSelectedItem(position);
                // Each case reads the same index from menuItems; since createMainMenu adds at most
                // six entries, positions 0 to 5 cover every row.
                switch (position) {
                    case 0:
                        MainMenuItem mainMenuItem = ContextHelper.menuItems.get(0);
                        mTitle = mainMenuItem.getItemTitle();
                        fragment = mainMenuItem.getFragment();
                        break;
                    case 1:
                        MainMenuItem mainMenuItem1 = ContextHelper.menuItems.get(1);
                        mTitle = mainMenuItem1.getItemTitle();
                        fragment = mainMenuItem1.getFragment();
                        break;
                    case 2:
                        MainMenuItem mainMenuItem2 = ContextHelper.menuItems.get(2);
                        mTitle = mainMenuItem2.getItemTitle();
                        fragment = mainMenuItem2.getFragment();
                        break;
                    case 3:
                        MainMenuItem mainMenuItem3 = ContextHelper.menuItems.get(3);
                        mTitle = mainMenuItem3.getItemTitle();
                        fragment = mainMenuItem3.getFragment();
                        break;
                    case 4:
                        MainMenuItem mainMenuItem4 = ContextHelper.menuItems.get(4);
                        mTitle = mainMenuItem4.getItemTitle();
                        fragment = mainMenuItem4.getFragment();
                        break;
                    case 5:
                        MainMenuItem mainMenuItem5 = ContextHelper.menuItems.get(5);
                        mTitle = mainMenuItem5.getItemTitle();
                        fragment = mainMenuItem5.getFragment();
                        break;
                }

                // A non-null fragment replaces whatever is in content_frame, the row is checked,
                // the drawer closes and the action bar takes the entry's title.
                if (fragment != null) {

                    if (fragmentManager == null) {
                        fragmentManager = getSupportFragmentManager();
                    }
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                            .commit();
                    mDrawerList.setItemChecked(position, true);
                    mDrawerList.setSelection(position);
                    mDrawerLayout.closeDrawer(mDrawer);
                    getSupportActionBar().setTitle(mTitle);
                } else if (TextUtils.equals(mTitle, getString(R.string.title_logout))) {
                    // Token, cart and account details are cleared before the starter screen is
                    // launched, so the signed-out state is already stored when it opens.
                    ContextHelper.saveUserToken(getBaseContext(), "");
                    CartHelper.resetCart(getBaseContext());
                    ContextHelper.saveUserAccountDetails(getBaseContext(), null);

                    Intent mainIntent = new Intent(getBaseContext(), StarterActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to
                    // the signed-in screens.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(mainIntent);
                } else {
                    // A null fragment with any other title only closes the drawer.
                    Log.d(TAG, "Error in creating fragment");
                    mDrawerLayout.closeDrawer(mDrawer);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActionHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opened for the cart, the home button acts as back and closes the activity.
                if (mFragIntentExtra != null && mFragIntentExtra.equals(ContextHelper.MainActivityFragments.CART.toString())) {
                    finish();
                } else {
                    isActionHandled = defaultDrawerToggleAction(item);
                }
                break;
            case R.id.action_notification:
                openNotificationFragement();
                break;
            default:
                isActionHandled = defaultDrawerToggleAction(item);
                break;
        }

        return isActionHandled;
    }

    public boolean defaultDrawerToggleAction(MenuItem item) {
        // The toggle consumes home taps to open or close the drawer; any other item falls through
        // to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new cart fragment on each call instead of reusing the one in menuItems, and leaves
     * the title and drawer selection unchanged.
     */
    public void openPreOrderFragment() {
        Log.d(TAG, "Onclick openPreOrderFragment >> ");
        Fragment preOrderFragment = new MyCartFragment();
        preOrderFragment.onAttach(this.getParent());
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        Log.d(TAG, "Begin preOrderFragment >> ");
        fragmentManager.beginTransaction().replace(R.id.content_frame, preOrderFragment)
                .commit();
    }

    /**
     * Like openPreOrderFragment, a new notifications fragment replaces content_frame without
     * touching the title or drawer selection.
     */
    public void openNotificationFragement(){
        Log.d(TAG, "Onclick Notification Fragment >> ");
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        notificationsFragment.onAttach(this.getParent());
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        Log.d(TAG, "Begin Notification Fragment >> ");
        fragmentManager.beginTransaction().replace(R.id.content_frame, notificationsFragment)
                .commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    /**
     * When the reset-cart item exists it is made visible and the notification item is left as it
     * is; either way the method returns true so the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (menu.findItem(R.id.action_reset_cart) != null) {
            menu.findItem(R.id.action_reset_cart).setVisible(true);
            super.onPrepareOptionsMenu(menu);
        }else if(menu.findItem(R.id.action_notification) != null){
            menu.findItem(R.id.action_notification).setVisible(true);
            super.onPrepareOptionsMenu(menu);
        }else{
            super.onPrepareOptionsMenu(menu);
        }
        return true;
    }
}
