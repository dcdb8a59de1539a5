/*
 * Runs a two-page checkout screen: page 0 is an additional-info fragment picked from the
 * collection method passed in the launching intent, and page 1 is the order summary. The first
 * page must pass validation before the user can continue or submit. Submitting either opens a
 * payment-method dialog or, when the cart total is not above zero, checks out straight away as
 * cash on collect. doCheckout turns the cart and the fragments' inputs into a CheckoutRequest and
 * hands it to CheckoutAsyncTask. The onPayWith* handlers read the transaction id and total from
 * checkoutResponse, so they must only run after setCheckoutResponse has stored a response. The
 * PayPal service is started while the dialog is built, and its result comes back through
 * onActivityResult.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.PaymentMethodSelectAdapter;
import io.jalrivik.basic.async.task.CheckoutAsyncTask;
import io.jalrivik.basic.async.task.payments.JalrivikPgwPaymentIntializeAsyncTask;
import io.jalrivik.basic.async.task.payments.AprivaPaymentIntializeAsyncTask;
import io.jalrivik.basic.async.task.payments.CasPaymentInitAsyncTask;
import io.jalrivik.basic.async.task.payments.NMIPaymentInitializeAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentInitializeAsyncTask;
import io.jalrivik.basic.async.task.payments.RecordPayPalPaymentAsyncTask;
import io.jalrivik.basic.async.task.payments.WorldPayInitAsyncTask;
import io.jalrivik.basic.fragment.checkout.CheckoutAdditionalInfoDeliveryFragment;
import io.jalrivik.basic.fragment.checkout.CheckoutAdditionalInfoPickupFragment;
import io.jalrivik.basic.fragment.checkout.CheckoutAdditionalInfoReservationFragment;
import io.jalrivik.basic.fragment.checkout.OrderSummaryFragment;
import io.jalrivik.basic.rest.domain.AppClient;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.PayPalCustom;
import io.jalrivik.basic.rest.domain.PayPalPaymentMainResponse;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PaymentProviders;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;
import io.jalrivik.basic.rest.domain.PurchaseCollectionInfo;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.NMIPaymentInitRequest;
import io.jalrivik.basic.rest.request.PayCorpPaymentInitializeRequest;
import io.jalrivik.basic.rest.request.RecordPayPalPaymentRequest;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.DeviceClientValidationHelper;
import io.jalrivik.basic.util.Property;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.DayOfWeek;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;
import io.jalrivik.basic.util.widget.ViewPagerAdapter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Listens for address selections from the delivery fragment and forwards them to the summary
 * fragment, so both pages use the same delivery details.
 */
public class CheckoutActivity extends BaseAppCompactActivity implements CheckoutAdditionalInfoDeliveryFragment.OnDeliveryAddressSelectionListener
{

    private static final String TAG = "CheckoutActivity";
    /* PayPal request Code */
    private static final int PAYPAL_REQUEST_CODE_PAYMENT = 1;
    /* PayPal Environment */
    private static final String PAYPAL_ENVIRONMENT_LIVE = "live";
    private static final String PAYPAL_ENVIRONMENT_SANDBOX = "sandbox";
    /**
     * Public so other classes can read or move the pager; page 0 holds the additional-info
     * fragment and page 1 the order summary, in the order setupViewPager adds them.
     */
    public ViewPager orderViewPager;
    private TabLayout orderTabLayout;
    /**
     * Loaded once in onCreate and read by validation, the payment dialog, PayPal setup and the
     * open-hours lookup, so the screen works from one snapshot of the business settings.
     */
    private BusinessInfo businessInfo;
    /**
     * Typed as the delivery fragment but may hold the pickup or reservation subclass; every
     * validation and request-building step reads the user's input through this reference.
     */
    private CheckoutAdditionalInfoDeliveryFragment checkOutAdditionalInfoDeliveryFragment;
    private OrderSummaryFragment checkoutMainFragment;
    private Button continueCheckoutButton, confirmCheckoutButton;
    /**
     * Assigned at the end of onCreate and used later for strings, preferences and the cart total,
     * so it must not be read during the earlier steps of onCreate.
     */
    private Activity activity;
    /**
     * Holds the raw collection-method string from the intent; it is compared with CollectionMethod
     * names throughout, so it must be non-null from onCreate onward.
     */
    private String collectionMethod;
    private View mView;
    /**
     * Records the payment option chosen in the dialog; this can differ from the value sent in the
     * request, as in the PayPal branch.
     */
    private String paymentMethod;
    /**
     * Static, so the configuration built by the most recent dialog is shared with onPayWithPaypal
     * and the PayPal activity intent; it stays null until a dialog has been built with a client
     * id.
     */
    private static PayPalConfiguration payPalConfiguration;
    /**
     * Rebuilt as a new list each time the payment dialog opens, so providers are not listed twice
     * after repeated submits.
     */
    private List<PaymentSelectionMethod> paymentTypes;

    /**
     * Filled from outside this class through setCheckoutResponse; every payment handler and
     * onCheckoutSuccess dereference it without a null check.
     */
    private CheckoutResponse checkoutResponse;
    private static String APRIVA_PAYMENT = "apriva";
    private static String PAYPAL_PAYMENT = "paypal";
    private static String PAYCORP_PAYMENT = "paycorp";
    private static String DAY_OF_WEEK_FORMAT = "EEEE";
    private static String DATE_FORMAT = "yyyy-MM-dd hh:mm a";
    private static String DATE_TIMEZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DeviceClientValidationHelper deviceClientValidationHelper;

