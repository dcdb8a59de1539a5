/*
 * Passes the city names unchanged to DeliveryLocationAdapter, so each row shows a name as given
 * and the row equal to selectedCity is checked.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;

import java.util.List;

/** Lists the cities (suburbs) offered in the delivery address dialog, checking the current one. */
public class CityPickerAdapter extends DeliveryLocationAdapter {

    public CityPickerAdapter(Context context, List<String> cities, String selectedCity) {
        super(context, cities, selectedCity);
    }
}
