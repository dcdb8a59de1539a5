/*
 * Shows one product from the local Realm cache and lets the user build a cart line for it.
 * onCreate first fills the header from intent extras. It then reads the product and its summary
 * row, attaches a Realm change listener and renders through updateView and onResponseSuccess,
 * which runs again whenever the cached product changes. The pending cart line lives in
 * cartItemVariant and cartItemAddons. Each render resets them to defaults, the add-to-cart dialog
 * and its variant, add-on and subtype dialogs edit them in place, and setUnitPrice and setSubTotal
 * reprice from them. Adding tax-adjusts the pending prices, saves the item through CartHelper,
 * logs an analytics event and finishes the activity.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.AddOnChoiceAdapter;
import io.jalrivik.basic.adapter.AddOnListAdpter;
import io.jalrivik.basic.adapter.AddOnSubTypeChoiceAdapter;
import io.jalrivik.basic.adapter.ProductThumbnailAdapter;
import io.jalrivik.basic.adapter.VariantChoiceAdapter;
import io.jalrivik.basic.adapter.add2cart.CartGroupOrderMemberListAdapter;
import io.jalrivik.basic.async.task.ProductDetailsAsyncTask;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.ButtonActionHandleHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;
import io.jalrivik.basic.util.widget.UlTagHandler;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registered as the app's Realm update listener in onResume. Of the three callbacks, only
 * updateComplete does any work: it redraws whichever add-on adapters exist, so open lists show the
 * refreshed cache data.
 */
public class ProductDetailActivity extends BaseAppCompactActivity implements RealmDbUpdateReceiver.RealmDbUpdateListener {
    //Marker in the description when the full content has to be loaded separately
    private static String TOO_LARGE_CONTENT = "TOO_LARGE_CONTENT";
    private static String LOG_ACTIVITY = "ProductDetailActivity";

    /**
     * The product last passed to onResponseSuccess. setDefaultProductValues builds the default
     * selection from it, and facebookShare reads its name, description and images.
     */
    private ProductCache product;
    /**
     * The managed cache object that carries productUpdateChangeListener. Only updateView replaces
     * it, moving the listener across so one object holds it at a time, and onDestroy detaches it.
     */
    private ProductCache productDetails;
    /**
     * Summary row for productId, read once in onCreate. Its tax percentage drives the tax
     * adjustment in setUnitPrice, initVariantChanger and addProductToCart. Its promotional price
     * drives the promo views and the strike-through.
     */
    private ProductSummaryCache productSummarycache;
    /**
     * Variant of the cart line being built. setDefaultProductValues replaces it on each render,
     * and otherwise the variant dialog edits it in place. Its price is stored before tax until
     * addProductToCart adjusts it.
     */
    private CartItemVariant cartItemVariant;
    /**
     * Add-ons of the cart line being built, one entry per chosen type. Entries are matched by
     * label (the add-on's name), name (the type's name) and SKU. Handlers mostly mutate this same
     * list and store it back; onAddOnTypeNone and setDefaultProductValues swap in a new list.
     */
    private List<CartItemAddon> cartItemAddons;
    private Activity thisActivity;
    private String productId;
    private List<String> productOwners = new ArrayList<>();
    /**
     * Favourite state for productId in the preferred store, read from the cache in onCreate. The
     * menu icon is drawn from this flag, and toggleFavouriteButton flips it together with the
     * cache.
     */
    private boolean isFavourited = false;
    private Realm realm;
    private ButtonActionHandleHelper buttonActionHandleHelper;
    private BusinessCacheHelper businessCacheHelper;
    private CallbackManager callbackManager;
    /**
     * Link placed in every Facebook share, loaded from a string resource in onCreate.
     */
    private String fbShareContentUrl;
    private String currencyCode;
    /**
     * Price bounds passed in by the caller, 0 when the extra is missing. The only test ever
     * applied to them is whether both are non-zero and different, which decides whether the price
     * text gets the upwards suffix.
     */
    private double lowestPrice;
    private double highestPrice;
    BusinessInfo businessInfo;
    TextView priceSummaryText;
    private Button retryBtn;
    private RealmChangeListener productUpdateChangeListener;
    /**
     * Adapter of the add-on list in the current add-to-cart dialog. It is a field so the Realm
     * change listener and updateComplete can redraw it. It stays null until a product with add-ons
     * opens the dialog.
     */
    private  AddOnListAdpter addOnListAdpter;
    /**
     * Adapter of the most recently opened multi-type add-on dialog, kept here so updateComplete
     * can redraw it.
     */
    private AddOnChoiceAdapter addOnChoiceAdapter;

