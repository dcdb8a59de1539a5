/*
 * Collects the delivery part of checkout: the delivery address, the ready time, the collector name
 * and extra comments, and exposes them to the host activity through getters. There are two address
 * dialogs. One is area-based, with state, city or zip pickers built from the business's configured
 * delivery areas. The other is world-wide, with country, state and suburb pickers fed by a postal
 * code cache, and it sends the address and cart items off for a delivery quotation. Both dialogs
 * share fields that remember the last confirmed address, the chosen area id and the charge amount.
 * A time can be picked only after an area is confirmed or a quotation has arrived, and the host
 * must implement OnDeliveryAddressSelectionListener, which hears of each confirmed area-based
 * address.
 */
package io.jalrivik.basic.fragment.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.CityPickerAdapter;
import io.jalrivik.basic.adapter.CountryPickerAdapter;
import io.jalrivik.basic.adapter.DeliveryLocationAdapter;
import io.jalrivik.basic.adapter.DeliveryLocationCacheAdapter;
import io.jalrivik.basic.adapter.StatePickerAdapter;
import io.jalrivik.basic.async.task.CurrentLocationReverseGeoCodingTask;
import io.jalrivik.basic.async.task.DeliveryQuotationAsyncResponse;
import io.jalrivik.basic.async.task.DeliveryQuotationAsyncTask;
import io.jalrivik.basic.async.task.ZipCodeAsyncResponse;
import io.jalrivik.basic.rest.domain.AddressTemplate;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.CountryView;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.State;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.rest.response.ZipCodePlace;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.DeliveryTimeDayConverter;
import io.jalrivik.basic.util.GpsLocationListener;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.BusinessDeliveryChangeType;
import io.jalrivik.basic.util.helper.BusinessDeliveryLocationHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.ButtonActionHandleHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes two async callbacks: update receives the zip code place, and updateResponse receives the
 * delivery quotation that the world-wide submit asks for. The getters below are how the host reads
 * the entered values at checkout.
 */
public class CheckoutAdditionalInfoDeliveryFragment extends Fragment implements ZipCodeAsyncResponse, DeliveryQuotationAsyncResponse {
    private TextView orderReadyTimeTxt;
    private TextView orderDeliveryLocation;
    /**
     * Confirmed address. It is built by validateDeliveryLocation or by the world-wide submit, set
     * to null whenever the area dialog opens, and returned by getSelectedDeliveryLocation, so it
     * stays null until an address is confirmed.
     */
    private DeliveryLocation deliveryLocation;
    private TextView orderTimeChoose;
    private TextView chooseLocation;
    private EditText additionalComments;
    private Activity currentActivity;
    private LinearLayout deliveryLocationView;
    private Realm realm;
    /**
     * Set once the current location is used in the open area dialog, and cleared when the dialog
     * opens again with its pickers. It makes validateDeliveryLocation take the typed city and
     * state as they are.
     */
    private boolean isCurrentLocationSelected = false;
    /**
     * Turned true by both confirmation paths in validateDeliveryLocation. Nothing in this class
     * sets it back to false, and the world-wide submit does not touch it.
     */
    private boolean isDeliveryChargeDefined = false;
    private TextView wwStateValue;
    private TextView editCity;
    private EditText cityEditValue;
    private LinearLayout editCityView;
    private LinearLayout selectableCity;
    /**
     * State that feeds the area dialog's city and zip pickers. It starts as "", so those pickers
     * show the select-state toast until a state is picked, defaulted by updateDefaultValue or
     * taken from a confirmed address.
     */
    private String selectedState ="" ;
    /**
     * addressLineOne through countryValue hold the last confirmed address. The
     * updateLastAccessValues overloads copy the non-null ones back into a dialog when it opens
     * again.
     */
    private String addressLineOne;
    private String addressLineTwo;
    private String stateValue;
    private String cityValue;
    private String zipCodeUpdatedValue;
    private String countryValue;
    /**
     * State object picked in the world-wide state picker or derived from a suburb by
     * setFilteredStateList. Its getState() text, not the typed label, goes into the quotation
     * address.
     */
    private State userSelectedState;
    /**
     * Country the world-wide form works against. It is reset to the business country each time
     * that dialog opens, and then replaced by the country picker or by the address book button
     * when the cached code is found.
     */
    private CountryView selectedCountry;
    private BusinessCacheHelper businessCacheHelper;
    /**
     * Rows from the latest zip lookup in the world-wide dialog. getCityList turns them into suburb
     * names.
     */
    private RealmResults<PostalCodeCache> postalCodeCache;
    /**
     * Suburb names offered by the suburb picker. A lookup with matches replaces it, and it is
     * cleared whenever the lookup finds nothing, the zip text is not a lookup candidate, or a
     * state is picked.
     */
    private List cityList;
    private EditText zipCode;
    /**
     * Formats minimum order amounts with two decimals, for example 20 becomes "20.00" and 12.5
     * becomes "12.50". With "#" before the point, 0.5 becomes ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private BusinessDeliveryLocationHelper businessDeliveryLocationHelper;
    private BusinessInfo businessInfo;
    /**
     * Area of a confirmed area-based address. It is only set through updateDeliverySupportArea
     * inside validateDeliveryLocation, and showDeliveryTypeDialogBox refuses to open the time
     * picker for non-world-wide delivery while it is null.
     */
    private DeliverySupportedArea deliverySupportedArea;
    private String collectionMethod;
    /**
     * Id of the area the area dialog currently stands on. Defaults, pickers and the address book
     * button update it, and it is sent to the host in informMainActivityOnDeliveryAreaChange and
     * returned by both id getters.
     */
    private String deliverAreaId;
    /**
     * Comes from the default area in updateDefaultValue, from the area of a confirmed address, or
     * from the latest quotation.
     */
    private double deliveryChargeAmount;
    private ZipCodePlace selectedZipCodeLocation;
    private DeliveryChargesQuotation selectedDeliveryQuotation;
    /**
     * Quotation last received through updateResponse. For world-wide delivery the time picker
     * opens only once this is non-null.
     */
    private DeliveryChargesQuotation selectedDeliveryChargesQuotation;
    private Map<String, List<State>> countryStates = new HashMap<>();
    /**
     * True until the area dialog is first dismissed. The first opening fills the configured
     * defaults, and every later opening refills the last confirmed values instead.
     */
    private boolean isInitialPageOpen = true;
    private static String LOG_ACTIVITY = "CheckoutAdditionalInfoDeliveryFragment";
    private static String COMMA_SEPARATOR_DELIVERY_AREA_NAME = ", ";
    private ButtonActionHandleHelper buttonActionHandleHelper;
    /**
     * Host callback, assigned in onAttach from the attaching context.
     */
    OnDeliveryAddressSelectionListener onDeliveryAddressSelectionListener;
    private CheckoutAdditionalCommonHelper checkoutAdditionalCommonHelper;
    private EditText orderCollectorName;

    //Interface implementation to pass delivery information on runtime
    public interface OnDeliveryAddressSelectionListener{
        void onAddressSelected(DeliveryInfoRequest deliveryInfoRequest);
    }

