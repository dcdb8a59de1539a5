package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.request.DeliverySupportedArea;

import java.util.ArrayList;
import java.util.List;

/** Looks up the business's delivery areas by state, locality or id (shell). */
public class BusinessDeliveryLocationHelper {

    public BusinessDeliveryLocationHelper(List<DeliverySupportedArea> deliverySupportedAreas) {
    }

    public List<String> getStateList() {
        return new ArrayList<>();
    }

    public List<String> getLocalityFromState(String state) {
        return new ArrayList<>();
    }

    public DeliverySupportedArea getDeliveryAreaBasedState(String state) {
        return null;
    }

    public DeliverySupportedArea getDeliveryAreaBasedLocality(String locality) {
        return null;
    }

    public DeliverySupportedArea getDeliveryAreaBasedOnId(String deliveryAreaId) {
        return null;
    }
}
