/*
 * Shows WikiPage entries as rows with a title, a distance and an image loaded asynchronously by
 * Universal Image Loader. The constructor builds shared state once: the display options, the
 * OpenSans typeface from assets and a single AnimateFirstDisplayListener. getView inflates
 * places_list_item only when no row is recycled, caching its views in a ViewHolder tag. It then
 * fills the row from the page at that position and starts the image load. The completion callback
 * fades in each image URI the first time it appears.
 */
package com.pribenor.userapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.userapp.entity.WikiPage;
import com.pribenor.userapp.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import movebee.userapp.R;

public class placesAdapter extends ArrayAdapter {

    Context context;
    private Typeface openSansTypeface;
    ArrayList<WikiPage> places;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AnimateFirstDisplayListener animateFirstListener;
     

    public placesAdapter(Context mContext, int layoutResourceId,
            ArrayList<WikiPage> places) {

        super(mContext, layoutResourceId, places);

        this.places = places;
        this.context = mContext;
    	imageLoader = ImageLoader.getInstance();
        // The same logo drawable stands in while loading, for an empty URI and on failure. Decoded
        // images are cached on disk but not in memory.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.movebee_logo_button_512)
        .showImageForEmptyUri(R.drawable.movebee_logo_button_512)
        .showImageOnFail(R.drawable.movebee_logo_button_512)
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .build();
        openSansTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.otf");

        animateFirstListener = new AnimateFirstDisplayListener();
    }

    //view holder pattern
    public static class ViewHolder {
    	public ImageView imageView;
    	TextView wikiTitleTextView;
		TextView distanceTextView;
		ImageView ratingImageView;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewholder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.places_list_item, null);
            // Font resizing and the typeface are applied only to newly inflated rows; recycled
            // rows keep what they received at their first bind.
            Util.resizeFontsOfView(context, (ViewGroup) row, false);
			viewholder = new ViewHolder();
			viewholder.wikiTitleTextView = (TextView) row.findViewById(R.id.wiki_title);
			viewholder.distanceTextView = (TextView) row.findViewById(R.id.wiki_distance);
			viewholder.wikiTitleTextView.setTypeface(openSansTypeface);
			viewholder.distanceTextView.setTypeface(openSansTypeface);
				viewholder.imageView = (ImageView) row.findViewById(R.id.wiki_image);
				row.setTag(viewholder);
        } else {
			viewholder = (ViewHolder) row.getTag();
        }

        WikiPage place = places.get(position);
		// A distance of 0 renders as an empty string rather than "0 m", while 120 renders as "120
		// m".
		viewholder.distanceTextView.setText(place.getDist() == 0 ? "" : place.getDist() + " m");
        viewholder.wikiTitleTextView.setText(place.getTitle());
		imageLoader.displayImage(place.getImageUrl(), viewholder.imageView, options, animateFirstListener);
        return row;
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Holds the URIs that have already faded in. One listener serves the whole adapter, so all
         * rows share this history, and it grows by one entry per distinct URI for the adapter's
         * lifetime.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI is animated, over 500 ms. When a recycled
                // row shows the same URI again, the image appears without fading.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