    /**
     * Fails fast with a ClassCastException naming the context when the host does not implement
     * OnDeliveryAddressSelectionListener, because informMainActivityOnDeliveryAreaChange calls it
     * without a check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            onDeliveryAddressSelectionListener= (OnDeliveryAddressSelectionListener) context;
        } catch (ClassCastException e){
            throw  new ClassCastException(context.toString()+" must implement OnDeliveryAddressSelectionListener");
        }

    }

    /**
     * Wires up the form. The arguments must carry the collection method under
     * ContextHelper.ORDER_COLLECTION_METHOD_INTENT. The area helper is built only when the
     * business has delivery settings, and the Realm instance backs the postal code cache that the
     * world-wide zip lookup reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.checkout_fragment_additional_notes_delivery, container, false);
        currentActivity = this.getActivity();
        String collectionMethod = getArguments().getString(ContextHelper.ORDER_COLLECTION_METHOD_INTENT);
        setCollectionMethod(collectionMethod);
        realm = RealmDbConfiguration.getRealm(currentActivity);
        businessCacheHelper = new BusinessCacheHelper(realm);
        buttonActionHandleHelper = new ButtonActionHandleHelper();
        cityList = new ArrayList();
        orderReadyTimeTxt = (TextView) rootView.findViewById(R.id.orderReadyTime);
        LinearLayout orderTimeView = (LinearLayout) rootView.findViewById(R.id.deliveryTimeView);
        orderTimeChoose = (TextView) rootView.findViewById(R.id.orderTimeChoose);
        chooseLocation = (TextView) rootView.findViewById(R.id.chooseLocation);
        TextView orderReadyTimeHeaderText = (TextView) rootView.findViewById(R.id.orderReadyTimeHeader);
        TextView orderCollectorNameTitleText = (TextView) rootView.findViewById(R.id.orderCollectorNameTitleText);
        String headerTemplate = currentActivity.getResources().getString(R.string.checkout_add_info_screen_time_caption);
        deliveryLocationView = (LinearLayout) rootView.findViewById(R.id.deliveryLocationView);
        orderDeliveryLocation = (TextView) rootView.findViewById(R.id.deliveryLocation);
        businessInfo = BusinessHelper.getBusinessInfo(currentActivity);
        if (businessInfo.getDeliverySettings() != null) {
            businessDeliveryLocationHelper = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas());
        }

        //Common texts related to the view
        orderReadyTimeTxt.setHint(currentActivity.getResources().getString(R.string.checkout_add_info_screen_instructions_delivery_pick_hint));
        // The caption template takes one argument, filled with "Delivery" for this fragment.
        orderReadyTimeHeaderText.setText(String.format(headerTemplate, "Delivery"));
        //Common user label and hint for different delivery types
        orderCollectorNameTitleText.setText(getString(R.string.checkout_add_info_screen_customer_caption_delivery));
        deliveryLocationView.setVisibility(View.VISIBLE);
        //using for user entry
        orderCollectorName = (EditText) rootView.findViewById(R.id.orderCollectorName);
        // When quotation checks are enabled, the collector name field gets a different hint,
        // matching the world-wide quotation flow that the location clicks below may open.
        additionalComments = (EditText) rootView.findViewById(R.id.additionalComments);
        if(businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()){
            orderCollectorName.setHint(getString(R.string.checkout_add_info_screen_instructions_user_hint));
        }

        // The common helper is handed the ready time, collector name and comment views, so it
        // writes the chosen time and restores saved comments directly into this fragment's views.
        checkoutAdditionalCommonHelper = new CheckoutAdditionalCommonHelper(currentActivity, collectionMethod, orderReadyTimeTxt, orderCollectorName, additionalComments);

        checkoutAdditionalCommonHelper.updateAdditionalComments();

        // The bool resource display_time_picker can hide the whole time row. The ready time text
        // and its listeners are still set up.
        if(!getResources().getBoolean(R.bool.display_time_picker)){
            orderTimeView.setVisibility(View.GONE);
        }

        // The view is made unclickable before the dialog opens so a second tap cannot stack
        // dialogs. The dismiss listener in timeSelectionMethodPicker makes it clickable again.
        orderReadyTimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderReadyTimeTxt.setClickable(false);
                showDeliveryTypeDialogBox();
                buttonActionHandleHelper.handleDoubleTapButton(orderReadyTimeTxt);
            }
        });

        orderTimeChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTimeChoose.setClickable(false);
                showDeliveryTypeDialogBox();
                buttonActionHandleHelper.handleDoubleTapButton(orderTimeChoose);
            }
        });


        // The country list is loaded once per view and shared by both location listeners, which
        // pass it on to the world-wide dialog.
        final List<CountryView> countries = ContextHelper.getCountryList(getContext());
        orderDeliveryLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                orderDeliveryLocation.setClickable(false);
                // The world-wide quotation dialog is used only when quotation checks are enabled
                // and the support range is WORLD_WIDE. Every other combination opens the
                // area-based dialog.
                if(businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled() && businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())){
                    onPickWorldWideDeliveryLocation(view,countries);
                }
                else{
                    onPickDeliveryLocation(view);
                }
                buttonActionHandleHelper.handleDoubleTapButton(orderDeliveryLocation);
            }
        });

        chooseLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseLocation.setClickable(false);
                // Only logs how many postal codes are cached. The dialog chosen below does not
                // depend on it.
                if(!businessCacheHelper.isPostalCodeCacheEmpty()){
                    long count = realm.where(PostalCodeCache.class).count();
                    Log.d("PostalCodeCache", "no of items in PostalCodeCache = " + count);
                } else {
                    Log.d("PostalCodeCache", "PostalCodeCache empty!");
                }
                if(businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled() && businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())){
                    onPickWorldWideDeliveryLocation(view,countries);
                }
                else{
                    onPickDeliveryLocation(view);
                }
                buttonActionHandleHelper.handleDoubleTapButton(chooseLocation);
            }
        });

        return rootView;
    }



    /**
     * Decides whether a time can be chosen yet. World-wide delivery needs a received quotation and
     * any other range needs a confirmed area; otherwise the empty-address toast is shown.
     */
    private void showDeliveryTypeDialogBox() {
        String deliverySupportedAreaType = BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportRange();
        if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.WORLD_WIDE.name())){
            if(selectedDeliveryChargesQuotation != null){
                showWorldWideTimePicker();
            }
            else{
                Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.checkout_empty_delivery_address_notification), Toast.LENGTH_SHORT).show();
            }
        }
        else if(deliverySupportedArea != null){
            handleTimeFunction();
        }
        else{
            Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.checkout_empty_delivery_address_notification), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while no area is stored. If the helper's isCurrentTimeValidate accepts the
     * world-wide max time, the now-or-later picker opens with a null area; otherwise the time
     * picker opens directly with no hint.
     */
    private void showWorldWideTimePicker() {
        if(deliverySupportedArea == null){
            int maxPreparationTime = getWorldWideMaxPreparationTime();
            boolean currentTimeValidate = checkoutAdditionalCommonHelper.isCurrentTimeValidate(maxPreparationTime);
            if(currentTimeValidate){
                timeSelectionMethodPicker(deliverySupportedArea);
            }
            else{
                checkoutAdditionalCommonHelper.timeSelectionPicker(maxPreparationTime, null, "", orderReadyTimeTxt, orderTimeChoose);
            }
        }
    }

    /**
     * Uses the max delivery time of the first configured area as the world-wide preparation time,
     * or 0 when no area is configured. The cast truncates, so 90.7 minutes becomes 90.
     */
    private int getWorldWideMaxPreparationTime() {
        List<DeliverySupportedArea> deliverySupportedAreas = BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportedAreas();
        return (deliverySupportedAreas.size()>0) ? (int) deliverySupportedAreas.get(0).getMaxDeliveryTimeInMinutes() : 0;
    }

    /**
     * Same pattern for area-based delivery. When the helper rejects the current time, the time
     * picker opens directly with a hint naming the area and its max delivery time converted to
     * days.
     */
    private void handleTimeFunction() {
        boolean currentTimeValidate = checkoutAdditionalCommonHelper.isCurrentTimeValidate((int) deliverySupportedArea.getMaxDeliveryTimeInMinutes());
        if(currentTimeValidate){
            timeSelectionMethodPicker(deliverySupportedArea);
        }
        else{
            int maxDeliveryPreparationTime = (int) deliverySupportedArea.getMaxDeliveryTimeInMinutes();
            String addressShortName = getAddressShortName(deliverySupportedArea);
            String hintDesc = String.format(currentActivity.getResources().getString(R.string.delivery_now_type_hint), addressShortName, DeliveryTimeDayConverter.convertDays(deliverySupportedArea.getMaxDeliveryTimeInMinutes()));
            checkoutAdditionalCommonHelper.timeSelectionPicker(maxDeliveryPreparationTime, hintDesc, addressShortName, orderReadyTimeTxt, orderTimeChoose);
        }
    }



    public boolean isDeliveryChargeDefined() {
        return isDeliveryChargeDefined;
    }

    /**
     * String.valueOf on the Editable gives its current text. The other text getters here read
     * their views the same way.
     */
    public String getAdditionalComments() {
        return String.valueOf(additionalComments.getText());
    }

    public String getOrderReadyTimeTxt() {
        return String.valueOf(orderReadyTimeTxt.getText());
    }

    public String getOrderPickerName(){
        return String.valueOf(orderCollectorName.getText());
    }

    public DeliveryLocation getSelectedDeliveryLocation() {
        return deliveryLocation;
    }

    public TextView getOrderReadyTimeTextView(){
        return orderReadyTimeTxt;
    }

    public TextView getDeliveryLocationTextView(){
        return orderDeliveryLocation;
    }
    public TextView getOrderPickerTextView(){
        return orderCollectorName;
    }

    public String getOrderCollectorName(){
        return  String.valueOf(orderCollectorName.getText());
    }

    /**
     * Called from onCreateView with the argument value. The common helper is handed the same value
     * directly.
     */
    public void setCollectionMethod(String collectionMethod) {
        this.collectionMethod = collectionMethod;
    }

    /**
     * Returns the same field as getDeliveryLocationId.
     */
    public String getDeliverySupportAreaId(){
        return deliverAreaId;
    }

    /**
     * Opens the area-based address dialog. The shown location, any error, the stored location,
     * the ready time and the current location flag are cleared first, because the ready time
     * depends on the area that will be chosen and the dialog opens with its pickers.
     */
    public void onPickDeliveryLocation(View view) {

        orderDeliveryLocation.setText("");
        orderDeliveryLocation.setError(null);
        deliveryLocation = null;
        orderReadyTimeTxt.setText("");
        isCurrentLocationSelected = false;
        // Business info is read again here rather than from the field, and the local copy supplies
        // the address template and support range used below.
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(currentActivity);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View _view = inflater.inflate(R.layout.activity_checkout_add_info_delivery_location_dialog_box, null);
        dialogBuilder.setView(_view);
        final AlertDialog deliveryLocationBox = dialogBuilder.create();
        ImageView dialogCloseButton = _view.findViewById(R.id.add2CartDialogClose);
        final Button sumbitButton = (Button) _view.findViewById(R.id.setDeliveryLocationReady);
        final Button getAddressBookBtn = (Button) _view.findViewById(R.id.getAddressBook);
        LinearLayout cachedAddressView =_view.findViewById(R.id.cachedAddressView);

        // Closing the dialog by any means makes both location views clickable again and ends the
        // first-open state, so later openings refill from the last confirmed values.
        deliveryLocationBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                orderDeliveryLocation.setClickable(true);
                chooseLocation.setClickable(true);
                isInitialPageOpen = false;
            }
        });

        // The cached address button appears only when a cached address exists whose area is still
        // configured and whose minimum order the current cart meets.
        if(ContextHelper.getDeliveryLocations(getContext()).size()>0 && isValidDeliveryCacheLocation()) {
            cachedAddressView.setVisibility(View.VISIBLE);
        } else{
            cachedAddressView.setVisibility(View.GONE);
        }

        final AddressTemplate addressTemplate = businessInfo.getAddressTemplate();
        final String deliverySupportedAreaType = businessInfo.getDeliverySettings().getDeliverySupportRange();
        final EditText lineOneText = (EditText) _view.findViewById(R.id.line1Value);
        final TextView lineOneHelperText = (TextView) _view.findViewById(R.id.lineOneHelperText);
        final EditText lineTwoText = (EditText) _view.findViewById(R.id.line2Value);
        final TextView lineTwoHelperText = (TextView) _view.findViewById(R.id.lineTwoHelperText);
        final TextView cityWithSelectable = (TextView) _view.findViewById(R.id.cityWithSelectedItems);
        final TextView citySelectHelperText = (TextView) _view.findViewById(R.id.citySelectHelperText);
        final LinearLayout deliveryCityWithSelectable = _view.findViewById(R.id.selectableCityView);
        final TextView stateWithSelectable = (TextView) _view.findViewById(R.id.selectedStateValue);
        final TextView stateSelectHelperText = (TextView) _view.findViewById(R.id.stateSelectableHelperText);
        final LinearLayout deliveryStateWithSelectable = _view.findViewById(R.id.selectedStateView);
        TextView zipCodeHelperText = (TextView) _view.findViewById(R.id.zipCodeHelperText);
        final EditText zipCode = (EditText) _view.findViewById(R.id.zipCodeValue);
        LinearLayout zipEnterView = (LinearLayout) _view.findViewById(R.id.zipEnterView);
        LinearLayout minimumOrderErrorView = (LinearLayout) _view.findViewById(R.id.minimumOrderErrorView);
        TextView minimumOrderError = (TextView) _view.findViewById(R.id.minimumOrderError);
        LinearLayout chooseCurrentLocation =  _view.findViewById(R.id.chooseCurrentLocation);
        ProgressBar currentLocationProgress =  _view.findViewById(R.id.progressCircle);

        // The current location button is shown or hidden by the bool resource
        // current_location_picker.
        if(getResources().getBoolean(R.bool.current_location_picker)) {
            chooseCurrentLocation.setVisibility(View.VISIBLE);
        } else {
            chooseCurrentLocation.setVisibility(View.GONE);
        }

        //Show help info based on country
        Country businessCountry = ContextHelper.getBusinessCountry(getContext());

        //Country wise field name customization to given countries
        LinearLayout zipCodeView = (LinearLayout) _view.findViewById(R.id.zipCodeView);
        TextView zipCodeSelectable = (TextView) _view.findViewById(R.id.selectZipValue);
        final TextView zipCodeEnterHelperText = (TextView) _view.findViewById(R.id.zipCodeEnterHelperText);

        EditText stateWithEnterText = (EditText) _view.findViewById(R.id.stateValue);
        final LinearLayout deliveryStateWithEnter = _view.findViewById(R.id.stateEnterView);
        TextView stateEnterHelperText = (TextView) _view.findViewById(R.id.stateEnterHelperText);

        EditText cityWithEnterText = (EditText) _view.findViewById(R.id.cityNameEnterValue);
        TextView cityEnterHelperText = (TextView) _view.findViewById(R.id.cityEnterHelperText);
        final LinearLayout deliveryCityWithEnter = _view.findViewById(R.id.cityNameWithEnterView);


        // Field captions take the business country's names for city, state and zip. Without a
        // business country the layout's captions stay.
        if (businessCountry != null) {

            updateFormHelperText(lineOneHelperText, lineTwoHelperText, cityEnterHelperText, citySelectHelperText,
                    stateEnterHelperText, stateSelectHelperText, zipCodeHelperText, zipCodeEnterHelperText, businessCountry);

        }

        //Show different delivery areas based on settings
        showDeliveryCityAndStateChanges(deliveryCityWithEnter, deliveryCityWithSelectable, deliveryStateWithEnter, deliveryStateWithSelectable,
                zipCodeView, zipEnterView, deliverySupportedAreaType);


        // Only the first opening applies the configured defaults. Later openings restore what was
        // last confirmed and recheck the minimum order for the current area id.
        if(isInitialPageOpen){
            updateDefaultValue(stateWithSelectable, cityWithSelectable, zipCodeSelectable, deliverySupportedAreaType, minimumOrderErrorView, minimumOrderError);
        }
        else{
            updateLastAccessValues(lineOneText, lineTwoText, stateWithEnterText, cityWithEnterText,
                    zipCode, stateWithSelectable, cityWithSelectable, zipCodeSelectable, minimumOrderErrorView, minimumOrderError);
        }

        // City choices are the localities of selectedState, so a state must be known first. This
        // is normally true, since updateDefaultValue sets one on first open.
        cityWithSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedState != null && !selectedState.equals("")){
                    List<String> localityFromState = businessDeliveryLocationHelper.getLocalityFromState(selectedState);
                    showDeliveryLocationPickerDialog(v, "Select City", cityWithSelectable, localityFromState,
                            BusinessDeliveryChangeType.CHANGE_CITY.name(), cityWithSelectable, zipCodeSelectable, minimumOrderErrorView, minimumOrderError);
                }
                else{
                    Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.checkout_select_state), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Offers every state found among the configured areas. Picking one also resets the city
        // and zip text to that state's first locality and moves the area id.
        stateWithSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> stateList = businessDeliveryLocationHelper.getStateList();
                showDeliveryLocationPickerDialog(v, "Select State", stateWithSelectable, stateList,
                        BusinessDeliveryChangeType.CHANGE_STATE.name(), cityWithSelectable, zipCodeSelectable, minimumOrderErrorView, minimumOrderError);
            }
        });

        // Zip choices come from the same locality list as cities, in the same way that
        // updateDefaultValue shows the first locality in the zip field for zip code ranges.
        zipCodeSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedState != null && !selectedState.equals("")){
                    List<String> localityFromState = businessDeliveryLocationHelper.getLocalityFromState(selectedState);
                    showDeliveryLocationPickerDialog(v, "Select Zip Code", zipCodeSelectable, localityFromState,
                            BusinessDeliveryChangeType.CHANGE_ZIP.name(), cityWithSelectable, zipCodeSelectable,minimumOrderErrorView, minimumOrderError);
                }
                else{
                    Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.checkout_select_state), Toast.LENGTH_SHORT).show();
                }
            }
        });

        sumbitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDeliveryLocation(lineOneText,lineTwoText,cityWithEnterText,cityWithSelectable,stateWithEnterText, stateWithSelectable,
                        zipCode, addressTemplate, deliverySupportedAreaType, orderDeliveryLocation, deliveryLocationBox, zipCodeSelectable, minimumOrderErrorView, minimumOrderError);
            }
        });

        // Fills both the typed and picker variants of each field from the most recent cached
        // address and takes over its area id, so a submit then validates against that cached area.
        getAddressBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLastDeliveryAddress(lineOneText,lineTwoText,cityWithEnterText,cityWithSelectable,stateWithEnterText, stateWithSelectable, zipCodeSelectable, zipCode);
            }
        });

        chooseCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the current location switches city and state to free text and flips
                // isCurrentLocationSelected, so submissions from this dialog take the free-text
                // path in validateDeliveryLocation. The next opening of the dialog clears it.
                GpsLocationListener gpsLocationListener = new GpsLocationListener(getContext());
                // The GPS listener supplies the coordinates at creation time. The reverse
                // geocoding task then fills line one, line two, city, state and zip in the typed
                // fields while the progress circle shows.
                isCurrentLocationSelected = true;

                deliveryCityWithEnter.setVisibility(View.VISIBLE);
                deliveryCityWithSelectable.setVisibility(View.GONE);
                deliveryStateWithEnter.setVisibility(View.VISIBLE);
                deliveryStateWithSelectable.setVisibility(View.GONE);
                CurrentLocationReverseGeoCodingTask currentLocationReverseGeoCodingTask = new CurrentLocationReverseGeoCodingTask(gpsLocationListener.getLatitude(), gpsLocationListener.getLongitude(), getContext(), currentLocationProgress, lineOneText, lineTwoText, cityWithEnterText, stateWithEnterText, zipCode);
                currentLocationReverseGeoCodingTask.execute("");
            }
        });

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               deliveryLocationBox.dismiss();
            }
        });

        // All listeners are attached before the dialog is shown.
        deliveryLocationBox.show();

    }

    /**
     * Area dialog variant: copies the first cached address into every field and sets deliverAreaId
     * from the cached location id. Only the fields and deliverAreaId change. Nothing happens when
     * the cache is empty.
     */
    private void updateLastDeliveryAddress(EditText lineOneText, EditText lineTwoText, EditText cityWithEnterText,
                                           TextView cityWithSelectable, EditText stateWithEnterText,
                                           TextView stateWithSelectable, TextView zipCodeSelectable, EditText zipCode) {
        ArrayList<DeliveryLocationCache> deliveryCacheLocations = ContextHelper.getDeliveryLocations(getContext());
        if(deliveryCacheLocations.size() > 0){
            DeliveryLocationCache lastCachedLocation = deliveryCacheLocations.get(0);
            lineOneText.setText(lastCachedLocation.getLine1());
            lineTwoText.setText(lastCachedLocation.getLine2());
            cityWithEnterText.setText(lastCachedLocation.getCity());
            cityWithSelectable.setText(lastCachedLocation.getCity());
            stateWithEnterText.setText(lastCachedLocation.getState());
            stateWithSelectable.setText(lastCachedLocation.getState());
            zipCodeSelectable.setText(lastCachedLocation.getZip());
            zipCode.setText(lastCachedLocation.getZip());
            deliverAreaId = lastCachedLocation.getDeliveryLocationId();
        }
    }

    /**
     * World-wide variant. When the cached country code is found in the country list, it becomes
     * selectedCountry and decides whether the typed city or the suburb picker is visible. The
     * country text shows the country name, or "" for an unknown code.
     */
    private void updateLastDeliveryAddress(EditText lineOneText, EditText lineTwoText, TextView citySelectable, EditText cityEnter,TextView stateWithSelectable, TextView countrySelectable, EditText zipCode) {
        ArrayList<DeliveryLocationCache> deliveryCacheLocations = ContextHelper.getDeliveryLocations(getContext());
        if(deliveryCacheLocations.size() > 0){
            DeliveryLocationCache lastCachedLocation = deliveryCacheLocations.get(0);
            CountryView lastSelectedCountry = getLastSelectedCountry(lastCachedLocation.getCountry());
            if(lastSelectedCountry != null){
                if(lastSelectedCountry.isCityEditableCountry()){
                    selectableCity.setVisibility(View.GONE);
                    editCityView.setVisibility(View.VISIBLE);
                }
                else{
                    selectableCity.setVisibility(View.VISIBLE);
                    editCityView.setVisibility(View.GONE);
                }
                selectedCountry = lastSelectedCountry;
            }
            lineOneText.setText(lastCachedLocation.getLine1());
            lineTwoText.setText(lastCachedLocation.getLine2());
            citySelectable.setText(lastCachedLocation.getCity());
            cityEnter.setText(lastCachedLocation.getCity());
            stateWithSelectable.setText(lastCachedLocation.getState());
            zipCode.setText(lastCachedLocation.getZip());
            countrySelectable.setText(getCountryName(lastCachedLocation.getCountry()));
        }
    }

    /**
     * Linear scan of the country list. If a code appears more than once the last match wins, and
     * "" is returned when none matches.
     */
    private String getCountryName(String countryCode) {
        String countryName = "";
        List<CountryView> countries = ContextHelper.getCountryList(getContext());
        for(CountryView countryView : countries){
            if(countryView.getCode().equals(countryCode)){
                countryName = countryView.getName();
            }
        }
        return countryName;
    }

    /**
     * Same scan as getCountryName, returning the matching CountryView, or null when the code is
     * not listed.
     */
    private CountryView getLastSelectedCountry(String countryCode) {
        CountryView selectedCountry = null;
        List<CountryView> countries = ContextHelper.getCountryList(getContext());
        for(CountryView countryView : countries){
            if(countryView.getCode().equals(countryCode)){
                selectedCountry = countryView;
            }
        }
        return selectedCountry;
    }

    /**
     * World-wide address dialog. Submitting builds a DeliveryLocation and starts
     * DeliveryQuotationAsyncTask, and the quotation comes back through updateResponse. The form's
     * views are kept in fields because the country picker, state picker, zip watcher and
     * setFilteredStateList work on them outside this method.
     */
    private void onPickWorldWideDeliveryLocation(View view, final List<CountryView> countries) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View _view = inflater.inflate(R.layout.activity_checkout_add_info_delivery_location_worl_wide_dialog_box, null);
        dialogBuilder.setView(_view);
        final AlertDialog deliveryLocationBox = dialogBuilder.create();
        ImageView dialogCloseButton = _view.findViewById(R.id.add2CartDialogClose);
        Button sumbitButton = (Button) _view.findViewById(R.id.setDeliveryLocationReady);
        sumbitButton.setText(currentActivity.getString(R.string.world_wide_delivery_shipping_options));

        // Kept as fields so the country picker and the address book button can switch between the
        // typed city and the suburb picker.
        editCityView = _view.findViewById(R.id.editCityView);
        selectableCity = _view.findViewById(R.id.selectableCityView);

        final TextView countrySelectable = (TextView) _view.findViewById(R.id.countryItems);
        final EditText lineOneText = (EditText) _view.findViewById(R.id.line1Value);
        TextView lineOneHelperText = _view.findViewById(R.id.lineOneHelperText);
        final EditText lineTwoText = (EditText) _view.findViewById(R.id.line2Value);
        TextView lineTwoHelperText = _view.findViewById(R.id.lineTwoHelperText);
        final TextView citySelectHelperText = (TextView) _view.findViewById(R.id.citySelectHelperText);

        // wwCityValue and editCity are found by the same id, so both refer to the suburb picker
        // text, and updateLastAccessValues writes the remembered city there.
        final TextView wwCityValue =_view.findViewById(R.id.cityWithSelectedItems);

        final TextView cityEditHelperText = _view.findViewById(R.id.cityEditHelperText);
        editCity = (TextView) _view.findViewById(R.id.cityWithSelectedItems);
        cityEditValue = (EditText) _view.findViewById(R.id.editCity);
        wwStateValue = (TextView) _view.findViewById(R.id.selectedStateValue);
        TextView stateSelectableHelperText = (TextView) _view.findViewById(R.id.stateSelectableHelperText);

        zipCode = (EditText) _view.findViewById(R.id.zipCodeValue);
        TextView zipCodeHelperText = _view.findViewById(R.id.zipCodeHelperText);

        final LinearLayout progressView= _view.findViewById(R.id.progressCircleArea);



        //Cache deliver location changes
        final Button getAddressBookBtn = (Button) _view.findViewById(R.id.worldWideLastAddress);
        final LinearLayout cachedAddressView =_view.findViewById(R.id.cachedAddressView);

        // Unlike the area dialog, the cached address button appears whenever any cached address
        // exists, with no area or minimum order check.
        if(ContextHelper.getDeliveryLocations(getContext()).size()>0) {
            cachedAddressView.setVisibility(View.VISIBLE);
        } else{
            cachedAddressView.setVisibility(View.GONE);
        }

        //Show help info based on country
        Country businessCountry = ContextHelper.getBusinessCountry(getContext());

        // A city-editable business country starts with the typed city field. Otherwise the
        // layout's default visibility is kept.
        if(businessCountry.isCityEditableCountry()){
            selectableCity.setVisibility(View.GONE);
            editCityView.setVisibility(View.VISIBLE);
        }

        // The business country is copied into a CountryView so selectedCountry always has a value
        // when this dialog opens, and the state picker, zip lookup and submit can rely on it.
        CountryView businessCountryView = new CountryView();
        businessCountryView.setCode(businessCountry.getCode());
        businessCountryView.setName(businessCountry.getName());
        businessCountryView.setCityEditableCountry(businessCountry.isCityEditableCountry());
        selectedCountry = businessCountryView;

        updateFormHelperText(lineOneHelperText, lineTwoHelperText, citySelectHelperText,
                cityEditHelperText, stateSelectableHelperText, zipCodeHelperText, businessCountry);

        // Restores the last confirmed values. The country text is then set to the business country
        // name, over any restored countryValue, matching selectedCountry set above.
        updateLastAccessValues(lineOneText,lineTwoText,countrySelectable, wwCityValue,cityEditValue, wwStateValue, zipCode);

        countrySelectable.setText(businessCountry.getName());
        countrySelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPickerDialog(v, "Select Country", countrySelectable, countries, wwStateValue);
            }
        });

        wwStateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedCountry != null){
                    // States are taken from countryStates when it holds the country code,
                    // otherwise from ContextHelper for that code.
                    List<State> stateList = countryStates.get(selectedCountry.getCode()) == null ? ContextHelper.getStateList(getContext(),selectedCountry.getCode()) :countryStates.get(selectedCountry.getCode());
                    statePickerDialog("Select State", wwStateValue, stateList);
                }
            }
        });


        editCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedCountry != null){
                    // The suburb options come from the last zip lookup. The list stays empty until
                    // a zip with cache matches has been typed, and it is cleared again when a
                    // state is picked or the zip is no longer one to look up.
                    cityPickerDialog("Select Suburb", editCity, cityList);
                }
            }
        });

        getAddressBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLastDeliveryAddress(lineOneText,lineTwoText,editCity, cityEditValue, wwStateValue, countrySelectable,zipCode);
            }
        });

        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The postal code lookup runs only once four to eighteen digits are entered, as
                // cached postal codes are numbers. For example, "2000" triggers a lookup, while
                // "200" or "SW1A 1AA" just clears city, state and the suburb suggestions.
                String zipCodeText = String.valueOf(s);
                if(zipCodeText.matches("[0-9]{4,18}")){
                    if(selectedCountry != null){
                        // At most 18 digits are allowed, which always fits in a long (its maximum
                        // has 19 digits), so parseLong cannot overflow here. For example "2000" is
                        // looked up as 2000 for the selected country code.
                        postalCodeCache = businessCacheHelper.getPostalCodeCacheByPostalCode(Long.parseLong(zipCodeText), selectedCountry.getCode());
                        if(postalCodeCache.size() != 0){
                            // Every matching row becomes a suburb choice, and the first row's
                            // suburb is filled in at once, with its state derived through
                            // setFilteredStateList.
                            cityList = getCityList();
                            if(postalCodeCache.get(0) != null){
                                editCity.setText(postalCodeCache.get(0).getSuburb());
                                setFilteredStateList(postalCodeCache.get(0).getSuburb());
                            }
                            else{
                                clearCityAndStateFields();
                                cityList.clear();
                            }
                        }
                        else{
                            clearCityAndStateFields();
                            cityList.clear();
                        }
                    }
                }
                else{
                    clearCityAndStateFields();
                    cityList.clear();
                }

            }
        });

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryLocationBox.dismiss();
            }
        });

        deliveryLocationBox.show();

        // The listener is attached after show(), which still takes effect because it is read when
        // the button is tapped.
        sumbitButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                    String lineOne = lineOneText.getText().toString();
                    String lineTwo = lineTwoText.getText().toString();
                    String city, state;
                    // Takes the city from the typed field for city-editable countries and from the
                    // suburb picker text for all others.
                    if(selectedCountry.isCityEditableCountry()){
                        city = cityEditValue.getText().toString();
                    }
                    else{
                        city = editCity.getText().toString();
                    }
                    state = wwStateValue.getText().toString();
                    String zipCodeValue = zipCode.getText().toString();
                    String country = countrySelectable.getText().toString();

                    // Line one and the country must be non-empty, and city and state too. The zip
                    // is also required when the bool resource zip_code_validation is true.
                    if(lineOne != null && !lineOne.equals("") && country != null && !country.equals("") && validateDeliveryLocationText(state, city, zipCodeValue)){
                            deliveryLocation = new DeliveryLocation();
                            deliveryLocation.setCity(city);
                            deliveryLocation.setLine1(lineOne);
                            deliveryLocation.setLine2(lineTwo);
                            deliveryLocation.setZip(zipCodeValue);

                            // The quotation address uses the selected country code and the picked
                            // State's text. With no picked state it falls back to the first cached
                            // address's state, or to "" when the cache is empty.
                            ArrayList<DeliveryLocationCache> deliveryLocations = ContextHelper.getDeliveryLocations(currentActivity);
                            if(deliveryLocations.size() > 0){
                                String cachedState = deliveryLocations.get(0).getState();
                                String cachedCountry = deliveryLocations.get(0).getCountry();
                                deliveryLocation.setCountry(selectedCountry != null ? selectedCountry.getCode() : cachedCountry);
                                deliveryLocation.setState(userSelectedState != null ? userSelectedState.getState() : cachedState);
                            }
                            else{
                                deliveryLocation.setCountry(selectedCountry != null ? selectedCountry.getCode() : "");
                                deliveryLocation.setState(userSelectedState != null ? userSelectedState.getState() : "");
                            }


                            // Remembered for refilling, and selectedState is kept in step so the
                            // area dialog's pickers would start from this state.
                            addressLineOne = lineOne;
                            addressLineTwo = lineTwo;
                            stateValue = state;
                            selectedState = state;
                            cityValue = city;
                            zipCodeUpdatedValue = zipCodeValue;
                            countryValue = country;

                            // The shown text puts the country name first. For example line one "1
                            // Main St", no line two, city "Sydney", state "New South Wales" and
                            // zip "2000", with zip validation on, gives "Australia, 1 Main St,
                            // Sydney, New South Wales, 2000".
                            String fullAddressFormat = country+", "+getFullAddress(lineOne, lineTwo,city, state, zipCodeValue);
                            orderDeliveryLocation.setText(fullAddressFormat);
                            // Every cart line is sent with the request so the quotation can price
                            // delivery for these purchases.
                            List<CheckoutItem> purchaseItems = getPurchaseItems();
                            DeliveryQuotationRequest deliveryQuotationRequest = new DeliveryQuotationRequest();
                            deliveryQuotationRequest.setAddress(deliveryLocation);
                            deliveryQuotationRequest.setPurchases(purchaseItems);
                            Log.d(LOG_ACTIVITY,deliveryLocation.toString());

                            // The task receives the dialog, this fragment as its response target,
                            // the submit button and the progress view. The quotation and its
                            // amount land in updateResponse, and the host listener is not called
                            // in this flow.
                            DeliveryQuotationAsyncTask deliveryQuotationAsyncTask = new DeliveryQuotationAsyncTask(getActivity(), deliveryQuotationRequest, deliveryLocationBox, CheckoutAdditionalInfoDeliveryFragment.this, sumbitButton, progressView);
                            deliveryQuotationAsyncTask.execute("");

                    } else {
                            // The line one error is cleared and then set only when line one is
                            // blank, while the toast appears for any failed check.
                            lineOneText.setError(null);
                            if(lineOne == null ||  lineOne.trim().equals(""))
                            {
                                lineOneText.setError("This field can not be blank");
                            }
                            Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.chekout_delivery_location_not_completed), Toast.LENGTH_LONG).show();
                    }
            }
        });
    }


    /**
     * Picks the first configured state and that state's first locality as defaults. The area id
     * comes from the locality for city and zip ranges and from the state for state and
     * country-wide ranges, and the charge of the matching area is stored. Nothing happens when no
     * state is configured.
     */
    private void updateDefaultValue(final TextView stateWithSelectable, final TextView cityWithSelectable, final TextView zipCodeSelectable, final String deliverySupportedAreaType, LinearLayout minimumOrderErrorView, TextView minimumOrderError) {
        if(businessDeliveryLocationHelper.getStateList().size() > 0){
            String defaultState = businessDeliveryLocationHelper.getStateList().get(0);
            String defaultCity = businessDeliveryLocationHelper.getLocalityFromState(defaultState).get(0);
            if(!businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) && !businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())){
                DeliverySupportedArea deliverySupportedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedLocality(defaultCity);
                updateDeliveryLocationId(deliverySupportedArea);
            }
            else{
                DeliverySupportedArea deliverySupportedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedState(defaultState);
                updateDeliveryLocationId(deliverySupportedArea);
            }

            stateWithSelectable.setText(defaultState);
            // A state already held in selectedState, such as one from a confirmed address, is kept
            // rather than replaced by the default.
            if(selectedState.equals("") || selectedState == null){
                selectedState = defaultState;
            }

            DeliverySupportedArea deliveryAreaBasedState;
            // For example, with states ["A", "B"], localities of A ["X", "Y"] and a CITY_SPECIFIC
            // range, the area of X supplies the charge and id and the city text shows X. A
            // ZIPCODE_SPECIFIC range shows X in the zip field instead.
            if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())){
                deliveryAreaBasedState = businessDeliveryLocationHelper.getDeliveryAreaBasedLocality(defaultCity);
                deliveryChargeAmount = deliveryAreaBasedState.getDeliveryCharge();
                cityWithSelectable.setText(defaultCity);
            }
            else if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())){
                deliveryAreaBasedState = businessDeliveryLocationHelper.getDeliveryAreaBasedLocality(defaultCity);
                deliveryChargeAmount = deliveryAreaBasedState.getDeliveryCharge();
                zipCodeSelectable.setText(defaultCity);
            }
            else if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name())){
                deliveryAreaBasedState = businessDeliveryLocationHelper.getDeliveryAreaBasedState(defaultState);
                deliveryChargeAmount = deliveryAreaBasedState.getDeliveryCharge();
            }
            else{
                deliveryAreaBasedState = businessDeliveryLocationHelper.getDeliveryAreaBasedState(defaultState);
                deliveryChargeAmount = deliveryAreaBasedState.getDeliveryCharge();
            }

            updateDeliveryLocationId(deliveryAreaBasedState);
            // Shows or hides the minimum order note for the defaulted area against the current
            // cart total.
            updateMinimumOrderErrorView(minimumOrderErrorView, minimumOrderError, deliverAreaId);
        }
    }

    /**
     * World-wide refill: writes only the remembered values that are non-null, and the city goes
     * into both the suburb picker text and the typed city field.
     */
    private void updateLastAccessValues( EditText lineOne, EditText lineTwo, TextView country, TextView city, EditText editCity,TextView state, EditText zip) {
            if(addressLineOne != null){
                lineOne.setText(addressLineOne);
            }
            if(addressLineTwo != null){
                lineTwo.setText(addressLineTwo);
            }
            if(stateValue != null){
                state.setText(stateValue);
            }
            if(cityValue != null){
                city.setText(cityValue);
                editCity.setText(cityValue);
            }
            if(zipCodeUpdatedValue != null){
                zip.setText(zipCodeUpdatedValue);
            }
            if(countryValue != null){
                country.setText(countryValue);
            }
    }

    /**
     * Area dialog refill: each remembered value goes into both its typed and picker variants. The
     * minimum order note is then rechecked for the current deliverAreaId.
     */
    private void updateLastAccessValues(EditText addressOne, EditText addressTwo, EditText state, EditText city, EditText zip, TextView stateWithSelectable, TextView cityWithSelectable, TextView zipWithSelectable, LinearLayout minimumOrderErrorView, TextView minimumOrderError) {
        if(addressLineOne != null){
            addressOne.setText(addressLineOne);
        }
        if(addressLineTwo != null){
            addressTwo.setText(addressLineTwo);
        }
        if(stateValue != null){
            state.setText(stateValue);
            stateWithSelectable.setText(stateValue);
        }
        if(cityValue != null){
            city.setText(cityValue);
            cityWithSelectable.setText(cityValue);
        }
        if(zipCodeUpdatedValue != null){
            zip.setText(zipCodeUpdatedValue);
            zipWithSelectable.setText(zipCodeUpdatedValue);
        }
        updateMinimumOrderErrorView(minimumOrderErrorView, minimumOrderError, deliverAreaId);
    }

    /**
     * Captions for the area dialog: both city, both state and both zip captions take the business
     * country's names, uppercased, so a state name "Province" shows as "PROVINCE".
     */
    private void updateFormHelperText(TextView helperTextLineOne, TextView helperTextLineTwo, TextView cityHelperText, TextView cityHelperText2,
                                      TextView stateHelperText, TextView stateHelperText2, TextView zipCodeHelperText, TextView zipCodeEnterHelperText, Country businessCountry) {
        helperTextLineOne.setText(getResources().getString(R.string.based_address_line1).toUpperCase());
        helperTextLineTwo.setText(getResources().getString(R.string.based_address_line2).toUpperCase());
        cityHelperText.setText(businessCountry.getCityAka().toUpperCase());
        cityHelperText2.setText(businessCountry.getCityAka().toUpperCase());
        stateHelperText.setText(businessCountry.getStateAka().toUpperCase());
        stateHelperText2.setText(businessCountry.getStateAka().toUpperCase());
        zipCodeHelperText.setText(businessCountry.getZipCodeAka().toUpperCase());
        zipCodeEnterHelperText.setText(businessCountry.getZipCodeAka().toUpperCase());
    }

    /**
     * Same captions for the world-wide dialog, which has one state caption and one zip caption.
     */
    private void updateFormHelperText(TextView helperTextLineOne, TextView helperTextLineTwo, TextView cityHelperText, TextView cityEditHelperText,
                                      TextView stateHelperText, TextView zipCodeHelperText, Country businessCountry) {
        helperTextLineOne.setText(getResources().getString(R.string.based_address_line1).toUpperCase());
        helperTextLineTwo.setText(getResources().getString(R.string.based_address_line2).toUpperCase());
        cityHelperText.setText(businessCountry.getCityAka().toUpperCase());
        cityEditHelperText.setText(businessCountry.getCityAka().toUpperCase());
        stateHelperText.setText(businessCountry.getStateAka().toUpperCase());
        zipCodeHelperText.setText(businessCountry.getZipCodeAka().toUpperCase());
    }

    /**
     * Confirms the area-based address. There are two paths. When the current location has been
     * used in this dialog, the typed city, state and zip are taken as they are, with no minimum
     * order check, and the area the dialog stands on (deliverAreaId) is stored for the time
     * picker. Otherwise the configured area chosen in the pickers is used and checked against the
     * minimum order.
     */
    private void validateDeliveryLocation(EditText lineOneValue, EditText lineTwoValue, EditText cityEnterValue, TextView citySelectValue,EditText stateEnterValue, TextView stateSelectValue, EditText zipCodeValue,
                                          AddressTemplate addressTemplate, String deliverySupportedAreaType, TextView orderDeliveryLocation, AlertDialog deliveryLocationBox, TextView zipSelectable, LinearLayout errorView, TextView minimumOrderError) {
        // Line one is required on both paths, and a blank line one only shows the not-completed
        // toast.
        String lineOne = lineOneValue.getText().toString();
        String lineTwo = lineTwoValue.getText().toString();
            if(lineOne != null && !lineOne.equals("")) {
                if(isCurrentLocationSelected){
                    //City and state edittext validation
                    String city = cityEnterValue.getText().toString();
                    String state =  stateEnterValue.getText().toString();
                    String zipCode = zipCodeValue.getText().toString();

                    // City and state are required on this path. The zip is also required when
                    // zip_code_validation is true.
                    boolean isValidated =  validateDeliveryLocationText(state, city,zipCode);

                    if(!isValidated){
                        Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.chekout_delivery_location_not_completed), Toast.LENGTH_LONG).show();
                    }
                    else{
                        deliveryLocation = new DeliveryLocation();
                        deliveryLocation.setCity(city);
                        deliveryLocation.setLine1(lineOne);
                        deliveryLocation.setLine2(lineTwo);
                        deliveryLocation.setState(state);
                        deliveryLocation.setZip(zipCode);
                        String fullAddressFormat = getFullAddress(lineOne, lineTwo, city, state, zipCode);

                        orderDeliveryLocation.setText(fullAddressFormat);
                        addressLineOne = lineOne;
                        addressLineTwo = lineTwo;
                        stateValue = state;
                        selectedState = state;
                        cityValue = city;
                        zipCodeUpdatedValue = zipCode;
                        isDeliveryChargeDefined = true;
                        // The area behind deliverAreaId becomes the confirmed area, so the time
                        // picker can open. The host is notified before the dialog closes.
                        updateDeliverySupportArea(businessDeliveryLocationHelper.getDeliveryAreaBasedOnId(deliverAreaId));
                        informMainActivityOnDeliveryAreaChange();
                        deliveryLocationBox.dismiss();
                    }
                }
                else{
                    String city = cityEnterValue.getText().toString();
                    String zipCode = zipCodeValue.getText().toString();
                    String state;

                    // When any area is configured, the state comes from the picker text. Otherwise
                    // the typed state is used.
                    if(BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportedAreas().size() > 0){
                        state = stateSelectValue.getText().toString();
                    }
                    else{
                        state = stateEnterValue.getText().toString();
                    }
                    String fullAddressFormat;
                    String deliveryType =  BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportRange();

                    // A fresh helper is built from the current settings to resolve deliverAreaId
                    // into the area that is checked against the minimum order.
                    BusinessDeliveryLocationHelper businessDeliveryLocationHelper = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas());
                    DeliverySupportedArea selectedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedOnId(deliverAreaId);
                    // CITY_SPECIFIC takes the city from the picker, while the other ranges keep
                    // the typed city. Only ZIPCODE_SPECIFIC takes the zip from the picker below.
                    if(deliveryType.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())){
                        city = citySelectValue.getText().toString();
                    }
                    else if(deliveryType.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name()) || deliveryType.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name())){
                        city = cityEnterValue.getText().toString();
                    }

                    if(deliveryType.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())){
                        zipCode = zipSelectable.getText().toString();
                    }
                    //for city and state select  front end
                    boolean isValidated = validateDeliveryLocationText(state, city, zipCode);

                    if(!isValidated){
                        Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.chekout_delivery_location_not_completed), Toast.LENGTH_LONG).show();
                    }
                    else if(!minimumOrderValidation(selectedArea)){
                        updateMinimumOrderErrorView(errorView,minimumOrderError,deliverAreaId);
                        String errorTemplate = getString(R.string.checkout_add_info_screen_minimum_order_error_message);
                        String addressShortName = getAddressShortName(selectedArea);
                        String finalMessage = String.format(errorTemplate, businessInfo.getCurrency().getSymbol() + df.format(selectedArea.getMinOrderAmount()), addressShortName);
                        ContextHelper.displayToast(finalMessage, currentActivity);
                    }
                    else {
                        deliveryLocation = new DeliveryLocation();
                        deliveryLocation.setCity(city);
                        deliveryLocation.setLine1(lineOne);
                        deliveryLocation.setLine2(lineTwo);
                        deliveryLocation.setState(state);
                        deliveryLocation.setZip(zipCode);
                        // Storing the area here is what lets showDeliveryTypeDialogBox open the
                        // time picker for area-based delivery. Its charge is the one reported.
                        updateDeliverySupportArea(selectedArea);
                        // Area-based delivery takes its charge straight from the confirmed area,
                        // replacing any earlier default or quotation amount.
                        deliveryChargeAmount = selectedArea.getDeliveryCharge();

                        // This display text includes the zip whenever it is non-empty, whatever
                        // zip_code_validation says. For example "1 Main St", "", "Springfield",
                        // "IL", "62704" gives "1 Main St, Springfield, IL, 62704".
                        if(zipCode != null && !zipCode.equals("")){
                            if(!lineTwo.equals("") && lineTwo != null){
                                fullAddressFormat = lineOne + ", "+lineTwo+", "+city+", "+state+", "+zipCode;
                            }
                            else{
                                fullAddressFormat = lineOne + ", "+city+", "+state+", "+zipCode;
                            }
                        }
                        else{
                            if(!lineTwo.equals("") && lineTwo != null){
                                fullAddressFormat = lineOne + ", "+lineTwo+", "+city+", "+state;
                            }
                            else{
                                fullAddressFormat = lineOne + ", "+city+", "+state;
                            }
                        }

                        addressLineOne = lineOne;
                        addressLineTwo = lineTwo;
                        stateValue = state;
                        selectedState = state;
                        cityValue = city;
                        zipCodeUpdatedValue = zipCode;
                        isDeliveryChargeDefined = true;
                        orderDeliveryLocation.setText(fullAddressFormat);
                        informMainActivityOnDeliveryAreaChange();
                        deliveryLocationBox.dismiss();
                    }
                }

            } else {
                Toast.makeText(getContext(), currentActivity.getResources().getString(R.string.chekout_delivery_location_not_completed), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Sends the confirmed address together with the current area id to the host.
     */
    private void informMainActivityOnDeliveryAreaChange() {
        DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
        deliveryInfoRequest.setDeliveryAddress(deliveryLocation);
        deliveryInfoRequest.setDeliveryArea(deliverAreaId);
        onDeliveryAddressSelectionListener.onAddressSelected(deliveryInfoRequest);
    }

    /**
     * Joins the parts with ", ". The zip is appended only when zip_code_validation is true, and an
     * empty line two is skipped, for example "1 Main St", "", "Sydney", "NSW", "2000" with
     * validation on gives "1 Main St, Sydney, NSW, 2000".
     */
    private String getFullAddress(String lineOne, String lineTwo, String city, String state, String zipCode){
        String fullAddressFormat;
        if(getResources().getBoolean(R.bool.zip_code_validation)){
            if(!lineTwo.equals("") && lineTwo != null){
                fullAddressFormat = lineOne + COMMA_SEPARATOR_DELIVERY_AREA_NAME +lineTwo+ COMMA_SEPARATOR_DELIVERY_AREA_NAME +city+ COMMA_SEPARATOR_DELIVERY_AREA_NAME +state+ COMMA_SEPARATOR_DELIVERY_AREA_NAME+zipCode;
            }
            else{
                fullAddressFormat = lineOne + COMMA_SEPARATOR_DELIVERY_AREA_NAME +city+COMMA_SEPARATOR_DELIVERY_AREA_NAME+state+ COMMA_SEPARATOR_DELIVERY_AREA_NAME+zipCode;
            }
        }
        else{
            if(!lineTwo.equals("") && lineTwo != null){
                fullAddressFormat = lineOne + COMMA_SEPARATOR_DELIVERY_AREA_NAME +lineTwo+ COMMA_SEPARATOR_DELIVERY_AREA_NAME +city+ COMMA_SEPARATOR_DELIVERY_AREA_NAME +state;
            }
            else{
                fullAddressFormat = lineOne + COMMA_SEPARATOR_DELIVERY_AREA_NAME +city+COMMA_SEPARATOR_DELIVERY_AREA_NAME+state;
            }
        }

        return fullAddressFormat;
    }

    /**
     * City and state must be non-empty, and the zip must be too only when zip_code_validation is
     * true. For example ("NSW", "Sydney", "") fails with validation on and passes with it off.
     */
    private boolean validateDeliveryLocationText(String state, String city, String zipCode) {
        boolean isValidated;
        if(getResources().getBoolean(R.bool.zip_code_validation)){
            isValidated = ((city != null && !city.equals("")) && (state != null && !state.equals("")) && (zipCode != null && !zipCode.equals("")));
        }
        else{
            isValidated = ((city != null && !city.equals("")) && (state != null && !state.equals("")));
        }
        return isValidated;
    }

    /**
     * The state is always chosen from the picker. CITY_SPECIFIC picks the city and types the zip,
     * ZIPCODE_SPECIFIC picks the zip and types the city, and STATE_SPECIFIC and COUNTRY_WIDE type
     * both. Any other range leaves city and zip at their layout visibility.
     */
    private void showDeliveryCityAndStateChanges(LinearLayout cityWithEnter, LinearLayout cityWithSelectable,
                                                 LinearLayout stateWithEnter, LinearLayout stateWithSelectable, LinearLayout zipSelectable, LinearLayout zipEnter, String deliverySupportedAreaType) {
        stateWithEnter.setVisibility(View.GONE);
        stateWithSelectable.setVisibility(View.VISIBLE);
        if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())){

            zipSelectable.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);

            cityWithEnter.setVisibility(View.GONE);
            cityWithSelectable.setVisibility(View.VISIBLE);

        }
        else if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())){
            zipSelectable.setVisibility(View.VISIBLE);
            zipEnter.setVisibility(View.GONE);

            cityWithEnter.setVisibility(View.VISIBLE);
            cityWithSelectable.setVisibility(View.GONE);
        }
        else if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name())){
            zipSelectable.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);

            cityWithEnter.setVisibility(View.VISIBLE);
            cityWithSelectable.setVisibility(View.GONE);
        }
        else if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())){
            zipSelectable.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);

            cityWithEnter.setVisibility(View.VISIBLE);
            cityWithSelectable.setVisibility(View.GONE);
        }
    }

    /**
     * A null area always passes. Otherwise the cart total must not be below the area's minimum, so
     * with a minimum of 20.0 a total of 15.5 fails and exactly 20.0 passes.
     */
    private boolean minimumOrderValidation(DeliverySupportedArea selectedArea) {
        boolean validate = true;

        if (selectedArea != null) {
            double minimumOrderAmount = selectedArea.getMinOrderAmount();
            double totalValue = CartHelper.getTotal(currentActivity);
            if (totalValue < minimumOrderAmount) {
                validate = false;
            }
        }
        return validate;
    }

    /**
     * The message combines the currency symbol with the formatted minimum, such as "$20.00", and
     * the area's short name.
     */
    private void updateMinimumOrderErrorView(LinearLayout minimumOrderErrorView, TextView minimumOrderError, String deliveryId) {
        DeliverySupportedArea selectedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedOnId(deliveryId);
        if (!minimumOrderValidation(selectedArea)) {
            minimumOrderErrorView.setVisibility(View.VISIBLE);
            String errorTemplate = getString(R.string.checkout_add_info_screen_minimum_order_error_message);
            String addressShortName = getAddressShortName(selectedArea);
            String finalMessage = String.format(errorTemplate, businessInfo.getCurrency().getSymbol() + df.format(selectedArea.getMinOrderAmount()), addressShortName);
            minimumOrderError.setText(finalMessage);
        } else {
            minimumOrderErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Generic picker for the area dialog. The adapter gets the current text to mark the present
     * choice, and the change type decides how the pick moves the area id and the minimum order
     * note.
     */
    private void showDeliveryLocationPickerDialog(View v, String headerText,final TextView textView, final List<String> pickerValues, final String deliverySupportRangeType, final TextView citySelect, final TextView zipSelect, LinearLayout minimumOrderErrorView, TextView minimumOrderError) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog,null);
        dialogBuilder.setView(dialogView);
        final AlertDialog deliverySelectDialogBox = dialogBuilder.create();
        final ListView deliveryListView = (ListView) dialogView.findViewById(R.id.deliveryLocationList);
        ImageView closeButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogBoxHeader = dialogView.findViewById(R.id.dialogTitle);

        DeliveryLocationAdapter deliveryLocationAdapter = new DeliveryLocationAdapter(getContext(), pickerValues, textView.getText().toString());
        dialogBoxHeader.setText(headerText);
        deliveryListView.setAdapter(deliveryLocationAdapter);

        deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedDeliveryArea = pickerValues.get(position);

                if(BusinessDeliveryChangeType.CHANGE_STATE.name().equals(deliverySupportRangeType)){
                    DeliverySupportedArea deliverySupportedArea;
                    // A new state resets both the city and the zip text to its first locality. The
                    // area is then looked up by state for state and country-wide ranges and by
                    // that locality for the rest.
                    selectedState = selectedDeliveryArea;
                    String firstLocality = businessDeliveryLocationHelper.getLocalityFromState(selectedDeliveryArea).get(0);
                    citySelect.setText(firstLocality);
                    zipSelect.setText(firstLocality);

                    if(businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) || businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())){
                        deliverySupportedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedState(selectedState);
                    }
                    else{
                        deliverySupportedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedLocality(firstLocality);
                    }
                    updateDeliveryLocationId(deliverySupportedArea);
                    updateMinimumOrderErrorView(minimumOrderErrorView,minimumOrderError,deliverySupportedArea.getDeliveryAreaId());
                }
                else if(BusinessDeliveryChangeType.CHANGE_CITY.name().equals(deliverySupportRangeType) || BusinessDeliveryChangeType.CHANGE_ZIP.name().equals(deliverySupportRangeType)){
                    // City and zip picks both map to an area through the picked locality.
                    DeliverySupportedArea deliverySupportedArea = businessDeliveryLocationHelper.getDeliveryAreaBasedLocality(selectedDeliveryArea);
                    updateDeliveryLocationId(deliverySupportedArea);
                    updateMinimumOrderErrorView(minimumOrderErrorView,minimumOrderError,deliverySupportedArea.getDeliveryAreaId());
                }

                textView.setText(selectedDeliveryArea);
                deliverySelectDialogBox.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverySelectDialogBox.dismiss();
            }
        });

        deliverySelectDialogBox.show();
    }

    /**
     * Picking a country clears the state text, because states are per country. A city-editable
     * country shows the typed city, any other the suburb picker.
     */
    private void showCountryPickerDialog(View v, String headerText, final TextView countryTextView,
                                         final List<CountryView> countries, final TextView wwStateValue) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_country_picker_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog deliverySelectDialogBox = dialogBuilder.create();
        final ListView countryListView = (ListView) dialogView.findViewById(R.id.countryList);
        ImageView closeButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogBoxHeader = dialogView.findViewById(R.id.dialogTitle);

        CountryPickerAdapter countryPickerAdapter = new CountryPickerAdapter(this.getContext(),countryTextView.getText().toString(), countries);
        countryListView.setAdapter(countryPickerAdapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryView country = countries.get(position);
                if(country.isCityEditableCountry()){
                    selectableCity.setVisibility(View.GONE);
                    editCityView.setVisibility(View.VISIBLE);
                }
                else{
                    selectableCity.setVisibility(View.VISIBLE);
                    editCityView.setVisibility(View.GONE);
                }
                selectedCountry = country;
                countryTextView.setText(country.getName());
                wwStateValue.setText("");
                deliverySelectDialogBox.dismiss();
            }
        });

        dialogBoxHeader.setText(headerText);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverySelectDialogBox.dismiss();
            }
        });

        deliverySelectDialogBox.show();
    }

    /**
     * Requires a non-null area, since the id is read from it directly.
     */
    private void updateDeliveryLocationId(DeliverySupportedArea deliverySupportedArea) {
        deliverAreaId = deliverySupportedArea.getDeliveryAreaId();
    }

    private void updateDeliverySupportArea(DeliverySupportedArea deliverySupportedArea) {
        this.deliverySupportedArea = deliverySupportedArea;
    }

    public String getDeliveryLocationId() {
        return deliverAreaId;
    }

    /**
     * Used only by updateResponse, so a received quotation replaces whatever area charge was
     * stored before.
     */
    private void updateDeliveryQuotationChargeAmount(DeliveryChargesQuotation deliveryChargesQuotation){
        deliveryChargeAmount = deliveryChargesQuotation.getAmount();
    }

    public double getDeliveryChargeAmount(){
        return deliveryChargeAmount;
    }

    public DeliveryChargesQuotation getSelectedDeliveryChargesQuotation(){
        return selectedDeliveryChargesQuotation;
    }

    /**
     * State and country-wide ranges name an area by its state, all other ranges by its locality.
     */
    private String getAddressShortName(DeliverySupportedArea selectedArea) {
        String deliverySupportedAreaType =  BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportRange();
        String selectedLocation;
        if(deliverySupportedAreaType.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) || deliverySupportedAreaType.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())){
            selectedLocation = selectedArea.getState();
        }
        else{
            selectedLocation = selectedArea.getLocality();
        }
        return selectedLocation;
    }

    /**
     * Converts the cart for the quotation request. Each line sends its product id, quantity and
     * the variant's type SKU, plus the SKUs of its addons except those whose name equals
     * ContextHelper.ITEM_ADDON_NONE_ID.
     */
    private List<CheckoutItem> getPurchaseItems() {

        List<CheckoutItem> checkoutItems = new ArrayList<>();
        List<CartItem> cartItems = CartHelper.getItems(getContext());
        for(CartItem item: cartItems){
            CheckoutItem checkoutItem = new CheckoutItem();
            checkoutItem.setProductId(item.getProductId());
            checkoutItem.setQuantity(item.getQuantity());
            checkoutItem.setVariantId(item.getVariant().getTypeSku());
            List<String> addonIds = new ArrayList<>();
            for(CartItemAddon addon: item.getAddons()){
                if(!addon.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)){
                    addonIds.add(addon.getAddonSku());
                }
            }
            checkoutItem.setAddOnSubTypeIds(addonIds);
            checkoutItems.add(checkoutItem);
        }
        return checkoutItems;
    }

    /**
     * Stores the place supplied by the zip code task.
     */
    @Override
    public void update(ZipCodePlace zipCodePlace) {
        selectedZipCodeLocation = zipCodePlace;
    }

    /**
     * Stores the quotation, which unlocks the world-wide time picker, and makes its amount the
     * value getDeliveryChargeAmount reports.
     */
    @Override
    public void updateResponse(DeliveryChargesQuotation deliveryChargesQuotation) {
        selectedDeliveryChargesQuotation = deliveryChargesQuotation;
        updateDeliveryQuotationChargeAmount(deliveryChargesQuotation);
    }

    /**
     * World-wide state picker. Picking a state sets userSelectedState and clears the suburb text
     * and suggestions, so a suburb from an earlier zip lookup is not kept with a different state.
     */
    private void statePickerDialog(String headerText, final TextView textView,final List<State> pickerValues) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog,null);
        dialogBuilder.setView(dialogView);
        final AlertDialog deliverySelectDialogBox = dialogBuilder.create();
        final ListView deliveryListView = (ListView) dialogView.findViewById(R.id.deliveryLocationList);
        ImageView closeButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogBoxHeader = dialogView.findViewById(R.id.dialogTitle);

        StatePickerAdapter statePickerAdapter = new StatePickerAdapter(currentActivity, pickerValues, textView.getText().toString());
        dialogBoxHeader.setText(headerText);
        deliveryListView.setAdapter(statePickerAdapter);

        deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                State state = pickerValues.get(position);
                userSelectedState = state;
                textView.setText(state.getState());
                editCity.setText("");
                cityList.clear();
                deliverySelectDialogBox.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverySelectDialogBox.dismiss();
            }
        });

        deliverySelectDialogBox.show();
    }

    /**
     * Asks whether delivery should be now or later. A null area stands for world-wide delivery and
     * switches both choices to the world-wide max preparation time. Any dismissal makes the two
     * time views clickable again.
     */
    private void timeSelectionMethodPicker(final DeliverySupportedArea deliverySupportedArea) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View _view = currentActivity.getLayoutInflater().inflate(R.layout.delivery_method_type_dialog_box, null);
        dialogBuilder.setView(_view);
        final AlertDialog dialogBox = dialogBuilder.create();
        ImageView dialogCloseButton = _view.findViewById(R.id.deliverTypeDialogClose);
        LinearLayout deliverNow = (LinearLayout) _view.findViewById(R.id.deliverNowButton);
        LinearLayout deliverLater = (LinearLayout) _view.findViewById(R.id.deliverLaterButton);
        TextView deliveryHint = (TextView)  _view.findViewById(R.id.deliveryNowHint);

        dialogBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                orderReadyTimeTxt.setClickable(true);
                orderTimeChoose.setClickable(true);
            }
        });

        // The hint is filled before the dialog is shown, based on the range and whether an area
        // was passed in.
        handleDeliveryHint(deliverySupportedArea, deliveryHint);

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        deliverNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Now" adds the area's max delivery time, or the world-wide max preparation time
                // when no area is passed in.
                checkoutAdditionalCommonHelper.setDeliveryNowTime(deliverySupportedArea != null ? (int) deliverySupportedArea.getMaxDeliveryTimeInMinutes() : getWorldWideMaxPreparationTime());
                dialogBox.dismiss();
            }
        });

        deliverLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Later" opens the time picker with the area's max time and a hint naming the
                // area, or with the world-wide max time and no hint.
                if(deliverySupportedArea != null){
                    int maxDeliveryPreparationTime = (int) deliverySupportedArea.getMaxDeliveryTimeInMinutes();
                    String addressShortName = getAddressShortName(deliverySupportedArea);
                    String hintDesc = String.format(currentActivity.getResources().getString(R.string.delivery_now_type_hint), addressShortName, DeliveryTimeDayConverter.convertDays(deliverySupportedArea.getMaxDeliveryTimeInMinutes()));
                    checkoutAdditionalCommonHelper.timeSelectionPicker(maxDeliveryPreparationTime, hintDesc, addressShortName, orderReadyTimeTxt, orderTimeChoose);
                    dialogBox.dismiss();
                }
                else{
                    dialogBox.dismiss();
                    checkoutAdditionalCommonHelper.timeSelectionPicker(getWorldWideMaxPreparationTime(), null, "", orderReadyTimeTxt, orderTimeChoose);
                }

            }
        });
        dialogBox.show();
    }

    /**
     * For ranges other than world-wide, the hint names the area and its max time in days when an
     * area is given. For world-wide delivery, an area gives the days hint and null gives the
     * as-soon-as-possible hint.
     */
    private void handleDeliveryHint(DeliverySupportedArea deliverySupportedArea, TextView deliveryHint) {
        String deliverySupportedAreaType =  BusinessHelper.getBusinessInfo(currentActivity).getDeliverySettings().getDeliverySupportRange();
        if(!deliverySupportedAreaType.equals(DeliverySupportedAreaType.WORLD_WIDE.name())){
            String addressShortName = getAddressShortName(deliverySupportedArea);
            if(deliverySupportedArea != null){
                deliveryHint.setText(String.format(currentActivity.getResources().getString(R.string.delivery_now_type_hint), addressShortName, DeliveryTimeDayConverter.convertDays(deliverySupportedArea.getMaxDeliveryTimeInMinutes())));
            }
        }
        else{
            if(deliverySupportedArea != null){
                deliveryHint.setText(String.format(currentActivity.getResources().getString(R.string.delivery_now__world_wide_type_hint), DeliveryTimeDayConverter.convertDays(deliverySupportedArea.getMaxDeliveryTimeInMinutes())));
            }
            else{
                deliveryHint.setText(currentActivity.getResources().getString(R.string.delivery_now__world_wide_asap_type_hint));
            }
        }
    }

    /**
     * Lists every cached address in a second dialog. The adapter receives both the address dialog
     * and this list dialog.
     */
    private void showDeliveryCacheLocation(AlertDialog deliveryLocationBox) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        View _view = currentActivity.getLayoutInflater().inflate(R.layout.activity_checkout_cache_delivery_address_picker, null);
        dialogBuilder.setView(_view);
        final AlertDialog dialogBox = dialogBuilder.create();
        ListView deliveryLocations = (ListView) _view.findViewById(R.id.deliveryList);
        DeliveryLocationCacheAdapter deliveryLocationCacheAdapter = new DeliveryLocationCacheAdapter(ContextHelper.getDeliveryLocations(getContext()), deliveryLocationBox, dialogBox, currentActivity);
        deliveryLocations.setAdapter(deliveryLocationCacheAdapter);

        dialogBox.show();
    }

    private boolean isValidDeliveryCacheLocation() {
        //validate if the last cached address is present in the current delivery locations
        ArrayList<DeliveryLocationCache> deliveryLocations = ContextHelper.getDeliveryLocations(getContext());
        // True only when delivery is supported, the most recent cached address's location id
        // matches a configured area, and the cart total meets that area's minimum order.
        boolean isValidDeliveryAddress = false;
        if(deliveryLocations.size() > 0) {
            DeliveryLocationCache lastCachedAddress = deliveryLocations.get(0);
            BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(getContext());
            if(businessInfo.isDeliverySupported()){
                DeliverySettings deliverySettings = businessInfo.getDeliverySettings();
                //match cached location id against the supported delivery areas
                for(DeliverySupportedArea deliverySupportedArea: deliverySettings.getDeliverySupportedAreas()){
                    if(deliverySupportedArea.getDeliveryAreaId().equals(lastCachedAddress.getDeliveryLocationId())){
                        if(minimumOrderValidation(deliverySupportedArea)){
                            isValidDeliveryAddress = true;
                        }
                    }
                }
            }
        }
        return isValidDeliveryAddress;
    }


    /**
     * Suburb picker for the world-wide dialog. A pick is remembered in cityValue at once and then
     * sets the state from the postal code cache through setFilteredStateList.
     */
    private void cityPickerDialog(String headerText,final TextView textView,final List<String> pickerValues) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog,null);
        dialogBuilder.setView(dialogView);
        final AlertDialog deliverySelectDialogBox = dialogBuilder.create();
        final ListView deliveryListView = (ListView) dialogView.findViewById(R.id.deliveryLocationList);
        ImageView closeButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogBoxHeader = dialogView.findViewById(R.id.dialogTitle);

        CityPickerAdapter cityPickerAdapter = new CityPickerAdapter(currentActivity, pickerValues, textView.getText().toString());
        dialogBoxHeader.setText(headerText);
        deliveryListView.setAdapter(cityPickerAdapter);

        deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = pickerValues.get(position);
                cityValue = city;
                textView.setText(city);
                deliverySelectDialogBox.dismiss();
                setFilteredStateList(city);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverySelectDialogBox.dismiss();
            }
        });

        deliverySelectDialogBox.show();
    }

    /**
     * One name per cached row in row order, so duplicate suburbs stay duplicated.
     */
    private List<String> getCityList(){
        List<String> cityList = new ArrayList<>();
        for(PostalCodeCache pc: postalCodeCache){
            cityList.add(pc.getSuburb());
        }
        return cityList;
    }

    /**
     * Derives the state for a chosen suburb from the postal code cache. It assumes that
     * selectedCountry is set and the zip text parses as a long. When no cache row exists for that
     * zip, country and suburb, or the row's state code is not in the country's state list, the
     * state is left as it is. The map is keyed by state code, so getState() supplies the display
     * name.
     */
    private void setFilteredStateList(String city){
        HashMap<String, State> stateMap = getStateMap(ContextHelper.getStateList(getContext(), selectedCountry.getCode()));
        PostalCodeCache postalCodeCache = businessCacheHelper.getPostalCodeCacheByPostalCodeAndSuburb(Long.parseLong(zipCode.getText().toString()), selectedCountry.getCode(), city);
        if(postalCodeCache != null && stateMap.get(postalCodeCache.getState()) != null){
            wwStateValue.setText(stateMap.get(postalCodeCache.getState()).getState());
            userSelectedState = stateMap.get(postalCodeCache.getState());
        }
    }

    /**
     * Indexes states by code. When two states share a code, the later one replaces the earlier.
     */
    private HashMap<String,State> getStateMap(List<State> stateList){
        HashMap<String, State> map = new HashMap<String,State>();
        for(State state: stateList){
            map.put(state.getCode(), state);
        }
        return map;
    }

    /**
     * Clears only the shown suburb and state text, so the form shows that the current zip gave no
     * match.
     */
    private void clearCityAndStateFields(){
        editCity.setText("");
        wwStateValue.setText("");
    }
}