    /**
     * The expiry text is parsed with this pattern in GMT and printed with the output pattern in
     * the device's default zone, so the shown time is converted to local time.
     */
    private static final String PRODUCT_PROMO_END_DATE_INPUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String PRODUCT_PROMO_END_DATE_OUT_FORMAT = "MMM d, yyyy h:mm a";
    /**
     * 0 means no promotion. setProductPromotDetails replaces the raw amount with the tax-adjusted
     * one, so after onCreate this holds the displayed promotional price.
     */
    private double productPromoPrice = 0;
    /**
     * Raw expiry string from the summary's promotional price; it is null when there is no
     * promotion or no expiry.
     */
    private String productPromoEndDate = null;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Order matters here. Business info must be set before the tax and purchasing checks, the
     * summary and promo fields before setProductPromotDetails, and priceSummaryText before
     * strikeThroughProductPrice. The first full render happens synchronously at the end, through
     * updateView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_v2);

        thisActivity = this;
        setBusinessInfo(BusinessHelper.getBusinessInfo(this));
        // The Facebook SDK is initialised here, before the share menu can show any ShareDialog.
        FacebookSdk.sdkInitialize(this);
        // Analytics instance used by addItemToCartEvent.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Consume touches to disable the swipe down from top event
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The extras let the header show the name, category and price at once, before the cache is
        // read.
        productId = getIntent().getStringExtra(ContextHelper.PRODUCT_ID_INTENT);
        String productName = getIntent().getStringExtra(ContextHelper.PRODUCT_NAME_INTENT);
        String categoryName = getIntent().getStringExtra(ContextHelper.CATEGORY_NAME_INTENT);
        String priceSummary = getIntent().getStringExtra(ContextHelper.PRICE_SUMMARY_INTENT);
        String thumbnailUrl = getIntent().getStringExtra(ContextHelper.PRODUCT_THUMBNAIL_INTENT);
        lowestPrice = getIntent().getDoubleExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_LOW_INTENT, 0d);
        highestPrice = getIntent().getDoubleExtra(ContextHelper.PRODUCT_SUMMARY_PRICE_HIGH_INTENT, 0d);

        // The intent's thumbnail fills the hero image straight away. onResponseSuccess later loads
        // the product's first full image over it when one exists.
        loadThumbnailImage(thumbnailUrl);

        // The realm opened here backs businessCacheHelper and every managed object this screen
        // holds; onDestroy closes it.
        realm = RealmDbConfiguration.getRealm(thisActivity);
        businessCacheHelper = new BusinessCacheHelper(realm);
        // Read before the listener is attached at the end of onCreate; updateView then reads it
        // again and moves the listener.
        productDetails = businessCacheHelper.getProductDetails(productId);
        isFavourited = businessCacheHelper.isFavourited(productId, ContextHelper.getBusinessPreferredStore(thisActivity));
        // The summary is dereferenced just below without a null check, so a summary row must exist
        // for productId.
        productSummarycache = businessCacheHelper.getProductSummaryCacheByProductId(productId);

        // Without a promotional price the two promo fields keep 0 and null, which the promo and
        // strike-through code read as no promotion.
        if(productSummarycache.getPromotionalPrice() != null) {
            productPromoPrice = productSummarycache.getPromotionalPrice().getAmount();
            productPromoEndDate = productSummarycache.getPromotionalPrice().getExpiryDate();

        }
        currencyCode = ContextHelper.getBusinessCurrencyCode(thisActivity);

        buttonActionHandleHelper = new ButtonActionHandleHelper();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the toolbar from showing the activity label; the product name is
        // shown in its own view instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //get app bar to display the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView productNameText = findViewById(R.id.productName);
        TextView productCategoryText = findViewById(R.id.productCategory);
        ImageView productCategoryLogo = findViewById(R.id.productCategoryIcon);

        // Runs after productSummarycache, productPromoPrice and productPromoEndDate are set, since
        // it reads all three.
        setProductPromotDetails();

        fbShareContentUrl = getString(R.string.product_facebook_share_url);

        TextView taxView = (TextView) findViewById(R.id.taxView);
        // The tax note is shown only when the business has a non-zero tax percentage.
        if(getBusinessInfo().getTaxPercentage() == 0.0){
            taxView.setVisibility(View.GONE);
        }

        LinearLayout viewCartBtnArea = findViewById(R.id.viewCartBtnArea);
        // Without purchasing, the cart bar is hidden. onResume still calls setCartItemInfo, which
        // fills the hidden views.
        if(getBusinessInfo().isPurchasingAllowed() ) {
            viewCartBtnArea.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_main_color));
            setCartItemInfo();
        }else{
            viewCartBtnArea.setVisibility(View.GONE);
        }

        priceSummaryText = findViewById(R.id.productSummaryPrice);
        productNameText.setText(productName);

        // A missing category hides both the category text and its icon.
        if(categoryName != null) {
            productCategoryText.setText(categoryName);
        }else{
            productCategoryText.setVisibility(View.GONE);
            productCategoryLogo.setVisibility(View.GONE);

        }

        // Example: bounds 10 and 15 give the passed summary plus the upwards string. Bounds 10 and
        // 10, or a 0 on either side, show the summary alone. updateProductAmount later replaces
        // this text from the cached variants.
        if( lowestPrice!=0d && highestPrice!=0d && lowestPrice != highestPrice){
            priceSummaryText.setText(priceSummary + " " + thisActivity.getResources().getString(R.string.product_screen_price_upwords));
        }else{
            priceSummaryText.setText(priceSummary);
        }

        // Must come after priceSummaryText is assigned above, since the strike-through is applied
        // to that field.
        strikeThroughProductPrice();

        retryBtn = findViewById(R.id.retryBtn);
        // Retry shows the loading view and calls updateView, which rereads the cache synchronously
        // and hides the view again.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout productLoadingView = findViewById(R.id.productLoadingView);
                productLoadingView.setVisibility(View.VISIBLE);
                updateView(productId);
            }
        });

        // Realm calls this when the watched product changes. A deleted row is no longer valid, so
        // it is skipped instead of rendered. A valid one is fully re-rendered, which also resets
        // the pending selection, and then the add-on list is redrawn.
        productUpdateChangeListener = new RealmChangeListener<ProductCache>() {
            @Override
            public void onChange(ProductCache element) {
                if (element.isValid()) {
                    onResponseSuccess(element);
                    if (addOnListAdpter != null) {
                        addOnListAdpter.notifyDataSetChanged();
                    }
                }
            }
        };

        // The listener is attached here without a null check, so the cache must hold a row for
        // productId. updateView then moves the same listener to a freshly fetched object.
        productDetails.addChangeListener(productUpdateChangeListener);
        // First full render of the cached product.
        updateView(productId);
    }

    /**
     * Fills the promo row from the summary. With no promotional price, both views stay as the
     * layout has them. An expired promotion hides only the expiry row. A current one shows the
     * tax-adjusted price when it is non-zero, and the local expiry time when one is given.
     */
    private void setProductPromotDetails() {

        TextView productPromoPriceView = (TextView)findViewById(R.id.productPromoPrice);
        TextView productPromoEndDateView = (TextView)findViewById(R.id.productPromoEndDate);
        LinearLayout productExpirayLayout = (LinearLayout)findViewById(R.id.productExpirayLayout);
        if(productSummarycache.getPromotionalPrice() != null){
            if(CommonHelper.validatePromoPeriod(productSummarycache.getPromotionalPrice())){
                if(productPromoPrice != 0d) {
                    productPromoPriceView.setVisibility(View.VISIBLE);
                    boolean showTaxInclusiveProductPrices = BusinessHelper.isBusinessTaxInclusive(thisActivity);
                    // The field itself is overwritten with the tax-adjusted amount. This runs only
                    // from onCreate, so the tax is applied once.
                    this.productPromoPrice = CommonHelper.getTaxIncludedPrice(this.productPromoPrice, productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices);
                    String price = ContextHelper.formatPrice(String.valueOf(this.productPromoPrice));
                    productPromoPriceView.setText(ContextHelper.formatPriceWithCurrency(thisActivity, price));

                }else
                    productPromoPriceView.setVisibility(View.GONE);

                // If parsing fails, the stack trace is printed and the row stays visible without
                // the formatted text.
                if(productPromoEndDate != null) {

                    productExpirayLayout.setVisibility(View.VISIBLE);
                    SimpleDateFormat sdfInput = new SimpleDateFormat(PRODUCT_PROMO_END_DATE_INPUT_FORMAT);
                    sdfInput.setTimeZone(TimeZone.getTimeZone("GMT"));
                    SimpleDateFormat sdfOutput = new SimpleDateFormat(PRODUCT_PROMO_END_DATE_OUT_FORMAT);
                    Date date = null;
                    try {
                        date = sdfInput.parse(productPromoEndDate);
                        productPromoEndDateView.setText(getString(R.string.product_promo_end_date_prefix_valid_until) + " " + sdfOutput.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    productExpirayLayout.setVisibility(View.GONE);
                }

            }else{
                productExpirayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Strikes out and greys the regular price while a current promotion with a non-zero price
     * exists. The price test comes first, so validatePromoPeriod is reached only when the summary
     * had a promotional price. OR-ing the flag keeps the other paint flags, and repeating it on
     * each render changes nothing.
     */
    private void strikeThroughProductPrice() {

        if (productPromoPrice != 0d && CommonHelper.validatePromoPeriod(productSummarycache.getPromotionalPrice())) {
            priceSummaryText.setPaintFlags(priceSummaryText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceSummaryText.setTextColor(ContextCompat.getColor(thisActivity, R.color.dark_grey));
        }
    }

    /**
     * Reloads the product from the cache and refreshes the view
     */
    public void updateView(String productId){
        // The listener comes off the old object before the field is replaced; otherwise the old
        // object would keep calling onResponseSuccess. getProductDetails must return an object
        // here, since it is dereferenced at once.
        productDetails.removeChangeListener(productUpdateChangeListener);
        productDetails = businessCacheHelper.getProductDetails(productId);
        productDetails.addChangeListener(productUpdateChangeListener);

        LinearLayout productLoadingView = thisActivity.findViewById(R.id.productLoadingView);
        // The loading view is hidden before rendering; only the retry button shows it.
        productLoadingView.setVisibility(View.GONE);

        onResponseSuccess(productDetails);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen resets the pending variant and add-ons to defaults when the
        // product still exists. The cart bar is refreshed because the cart may have changed
        // elsewhere.
        if (this.getProduct() != null && this.getProduct().isValid()) {
            setDefaultProductValues();
        }

        setCartItemInfo();
        // Registers this activity for Realm update callbacks each time it comes to the foreground.
        JalrivikApp.getInstance().setRealmDbListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed while the realm is still open. The realm is closed last, since
        // every managed object here belongs to it.
        productDetails.removeChangeListener(productUpdateChangeListener);
        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_detail_actionbar_actions, menu);

        MenuItem item = menu.findItem(R.id.action_product_favourite);

        // If the product row is gone by the time the menu is built, the screen shows a toast and
        // finishes.
        if (getProduct() != null && getProduct().isValid()) {
            setFavouriteIcon(item);
        } else {
            productNotAvailable();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = true;

        // Favourite and share read the product again from the cache instead of trusting the field,
        // so a row deleted in the meantime ends the screen instead of being acted on. Unhandled
        // items go to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_product_favourite:
                ProductCache product = businessCacheHelper.getProductDetails(productId);
                if (product != null && product.isValid()) {
                    toggleFavouriteButton(item);
                } else {
                    productNotAvailable();
                }
                break;

            case R.id.action_product_share:
                ProductCache productDetails = businessCacheHelper.getProductDetails(productId);
                if (productDetails != null && productDetails.isValid()) {
                    showSharingWindow();
                } else {
                    productNotAvailable();
                }
                break;
            default:
                isItemSelected = super.onOptionsItemSelected(item);
        }

        return isItemSelected;
    }

    /**
     * Common exit for when the cached product has disappeared: a toast, then finish.
     */
    private void productNotAvailable() {
        ContextHelper.displayToast(thisActivity.getString(R.string.realm_db_product_not_available), thisActivity);
        finish();
    }

    /**
     * Builds the share dialog from a custom layout. Every button dismisses the dialog; only the
     * Facebook button goes on to share, and the other two show a toast.
     */
    private void showSharingWindow() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View shareDialogView = getLayoutInflater().inflate(R.layout.social_media_share_dialog_box, null);
        dialogBuilder.setView(shareDialogView);
        final AlertDialog dialogBox = dialogBuilder.create();

        ImageView dialogCloseButton = (ImageView) shareDialogView.findViewById(R.id.dialogCloseBtn);
        ImageButton faceBookShare = (ImageButton) shareDialogView.findViewById(R.id.facebook_share);
        ImageButton twitterShare = (ImageButton) shareDialogView.findViewById(R.id.twitter_share);
        ImageButton gPlusShare = (ImageButton) shareDialogView.findViewById(R.id.gplus_share);

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        faceBookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
                ProductDetailActivity.this.facebookShare();
            }
        });

        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "This Feature Not Available Yet", Toast.LENGTH_SHORT).show();
                dialogBox.dismiss();
            }
        });

        gPlusShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "This Feature Not Available Yet", Toast.LENGTH_SHORT).show();
                dialogBox.dismiss();
            }
        });

        dialogBox.show();
    }

    /**
     * Shares a link to the configured URL, with the product's name and description as title and
     * text, adding its first image when it has one. It reads the product field, that is, the last
     * rendered product.
     */
    private void facebookShare() {

        ShareLinkContent shareLinkContent;

        if (product != null && product.getImages().size() > 0) {

            String imageUrl = realmListConvert(product.getImages()).get(0);
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(product.getName())
                    .setContentDescription(product.getDescription())
                    .setContentUrl(Uri.parse(fbShareContentUrl))
                    .setImageUrl(Uri.parse(imageUrl))
                    .build();
        } else {
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(product.getName())
                    .setContentDescription(product.getDescription())
                    .setContentUrl(Uri.parse(fbShareContentUrl))
                    .build();
        }

            ShareDialog.show(this, shareLinkContent);
    }

    private void twitterShare() {
    }

    private void loadThumbnailImage(String url){

        KenBurnsView productImage = thisActivity.findViewById(R.id.productImage);
        ImageLoadHelper.loadGlideImage(thisActivity, url, productImage);
    }

    /**
     * Opens MainActivity with an extra naming the CART fragment to show.
     */
    public void onViewCartClick(View view){

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(ContextHelper.MAIN_ACTIVITY_FRAG_INTENT, ContextHelper.MainActivityFragments.CART.toString());
        startActivity(intent);
    }

    /**
     * Totals the saved cart from the stored line prices. Each line adds its quantity to the count,
     * and quantity times variant-plus-add-ons to the value. Example: a line of 2 at 5.00 with a
     * 1.00 add-on and a line of 1 at 3.00 give 3 items and 15.00. The singular text is used only
     * for a single line of quantity 1; an empty cart shows the plural text with 0.
     */
    public void setCartItemInfo(){

        int noOfItems = 0;
        double value = 0;

        TextView cartItemCountText = findViewById(R.id.cartItemCountText);
        TextView cartTotalText = findViewById(R.id.cartTotalText);

        ArrayList<CartItem> cartItems = CartHelper.getItems(this);

        for(CartItem item : cartItems){
            noOfItems += item.getQuantity();

            double itemPrice = item.getVariant().getPrice();

            for(CartItemAddon itemAddon : item.getAddons()){
                itemPrice += itemAddon.getPrice();
            }

            value += (item.getQuantity() * itemPrice);
        }

        if(cartItems.size() == 1 && cartItems.get(0).getQuantity()==1) {
            cartItemCountText.setText(getString(R.string.product_screen_item_in_cart_text));
        }else {
            cartItemCountText.setText(String.format(getString(R.string.product_screen_items_in_cart_text), String.valueOf(noOfItems)));
        }

        //Format price
        cartTotalText.setText(ContextHelper.formatPriceWithCurrency(thisActivity, ContextHelper.formatPrice(String.valueOf(value))));
    }

    public CartItemVariant getCartItemVariant() {
        return cartItemVariant;
    }

    public void setCartItemVariant(CartItemVariant cartItemVariant) {
        this.cartItemVariant = cartItemVariant;
    }

    public List<CartItemAddon> getCartItemAddons() {
        return cartItemAddons;
    }

    public void setCartItemAddons(List<CartItemAddon> cartItemAddons) {
        this.cartItemAddons = cartItemAddons;
    }

    /**
     * Computes the dialog's unit price from the pending variant and add-ons, then applies the
     * summary's tax percentage under the business's tax-inclusive setting. Example: a 9.00 variant
     * with a 1.00 add-on sums to 10.00 before that step. Two texts are written, one with currency
     * and one plain; getUnitPrice reads the plain one back for the subtotal. An invalid summary
     * ends the screen instead.
     */
    public void setUnitPrice(Dialog view) {

        double price = cartItemVariant.getPrice();

        for(CartItemAddon addOn : cartItemAddons){
            price += addOn.getPrice();
        }

        boolean showTaxInclusiveProductPrices = BusinessHelper.isBusinessTaxInclusive(thisActivity);

        if(productSummarycache.isValid()) {

            price = CommonHelper.getTaxIncludedPrice(price, productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices);


            TextView unitPriceText = view.findViewById(R.id.add2CartUnitPrice);
            TextView unitPrice = view.findViewById(R.id.add2CartUnitPriceWithoutCurrency);

            //Format price
            String updatedPrice = ContextHelper.formatPrice(String.valueOf(price));

            unitPriceText.setText(ContextHelper.formatPriceWithCurrency(thisActivity, updatedPrice));
            unitPrice.setText(ContextHelper.formatPrice(String.valueOf(price)));
        }else{
            productNotAvailable();
        }
    }

    /**
     * Resets the pending cart line to the product's defaults. The variant is always the first
     * type, priced at its promotional amount while that is current and at its regular amount
     * otherwise. Only add-ons with more than one type get a default entry, the first subtype of
     * their first type. Single-type add-ons start unselected and are toggled by
     * onSingleTypeAddOnClick. Prices stay before tax, and both fields get new objects, discarding
     * earlier choices.
     */
    public void setDefaultProductValues(){

        CartItemVariant tempCartItemVariant = new CartItemVariant();
        tempCartItemVariant.setLabel(this.product.getVariants().getName());

        // The variant must have at least one type, since index 0 is read without a check.
        tempCartItemVariant.setTypeName(this.product.getVariants().getTypes().get(0).getName());
        tempCartItemVariant.setTypeSku(this.product.getVariants().getTypes().get(0).getSku());

        if( this.product.getVariants().getTypes().get(0).getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(this.product.getVariants().getTypes().get(0).getPromotionalPrice())) {
            tempCartItemVariant.setPrice(this.product.getVariants().getTypes().get(0).getPromotionalPrice().getAmount());
        }else {
            tempCartItemVariant.setPrice(this.product.getVariants().getTypes().get(0).getPrice().getAmount());
        }

        setCartItemVariant(tempCartItemVariant);

        List<CartItemAddon> defaultAddons = new ArrayList<>();
        for(ProductAddOnCache addOn : this.product.getAddOns()){
            if(addOn.getTypes().size() > 1){

                CartItemAddon cartItemAddon = new CartItemAddon();
                cartItemAddon.setLabel(addOn.getName());

                cartItemAddon.setAddonSku(addOn.getTypes().get(0).getSubTypes().get(0).getSku());
                cartItemAddon.setName(addOn.getTypes().get(0).getName());
                cartItemAddon.setSubTypeName(addOn.getTypes().get(0).getSubTypes().get(0).getName());
                cartItemAddon.setPrice(addOn.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount());
                defaultAddons.add(cartItemAddon);
            }
        }
        setCartItemAddons(defaultAddons);
    }

    /**
     * Reads back the plain unit price that setUnitPrice wrote, so setUnitPrice must run first.
     * Text that does not parse as a number gives 0, which makes the subtotal 0.
     */
    public double getUnitPrice(Dialog view){

        TextView unitPrice = view.findViewById(R.id.add2CartUnitPriceWithoutCurrency);

        double unitPriceValue = 0d;

        try {
            unitPriceValue = Double.valueOf(unitPrice.getText().toString());
        }catch(NumberFormatException ne){
            //Nothing to do
        }
        return unitPriceValue;

    }

    /**
     * The quantity never drops below 1: at 1 the tap is ignored. Otherwise the new quantity is
     * written and the subtotal recomputed.
     */
    public void onMinusQuantity(Dialog view){

        int currentQuantity = getQuantiyText(view);

        if(currentQuantity > 1){
            setQuantityText(view, currentQuantity - 1);
            setSubTotal(view);
        }
    }

    /**
     * No upper limit is enforced on the quantity.
     */
    public void onPlusQuantity(Dialog view){

        setQuantityText(view, getQuantiyText(view) + 1);
        setSubTotal(view);
    }

    /**
     * The subtotal is the dialog quantity times the parsed unit price, for example 3 × 10.50 =
     * 31.50, so both texts must be current.
     */
    public void setSubTotal(Dialog view){

        TextView subTotalText = view.findViewById(R.id.add2CartSubTotal);
        double subTotal = getQuantiyText(view) * getUnitPrice(view);

        //Format price
        String price = ContextHelper.formatPrice(String.valueOf(subTotal));

        subTotalText.setText(ContextHelper.formatPriceWithCurrency(this, price));
    }

    public void setQuantityText(Dialog view, int quantity){

        TextView quantityText = view.findViewById(R.id.add2CartQuantity);
        quantityText.setText(String.valueOf(quantity));
    }

    /**
     * The quantity text is the only store of the quantity. It is parsed with parseInt, so it must
     * always hold a plain integer, starting from whatever the layout sets.
     */
    public int getQuantiyText(Dialog view){

        TextView quantityText = view.findViewById(R.id.add2CartQuantity);

        return Integer.parseInt(quantityText.getText().toString());
    }

    public ProductCache getProduct() {
        return product;
    }

    public void setProduct(ProductCache product) {
        this.product = product;
    }

    /**
     * Copies the string values out of a Realm list into a plain ArrayList, which can be put into
     * intent extras and handed to adapters.
     */
    private ArrayList<String> realmListConvert(RealmList<RealmString> list){

        ArrayList<String> strings = new ArrayList<>();

        for(RealmString realmString : list){
            strings.add(realmString.getVal());
        }

        return strings;
    }

    /**
     * Renders a product into the screen. It is reached from updateView, the Realm change listener
     * and the add-to-cart button. Because it calls setDefaultProductValues, every render discards
     * the pending choices. The price summary and the add-to-cart button are refreshed first, then
     * the description, rating, comments, name and images; the content area is made visible last.
     */
    private void onResponseSuccess(final ProductCache result) {

        this.setProduct(result);
        setDefaultProductValues();

        final RecyclerView productThumbnailRecyclerView = thisActivity.findViewById(R.id.productThumbnailRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);
        LinearLayout layoutContent =thisActivity.findViewById(R.id.productContent);
        LinearLayout thumbnailViewer = thisActivity.findViewById(R.id.imageThumbnailLayout);
        final TextView productDescription = thisActivity.findViewById(R.id.productDescription);
        LinearLayout descriptionView = thisActivity.findViewById(R.id.descriptionView);
        LinearLayout productDescriptionLoadingView = thisActivity.findViewById(R.id.productDescriptionLoadingView);
        TextView productRating = thisActivity.findViewById(R.id.productRating);
        TextView productComments = thisActivity.findViewById(R.id.productComments);
        TextView productNameText = thisActivity.findViewById(R.id.productName);
        TextView priceSummaryText = thisActivity.findViewById(R.id.productSummaryPrice);

        updateProductAmount(priceSummaryText, result);
        initPrimaryActionFab(result);

        if (result.getDescription() != null) {

            // A description holding the marker is only a placeholder. The loading view is shown,
            // and ProductDetailsAsyncTask is given the views and the cache helper to fill in the
            // full text. Otherwise the HTML is rendered directly, with UlTagHandler as the tag
            // handler.
            if(result.getDescription().contains(TOO_LARGE_CONTENT)){
                productDescriptionLoadingView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);

                ProductDetailsAsyncTask productDetailsAsyncTask = new ProductDetailsAsyncTask(thisActivity, result.getProductId(), productDescriptionLoadingView, descriptionView, productDescription, businessCacheHelper);
                productDetailsAsyncTask.execute("");
            }else {
                descriptionView.setVisibility(View.VISIBLE);
                productDescriptionLoadingView.setVisibility(View.GONE);

                Spanned formattedText = Html.fromHtml(result.getDescription(), null, new UlTagHandler());
                productDescription.setText(formattedText);
            }
        } else {
            // A product without a description shows an empty text rather than the loading view.
            descriptionView.setVisibility(View.VISIBLE);
            productDescriptionLoadingView.setVisibility(View.GONE);

            productDescription.setText("");
        }

        productRating.setText(result.getRating() + " " + thisActivity.getResources().getString(R.string.product_screen_rating_append));
        productComments.setText(result.getComments() + " " + thisActivity.getResources().getString(R.string.product_screen_comments_append));
        productNameText.setText(result.getName());

        productThumbnailRecyclerView.setLayoutManager(layoutManager);
        productThumbnailRecyclerView.setNestedScrollingEnabled(false);

        final KenBurnsView productImage = thisActivity.findViewById(R.id.productImage);

        // With images, the hero shows the first one, and tapping it opens ImageViewerActivity with
        // the full and thumbnail URL lists; the thumbnail strip gets the same lists. Without
        // images, a bundled placeholder is shown and the thumbnail area is left as it was.
        if (result.getImages() != null && !result.getImages().isEmpty()) {
            Log.d("CategoryList", "Loading Image for URL [" + result.getImages().get(0) + "]");

            // The lists are copied once here and captured by the click listener, so the viewer
            // gets the URLs as they were at this render.
            final ArrayList<String> imageUrl = realmListConvert(result.getImages());
            final ArrayList<String> thumbImageUrl = realmListConvert(result.getThumbImages());

            //Set view on click listener.
            productImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(thisActivity, ImageViewerActivity.class);
                    intent.putStringArrayListExtra(ContextHelper.IMAGE_VIEWER_URL_INTENT, imageUrl);
                    intent.putStringArrayListExtra(ContextHelper.IMAGE_VIEWER_THUMB_URL_INTENT, thumbImageUrl);
                    thisActivity.startActivity(intent);
                }

            });

            ImageLoadHelper.loadGlideImage(thisActivity, result.getImages().get(0).getVal(), productImage);

            if (result.getImages().size() > 0) {
                thumbnailViewer.setVisibility(View.VISIBLE);
                productThumbnailRecyclerView.setAdapter(new ProductThumbnailAdapter(thisActivity, thisActivity, realmListConvert(result.getImages()), realmListConvert(result.getThumbImages())));
            }
        } else {
            ImageLoadHelper.loadImage("drawable://" + R.drawable.image_no_product, productImage);
            Log.d("CategoryList", "Invalid Image for URL [" + result.getImages() + "]");
        }
        layoutContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the add-to-cart button only for businesses that allow purchasing. It runs on every
     * render, so the animation replays and the click listener is replaced each time. Example: the
     * button starts fully transparent at twice its size and settles at full opacity and normal
     * size over 500 ms.
     */
    public void initPrimaryActionFab(ProductCache result) {
        if (BusinessHelper.getBusinessInfo(thisActivity).isPurchasingAllowed()) {
            final FloatingActionButton fab = (FloatingActionButton) thisActivity.findViewById(R.id.productMainActionFab);

            fab.setVisibility(View.VISIBLE);

            //to animate FAB
            fab.setAlpha(0.f);
            fab.setScaleX(2.f);
            fab.setScaleY(2.f);
            fab.animate().scaleX(1).scaleY(1).alpha(1).setDuration(500);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap rereads the product and re-renders it, which resets the pending
                    // selection to defaults, then opens the dialog on those defaults. A missing
                    // row ends the screen.
                    ProductCache productDetails = businessCacheHelper.getProductDetails(productId);
                    if (productDetails != null && productDetails.isValid()) {
                        ProductDetailActivity.this.onResponseSuccess(productDetails);
                        initAdd2CartDialogBox(productDetails);
                    } else {
                        ProductDetailActivity.this.productNotAvailable();
                    }
                    buttonActionHandleHelper.handleDoubleTapButton(fab);
                }
            });
        }
    }

    /**
     * Builds and shows the add-to-cart dialog for the given product. The unit price and subtotal
     * are drawn first, from the pending defaults. The variant chooser appears only when the
     * product has several variant types, and the add-on list only when it has add-ons. Taps on
     * that list go to initAddOnChanger along with this dialog, so every add-on change can reprice
     * it.
     */
    private void initAdd2CartDialogBox(final ProductCache product) {

        final ProductVariantCache productVariant = product.getVariants();

        final Dialog add2CartDialog = new Dialog(thisActivity);
        // No title bar, a transparent window background so the layout's own shape shows, and a 0.9
        // dim behind the dialog.
        add2CartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add2CartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        add2CartDialog.getWindow().setDimAmount(0.9f);
        add2CartDialog.setContentView(R.layout.add_2_cart_dialog_box);

        ImageView dialogCloseButton = (ImageView) add2CartDialog.findViewById(R.id.add2CartDialogClose);
        TextView dialogTitle = (TextView) add2CartDialog.findViewById(R.id.dialogTitle);
        LinearLayout multiVariantLayout = add2CartDialog.findViewById(R.id.add2CartMultiVariantLayout );
        LinearLayout minusQuantity = add2CartDialog.findViewById(R.id.add2CartMinusQuantity );
        LinearLayout plusQuantity = add2CartDialog.findViewById(R.id.add2CartPlusQuantity );
        Button add2CartBtn = add2CartDialog.findViewById(R.id.add2CartBtn);
        ListView addOnListView = add2CartDialog.findViewById(R.id.add2CartAddonList);

        dialogTitle.setText(product.getName());

        //checking price
        setUnitPrice(add2CartDialog);
        setSubTotal(add2CartDialog);

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add2CartDialog.dismiss();
            }
        });

        minusQuantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMinusQuantity(add2CartDialog);
            }
        });

        plusQuantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onPlusQuantity(add2CartDialog);
            }
        });

        // The group ordering rows are filled or hidden before the dialog shows.
        handleGroupOrderView(add2CartDialog);

        add2CartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The product is checked again on tap, because the row may have been deleted while
                // the dialog was open.
                if (product != null && product.isValid()) {
                    addProductToCart();
                } else {
                    add2CartDialog.dismiss();
                    ProductDetailActivity.this.productNotAvailable();
                }
            }

            private void addProductToCart() {
                CartItem item = new CartItem();

                item.setProductId(productId);
                item.setProductName(product.getName());

                // The cart line stores the first image URL, or an empty string when the product
                // has none.
                if (product.getImages() != null && !product.getImages().isEmpty()) {
                    item.setImage(realmListConvert(product.getImages()).get(0));
                } else {
                    item.setImage("");
                }

                // The quantity and the currency symbol are taken from the dialog text and the
                // business info at the moment of adding.
                item.setQuantity(getQuantiyText(add2CartDialog));
                item.setCurrency(getBusinessInfo().getCurrency().getSymbol());

                CartItemVariant cartItemVariant = getCartItemVariant();
                // cartItemVariant and the add-ons are the activity's pending objects, not copies,
                // so their prices are overwritten in place with the tax-adjusted figures. The
                // activity finishes right after the item is added, so those adjusted objects are
                // never priced a second time.
                double price = cartItemVariant.getPrice();
                boolean showTaxInclusiveProductPrices = BusinessHelper.isBusinessTaxInclusive(thisActivity);
                // Uses the summary's tax percentage and the same tax-inclusive flag as
                // setUnitPrice, applied to the variant and to each add-on separately.
                price = CommonHelper.getTaxIncludedPrice(price, productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices);
                cartItemVariant.setPrice(price);
                for (CartItemAddon addon : getCartItemAddons()) {
                    addon.setPrice(CommonHelper.getTaxIncludedPrice(addon.getPrice(), productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices));
                }

                item.setVariant(cartItemVariant);
                item.setAddons(getCartItemAddons());

                // Tax is the unit price times the percentage over 100. The unit price is the
                // adjusted variant price plus the adjusted add-on prices. For example, a 9.00
                // variant with a 1.00 add-on at 8% gives a tax of 0.80.
                if (product.getTaxPercentage() > 0) {
                    double itemUnitPrice = getCartItemVariant().getPrice();
                    for (CartItemAddon addon : getCartItemAddons()) {
                        itemUnitPrice += addon.getPrice();
                    }

                    double productTx = (itemUnitPrice * product.getTaxPercentage()) / 100;
                    item.setTax(productTx);
                }

                // After saving, an analytics event is logged and the cart bar is refreshed before
                // the dialog closes.
                CartHelper.addItem(thisActivity, item);

                ProductDetailActivity.this.addItemToCartEvent(product);
                setCartItemInfo();

                add2CartDialog.dismiss();
                // Flags both catalogue screens that the cart changed before this screen finishes.
                ProductsActivity.setCartUpdated();
                ProductGridListActivity.setCartUpdated();
                Toast.makeText(getApplicationContext(), thisActivity.getString(R.string.product_details_item_added), Toast.LENGTH_SHORT).show();

                thisActivity.finish();
            }
        });

        //VARIANT
        if (productVariant.getTypes().size() == 1) {
            // With one type there is nothing to choose, so the chooser stays hidden.
            multiVariantLayout.setVisibility(View.GONE);
        } else {
            multiVariantLayout.setVisibility(View.VISIBLE);

            initVariantChanger(add2CartDialog, productVariant);
        }

        //ADD ON
        if (product.getAddOns().isEmpty()) {
            addOnListView.setVisibility(View.GONE);
        } else {
            // The adapter is kept in the field so later cache updates can redraw it; it is also
            // given the product.
            addOnListAdpter = new AddOnListAdpter(thisActivity, product.getAddOns());

            addOnListView.setVisibility(View.VISIBLE);
            addOnListView.setAdapter(addOnListAdpter);
            addOnListAdpter.setProduct(product);

            // Item taps are wired only while the product is valid. Each tap passes the tapped
            // row's view and this dialog to initAddOnChanger.
            if(product != null && product.isValid()) {
                addOnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        initAddOnChanger(product.getAddOns(), position, view, add2CartDialog, addOnListAdpter);
                    }
                });
            }
        }

        add2CartDialog.show();
    }

    /**
     * Logs an ADD_PRODUCT_TO_CART analytics event carrying the product id and name.
     */
    private void addItemToCartEvent(ProductCache product) {
        Bundle params = new Bundle();
        params.putString("product_id", product.getProductId());
        params.putString("product_name", product.getName());

        ContextHelper.sendAnalytics(this.firebaseAnalytics, "ADD_PRODUCT_TO_CART", params);
    }

    /**
     * Fills the variant section. The title comes from the variant name; the current name, SKU and
     * tax-adjusted regular price come from the first type. The change button opens a list of all
     * types. Picking one updates the pending variant in place, redraws the section and reprices
     * the dialog.
     */
    public void initVariantChanger(final Dialog rootView,  final ProductVariantCache variant){

        boolean showTaxInclusiveProductPrices = BusinessHelper.isBusinessTaxInclusive(thisActivity);

        Resources res = rootView.getContext().getResources();

        // Create Views
        TextView variantTitle = rootView.findViewById(R.id.add2CartVariantTitle);
        final TextView currentVariantName = rootView.findViewById(R.id.add2CartCurrentVariantName);
        final TextView currentVariantSku = rootView.findViewById(R.id.add2CartCurrentVariantSku);
        final TextView currentVariantPrice = rootView.findViewById(R.id.add2CartCurrentVariantPrice);
        Button changeVariantBtn = rootView.findViewById(R.id.add2CartChangeVariantBtn);

        // Update Variant Views
        variantTitle.setText(String.format(res.getString(R.string.product_screen_add2cart_type_choose_prefix), variant.getName()));
        currentVariantName.setText(variant.getTypes().get(0).getName());
        currentVariantSku.setText(variant.getTypes().get(0).getSku());

        double price = variant.getTypes().get(0).getPrice().getAmount();
        //Get the actual price depending on business settings
        price = CommonHelper.getTaxIncludedPrice(price, productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices);

        //Format price
        currentVariantPrice.setText(ContextHelper.formatPriceWithCurrency(thisActivity, ContextHelper.formatPrice(String.valueOf(price))));

        // Variant Dialog Change Button
        changeVariantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The variant is checked for validity on tap, since the cache may have dropped it
                // after the section was drawn.
                if(variant != null && variant.isValid()) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);

                    final View variantDialogView = thisActivity.getLayoutInflater().inflate(R.layout.add_2_cart_variant_dialog_box, null);
                    dialogBuilder.setView(variantDialogView);

                    final AlertDialog variantDialogBox = dialogBuilder.create();

                    // The adapter is given the SKU currently shown, so the present choice can be
                    // marked, along with the product's tax percentage.
                    final VariantChoiceAdapter variantChoiceAdapter = new VariantChoiceAdapter(thisActivity, variant.getTypes(), currentVariantSku.getText().toString(), product.getTaxPercentage());

                    TextView dialogTitle = variantDialogView.findViewById(R.id.dialogTitle);
                    ImageView dialogCloseButton = variantDialogView.findViewById(R.id.add2CartDialogClose);
                    ListView variantListView = variantDialogView.findViewById(R.id.variantList);

                    dialogTitle.setText(String.format(res.getString(R.string.product_screen_add2cart_type_choose_prefix),variant.getName()));

                    dialogCloseButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            variantDialogBox.dismiss();
                        }
                    });

                    variantListView.setAdapter(variantChoiceAdapter);
                    variantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            // The position indexes the same type list the adapter was given, so
                            // each row and its type line up.
                            ProductVariantTypeCache clickedVariantType = variant.getTypes().get(position);

                            CartItemVariant tempCartItemVariant = getCartItemVariant();
                            tempCartItemVariant.setTypeSku(clickedVariantType.getSku());
                            tempCartItemVariant.setTypeName(clickedVariantType.getName());
                            // The type's amount, its promotional one while that is valid, is
                            // stored before tax. setUnitPrice applies the tax when it redraws.
                            double amount = CommonHelper.validatePromoPeriod(clickedVariantType.getPromotionalPrice())
                                    ? clickedVariantType.getPromotionalPrice().getAmount() : clickedVariantType.getPrice().getAmount();
                            tempCartItemVariant.setPrice(amount);
                            setCartItemVariant(tempCartItemVariant);

                            //Get the actual price depending on business settings
                            double selectedVariantPrice = CommonHelper.getTaxIncludedPrice(amount, productSummarycache.getTaxPercentage(), showTaxInclusiveProductPrices);

                            currentVariantName.setText(clickedVariantType.getName());
                            currentVariantSku.setText(clickedVariantType.getSku());

                            //Format Price
                            String price = ContextHelper.formatPrice(String.valueOf(selectedVariantPrice));
                            currentVariantPrice.setText(ContextHelper.formatPriceWithCurrency(thisActivity, price));

                            // The unit price and subtotal are recomputed because both read the
                            // pending variant that was just changed.
                            setUnitPrice(rootView);
                            setSubTotal(rootView);
                            variantDialogBox.dismiss();
                        }
                    });

                    variantDialogBox.show();
                }else{
                    productNotAvailable();
                }
            }
        });
    }

    /**
     * Routes an add-on row tap. An add-on with more than one type opens a choice dialog; otherwise
     * its single type is toggled on the row itself. A row that is no longer valid ends the screen.
     */
    private void initAddOnChanger(List<ProductAddOnCache> addons, int position, View addonView, Dialog add2CartDialogBoxView, final AddOnListAdpter addOnListAdpter) {

        final ProductAddOnCache selectedAddOn = addons.get(position);

        if(selectedAddOn != null && selectedAddOn.isValid()) {
            final String addOnCurrency = getBusinessInfo().getCurrency().getSymbol();

            if (selectedAddOn.getTypes().size() > 1) {
                onMultiTypeAddOnClick(selectedAddOn, addOnCurrency, addonView, add2CartDialogBoxView, addOnListAdpter);
            } else {
                onSingleTypeAddOnClick(selectedAddOn, addOnCurrency, addonView, add2CartDialogBoxView);
            }

        }else{
            productNotAvailable();
        }
    }

    /**
     * Shows the types of one add-on as a choice list. The dialog starts from the pending entries
     * whose label is this add-on's name, mapped from type name to SKU. A single-choice add-on is
     * closed by the selection handlers, while a multi-choice one gets a Done button.
     */
    private void onMultiTypeAddOnClick(final ProductAddOnCache selectedAddOn, final String addOnCurrency, final View addonView, final Dialog add2CartDialogBoxView, final AddOnListAdpter addOnListAdpter) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.add_2_cart_addon_dialog_box, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog addOnDialogBox = dialogBuilder.create();
        Resources res = dialogView.getResources();

        Map<String, String> currentAddOnSkus = new HashMap<>();
        for(CartItemAddon cartItemAddon : getCartItemAddons()){
            if(cartItemAddon.getLabel().equals(selectedAddOn.getName())){
                currentAddOnSkus.put(cartItemAddon.getName(), cartItemAddon.getAddonSku());
            }
        }
        // Create Views
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.add2CartDialogClose);
        Button dialogBoxDoneBtn = dialogView.findViewById(R.id.dialogBoxDoneBtn);
        ListView addOnListView = dialogView.findViewById(R.id.addOnList);

        // Update Views values
        dialogTitle.setText(String.format(res.getString(R.string.product_screen_add2cart_type_choose_prefix),selectedAddOn.getName()));


        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addOnDialogBox.dismiss();
            }
        });

        if(selectedAddOn.getMaxSelectionsAllowed() > 1){
            dialogBoxDoneBtn.setVisibility(View.VISIBLE);

            dialogBoxDoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOnDialogBox.dismiss();
                }
            });
        }else{
            dialogBoxDoneBtn.setVisibility(View.GONE);
        }

        // A new adapter is made for each dialog and stored in the field, so updateComplete can
        // reach it.
        addOnChoiceAdapter = new AddOnChoiceAdapter(thisActivity, selectedAddOn.getTypes(), currentAddOnSkus);
        addOnChoiceAdapter.setProductCache(selectedAddOn);
        addOnListView.setAdapter(addOnChoiceAdapter);
        // Each tap is decided in order. The None type clears the add-on; a type already chosen is
        // handled as a reselect; a single-choice add-on replaces its choice; a multi-choice add-on
        // adds the type while under its limit; otherwise a toast names the limit. Example: with a
        // limit of 2 and two types chosen, a third tap only shows the toast. Every branch then
        // redraws the add-on list and reprices the dialog.
        addOnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ProductAddOnTypeCache selectedAddOnType = selectedAddOn.getTypes().get(position);

                //Check if none selected
                if(selectedAddOnType.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)){
                    onAddOnTypeNone(selectedAddOnType, selectedAddOn, addOnChoiceAdapter);
                }else {

                    if( isAddOnTypeAlreadySelected(selectedAddOnType) >= 0) {
                        onAddOnTypeReSelect(selectedAddOnType, selectedAddOn, addOnChoiceAdapter, addonView, add2CartDialogBoxView, addOnDialogBox, addOnChoiceAdapter, addOnListAdpter);
                    }else if(selectedAddOn.getMaxSelectionsAllowed() == 1){
                        onValidAddOnSelect(selectedAddOnType, selectedAddOn, addonView, add2CartDialogBoxView, addOnDialogBox, addOnChoiceAdapter, addOnListAdpter);
                    }else if(addOnChoiceAdapter.getSelectedAddOnSkus().size() < selectedAddOn.getMaxSelectionsAllowed()){
                        onValidAddOnSelect(selectedAddOnType, selectedAddOn, addonView, add2CartDialogBoxView, addOnDialogBox, addOnChoiceAdapter, addOnListAdpter);
                    }else{
                        ContextHelper.displayToast(String.format("Only %s Type(s) of %s Can Be Selected", selectedAddOn.getMaxSelectionsAllowed(), selectedAddOn.getName()), thisActivity);
                    }

                }
                addOnListAdpter.notifyDataSetChanged();
                updateCartPriceViews(add2CartDialogBoxView);
            }
        });

        addOnDialogBox.show();
    }

    /**
     * Adds a picked type to the pending add-ons. A type with several subtypes defers to the
     * subtype dialog. Otherwise one existing entry is dropped first: the last whose label matches
     * for a single-choice add-on, or the last matching both label and type name for a multi-choice
     * one. An entry for the type's first subtype is then appended, priced before tax, the choice
     * list is refreshed and a single-choice dialog is closed.
     */
    private void onValidAddOnSelect(ProductAddOnTypeCache selectedAddOnType, ProductAddOnCache selectedAddOn, View addonView, Dialog add2CartDialogBoxView, AlertDialog addOnDialogBox, AddOnChoiceAdapter addOnChoiceAdapter, AddOnListAdpter addOnListAdpter){

        if (selectedAddOnType.getSubTypes().size() > 1){
            onMultiSubTypeAddonClick(selectedAddOn, selectedAddOnType, addonView, add2CartDialogBoxView, addOnDialogBox, addOnChoiceAdapter, addOnListAdpter);
        }else {

            List<CartItemAddon> currentCartItemAddons = getCartItemAddons();
            int currentCartAddOnIndex = -1;
            for(int idx=0; idx < currentCartItemAddons.size(); idx++){

                //Removing Previous AddOn as this addOn is of the type Single Type
                if(selectedAddOn.getMaxSelectionsAllowed() == 1) {
                    // For a single-choice add-on any entry with its label is replaced, so the
                    // add-on is left with one entry.
                    if (currentCartItemAddons.get(idx).getLabel().equals(selectedAddOn.getName())) {
                        currentCartAddOnIndex = idx;
                    }
                }else if( currentCartItemAddons.get(idx).getLabel().equals(selectedAddOn.getName()) && currentCartItemAddons.get(idx).getName().equals(selectedAddOnType.getName())){
                    currentCartAddOnIndex = idx;
                }
            }
            if(currentCartAddOnIndex >= 0) {
                currentCartItemAddons.remove(currentCartAddOnIndex);
            }

            CartItemAddon newCartItemAddon = new CartItemAddon();
            newCartItemAddon.setLabel(selectedAddOn.getName());
            newCartItemAddon.setAddonSku(selectedAddOnType.getSubTypes().get(0).getSku());
            newCartItemAddon.setName(selectedAddOnType.getName());
            newCartItemAddon.setSubTypeName(selectedAddOnType.getSubTypes().get(0).getName());
            newCartItemAddon.setPrice(selectedAddOnType.getSubTypes().get(0).getPrice().getAmount());
            currentCartItemAddons.add(newCartItemAddon);

            setCartItemAddons(currentCartItemAddons);
            updateAddonListView(selectedAddOn, addOnChoiceAdapter, currentCartItemAddons);

            if(selectedAddOn.getMaxSelectionsAllowed() == 1) {
                addOnDialogBox.dismiss();
            }
        }
    }

    /**
     * Updates addon list view checkbox
     */
    private void updateAddonListView(ProductAddOnCache selectedAddOn, AddOnChoiceAdapter addOnChoiceAdapter, List<CartItemAddon> currentCartItemAddons) {


        // Rebuilds the choice adapter's map from this add-on's pending entries, type name to SKU,
        // leaving out a None entry. That None entry is then removed from the list, so picking a
        // real type clears an earlier None. Example: the entries Sauce/None and Sauce/Mayo leave
        // only Sauce/Mayo and a map holding Mayo.
        Map<String, String> selectedAddOnSkus = new HashMap<>();

        int noneAddOnTypeIdx = -1;
        double addOnPriceSum = 0.0;

        for (int idx = 0; idx < currentCartItemAddons.size(); idx++) {

            if (currentCartItemAddons.get(idx).getLabel().equals(selectedAddOn.getName()) && currentCartItemAddons.get(idx).getName().equals(ContextHelper.ITEM_ADDON_NONE_ID) ){
                noneAddOnTypeIdx = idx;
            } else if (currentCartItemAddons.get(idx).getLabel().equals(selectedAddOn.getName())) {
                addOnPriceSum +=  currentCartItemAddons.get(idx).getPrice();
                selectedAddOnSkus.put(currentCartItemAddons.get(idx).getName(), currentCartItemAddons.get(idx).getAddonSku());
            }
        }

        if(noneAddOnTypeIdx>=0){
            currentCartItemAddons.remove(noneAddOnTypeIdx);
        }

        addOnChoiceAdapter.setSelectedAddOnSkus(selectedAddOnSkus);
        addOnChoiceAdapter.notifyDataSetChanged();
    }

    /**
     * Lets the user pick a subtype of one type. The list starts on the pending entry with this
     * type's name, or else on the first subtype. A pick replaces an entry by the same rule as
     * onValidAddOnSelect and appends the chosen subtype. A single-choice add-on then closes its
     * parent dialog too, while a multi-choice one refreshes the parent list. Prices and the add-on
     * list are redrawn before the dialog closes.
     */
    private void onMultiSubTypeAddonClick(final ProductAddOnCache parentAddOn, final ProductAddOnTypeCache selectedAddOnType, final View addonView, final Dialog add2CartDialogBoxView, final AlertDialog parentAddOnDialogBox, final AddOnChoiceAdapter addonChoiceAdapter, final AddOnListAdpter addOnListAdpter) {

        String currentAddOnSku = selectedAddOnType.getSubTypes().get(0).getSku();
        // Only the type name is compared here, not the add-on label.
        for (CartItemAddon cartItemAddon : getCartItemAddons()) {
            if(selectedAddOnType.getName().equals(cartItemAddon.getName())){
                currentAddOnSku = cartItemAddon.getAddonSku();
                break;
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);
        LayoutInflater inflater = thisActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.add_2_cart_addon_subtypes_dialog_box, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog addOnSubTypesDialogBox = dialogBuilder.create();
        Resources res = dialogView.getResources();

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.add2CartDialogClose);
        ListView subTypesListView = dialogView.findViewById(R.id.addOnSubTypesList);

        AddOnSubTypeChoiceAdapter addOnSubTypeChoiceAdapter = new AddOnSubTypeChoiceAdapter(thisActivity, selectedAddOnType.getSubTypes(), currentAddOnSku);

        dialogTitle.setText(String.format(res.getString(R.string.product_screen_add2cart_type_choose_prefix), selectedAddOnType.getName()));

        //onClick Listener for cancel update
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing without a pick redraws the parent list from its selection map.
                addonChoiceAdapter.notifyDataSetChanged();
                addOnSubTypesDialogBox.dismiss();
            }
        });

        subTypesListView.setAdapter(addOnSubTypeChoiceAdapter);
        subTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ProductAddOnSubTypeCache selectedAddOnSubType = selectedAddOnType.getSubTypes().get(position);

                List<CartItemAddon> currentCartItemAddons = getCartItemAddons();
                int currentCartAddOnIndex = -1;

                for(int idx=0; idx < currentCartItemAddons.size(); idx++){

                    //Removing Previous AddOn as this addOn is of the type Single Type
                    if(parentAddOn.getMaxSelectionsAllowed() == 1) {
                        if (currentCartItemAddons.get(idx).getLabel().equals(parentAddOn.getName())) {
                            currentCartAddOnIndex = idx;
                        }
                    }else if( currentCartItemAddons.get(idx).getLabel().equals(parentAddOn.getName()) && currentCartItemAddons.get(idx).getName().equals(selectedAddOnType.getName())){
                        currentCartAddOnIndex = idx;
                    }
                }

                if(currentCartAddOnIndex >= 0){
                    currentCartItemAddons.remove(currentCartAddOnIndex);
                }

                CartItemAddon newCartItemAddon = new CartItemAddon();
                newCartItemAddon.setLabel(parentAddOn.getName());
                newCartItemAddon.setAddonSku(selectedAddOnSubType.getSku());
                newCartItemAddon.setName(selectedAddOnType.getName());
                newCartItemAddon.setSubTypeName(selectedAddOnSubType.getName());
                newCartItemAddon.setPrice(selectedAddOnSubType.getPrice().getAmount());
                currentCartItemAddons.add(newCartItemAddon);

                setCartItemAddons(currentCartItemAddons);

                if(parentAddOn.getMaxSelectionsAllowed() == 1) {
                    parentAddOnDialogBox.dismiss();
                }else{
                    updateAddonListView(parentAddOn, addonChoiceAdapter, currentCartItemAddons);
                }
                addOnListAdpter.notifyDataSetChanged();
                updateCartPriceViews(add2CartDialogBoxView);
                addOnSubTypesDialogBox.dismiss();
            }
        });

        addOnSubTypesDialogBox.show();
    }

    /**
     * Toggles an add-on with a single type, keyed by the SKU of that type's first subtype. If a
     * pending entry has that SKU, the entry is removed and the row shows unchecked with a zero
     * price. Otherwise an entry is added and the row shows checked with the subtype's pre-tax
     * price. Either way the dialog is repriced.
     */
    private void onSingleTypeAddOnClick(final ProductAddOnCache selectedAddOn, final String addOnCurrency, final View addonView, final Dialog add2CartDialogBoxView){

        final ImageView addOnChecked = addonView.findViewById(R.id.add2CartSingleAddonChecked);
        final ImageView addOnUnchecked = addonView.findViewById(R.id.add2CartSingleAddonUnchecked);
        final TextView currentTypePrice = addonView.findViewById(R.id.add2CartCurrentAddOnPrice);

        // Get Current Cart Addon
        List<CartItemAddon> currentCartAddons = getCartItemAddons();
        int currentCartAddonIndex = -1;

        // The loop keeps the last match, so only one entry is removed per tap even if several
        // share the SKU.
        for(int i=0; i<currentCartAddons.size(); i++){
            if(currentCartAddons.get(i).getAddonSku().equals(selectedAddOn.getTypes().get(0).getSubTypes().get(0).getSku())){
                currentCartAddonIndex = i;
            }
        }

        if(currentCartAddonIndex > -1){
            addOnChecked.setVisibility(View.GONE);
            addOnUnchecked.setVisibility(View.VISIBLE);
            currentTypePrice.setText("+ " + ContextHelper.formatPriceWithCurrency(thisActivity, "0.00"));
            currentCartAddons.remove(currentCartAddonIndex);
            setCartItemAddons(currentCartAddons);

            updateCartPriceViews(add2CartDialogBoxView);
        }else{
            addOnUnchecked.setVisibility(View.GONE);
            addOnChecked.setVisibility(View.VISIBLE);
            //Format Price
            String price = ContextHelper.formatPrice(String.valueOf(selectedAddOn.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount()));
            currentTypePrice.setText("+ " + ContextHelper.formatPriceWithCurrency(thisActivity, price));

            CartItemAddon newCartItemAddon = new CartItemAddon();
            newCartItemAddon.setLabel(selectedAddOn.getName());
            newCartItemAddon.setAddonSku(selectedAddOn.getTypes().get(0).getSubTypes().get(0).getSku());
            newCartItemAddon.setName(selectedAddOn.getTypes().get(0).getName());
            newCartItemAddon.setSubTypeName(selectedAddOn.getTypes().get(0).getSubTypes().get(0).getName());
            newCartItemAddon.setPrice(selectedAddOn.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount());
            currentCartAddons.add(newCartItemAddon);
            setCartItemAddons(currentCartAddons);

            updateCartPriceViews(add2CartDialogBoxView);
        }
    }

    /**
     * Selecting None drops every pending entry of this add-on and adds one entry for the None
     * type, built from its first subtype, so that type needs at least one subtype. The adapter's
     * map then holds only None.
     */
    private void onAddOnTypeNone(ProductAddOnTypeCache selectedAddOnType, ProductAddOnCache parentAddOn, AddOnChoiceAdapter addonChoiceAdapter ){

        //Removing Current Selection
        List<CartItemAddon> newCartItemAddOnList = new ArrayList<>();
        for(CartItemAddon cartItemAddon : getCartItemAddons()){
            if(!cartItemAddon.getLabel().equals(parentAddOn.getName())){
                newCartItemAddOnList.add(cartItemAddon);
            }
        }

        // Adding None as current selected Addon
        CartItemAddon newCartItemAddon = new CartItemAddon();
        newCartItemAddon.setLabel(parentAddOn.getName());
        newCartItemAddon.setName(selectedAddOnType.getName());
        newCartItemAddon.setAddonSku(selectedAddOnType.getSubTypes().get(0).getSku());
        newCartItemAddon.setSubTypeName(selectedAddOnType.getSubTypes().get(0).getName());
        newCartItemAddon.setPrice(selectedAddOnType.getSubTypes().get(0).getPrice().getAmount());
        newCartItemAddOnList.add(newCartItemAddon);
        setCartItemAddons(newCartItemAddOnList);

        // Update Adapter
        Map<String, String> selectedAddonSkus = new HashMap<>();
        selectedAddonSkus.put(selectedAddOnType.getName(), selectedAddOnType.getSubTypes().get(0).getSku());
        addonChoiceAdapter.setSelectedAddOnSkus(selectedAddonSkus);
        addonChoiceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the last pending entry whose name equals the type's name and whose SKU
     * matches any of that type's subtypes, or -1 if none does. The label is not compared, so
     * matching is by type name and SKU alone.
     */
    private int isAddOnTypeAlreadySelected(ProductAddOnTypeCache selectedAddOnType){

        //Looping Through current selected addOns
        int alreadySelectedIdx = -1;
        for(int idx=0; idx < getCartItemAddons().size(); idx++){

            if(getCartItemAddons().get(idx).getName().equals(selectedAddOnType.getName())){

                for(int subIndex = 0; subIndex < selectedAddOnType.getSubTypes().size(); subIndex++) {
                    if(getCartItemAddons().get(idx).getAddonSku().equals(selectedAddOnType.getSubTypes().get(subIndex).getSku())){
                        alreadySelectedIdx = idx;
                        break;
                    }
                }
            }
        }
        return alreadySelectedIdx;
    }

    /**
     * Handles a tap on a type already chosen. For a multi-choice add-on with more than one choice,
     * the type is dropped from both the adapter map and the pending list. For a single-choice
     * add-on with its one choice, onValidAddOnSelect runs again, which opens the subtype dialog
     * when there are several. In any other case, such as a multi-choice add-on with one choice
     * left, nothing changes. The caller passes the same adapter for both adapter parameters.
     */
    private void onAddOnTypeReSelect(ProductAddOnTypeCache selectedAddOnType, ProductAddOnCache parentAddOn, AddOnChoiceAdapter addonChoiceAdapter, View addonView, Dialog add2CartDialogBoxView, AlertDialog addOnDialogBox, AddOnChoiceAdapter addOnChoiceAdapter, AddOnListAdpter addOnListAdpter){

        int alreadySelectedIdx = isAddOnTypeAlreadySelected(selectedAddOnType);
        CartItemAddon selectedCartItemAddon = getCartItemAddons().get(alreadySelectedIdx);
        Map<String, String> selectedAddOnSkus = addonChoiceAdapter.getSelectedAddOnSkus();

        //Removing Already selected AddOn
        if(parentAddOn.getMaxSelectionsAllowed() > 1 && selectedAddOnSkus.size() > 1) {
            selectedAddOnSkus.remove(selectedCartItemAddon.getName());
            addonChoiceAdapter.setSelectedAddOnSkus(selectedAddOnSkus);
            addonChoiceAdapter.notifyDataSetChanged();
            getCartItemAddons().remove(alreadySelectedIdx);

        }else if(parentAddOn.getMaxSelectionsAllowed() == 1 && selectedAddOnSkus.size() == 1){
            onValidAddOnSelect(selectedAddOnType, parentAddOn, addonView, add2CartDialogBoxView, addOnDialogBox, addOnChoiceAdapter, addOnListAdpter);
        }
    }

    /**
     * Rewrites the price summary from the cached variants. The cheapest type by regular price is
     * chosen, for example 8.00 among 12.00, 8.00 and 10.00, and shown tax-adjusted. The upwards
     * suffix is added only when the intent's bounds are non-zero and different and there is more
     * than one type. With no types the text is left as it was. The strike-through is applied again
     * afterwards.
     */
    private void updateProductAmount(TextView priceSummaryText, ProductCache result){

        ProductVariantTypeCache cheapestType = null;

        for(ProductVariantTypeCache variantType: result.getVariants().getTypes()){
            if(cheapestType == null || cheapestType.getPrice().getAmount() > variantType.getPrice().getAmount()){
                cheapestType = variantType;
            }
        }

        if(lowestPrice!=0d && highestPrice!=0d && lowestPrice != highestPrice && result.getVariants().getTypes().size()>1 && cheapestType != null) {
            double priceLowest = getPriceLowest(result, cheapestType);
            String price = ContextHelper.formatPrice(String.valueOf(priceLowest));

            priceSummaryText.setText(ContextHelper.formatPriceWithCurrency(thisActivity, price) + " " + thisActivity.getResources().getString(R.string.product_screen_price_upwords));
        }else if(cheapestType != null){

            double priceLowest = getPriceLowest(result, cheapestType);
            String price = ContextHelper.formatPrice(String.valueOf(priceLowest));
            priceSummaryText.setText(ContextHelper.formatPriceWithCurrency(thisActivity, price));
        }

        strikeThroughProductPrice();
    }

    /**
     * Tax-adjusts the cheapest regular price with the product's own tax percentage rather than the
     * summary's.
     */
    private double getPriceLowest(ProductCache result, ProductVariantTypeCache cheapestType) {
        double priceLowest = cheapestType.getPrice().getAmount();

        boolean showTaxInclusiveProductPrices = BusinessHelper.isBusinessTaxInclusive(this);
        return CommonHelper.getTaxIncludedPrice(priceLowest, result.getTaxPercentage(), showTaxInclusiveProductPrices);
    }

    /**
     * Order matters: setSubTotal reads the unit price text that setUnitPrice writes.
     */
    private void updateCartPriceViews(Dialog add2CartDialogBoxView){
        setUnitPrice(add2CartDialogBoxView);
        setSubTotal(add2CartDialogBoxView);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * Shows group ordering in the dialog only when the business enables it and saved members
     * exist. The active member's name and its first character fill the owner row, so that name
     * must be non-empty. The edit button opens the member list.
     */
    public void handleGroupOrderView(Dialog add2CartDialog){

        LinearLayout groupOrderMainView  = (LinearLayout) add2CartDialog.findViewById(R.id.add2CartGroupOrderView);

        if(businessInfo.isGroupOrderingEnabled()) {

            GroupOrderInfo groupOrderInfo = GroupOrderHelper.getGroupOrderInfo(thisActivity);

            if(groupOrderInfo != null && !groupOrderInfo.getMembers().isEmpty()) {

                TextView itemOwnerNames = add2CartDialog.findViewById(R.id.itemOwnerNames);
                TextView itemOwnerSign = add2CartDialog.findViewById(R.id.itemOwnerSign);
                Button editMembersButton = (Button) add2CartDialog.findViewById(R.id.editGroupOrderMembersButton);

                itemOwnerNames.setText(groupOrderInfo.getActiveMember());
                itemOwnerSign.setText(String.valueOf(groupOrderInfo.getActiveMember().charAt(0)));

                editMembersButton.setOnClickListener(onEditGroupOrderMembersBtnClick(groupOrderInfo));
            }else{
                groupOrderMainView.setVisibility(View.GONE);
            }
        }else{
            groupOrderMainView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a listener that builds a fresh members dialog on every tap. Its close and done
     * buttons both dismiss it, and its list adapter is also given the dialog's view.
     */
    public View.OnClickListener onEditGroupOrderMembersBtnClick(final GroupOrderInfo groupOrderInfo){
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);
                View dialogView = thisActivity.getLayoutInflater().inflate(R.layout.add_2_cart_dialog_group_order_members_dialog_box, null);
                dialogBuilder.setView(dialogView);

                final AlertDialog membersDialogBox = dialogBuilder.create();
                membersDialogBox.getWindow().setDimAmount(0.9f);

                ImageView dialogCloseButton = dialogView.findViewById(R.id.add2CartDialogClose);
                dialogCloseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        membersDialogBox.dismiss();
                    }
                });

                Button dialogDoneButton = dialogView.findViewById(R.id.dialogBoxDoneBtn);
                dialogDoneButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        membersDialogBox.dismiss();
                    }
                });

                ListView membersListView = dialogView.findViewById(R.id.membersList);

                CartGroupOrderMemberListAdapter groupOrderMemberListAdapter = new CartGroupOrderMemberListAdapter(thisActivity, groupOrderInfo.getMembers(), dialogView);
                membersListView.setAdapter(groupOrderMemberListAdapter);


                membersDialogBox.show();
            }
        };
    }

    /**
     * Draws the favourite icon from isFavourited: the filled icon tinted with the favourite
     * colour, or the outline icon tinted white.
     */
    private void setFavouriteIcon(MenuItem item){
        if(isFavourited) {
            item.setIcon(R.drawable.ic_favourite);
            item.getIcon().setColorFilter(ContextCompat.getColor(thisActivity, R.color.product_favourite_icon_color), PorterDuff.Mode.MULTIPLY);
        }else{
            item.setIcon(R.drawable.ic_favourite_disable);
            item.getIcon().setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
        }
    }
    /**
     * Flips isFavourited, redraws the icon to match, and saves or removes the favourite in the
     * cache for productId and the preferred store.
     */
    private void toggleFavouriteButton(MenuItem item){

        if(isFavourited) {
            item.setIcon(R.drawable.ic_favourite_disable);
            item.getIcon().setColorFilter(ContextCompat.getColor(thisActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
            isFavourited = false;
            businessCacheHelper.removeFavoriteProduct(productId, ContextHelper.getBusinessPreferredStore(thisActivity));
        }else {
            item.setIcon(R.drawable.ic_favourite);
            item.getIcon().setColorFilter(ContextCompat.getColor(thisActivity, R.color.product_favourite_icon_color), PorterDuff.Mode.MULTIPLY);
            isFavourited = true;
            businessCacheHelper.saveFavoriteProduct(productId, ContextHelper.getBusinessPreferredStore(thisActivity));
        }
    }


    @Override
    public void updateProgress() {

    }

    /**
     * After a Realm update the add-on lists are redrawn, so open dialogs show the new data.
     */
    @Override
    public void updateComplete() {
        if(addOnListAdpter != null) {
            addOnListAdpter.notifyDataSetChanged();
        }
        if(addOnChoiceAdapter != null){
            addOnChoiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFailed() {

    }
}
