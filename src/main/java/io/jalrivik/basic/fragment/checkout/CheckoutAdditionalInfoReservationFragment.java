package io.jalrivik.basic.fragment.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.jalrivik.basic.R;

/**
 * Checkout step for dine-in orders; extends the delivery step, whose field holds it. It keeps the
 * delivery step's name, notes and ready time, without the address.
 */
public class CheckoutAdditionalInfoReservationFragment extends CheckoutAdditionalInfoDeliveryFragment {

    public CheckoutAdditionalInfoReservationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        new CheckoutAdditionalCommonHelper(getActivity(), getArguments().getString("ORDER_COLLECTION_METHOD_INTENT"), getOrderReadyTimeTextView(),
                (EditText) getOrderPickerTextView(), (EditText) rootView.findViewById(R.id.additionalComments)).showCollectionDetails(rootView);
        return rootView;
    }
}
