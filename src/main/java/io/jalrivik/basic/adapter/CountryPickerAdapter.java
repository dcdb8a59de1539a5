package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.CountryView;

import java.util.List;

/** Lists the countries for world-wide delivery, marking the current one (shell). */
public class CountryPickerAdapter extends BaseAdapter {

    public CountryPickerAdapter(Context context, String selectedCountry, List<CountryView> countries) {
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
