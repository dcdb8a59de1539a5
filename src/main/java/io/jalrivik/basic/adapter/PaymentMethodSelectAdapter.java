package io.jalrivik.basic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;

import java.util.List;

/** Lists the card payment providers in the checkout's payment dialog (shell). */
public class PaymentMethodSelectAdapter extends BaseAdapter {

    public PaymentMethodSelectAdapter(Context context, CheckoutActivity checkoutActivity, List<PaymentSelectionMethod> paymentTypes, AlertDialog dialogBox) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }
}
