/*
 * Lists every region libphonenumber supports as its display name plus dial code, sorted by name
 * without regard to case, and hands the tapped entry to the listener given to setListener.
 * newInstance stores the title in the argument bundle, and onCreateView reads it back as the
 * dialog title, so the fragment has to be built through newInstance and shown as a dialog. One
 * sorted list of name, region and dial-code triples feeds both the adapter rows and the click
 * handler, which index it by the same position.
 */
package com.calribex.view.picker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog listing the countries by name with their dial codes (from libphonenumber). A tap tells
 * the listener; the caller dismisses the dialog.
 */
public class CountryPicker extends DialogFragment {
    /**
     * Set through setListener; it has to be set before the user taps a row, because the click
     * handler calls it directly.
     */
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments holds the title only when the fragment was built by newInstance, and
        // getDialog returns the dialog only when the fragment is shown as one.
        getDialog().setTitle(getArguments().getString("title"));
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Each entry: name, region code, dial code.
        final List<String[]> countries = new ArrayList<String[]>();
        for (String region : util.getSupportedRegions()) {
            // A Locale with an empty language and the region as its country gives that region's
            // name in the default display locale; for region "US" the triple is roughly the name,
            // "US", "+1".
            countries.add(new String[]{new Locale("", region).getDisplayCountry(), region,
                    "+" + util.getCountryCodeForRegion(region)});
        }
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // The rows are built from this list after sorting, so row position and list index
                // stay the same for the click handler.
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        List<String> rows = new ArrayList<String>();
        for (String[] c : countries) {
            // Two spaces separate the name from the dial code in the visible text.
            rows.add(c[0] + "  " + c[2]);
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the sorted list directly, and the flag id passed on is
                // always 0.
                String[] c = countries.get(position);
                listener.onSelectCountry(c[0], c[1], c[2], 0);
            }
        });
        return list;
    }
}
