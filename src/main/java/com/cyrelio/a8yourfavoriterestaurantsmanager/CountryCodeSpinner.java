/*
 * Fills a spinner with the countries listed in R.array.countries_array and shows each as its name
 * followed by its phone prefix. The constructor parses every row into a CountryModel, in array
 * order, and hands that list to CountryCodeAdapter. The adapter draws both the closed spinner and
 * its dropdown rows with the same code.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

/**
 * Spinner of countries with their phone prefix, built from R.array.countries_array
 * ("iso,prefix,name" per row). Position in the adapter equals the index in arrayList.
 */
public class CountryCodeSpinner extends AppCompatSpinner {

    /**
     * Public and filled once in the constructor. Index i is the item at spinner position i, so a
     * selected position maps straight back to its country.
     */
    public ArrayList<CountryModel> arrayList;

    public CountryCodeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrayList = new ArrayList<>();
        for (String row : context.getResources().getStringArray(R.array.countries_array)) {
            // Limit 3 keeps every comma after the second inside the name: "xx,+00,Name, Other"
            // gives the name "Name, Other". A row with fewer than two commas throws
            // ArrayIndexOutOfBoundsException here.
            String[] parts = row.split(",", 3);
            arrayList.add(new CountryModel(parts[0], parts[1], parts[2]));
        }
        super.setAdapter(new CountryCodeAdapter(context, arrayList));
    }

    /**
     * Adapter that builds each row in code: the country name and its prefix.
     */
    public class CountryCodeAdapter extends ArrayAdapter<CountryModel> {

        public CountryCodeAdapter(Context context, ArrayList<CountryModel> arrayList) {
            super(context, 0, arrayList);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown reuses getView, so the rows in the open list look like the closed
            // spinner.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryModel countryModel = getItem(position);
            // A fresh TextView is built on every call and convertView is not reused.
            AppCompatTextView tvCountry = new AppCompatTextView(getContext());
            tvCountry.setBackgroundColor(Color.WHITE);
            tvCountry.setTextColor(Color.parseColor("#707070"));
            tvCountry.setPadding(10, 5, 10, 5);
            tvCountry.setTextSize(20);
            // Shown as the name, two spaces, then the prefix in parentheses, e.g. "Name  (+00)".
            // The iso code is never displayed.
            tvCountry.setText(countryModel.getCountryName() + "  (" + countryModel.getPhoneCode() + ")");
            return tvCountry;
        }
    }

    /**
     * One country: its two-letter lowercase iso code, its phone prefix and its name.
     */
    public static class CountryModel {
        private final String iso;
        private final String phoneCode;
        private final String countryName;

        public CountryModel(String iso, String phoneCode, String countryName) {
            this.iso = iso;
            this.phoneCode = phoneCode;
            this.countryName = countryName;
        }

        public String getIso() {
            return iso;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public String getCountryName() {
            return countryName;
        }
    }
}
