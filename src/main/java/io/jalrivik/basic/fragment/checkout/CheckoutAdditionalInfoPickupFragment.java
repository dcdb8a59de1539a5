/*
 * Builds the pick-up step by reusing the delivery step's whole view, then handing its ready-time
 * and picker fields and the comments box to CheckoutAdditionalCommonHelper, together with the
 * collection method passed in the arguments, to show the collection details.
 */
package io.jalrivik.basic.fragment.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Checkout step for pick-up orders; extends the delivery step, whose field holds it. It keeps the
 * delivery step's name, notes and ready time, without the address.
 */
public class CheckoutAdditionalInfoPickupFragment extends CheckoutAdditionalInfoDeliveryFragment {

    public CheckoutAdditionalInfoPickupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView because the ready-time and picker views it passes belong
        // to the view the parent has just built; the arguments must carry the collection method.
        new CheckoutAdditionalCommonHelper(getActivity(), getArguments().getString(ContextHelper.ORDER_COLLECTION_METHOD_INTENT), getOrderReadyTimeTextView(),
                (EditText) getOrderPickerTextView(), (EditText) rootView.findViewById(R.id.additionalComments)).showCollectionDetails(rootView);
        return rootView;
    }
}
