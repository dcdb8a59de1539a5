/*
 * Shows each payment option's header in a plain one-line row. A tap runs three steps in order: it
 * records the option's id on CheckoutActivity, closes the dialog, and then starts checkout with
 * the pay-now method name.
 */
package io.jalrivik.basic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;

import java.util.List;

/**
 * Lists the card payment providers in the checkout's payment dialog. Choosing one records its
 * provider id as the payment method and checks out to pay now; once the server has the order,
 * CheckoutAsyncTask opens that provider's payment through CheckoutActivity's onPayWith... method.
 */
public class PaymentMethodSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept alongside context because a row tap calls the checkout methods on it.
     */
    private CheckoutActivity checkoutActivity;
    private List<PaymentSelectionMethod> paymentTypes;
    private AlertDialog dialogBox;

    /**
     * The dialog passed in must be the one that hosts this list, since a tap dismisses it.
     */
    public PaymentMethodSelectAdapter(Context context, CheckoutActivity checkoutActivity, List<PaymentSelectionMethod> paymentTypes, AlertDialog dialogBox) {
        this.context = context;
        this.checkoutActivity = checkoutActivity;
        this.paymentTypes = paymentTypes;
        this.dialogBox = dialogBox;
    }

    @Override
    public int getCount() {
        return paymentTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        final PaymentSelectionMethod paymentType = paymentTypes.get(position);
        itemView.setText(paymentType.getHeader());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before doCheckout, so the checkout started next sees this provider.
                checkoutActivity.setPaymentMethod(paymentType.getId());
                dialogBox.dismiss();
                // Passes the enum constant's name, the string "PAY_NOW", rather than the constant
                // itself.
                checkoutActivity.doCheckout(PaymentMethod.PAY_NOW.name());
            }
        });
        return itemView;
    }
}