    @Override
    public void onAddressSelected(DeliveryInfoRequest deliveryInfoRequest)
    {
        // Hands the new delivery info to the summary page, which can then work from the chosen
        // address.
        checkoutMainFragment.updateDeliveryRequestInfo(deliveryInfoRequest);
    }
    
        
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The intent must carry ORDER_COLLECTION_METHOD_INTENT; if it is missing, collectionMethod
        // stays null and the equals calls below throw.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_checkout_screen);
        setCollectionMethod(getIntent().getStringExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT));
        businessInfo = BusinessHelper.getBusinessInfo(this);
        continueCheckoutButton = (Button) findViewById(R.id.continueCheckoutButton);
        confirmCheckoutButton = (Button) findViewById(R.id.confirmCheckoutButton);
        // The title defaults to the pickup text and is replaced only for delivery and dine-in.
        String notesFragmentTitle = getString(R.string.checkout_screen_order_summary_additional_title_pickup);
        BusinessHelper.getBusinessInfo(getApplicationContext()).getStoreOpenTime();
        TextView checkoutInstructions = (TextView) findViewById(R.id.checkoutInstructions);
        deviceClientValidationHelper=new DeviceClientValidationHelper();
        // Any value other than DELIVER or DINE_IN gets the pickup instructions, even though the
        // fragment choice below gives such values the reservation fragment.
        if (getCollectionMethod().equals(CollectionMethod.DELIVER.toString()))
        {
            notesFragmentTitle = getString(R.string.checkout_screen_order_summary_additional_title_delivery);
            checkoutInstructions.setText(getString(R.string.checkout_screen_instructions_delivery));
        } else if (getCollectionMethod().equals(CollectionMethod.DINE_IN.toString()))
        {
            notesFragmentTitle = getString(R.string.checkout_screen_order_summary_additional_title_reservation);
            checkoutInstructions.setText(getString(R.string.checkout_screen_instructions_reservation));
        } else
        {
            checkoutInstructions.setText(getString(R.string.checkout_screen_instructions_pickup));
        }
        mView = findViewById(R.id.rootView);
        getSupportActionBar().setTitle(getString(R.string.checkout_screen_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Picks the first-page fragment: DELIVER gets the delivery fragment, PICK_UP the pickup
        // one, and every other value the reservation one.
        if (getCollectionMethod().equals(CollectionMethod.DELIVER.toString()))
        {

            checkOutAdditionalInfoDeliveryFragment = new CheckoutAdditionalInfoDeliveryFragment();
        } else if (getCollectionMethod().equals(CollectionMethod.PICK_UP.toString()))
        {

            checkOutAdditionalInfoDeliveryFragment = new CheckoutAdditionalInfoPickupFragment();
        } else
        {

            checkOutAdditionalInfoDeliveryFragment = new CheckoutAdditionalInfoReservationFragment();
        }
        checkoutMainFragment = new OrderSummaryFragment();
        // The fragment must get its arguments before setupViewPager hands it to the pager, because
        // the arguments are supplied through setArguments.
        passOrderCollectionMethod(checkOutAdditionalInfoDeliveryFragment);
        orderViewPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(orderViewPager, notesFragmentTitle);
        orderTabLayout = (TabLayout) findViewById(R.id.orderTabLayout);
        // Tabs are linked after the adapter is set, so the two tab titles come from the adapter's
        // page titles.
        orderTabLayout.setupWithViewPager(orderViewPager);
        orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Clears leftover validation errors on the ready-time and picker fields whenever
                // the page changes, so stale errors do not show when the user comes back.
                checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTextView().setError(null);
                checkOutAdditionalInfoDeliveryFragment.getOrderPickerTextView().setError(null);
                // Keeps the buttons in step with the page: page 0 shows Continue and page 1 shows
                // Confirm; no other position exists with two fragments.
                if (position == 0)
                {
                    continueCheckoutButton.setVisibility(View.VISIBLE);
                    confirmCheckoutButton.setVisibility(View.GONE);
                } else if (position == 1)
                {
                    continueCheckoutButton.setVisibility(View.GONE);
                    confirmCheckoutButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Hides the soft keyboard on every scroll-state change so it does not cover the
                // other page during a swipe.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
            }
        });
        activity = this;

    }

    private void passOrderCollectionMethod(Fragment checkoutAdditionalInfoFragment)
    {
        // Passes the collection method to the fragment as an argument bundle under the same key
        // the intent used.
        Bundle argumentsForInstructions = new Bundle();
        argumentsForInstructions.putString(ContextHelper.ORDER_COLLECTION_METHOD_INTENT, collectionMethod);
        checkoutAdditionalInfoFragment.setArguments(argumentsForInstructions);
    }

    private void setupViewPager(ViewPager viewPager, String notesFragmentTitle)
    {
        // Fragments are added in display order; positions 0 and 1 here must match the indexes used
        // by onPageSelected, moveToInstructions and moveToOrderSummary.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(checkOutAdditionalInfoDeliveryFragment, notesFragmentTitle);
        adapter.addFragment(checkoutMainFragment, getString(R.string.checkout_screen_order_summary_main_title));
        viewPager.setAdapter(adapter);
    }


    /*
    Call when confirm button clicked from additional notes page.Validate input data from user.
     */
    public void continueCheckout(View view)
    {
        // The buttons are switched here as well as in onPageSelected, so they are right even
        // before the page-change callback runs.
        if (validateFieldsInNotesPage())
        {
            continueCheckoutButton.setVisibility(View.GONE);
            confirmCheckoutButton.setVisibility(View.VISIBLE);
            moveToOrderSummary();
        } else
        {
            showValidationErrorMessage(view);
        }
    }


    public void onCheckoutSubmit(View view)
    {
            // Runs the same first-page validation as continueCheckout, because the user can reach
            // the summary page by swiping without pressing Continue.
            if (validateFieldsInNotesPage())
        {
            // A total above zero needs a payment choice; a total of zero or less skips the dialog
            // and checks out as cash on collect.
            if (CartHelper.getTotal(activity) > 0)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                // The dialog layout holds fixed buttons for PayPal and cash on collect, plus a
                // list for the configured providers.
                View _view = getLayoutInflater().inflate(R.layout.payment_method_dialog_box, null);
                dialogBuilder.setView(_view);
                final AlertDialog dialogBox = dialogBuilder.create();

                ImageView dialogCloseButton = (ImageView) _view.findViewById(R.id.dialogCloseBtn);
                TextView cashOnCollectText = (TextView) _view.findViewById(R.id.cashOnCollectText);
                final LinearLayout cashOnCollectBtn = (LinearLayout) _view.findViewById(R.id.cashOnCollectBtn);
                LinearLayout payPalBtn = (LinearLayout) _view.findViewById(R.id.payWithPaypalBtn);
                ListView paymentList = (ListView) _view.findViewById(R.id.paymentTypes);


                dialogCloseButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialogBox.dismiss();
                    }
                });
                // A new list on each submit keeps the adapter from showing entries left over from
                // an earlier dialog.
                paymentTypes = new ArrayList<PaymentSelectionMethod>();

                addPaymentTypes(businessInfo.getPaymentProviders());
                // The adapter receives this activity and the dialog, so a provider row can dismiss
                // the dialog and call back into the activity.
                PaymentMethodSelectAdapter paymentMethodSelectAdapter = new PaymentMethodSelectAdapter(this, this, paymentTypes, dialogBox);
                paymentList.setAdapter(paymentMethodSelectAdapter);

                /*
                 * Enable pay Pal Payment Option only When Pay Pal keys are Configured.
                 */
                payWithPayPal(payPalBtn, businessInfo.getPaypalClientId(), dialogBox);

                /*
                 * Enable Cash on Collect Payment Option only When userSettings enabled in Business Info.
                 */
                payOnCollect(cashOnCollectBtn, businessInfo.isCashOnCollectEnabled(), dialogBox);


                // Only the label changes with the collection method; a click still records
                // CASH_ON_COLLECT in both cases.
                if (getCollectionMethod().equals(CollectionMethod.DELIVER.toString()))
                {
                    cashOnCollectText.setText(getString(R.string.payment_method_dialog_box_cash_on_delivery));
                } else
                {
                    cashOnCollectText.setText(getString(R.string.payment_method_dialog_box_cash_on_pickup));
                }
                dialogBox.show();
            } else
            {
                // The field and the request both get CASH_ON_COLLECT, so later readers of
                // getPaymentMethod see the same choice that was sent.
                setPaymentMethod(PaymentMethod.CASH_ON_COLLECT.toString());
                doCheckout(PaymentMethod.CASH_ON_COLLECT.name());

            }
        } else
        {
            showValidationErrorMessage(view);
        }
    }

    /**
     * Builds one selection entry for each configured provider, using the provider key as the id
     * and the same header string resource for every entry; a null provider list adds nothing.
     */
    private void addPaymentTypes(List<PaymentProviders> paymentProviders)
    {
        if (paymentProviders != null)
        {
            for (PaymentProviders providers : paymentProviders)
            {
                PaymentSelectionMethod paymentSelectionMethod = new PaymentSelectionMethod();
                paymentSelectionMethod.setId(providers.getPaymentProvider());
                paymentSelectionMethod.setHeader(getString(R.string.payment_method_dialog_box_pay_corp));
                paymentTypes.add(paymentSelectionMethod);
            }
        }
    }

    /* Display Cash On collect Button Only if userSettings enabled in businessInfo */
    private void payOnCollect(LinearLayout cashOnCollectBtn, boolean isCashOnCollectEnabled, final AlertDialog dialogBox)
    {
        // When cash on collect is disabled the option is hidden, not just left without a listener,
        // so the user cannot tap a dead button.
        if (isCashOnCollectEnabled)
        {
            cashOnCollectBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismisses the dialog before checkout starts so the progress of the request
                    // is not hidden behind it.
                    setPaymentMethod(PaymentMethod.CASH_ON_COLLECT.toString());
                    dialogBox.dismiss();
                    doCheckout(PaymentMethod.CASH_ON_COLLECT.name());
                }
            });
        } else
        {
            cashOnCollectBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every dialog build: a non-null client id rebuilds the static configuration and
     * starts PayPalService again; a null id hides the PayPal option.
     */
    private void payWithPayPal(LinearLayout payPalBtn, String payPalClientId, final AlertDialog dialogBox)
    {
        if (payPalClientId != null)
        {
            String payPalUserEmail = ContextHelper.getPayPalUserEmail(activity);
            String paypalEnvironment;
            // The business's live flag picks the PayPal environment; any value other than true
            // means sandbox.
            if (businessInfo.isPaypalLiveApp())
            {
                paypalEnvironment = PAYPAL_ENVIRONMENT_LIVE;
            } else
            {
                paypalEnvironment = PAYPAL_ENVIRONMENT_SANDBOX;
            }
            Log.d(TAG, "Paypal Environment : " + paypalEnvironment);
            // The stored PayPal user email pre-fills the login; users are not remembered, and card
            // entry inside the PayPal flow is turned off.
            payPalConfiguration = new PayPalConfiguration()

                    .environment(paypalEnvironment)
                    .clientId(businessInfo.getPaypalClientId())
                    .defaultUserEmail(payPalUserEmail)
                    .rememberUser(false)
                    .acceptCreditCards(false);

            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
            // The service has to be running with this configuration before PaymentActivity is
            // launched from onPayWithPaypal; onDestroy stops it.
            startService(intent);

            payPalBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The field records PAY_WITH_PAYPAL while the request sent by doCheckout
                    // carries PAY_NOW, so the request gives the payment timing and the field keeps
                    // the provider.
                    setPaymentMethod(PaymentMethod.PAY_WITH_PAYPAL.toString());
                    dialogBox.dismiss();
                    doCheckout(PaymentMethod.PAY_NOW.name());
                }
            });
        } else
        {
            payPalBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the first page holds everything the collection method needs; each
     * helper only checks for non-empty text or a present value.
     */
    private boolean validateFieldsInNotesPage()
    {
        boolean isRequestCompleted = false;
        // The worldwide delivery-quotation branch applies only when delivery is supported,
        // quotation checking is on and the support range is WORLD_WIDE; without a selected
        // quotation it always fails.
        if (businessInfo.isDeliverySupported() && businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()
                && businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name()))
        {
            if (checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryChargesQuotation() != null)
            {
                // The display_time_picker resource decides whether the ready time counts in the
                // quotation branch; when it is false, only the picker name and request parameters
                // are checked.
                if (getResources().getBoolean(R.bool.display_time_picker))
                {
                    // With the time picker shown, a ready time must also be chosen
                    if (isStoreOpen(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()) && isOrderPickerAvailable(checkOutAdditionalInfoDeliveryFragment.getOrderPickerName()) && isRequestParametersValidate())
                    {
                        isRequestCompleted = true;
                    }

                } else if (isOrderPickerAvailable(checkOutAdditionalInfoDeliveryFragment.getOrderPickerName()) && isRequestParametersValidate())
                {
                    isRequestCompleted = true;
                }
            }

        } else if (isStoreOpen(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()) && isOrderPickerAvailable(checkOutAdditionalInfoDeliveryFragment.getOrderPickerName()) && isRequestParametersValidate())
        {
            isRequestCompleted = true;
        }
        return isRequestCompleted;
    }

    /**
     * Mirrors the branches of validateFieldsInNotesPage and marks the fields that made it fail,
     * returning the user to page 0 where needed.
     */
    private void showValidationErrorMessage(View view)
    {
        String chooseTime = activity.getString(R.string.checkout_click_to_choose_time_message);
        String emptyDeliveryLocation = activity.getString(R.string.checkout_empty_delivery_location_message);
        // Returns null when the ready time text does not parse. A parsed time for a closed store
        // shows that day's open hours in the snackbar.
        BusinessOpenHours openHour = getOpenHour(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt());
        DeliveryLocation selectedDeliveryLocation = checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryLocation();
        String pickerName = "";
        // In the quotation branch, a missing picker name is flagged on its field; otherwise the
        // failure must be the missing quotation, so a delivery-option message is shown.
        if (businessInfo.isDeliverySupported() && businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()
                && businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name()))
        {
            pickerName = checkOutAdditionalInfoDeliveryFragment.getOrderPickerName();
            if (pickerName == null || pickerName.isEmpty())
            {
                checkOutAdditionalInfoDeliveryFragment.getOrderPickerTextView().setError(activity.getString(R.string.checkout_enter_order_picker_name_message));
            } else
            {
                showErrorSnackBar(activity.getString(R.string.checkout_delivery_option_message), view);
            }
            moveToInstructions();
        } else
        {
            // A closed-store message needs both a parsed open-hours entry and an empty ready time;
            // with the from and to values of that entry filled into the string resource.
            if (openHour != null && !isStoreOpen(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()))
            {
                showErrorSnackBar(String.format(activity.getString(R.string.checkout_store_closed_message), openHour.getFrom(), openHour.getTo()), view);
            } else
            {
                pickerName = checkOutAdditionalInfoDeliveryFragment.getOrderPickerName();

                // Pickup and delivery send the user back to page 0 and mark the ready-time field;
                // any other method, such as dine-in, only gets a snackbar.
                if (collectionMethod.equals(CollectionMethod.PICK_UP.toString()))
                {
                    showErrorSnackBar(activity.getString(R.string.checkout_pickup_node_not_completed_message), view);
                    moveToInstructions();
                    if (!isStoreOpen(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()))
                    {
                        checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTextView().setError(chooseTime);
                    }

                } else if (collectionMethod.equals(CollectionMethod.DELIVER.toString()))
                {
                    showErrorSnackBar(activity.getString(R.string.checkout_delivery_node_not_completed_message), view);
                    moveToInstructions();
                    // Delivery compares the text view's content with an empty string, while pickup
                    // checks the fragment's ready-time text through isStoreOpen.
                    if (checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTextView().getText() == null || checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTextView().getText().equals(""))
                    {
                        checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTextView().setError(chooseTime);
                    }
                } else
                {
                    showErrorSnackBar(activity.getString(R.string.checkout_store_closed_choose_time_message), view);
                }
                // Runs after the method-specific message, so a missing picker name is flagged for
                // every collection method in this branch.
                if (pickerName == null || pickerName.isEmpty())
                {
                    checkOutAdditionalInfoDeliveryFragment.getOrderPickerTextView().setError(activity.getString(R.string.checkout_enter_order_picker_name_message));
                }
            }
            // Checked separately from the branch above, so a missing delivery address is flagged
            // even when a closed-store message was already shown.
            if (selectedDeliveryLocation == null && collectionMethod.equals(CollectionMethod.DELIVER.toString()))
            {
                showErrorSnackBar(activity.getString(R.string.checkout_delivery_locations_not_completed_message), view);
                moveToInstructions();
                checkOutAdditionalInfoDeliveryFragment.getDeliveryLocationTextView().setError(emptyDeliveryLocation);
            }
        }
    }

    private void showErrorSnackBar(String message, View view)
    {
        // Callers pass text that is already formatted; the long duration gives the user time to
        // read validation messages.
        Snackbar snackbar = Snackbar.make(view, String.format(message), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * True for PICK_UP and DINE_IN, and for DELIVER when an address is selected or when the
     * business lists no supported delivery areas; any other method string gives false.
     */
    private boolean isRequestParametersValidate()
    {
        DeliveryLocation selectedDeliveryLocation = checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryLocation();
        return (
                (collectionMethod.equals(CollectionMethod.DELIVER.toString()) && selectedDeliveryLocation != null)
                        || (collectionMethod.equals(CollectionMethod.DELIVER.toString()) && businessInfo.getDeliverySupportedAreas().isEmpty())
                        || collectionMethod.equals(CollectionMethod.PICK_UP.toString())
                        || (collectionMethod.equals(CollectionMethod.DINE_IN.toString())));
    }

    private void moveToInstructions()
    {
        orderViewPager.setCurrentItem(0);
    }

    private void moveToOrderSummary()
    {
        orderViewPager.setCurrentItem(1);
    }

    /**
     * The paymentMethod argument is the value sent to the server, which is not always the value
     * stored by setPaymentMethod.
     */
    public void doCheckout(String paymentMethod)
    {
        // Stays empty when the package lookup fails, so the request still goes out with a blank
        // version.
        String appVersion = "";
        try
        {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        List<CheckoutItem> checkoutItems = new ArrayList<CheckoutItem>();
        List<CartItem> cartItems = CartHelper.getItems(this);
        ArrayList<String> rewardRedeemIds = new ArrayList<String>();
        // Redeemed reward items add only their reservation id to the stamp-card list and never
        // become purchase lines.
        for (CartItem item : cartItems)
        {
            if (item.isRedeemedItem())
            {
                rewardRedeemIds.add(item.getReservationId());
            } else
            {
                CheckoutItem checkoutItem = new CheckoutItem();
                checkoutItem.setProductId(item.getProductId());
                checkoutItem.setQuantity(item.getQuantity());
                // Each purchase line uses the variant's type SKU, so every non-redeemed cart item
                // must have a variant.
                checkoutItem.setVariantId(item.getVariant().getTypeSku());
                List<String> addonIds = new ArrayList<String>();
                for (CartItemAddon addon : item.getAddons())
                {
                    // Add-ons whose name equals ITEM_ADDON_NONE_ID are placeholders and are left
                    // out; the rest are sent by SKU.
                    if (!addon.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID))
                    {
                        addonIds.add(addon.getAddonSku());
                    }
                }
                checkoutItem.setAddOnSubTypeIds(addonIds);
                checkoutItems.add(checkoutItem);
            }

        }

        CheckoutRequest checkoutRequest = new CheckoutRequest();
        // The current time in milliseconds serves as the external transaction id, so two checkouts
        // in the same millisecond would get the same id.
        checkoutRequest.setExternalTransactionId(String.valueOf(System.currentTimeMillis()));
        checkoutRequest.setPurchases(checkoutItems);
        checkoutRequest.setAdditionalComments(checkOutAdditionalInfoDeliveryFragment.getAdditionalComments());
        checkoutRequest.setCollectionMethod(collectionMethod);
        checkoutRequest.setPaymentMethod(paymentMethod);
        // The client description combines the OS release and device model with the app version
        // read above.
        checkoutRequest.setClient(new AppClient(String.format("Android os - %s running on %s", Build.VERSION.RELEASE, Build.MODEL), appVersion));

        // Promo code and tip are added before the delivery or collection block; their order does
        // not matter because they set separate fields.
        handlePromoCode(checkoutRequest);
        handleTipAmount(checkoutRequest);

        // Delivery orders send a DeliveryInfoRequest with address, accepted quotation, area id and
        // requested time; every other method sends a PurchaseCollectionInfo with only the
        // collector and time.
        if (collectionMethod.equals(CollectionMethod.DELIVER.toString()))
        {
            DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
            deliveryInfoRequest.setCollectorName(checkOutAdditionalInfoDeliveryFragment.getOrderCollectorName());
            deliveryInfoRequest.setDeliveryAddress(checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryLocation());
            deliveryInfoRequest.setAcceptedDeliveryChargeQuotation(checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryChargesQuotation());
            String deliveryLocationId=checkOutAdditionalInfoDeliveryFragment.getDeliveryLocationId();
            deliveryInfoRequest.setDeliveryArea(deliveryLocationId);
            // An unparsable or empty ready time becomes an empty string through
            // formatPurchaseOrderDate, so the request still goes out without a requested time.
            deliveryInfoRequest.setRequestedDeliveryTime(formatPurchaseOrderDate(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()));
            checkoutRequest.setDeliveryInfo(deliveryInfoRequest);
        } else
        {
            PurchaseCollectionInfo collectionInfo = new PurchaseCollectionInfo();
            collectionInfo.setCollectorName(checkOutAdditionalInfoDeliveryFragment.getOrderCollectorName());
            collectionInfo.setRequestedCollectionTime(formatPurchaseOrderDate(checkOutAdditionalInfoDeliveryFragment.getOrderReadyTimeTxt()));
            checkoutRequest.setCollectionInfo(collectionInfo);
        }

        // The stamp-card list is left unset, not sent empty, when no redeemed items are in the
        // cart.
        if (rewardRedeemIds.size() > 0) {
            checkoutRequest.setStampCardReservationIds(rewardRedeemIds);
        }

        Log.d(TAG, "JSON object Request  Purchase :  \n >> " + new Gson().toJson(checkoutRequest));
        // The task receives this activity and the summary fragment, and sends the request when it
        // is executed.
        CheckoutAsyncTask checkoutAsyncTask = new CheckoutAsyncTask(checkoutRequest, this, checkoutMainFragment);
        checkoutAsyncTask.execute("");
    }

    private void handlePromoCode(CheckoutRequest checkoutRequest)
    {
        String promoCodeValue = checkoutMainFragment.getPromoCodeValue();
        PromoCodeSaveItem promoCodeItem = ContextHelper.getPromoCodeItem(this);


        // The stored promo reservation id is attached only when the summary page shows a non-empty
        // code that exactly matches the saved code; a changed or cleared code sends none.
        if (!(promoCodeValue == null || promoCodeValue.equals("")) && promoCodeItem != null && promoCodeItem.getPromoCode().equals(promoCodeValue))
        {
            checkoutRequest.setPromoReservationId(promoCodeItem.getPromoReservationId());
        }

    }

    private void handleTipAmount(CheckoutRequest checkoutRequest)
    {
        // The tip from the summary page is narrowed to float for the request, so a tip of 2.5 is
        // sent as 2.5f.
        float tipAmount = (float) checkoutMainFragment.getTipAmount();
        checkoutRequest.setTipAmount(tipAmount);
    }

    /**
     * Needs checkoutResponse to be set and payPalConfiguration to have been built by payWithPayPal
     * during this process; the PayPal activity's answer arrives in onActivityResult.
     */
    public void onPayWithPaypal()
    {
        SessionAccount userAccount = ContextHelper.getUserAccountDetails(this);
        // Going through String.valueOf avoids the long binary expansion of new BigDecimal(double):
        // a total of 12.5 becomes the string "12.5" and then exactly 12.5.
        PayPalPayment payPalPayment = new PayPalPayment(new BigDecimal(String.valueOf(checkoutResponse.getTotalAmount())), businessInfo.getCurrency().getCode(), getString(R.string.app_name),
                PayPalPayment.PAYMENT_INTENT_SALE);

        String bnCode = getResources().getString(R.string.paypal_bn_code);
        // The BN code is attached only when the resource holds a non-empty value.
        if (bnCode != null && !bnCode.equals(""))
        {
            payPalPayment.bnCode(bnCode);
        }
        Intent intent = new Intent(this, com.paypal.android.sdk.payments.PaymentActivity.class);
        // The custom field is JSON holding the internal app id and, where an account is stored,
        // the username.
        payPalPayment.custom(new Gson().toJson(new PayPalCustom(getString(R.string.internal_app_id), userAccount != null ? userAccount.getUsername() : null)));
        // The purchase's transaction id is used as the PayPal invoice number, which links the
        // payment to the order created by doCheckout.
        payPalPayment.invoiceNumber(checkoutResponse.getTransactionId());
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
        intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT, payPalPayment);
        // Uses PAYPAL_REQUEST_CODE_PAYMENT so onActivityResult can tell this result apart from
        // others.
        startActivityForResult(intent, PAYPAL_REQUEST_CODE_PAYMENT);
    }

    /**
     * Sends the checkout total in the init request and passes the transaction id and total as text
     * to the task, which handles the rest of this flow.
     */
    public void onPayWithPayCorp()
    {
        PayCorpPaymentInitializeRequest payCorpPaymentInitializeRequest = new PayCorpPaymentInitializeRequest();
        payCorpPaymentInitializeRequest.setAmount(getCheckoutResponse().getTotalAmount());

        PayCorpPaymentInitializeAsyncTask payCorpPaymentInitializeAsyncTask = new PayCorpPaymentInitializeAsyncTask(this, payCorpPaymentInitializeRequest,
                getCheckoutResponse().getTransactionId(), String.valueOf(getCheckoutResponse().getTotalAmount()));
        payCorpPaymentInitializeAsyncTask.execute("");
    }

    /**
     * Uses the same pattern as the other init handlers: the total goes in the request body, and
     * the transaction id and total as text go to the async task.
     */
    public void onPayWithApriva()
    {
        AprivaPaymentInitRequest aprivaPaymentInitRequest = new AprivaPaymentInitRequest();
        aprivaPaymentInitRequest.setAmount(getCheckoutResponse().getTotalAmount());
        String amount=String.valueOf(getCheckoutResponse().getTotalAmount());
        AprivaPaymentIntializeAsyncTask aprivaPaymentInitializeAsyncTask = new AprivaPaymentIntializeAsyncTask(this, getCheckoutResponse().getTransactionId(), amount, aprivaPaymentInitRequest);
        aprivaPaymentInitializeAsyncTask.execute("");
    }

    private void aprivaRequestV2(String amount)
    {
        String businessId=ContextHelper.getBusinessPreferredStore(this);
        String transactionId=getCheckoutResponse().getTransactionId();

        String urlFormat = String.format(Property.APITIZER_API_URL+"/business/%s/purchases/%s/payments/apriva/init", businessId, transactionId);

        Intent paymentCompleteActivity = new Intent(this, AprivaPaymentWebViewActivity.class);
        paymentCompleteActivity.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, transactionId);
        paymentCompleteActivity.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, amount);
        paymentCompleteActivity.putExtra(ContextHelper.PAY_CORP_PAYMENT_WINDOW_URL, urlFormat);
        startActivity(paymentCompleteActivity);
    }

    /**
     * Needs checkoutResponse to be set; the total is sent as a number in the request and as text
     * to the task.
     */
    public void onPayWithNMI()
    {
        NMIPaymentInitRequest nmiPaymentInitRequest = new NMIPaymentInitRequest();
        nmiPaymentInitRequest.setAmount(getCheckoutResponse().getTotalAmount());

        NMIPaymentInitializeAsyncTask nmiPaymentInitializeAsyncTask = new NMIPaymentInitializeAsyncTask(this, nmiPaymentInitRequest,
                getCheckoutResponse().getTransactionId(), String.valueOf(getCheckoutResponse().getTotalAmount()));
        nmiPaymentInitializeAsyncTask.execute("");
    }

    /**
     * Sends no request body; the task gets only the transaction id and the total as text.
     */
    public void onPayWithCasPayment()
    {
        CasPaymentInitAsyncTask casPaymentInitAsyncTask = new CasPaymentInitAsyncTask(this, getCheckoutResponse().getTransactionId(), String.valueOf(getCheckoutResponse().getTotalAmount()));
        casPaymentInitAsyncTask.execute("");
    }

    /**
     * Opens the completion activity directly with a window URL built from the API base URL, the
     * preferred store id and the transaction id; no async task runs before it.
     */
    public void onPayWithIpgPayment()
    {
        Log.d(TAG, String.format("/business/%s/purchases/%s/payments/dtp/init", getString(R.string.internal_app_id), getCheckoutResponse().getTransactionId()));
        Intent paymentCompleteActivity = new Intent(this, IpgPaymentCompleteActivity.class);
        paymentCompleteActivity.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, getCheckoutResponse().getTransactionId());
        paymentCompleteActivity.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, String.valueOf(getCheckoutResponse().getTotalAmount()));
        paymentCompleteActivity.putExtra(ContextHelper.CAS_PAYMENT_WINDOW_URL, Property.APITIZER_API_URL + String.format("/business/%s/purchases/%s/payments/dtp/init", ContextHelper.getBusinessPreferredStore(this), getCheckoutResponse().getTransactionId()));
        startActivity(paymentCompleteActivity);
    }

    /**
     * Builds the same init request type as onPayWithApriva, carrying only the total, and passes it
     * with the transaction id and the total as text to its own init task.
     */
    public void onPayWithJalrivikPGW()
    {
        Log.d(TAG, String.format("/business/%s/purchases/%s/payments/jalrivik-pgw/init", getString(R.string.internal_app_id), getCheckoutResponse().getTransactionId()));

        AprivaPaymentInitRequest aprivaPaymentInitRequest = new AprivaPaymentInitRequest();
        aprivaPaymentInitRequest.setAmount(getCheckoutResponse().getTotalAmount());
        String amount=String.valueOf(getCheckoutResponse().getTotalAmount());

        JalrivikPgwPaymentIntializeAsyncTask jalrivikPgwPaymentInitializeAsyncTask = new JalrivikPgwPaymentIntializeAsyncTask(this, getCheckoutResponse().getTransactionId(), amount, aprivaPaymentInitRequest);
        jalrivikPgwPaymentInitializeAsyncTask.execute("");

    }

    /**
     * The init task runs only when DeviceClientValidationHelper reports a valid client; otherwise
     * the helper shows its compatibility dialog with the transaction id.
     */
    public void onPayWithWorldPay()
    {
        String transactionId = getCheckoutResponse().getTransactionId();
        Log.d(TAG, String.format("/business/%s/purchases/%s/payments/creditcall/init", getString(R.string.internal_app_id), transactionId));
        double totalAmount = getCheckoutResponse().getTotalAmount();
        WorldPayInitAsyncTask worldPayInitAsyncTask = new WorldPayInitAsyncTask(this, transactionId, String.valueOf(totalAmount));
        if(DeviceClientValidationHelper.isValidClient())
        {
            worldPayInitAsyncTask.execute("");
        }
        else
        {
            deviceClientValidationHelper.showDeviceCompatibleIssueDialog(this, transactionId, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the PayPal request code is handled; other results pass through unprocessed.
        if (requestCode == PAYPAL_REQUEST_CODE_PAYMENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A RESULT_OK without a confirmation extra does nothing, so no payment is recorded
                // in that case.
                PaymentConfirmation confirm =
                        data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null)
                {
                    try
                    {
                        // The confirmation's JSON is mapped onto PayPalPaymentMainResponse so the
                        // PayPal payment id can be sent to the server for recording.
                        PayPalPaymentMainResponse paypalResponse = new Gson().fromJson(confirm.toJSONObject().toString(), PayPalPaymentMainResponse.class);
                        RecordPayPalPaymentRequest recordPayPalPaymentRequest = new RecordPayPalPaymentRequest(paypalResponse.getResponse().getId());
                        RecordPayPalPaymentAsyncTask payPalPaymentAsyncTask = new RecordPayPalPaymentAsyncTask(this, recordPayPalPaymentRequest);
                        payPalPaymentAsyncTask.execute("");

                    } catch (Exception e)
                    {
                        // Any failure while parsing or recording is only logged; the user stays on
                        // this screen with no message.
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == com.paypal.android.sdk.payments.PaymentActivity.RESULT_EXTRAS_INVALID)
            {
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    /**
     * Needs checkoutResponse; the success screen gets the transaction id and total as text.
     */
    public void onCheckoutSuccess()
    {
        Intent intent = new Intent(this, CheckoutSuccessActivity.class);
        intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, getCheckoutResponse().getTransactionId());
        intent.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, String.valueOf(getCheckoutResponse().getTotalAmount()));
        // finishAffinity clears this task's activities first, so Back from the success screen
        // cannot return to checkout or the cart.
        finishAffinity();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean state;
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                state = true;
                break;
            default:
                state = super.onOptionsItemSelected(item);
                break;
        }
        return state;
    }

    private boolean isStoreOpen(String selectedTime)
    {
        // Despite the name, this only checks that a ready time was entered (non-null and
        // non-empty); open hours are handled in getOpenHour.
        return !(selectedTime == null || selectedTime.equals(""));
    }

    private boolean isOrderPickerAvailable(String pickerName)
    {
        // True for any non-null, non-empty picker name; whitespace-only names pass.
        return !(pickerName == null || pickerName.equals(""));
    }

    /**
     * Parses the ready-time text in DATE_FORMAT (year-month-day, 12-hour time, AM/PM), takes its
     * weekday name and looks up that day's open hours; a ParseException leaves the result null.
     */
    private BusinessOpenHours getOpenHour(String selectedTime)
    {
        DateFormat format = new SimpleDateFormat(DATE_FORMAT);
        BusinessOpenHours businessOpenHour = null;
        try
        {
            Date orderReadyTime = format.parse(selectedTime);
            String dayOfWeek = new SimpleDateFormat(DAY_OF_WEEK_FORMAT).format(getTimeZoneFormatDate(orderReadyTime));
            // Upper-casing the weekday name lets it match the stored day values; the name comes
            // from the device's default locale.
            businessOpenHour = getBusinessOpenHour(dayOfWeek.toUpperCase());
        } catch (ParseException e)
        {
            Log.e("Format Failed", "Date time format Failed" + e);
        }
        return businessOpenHour;
    }

    /**
     * Formats the date in the business's zone and parses that text back with the same formatter
     * and zone, so the result keeps the same instant down to the millisecond.
     */
    private Date getTimeZoneFormatDate(Date date) throws ParseException
    {
        TimeZone dateTimeZone = getTimeZone(businessInfo.getTimezone());
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIMEZONE_FORMAT);
        formatter.setTimeZone(dateTimeZone);
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        String formatedDate = formatter.format(now.getTime());
        return formatter.parse(formatedDate);
    }

    private TimeZone getTimeZone(String timezoneOffset)
    {
        // Joins "GMT" with the stored offset; an offset of "+05:30" gives GMT+05:30, and an
        // unrecognised ID makes TimeZone fall back to GMT.
        return TimeZone.getTimeZone("GMT" + timezoneOffset);
    }

    private BusinessOpenHours getBusinessOpenHour(String currentDayOfWeek)
    {
        BusinessOpenHours selectedOpenHours = null;
        // An EVERYDAY entry wins at once and ends the loop; otherwise the last entry for the
        // matching day wins, and no match returns null.
        for (BusinessOpenHours businessOpenHours : businessInfo.getOpenHours())
        {
            if (businessOpenHours.getDayOfWeek().equals(DayOfWeek.EVERYDAY.name()))
            {
                selectedOpenHours = businessOpenHours;
                break;
            } else if (businessOpenHours.getDayOfWeek().equals(currentDayOfWeek))
            {
                selectedOpenHours = businessOpenHours;
            }
        }
        return selectedOpenHours;
    }

    @SuppressLint("LongLogTag")
    private String formatPurchaseOrderDate(String date)
    {
        // Reads the ready time in DATE_FORMAT and writes it in Property.PO_DATE_TIME_FORMAT; on a
        // parse failure the empty default is returned.
        SimpleDateFormat outPutFormat = new SimpleDateFormat(Property.PO_DATE_TIME_FORMAT);
        SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT);
        String dateAsString = "";
        try
        {
            Date convertedDate = inputFormat.parse(date);
            dateAsString = outPutFormat.format(convertedDate);
        } catch (ParseException e)
        {
            Log.d("PurchaseHistoryListAdapter", "Error Occurred while converting date");
        }
        return dateAsString;
    }

    public String getCollectionMethod()
    {
        return collectionMethod;
    }

    public void setCollectionMethod(String collectionMethod)
    {
        this.collectionMethod = collectionMethod;
    }

    public DeliveryChargesQuotation getDeliveryChargesQuotation()
    {
        // Reads straight from the first-page fragment, so the quotation is only as current as the
        // fragment's selection.
        return checkOutAdditionalInfoDeliveryFragment.getSelectedDeliveryChargesQuotation();
    }

    public String getPaymentMethod()
    {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod)
    {
        this.paymentMethod = paymentMethod;
    }

    public CheckoutResponse getCheckoutResponse()
    {
        return checkoutResponse;
    }

    /**
     * Must be called with the server's response before any onPayWith* handler or onCheckoutSuccess
     * runs.
     */
    public void setCheckoutResponse(CheckoutResponse checkoutResponse)
    {
        this.checkoutResponse = checkoutResponse;
    }

    private boolean isPayCorpEnabled(List<PaymentProviders> paymentProviders)
    {
        boolean isPayCorpPayEnabled = false;
        if (paymentProviders != null)
        {
            for (PaymentProviders providers : paymentProviders)
            {
                if (providers.getPaymentProvider().equals(PAYCORP_PAYMENT))
                {
                    isPayCorpPayEnabled = true;
                }
            }
        }
        return isPayCorpPayEnabled;
    }

    private boolean isAprivaPaymentEnabled(List<PaymentProviders> paymentProviders)
    {
        boolean isAprivaEnabled = false;
        if (paymentProviders != null)
        {
            for (PaymentProviders providers : paymentProviders)
            {
                if (providers.getPaymentProvider().equals(APRIVA_PAYMENT))
                {
                    isAprivaEnabled = true;
                }
            }
        }
        return isAprivaEnabled;
    }


    @Override
    public void onDestroy()
    {

        // Stops the PayPal service that payWithPayPal may have started; stopService does nothing
        // when the service is not running.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }
}
