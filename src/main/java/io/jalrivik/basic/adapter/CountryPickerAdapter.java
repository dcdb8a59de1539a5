/*
 * Turns the country views into their names and hands those names to DeliveryLocationAdapter, which
 * shows one checkable row for each. The selected country comes before the list here, unlike the
 * other pickers.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;

import io.jalrivik.basic.rest.domain.CountryView;

import java.util.ArrayList;
import java.util.List;

/** Lists the countries for world-wide delivery by name, checking the current one. */
public class CountryPickerAdapter extends DeliveryLocationAdapter {

    public CountryPickerAdapter(Context context, String selectedCountry, List<CountryView> countries) {
        super(context, getCountryNames(countries), selectedCountry);
    }

    /**
     * Keeps the order of the countries, so row i stands for countries.get(i); an empty list gives
     * an empty picker.
     */
    private static List<String> getCountryNames(List<CountryView> countries) {
        List<String> countryNames = new ArrayList<>();
        for (CountryView country : countries) {
            countryNames.add(country.getName());
        }
        return countryNames;
    }
}
