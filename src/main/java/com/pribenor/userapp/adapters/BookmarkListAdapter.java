/*
 * Shows a list of AddressInfo bookmarks: getView inflates an address_translation_list_item row for
 * the requested position, and populateBookmarks writes that bookmark's address into the row's
 * bookmarkTextView.
 */
package com.pribenor.userapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribenor.userapp.entity.AddressInfo;

import java.util.List;

import movebee.userapp.R;

//bookmarks listView adapter
public class BookmarkListAdapter extends ArrayAdapter<AddressInfo> {

	Context context;
	/**
	 * The same list handed to the ArrayAdapter superclass; getView indexes it directly by the
	 * position the ListView asks for.
	 */
	private List<AddressInfo> bookmarksList;

	public BookmarkListAdapter(Context context, int resourceId,
			List<AddressInfo> bookmarks) {
		super(context, resourceId, bookmarks);
		this.context = context;
		this.bookmarksList = bookmarks;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// a fresh row is inflated every time; convertView is not reused
		View v = null;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.address_translation_list_item,
					parent, false);
		}

		AddressInfo bookmark = bookmarksList.get(position);
		populateBookmarks(v, bookmark);

		return v;

	}
	
	private void populateBookmarks(View view, AddressInfo bookmark) {
		// Any exception, such as a row layout lacking bookmarkTextView, is printed and swallowed,
		// so the row is returned with its text left unset.
		try {
			TextView bookmarkTextView = (TextView) view.findViewById(R.id.bookmarkTextView);
			String address = bookmark.getAddress();
			bookmarkTextView.setText(address);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
