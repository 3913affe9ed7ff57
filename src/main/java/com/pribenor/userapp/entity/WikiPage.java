/*
 * A Wikipedia page read from a search reply, with its coordinates, distance and a thumbnail
 * fetched on demand. getThumbUrl starts at most one background query to the Wikipedia API in the
 * language chosen by getLangCode. The result is stored in imageUrl on the UI thread, so callers
 * see it on a later call. equals and hashCode use only the title.
 */
package com.pribenor.userapp.entity;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenor.userapp.web.core.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * A Wikipedia page from a geosearch or prefixsearch reply.
 */
public class WikiPage {

	private String title;
	private double lat;
	private double lon;
	private double dist;
	private String imageUrl;
	/**
	 * transient keeps the task out of serialization, and Gson skips it too. Once a download has
	 * started the task stays set, so a failed download is not started again.
	 */
	private transient AsyncTask<Void, Void, String> imageDownloadTask;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getDist() {
		return dist;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public AsyncTask<Void, Void, String> getImageDownloadTask() {
		return imageDownloadTask;
	}

	/**
	 * "zh" for a title with Chinese characters, otherwise "en".
	 */
	public String getLangCode() {
		if (title != null) {
			for (int i = 0; i < title.length(); i++) {
				// Example: a title containing any CJK unified ideograph, such as a Chinese place
				// name, gives "zh". A Latin or kana-only title gives "en".
				if (Character.UnicodeBlock.of(title.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
					return "zh";
				}
			}
		}
		return "en";
	}

	/**
	 * Returns the thumbnail known so far; the first call without one starts its download, which
	 * fills imageUrl when done.
	 */
	public String getThumbUrl() {
		if (imageUrl == null && imageDownloadTask == null && title != null) {
			imageDownloadTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						Map<String, Object> query = new HashMap<String, Object>();
						query.put("action", "query");
						query.put("titles", title);
						query.put("prop", "pageimages");
						query.put("format", "json");
						// The host follows the title's language, e.g. zh.wikipedia.org for a
						// Chinese title.
						String json = new WebService("http://" + getLangCode() + ".wikipedia.org/w/").webGet("api.php", query);
						// Walks every entry in query.pages and returns the first thumbnail source,
						// skipping pages without one. A reply missing these objects throws and
						// yields null.
						for (Map.Entry<String, JsonElement> page : JsonParser.parseString(json).getAsJsonObject()
								.getAsJsonObject("query").getAsJsonObject("pages").entrySet()) {
							JsonObject thumbnail = page.getValue().getAsJsonObject().getAsJsonObject("thumbnail");
							if (thumbnail != null) {
								return thumbnail.get("source").getAsString();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String url) {
					// A null result leaves imageUrl null, and since the task stays set, no further
					// attempt is made.
					if (url != null) {
						imageUrl = url;
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return imageUrl;
	}

	@Override
	public boolean equals(Object o) {
		// Equality by title only, so the same page from two searches would count once in a set. A
		// null title matches nothing.
		return o instanceof WikiPage && title != null && title.equals(((WikiPage) o).title);
	}

	@Override
	public int hashCode() {
		return title == null ? 0 : title.hashCode();
	}

}
