/*
 * Draws the checkout summary into rootView: one inflated row per cart product, then the subtotal,
 * tax, delivery charge and total lines. showOrderSummary rebuilds all of it from the stored cart
 * on every call. It runs once when the view is created and again on each tip edit; the visibility
 * hint and updateDeliveryRequestInfo also redraw it, but only once rootView exists. The delivery
 * charge reads the collection method and quotation from the host, so the fragment only works
 * inside CheckoutActivity.
 */
package io.jalrivik.basic.fragment.checkout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.adapter.CheckoutProduct;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.BusinessDeliveryLocationHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import java.util.List;

/**
 * Checkout's order summary page: the cart lines, the subtotal, the tax, the delivery charge of the
 * chosen area or of the accepted quotation, the tip when the business takes tips, and the total.
 * It is drawn again whenever it is shown, the address changes or the tip is edited.
 */
public class OrderSummaryFragment extends Fragment {

    /**
     * Null until onCreateView runs; the redraws started from outside check it so they never draw
     * into a missing view.
     */
    private View rootView;
    private EditText tipAmountText;
    /**
     * Null until updateDeliveryRequestInfo is called; until then a delivery order without a
     * quotation shows a charge of 0.
     */
    private DeliveryInfoRequest deliveryInfoRequest;

    public OrderSummaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_fragment_order_summary, container, false);
        tipAmountText = (EditText) rootView.findViewById(R.id.orderSummaryTip);
        // Only tipping businesses show the tip row, but the tip field is read into the total
        // either way, and a blank field counts as 0.
        if (BusinessHelper.isTippingEnabledBusiness(getActivity())) {
            rootView.findViewById(R.id.orderSummaryTipView).setVisibility(View.VISIBLE);
        }
        tipAmountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit redraws the whole summary, so the total follows the tip as it is
                // typed.
                showOrderSummary();
            }
        });
        showOrderSummary();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists; the rootView check skips that early call,
        // and onCreateView draws the summary anyway.
        if (isVisibleToUser && rootView != null) {
            showOrderSummary();
        }
    }

    /**
     * The promo code saved with its reservation, which the checkout sends; null when none.
     */
    public String getPromoCodeValue() {
        PromoCodeSaveItem promoCodeItem = ContextHelper.getPromoCodeItem(getActivity());
        return promoCodeItem == null ? null : promoCodeItem.getPromoCode();
    }

    /**
     * The tip the user entered, 0 when none or when it is not a number.
     */
    public double getTipAmount() {
        try {
            // A blank field throws NumberFormatException as well, so an empty tip gives 0; "2.5"
            // gives 2.5.
            return Double.parseDouble(tipAmountText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Takes the delivery address and area picked on the additional info page, so the summary can
     * show the delivery charge.
     */
    public void updateDeliveryRequestInfo(DeliveryInfoRequest deliveryInfoRequest) {
        this.deliveryInfoRequest = deliveryInfoRequest;
        // Before the view exists the request is only stored, and the first draw in onCreateView
        // picks it up.
        if (rootView != null) {
            showOrderSummary();
        }
    }

    private void showOrderSummary() {
        LinearLayout itemsView = (LinearLayout) rootView.findViewById(R.id.orderSummaryItems);
        // Cleared first because the summary is redrawn many times; without this the rows would
        // pile up on each redraw.
        itemsView.removeAllViews();
        List<CartItem> cartItems = CartHelper.getItems(getActivity());
        for (CheckoutProduct product : new CartHelper().getProductsList(cartItems)) {
            View itemView = getLayoutInflater().inflate(R.layout.order_summary_item, itemsView, false);
            // The row price is the unit price times the quantity, so 2 x 4.50 shows 9.00; add-ons,
            // when present, go on a second line under the name.
            String name = getString(R.string.order_summary_item_name, product.getQuantity(), product.getProductName());
            ((TextView) itemView.findViewById(R.id.orderSummaryItemName)).setText(product.getAddOns().isEmpty() ? name : name + "\n" + product.getAddOns());
            ((TextView) itemView.findViewById(R.id.orderSummaryItemPrice)).setText(formatPrice(product.getPrice() * product.getQuantity()));
            itemsView.addView(itemView);
        }
        // Tax is held per unit, so it is multiplied by the quantity: two items taxed 0.40 and one
        // taxed 0.80 give 1.60.
        double tax = 0;
        for (CartItem cartItem : cartItems) {
            tax += cartItem.getTax() * cartItem.getQuantity();
        }
        double subTotal = CartHelper.getTotal(getActivity());
        // Worked total: subtotal 20, tax 1.60, delivery 3 and tip 2 give 26.60, or 25.00 for a
        // tax-inclusive business, whose tax is not added a second time.
        double deliveryCharge = getDeliveryCharge();
        // Only the DELIVER method shows the charge row; for other methods getDeliveryCharge
        // already returns 0.
        boolean isDelivery = CollectionMethod.DELIVER.toString().equals(((CheckoutActivity) getActivity()).getCollectionMethod());
        rootView.findViewById(R.id.orderSummaryDeliveryChargeView).setVisibility(isDelivery ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.orderSummarySubTotal)).setText(formatPrice(subTotal));
        ((TextView) rootView.findViewById(R.id.orderSummaryTax)).setText(formatPrice(tax));
        ((TextView) rootView.findViewById(R.id.orderSummaryDeliveryCharge)).setText(formatPrice(deliveryCharge));
        // Tax-inclusive prices hold their tax already; the tax line then only shows it.
        double addedTax = BusinessHelper.isBusinessTaxInclusive(getActivity()) ? 0 : tax;
        ((TextView) rootView.findViewById(R.id.orderSummaryTotal)).setText(formatPrice(subTotal + addedTax + deliveryCharge + getTipAmount()));
    }

    /**
     * The accepted quotation's amount, else the charge of the chosen delivery area; 0 for orders
     * that are not delivered or before an address is chosen.
     */
    private double getDeliveryCharge() {
        // The cast requires the host to be CheckoutActivity.
        CheckoutActivity checkoutActivity = (CheckoutActivity) getActivity();
        if (!CollectionMethod.DELIVER.toString().equals(checkoutActivity.getCollectionMethod())) {
            return 0;
        }
        DeliveryChargesQuotation deliveryChargesQuotation = checkoutActivity.getDeliveryChargesQuotation();
        // A quotation held by the activity takes priority over the area's flat charge.
        if (deliveryChargesQuotation != null) {
            return deliveryChargesQuotation.getAmount();
        }
        if (deliveryInfoRequest != null) {
            // Looks up the chosen area id in the business's delivery settings; an id with no
            // matching area falls through to 0.
            DeliverySupportedArea deliverySupportedArea = new BusinessDeliveryLocationHelper(BusinessHelper.getBusinessInfo(checkoutActivity)
                    .getDeliverySettings().getDeliverySupportedAreas()).getDeliveryAreaBasedOnId(deliveryInfoRequest.getDeliveryArea());
            if (deliverySupportedArea != null) {
                return deliverySupportedArea.getDeliveryCharge();
            }
        }
        return 0;
    }

    private String formatPrice(double price) {
        // The double is turned into a string, then formatted as a price, then given the currency
        // by ContextHelper.
        return ContextHelper.formatPriceWithCurrency(getActivity(), ContextHelper.formatPrice(String.valueOf(price)));
    }
}
