/*
 * Feeds the navigation drawer list with row texts and background icons from resources chosen by
 * platform version. Row index 3 also shows a status icon and an mm:ss timer read from the
 * serialized VpnInfo. The void method ListMenuAdapter(Context), called from the constructor, loads
 * the arrays that getCount and getView use. The superclass gets no items, so getCount returns the
 * text array length instead. Rows are recycled through ViewHolder tags.
 */
package com.pribenor.userapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.util.Util;

import movebee.userapp.R;

public class ListMenuAdapter extends ArrayAdapter{

	private Context _context;
	private String textArray[];
	private int[] mIcons;
	private LayoutInflater mInflater;
	private TypedArray drawableArray;

	public ListMenuAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		ListMenuAdapter(context);
	}

	/**
	 * This is an ordinary method, not a constructor, and it must run before getCount or getView,
	 * since both read textArray and mIcons.
	 */
	public void ListMenuAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		_context = context;
		Resources r = context.getResources();
		if(versionICE_CREAM_SANDWICH_OR_GREATER()){
			
			textArray = r.getStringArray(R.array.drawer_text_array);
			drawableArray = r.obtainTypedArray(R.array.menu_image_array);

		}else{

			textArray = r.getStringArray(R.array.drawer_text_array_ics);
			drawableArray = r.obtainTypedArray(R.array.menu_image_array_ics);

		}

		// Resource ids are copied into mIcons so the TypedArray can be recycled. getView indexes
		// mIcons by row position, so the icon array needs at least as many entries as the text
		// array.
		final int count = drawableArray.length();
		mIcons = new int[count];

		for(int i = 0;i<count;i++)
		{
			mIcons[i] = drawableArray.getResourceId(i, 0);

		}

		drawableArray.recycle();
	}

	@Override
	public int getCount() {
		return textArray.length;
	}


	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.drawer_text_view_id);
			holder.image = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.timerText = (TextView) convertView.findViewById(R.id.vpn_timer);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.vpn_status_view_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//this is to make the vpn status mini icon and timer visible only on ice or above
		if(position == 3 && versionICE_CREAM_SANDWICH_OR_GREATER()) {
			holder.timerText.setVisibility(View.VISIBLE);
			holder.statusImage.setVisibility(View.VISIBLE);
			VpnInfo oldVpnInfo = Util.deSerializeObject(_context);
			long remainingTime = 0;
			if(oldVpnInfo != null) {
				if(oldVpnInfo.getRemaining_time() == null) {
					oldVpnInfo.setRemaining_time("1800000");
				}

				try {
					// If the stored value is not a number, the exception is ignored and
					// remainingTime stays 0, which displays 00:00.
					remainingTime = Long.parseLong(oldVpnInfo.getRemaining_time(), 10);
				}
				catch (Exception e) {

				}
				// Converts milliseconds to mm:ss: 1800000 gives 30 minutes and 0 seconds, shown as
				// 30:00. Minutes are taken modulo 60, so 3600000 shows 00:00.
				int minutes = (int) ((remainingTime / (1000 * 60)) % 60);
				int seconds = (int) ((remainingTime / 1000) % 60);		
				String secondsString = seconds < 10? "0" + seconds : seconds + "";
				String minutesString = minutes < 10? "0" + minutes : minutes + "";
				holder.timerText.setText(minutesString + ":" + secondsString);
			}
			else {
				// With nothing stored, the row shows 30:00 and a VpnInfo holding 1800000 is saved,
				// so later calls take the branch above.
				holder.timerText.setText("30:00");
				VpnInfo vpnInfo = new VpnInfo();
				vpnInfo.setRemaining_time("1800000");
				Util.serializeObject(vpnInfo, _context);
			}
		}
		else {
			holder.timerText.setVisibility(View.INVISIBLE);
			holder.statusImage.setVisibility(View.INVISIBLE);
		}
		holder.text.setText(textArray[position]);
		holder.image.setBackgroundResource(mIcons[position]);
		return convertView;
	}

	public static class ViewHolder {
		public TextView text;
		public ImageView statusImage;
		public TextView timerText;
		RelativeLayout image;
	}

	public boolean versionICE_CREAM_SANDWICH_OR_GREATER() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state returns false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

}
