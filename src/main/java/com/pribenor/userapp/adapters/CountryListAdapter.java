/*
 * Lists CountryInfo names and shows a selector image on the row taken to be the current country.
 * getView inflates a country_list_item row for each position and passes it to populateCountries.
 * That method picks the marked row from the static TranslateAddressActivity.countryPosition, or,
 * when that is 0 or less, by comparing names with currentCountryName.
 */
package com.pribenor.userapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.userapp.TranslateAddressActivity;
import com.pribenor.userapp.entity.CountryInfo;

import java.util.ArrayList;

import movebee.userapp.R;

public class CountryListAdapter extends ArrayAdapter<CountryInfo>{
	private ArrayList<CountryInfo> countryList;
	private String currentCountryName;
	Context context;
	public CountryListAdapter(Context context,
			int textViewResourceId, ArrayList<CountryInfo> countyList, String currentCountryName) {
		super(context, textViewResourceId, countyList);
		this.context = context;
		this.countryList = countyList;
		this.currentCountryName = currentCountryName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// a fresh row is inflated every time; convertView is not reused
		View v = null;
		
		if ( v == null ) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.country_list_item, parent, false);
		}
						
		CountryInfo countryInfo = countryList.get(position);
		populateCountries(v, countryInfo, position);
		return v;
		
	}

	/**
	 * this method sets the adapter's views
	 * @param view
	 * @param countryInfo
	 * @param position 
	 */
	private void populateCountries(View view, CountryInfo countryInfo, int position) {
		try {
			TextView countryTextView = (TextView) view.findViewById(R.id.countryTextView);
			ImageView currentCountryImageView = (ImageView) view.findViewById(R.id.customeSelectorImageView);
			// A positive countryPosition overrides the name match: with countryPosition 5, only
			// row 5 shows the marker. Index 0 can never be chosen this way and falls through to
			// the name comparison.
			if(TranslateAddressActivity.countryPosition > 0) {
				if(TranslateAddressActivity.countryPosition == position) {
					currentCountryImageView.setVisibility(View.VISIBLE);
				}
			}else {
				// The current-name match ignores case, while the hong_kong_china resource string
				// must match exactly. The code only ever sets VISIBLE, so rows that match neither
				// keep the layout's default visibility.
				if (countryInfo.getCountryName().equalsIgnoreCase(currentCountryName)) {
					currentCountryImageView.setVisibility(View.VISIBLE);
				}
				else if (countryInfo.getCountryName().equals(view.getResources().getString(R.string.hong_kong_china))) {
					currentCountryImageView.setVisibility(View.VISIBLE);
				}
			}
			countryTextView.setText(countryInfo.getCountryName());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
