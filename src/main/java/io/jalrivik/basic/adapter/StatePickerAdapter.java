/*
 * Maps each State to its getState() name in list order and hands the names to
 * DeliveryLocationAdapter, so row i stands for states.get(i) and the check mark goes to the row
 * whose name equals selectedState.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;

import io.jalrivik.basic.rest.domain.State;

import java.util.ArrayList;
import java.util.List;

/** Lists a country's states in the delivery address dialog by name, checking the current one. */
public class StatePickerAdapter extends DeliveryLocationAdapter {

    public StatePickerAdapter(Context context, List<State> states, String selectedState) {
        super(context, getStateNames(states), selectedState);
    }

    private static List<String> getStateNames(List<State> states) {
        List<String> stateNames = new ArrayList<>();
        for (State state : states) {
            stateNames.add(state.getState());
        }
        return stateNames;
    }
}
