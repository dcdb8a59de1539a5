/*
 * Answers list and lookup questions over a fixed list of delivery areas, scanning the list
 * linearly each time.
 */
package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.request.DeliverySupportedArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the business's delivery areas by state, locality or id. Lists keep the order of the
 * areas as the business gives them, and a lookup answers the first matching area, or null.
 */
public class BusinessDeliveryLocationHelper {

    private final List<DeliverySupportedArea> deliverySupportedAreas;

    public BusinessDeliveryLocationHelper(List<DeliverySupportedArea> deliverySupportedAreas) {
        // A null list becomes empty, so every list is empty and every lookup is null instead of
        // throwing.
        this.deliverySupportedAreas = deliverySupportedAreas == null ? new ArrayList<DeliverySupportedArea>() : deliverySupportedAreas;
    }

    /**
     * Each state once, in the order of its first area.
     */
    public List<String> getStateList() {
        List<String> states = new ArrayList<>();
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            // List.contains keeps the first occurrence and drops duplicates while preserving
            // order.
            if (!states.contains(area.getState())) {
                states.add(area.getState());
            }
        }
        return states;
    }

    /**
     * The localities (cities, or zip codes for ZIPCODE_SPECIFIC) of the state's areas.
     */
    public List<String> getLocalityFromState(String state) {
        List<String> localities = new ArrayList<>();
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            // Calls equals on the area's state, so each area must have a non-null state.
            if (area.getState().equals(state) && !localities.contains(area.getLocality())) {
                localities.add(area.getLocality());
            }
        }
        return localities;
    }

    public DeliverySupportedArea getDeliveryAreaBasedState(String state) {
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            // Returns the first area of the state, even when the state has several areas.
            if (area.getState().equals(state)) {
                return area;
            }
        }
        return null;
    }

    public DeliverySupportedArea getDeliveryAreaBasedLocality(String locality) {
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            // Compares the other way round from the state lookups: the given locality must not be
            // null, but an area's locality may be.
            if (locality.equals(area.getLocality())) {
                return area;
            }
        }
        return null;
    }

    public DeliverySupportedArea getDeliveryAreaBasedOnId(String deliveryAreaId) {
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            // Each area must have a non-null id, since equals is called on it.
            if (area.getDeliveryAreaId().equals(deliveryAreaId)) {
                return area;
            }
        }
        return null;
    }
}
