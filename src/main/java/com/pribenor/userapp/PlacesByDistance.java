/*
 * Shows Wikipedia pages as a list inside a tab host, either near the device's location or matching
 * a typed title prefix, sorted by distance on one tab and by title on the "alphabet" tab. A
 * location search starts in getPlaces, and its reply arrives in processResponse with a request id
 * that picks how results are paged in. A prefix search runs in CoordinatesDownloadTask, which
 * downloads and parses XML off the UI thread. Three lists share the state: all fetched pages, the
 * pages paged in so far, and the pages the adapter shows. loadFinalList sorts the shown list,
 * binds a new adapter, publishes the list to the parent tab activity and starts a repeating image
 * loader, which onDestroy stops.
 */
package com.pribenor.userapp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.userapp.adapters.placesAdapter;
import com.pribenor.userapp.entity.GeoSearch;
import com.pribenor.userapp.entity.Results;
import com.pribenor.userapp.entity.WikiPage;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.core.WebService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Runs only as a child of PlacesTabActivity, because onCreate casts getParent() to that type and
 * later code reads and writes the tab activity's shared coordinates and results.
 */
public class PlacesByDistance extends ListActivity {

    public static final int REQUEST_ID_FOR_SEARCh = 19;
    /**
     * Passed to getPlaces and compared in processResponse. With 20 the reply is paged in through
     * addItemsInList. With 21 it goes through addItemsInChinesseList and then triggers a second,
     * English request around the same point.
     */
    public static final int REQUEST_ID_FOR_ENGLISH = 20;
    public static final int REQUEST_ID_FOR_OTHER_LANGUAGE = 21;
    /**
     * Position of the last clicked row, header row included. onResume passes it to setSelection,
     * so the list returns to the same place after the web view closes.
     */
    private int currentSelectedItem; // do not Reset** Very Important
    /**
     * Size of the first page taken from the fetched pages. Each location reply sets it to at most
     * 19.
     */
    private int OFF_SET = 20;
    /**
     * Last non-empty prefix given to getPlaceFromMainTabActivity.
     */
    private String place;
    private placesAdapter placesAdapter;
    private View listHeaderLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AppPreferences prefs;
    /**
     * Chooses both the sort order and whether the image timer keeps repeating.
     */
    private boolean isDistanceTab;

    /**
     * Every page fetched by location searches, in arrival order. Endless scrolling pages through
     * this list.
     */
    private ArrayList<WikiPage> englishGeosearchFromCoordiantes = new ArrayList<WikiPage>();
    /**
     * Backing list of the adapter. refreshList rebuilds it from the data list, and loadFinalList
     * sorts it in place.
     */
    private ArrayList<WikiPage> englishGeosearch_adapterList = new ArrayList<WikiPage>();
    /**
     * Pages paged in so far. Duplicates are skipped by equals-based contains checks.
     */
    private ArrayList<WikiPage> englishGeosearch_dataList = new ArrayList<WikiPage>();

    /**
     * Device location read once in onCreate. A null value closes the whole tab host.
     */
    private Location location;
    /**
     * Handler and task that reload visible thumbnails. Both are replaced on every loadFinalList
     * call.
     */
    private Handler nowTimerHandler;
    private Runnable timerRunnable;

    /**
     * As scroll reach it's end, it adds new data..
     */
    EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int offset, int totalItemsCount) {
            // Every fetched page is already paged in when offset equals the list size, so nothing
            // is loaded.
            int totalListSize = englishGeosearchFromCoordiantes.size();
            if (offset != totalListSize) {
                List<WikiPage> englishGeosearch_subLis;
                int firstEnd = offset + getNumberOfItemsToLoad();
                // The end index is capped at totalListSize when the page would run past the
                // list. For example, with 50 items, 40 shown and 20 to load, firstEnd is 60 and
                // end is 50, so subList(40, 50) is used. If end falls below offset,
                // subList throws IllegalArgumentException, which is caught below and the scroll
                // loads nothing.
                int end = totalListSize > firstEnd ? firstEnd
                        : totalListSize;
                try {
                    englishGeosearch_subLis = englishGeosearchFromCoordiantes
                            .subList(offset, end);
                    // The slice is a subList view backed by the fetched list. It is copied into
                    // the data list on the UI thread.
                    updateDataAsync(englishGeosearch_subLis);
                    // SET- In a Places Tab Activity
                    PlacesTabActivity.getInstance().setTotalResults(
                            englishGeosearch_adapterList);
                    // Restores the scroll state saved by the listener so the list does not jump
                    // after rows are appended.
                    getListView()
                            .onRestoreInstanceState(
                                    endlessScrollListener
                                            .getOnSaveInstanceState());
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException ee) {
                    ee.printStackTrace();
                } catch (IllegalStateException ee) {
                    ee.printStackTrace();
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Stored before the null check, so a header click also updates the position onResume
            // restores.
            currentSelectedItem = position;
            WikiPage clickedItem = (WikiPage) parent
                    .getItemAtPosition(position);
            // The header row has no place behind it.
            if (clickedItem == null)
                return;
            // Wikipedia page URLs use underscores for spaces. For example, "Eiffel Tower" becomes
            // "Eiffel_Tower".
            String pageTitle = clickedItem.getTitle().replaceAll(" ", "_");
            // A latitude of exactly 0 counts as no coordinates. processResponse clears the search
            // flag on every reply, so only the first click after the flag is set starts a new
            // search; later clicks open the page.
            if (prefs.getPlaceSearchStatus() && clickedItem.getLat() != 0) {
                // All three lists are emptied so the reply around the clicked point replaces the
                // current results rather than adding to them.
                englishGeosearchFromCoordiantes.clear();
                englishGeosearch_adapterList.clear();
                englishGeosearch_dataList.clear();
                getPlaces(clickedItem.getLat(), clickedItem.getLon(),
                        getEndUrl(), true,
                        isLanguageEnglish() ? REQUEST_ID_FOR_ENGLISH
                                : REQUEST_ID_FOR_OTHER_LANGUAGE);
            } else {
                // Opens the article on the Wikipedia of the page's own language code.
                Intent intent = new Intent(PlacesByDistance.this,
                        WikiWebView.class);
                intent.putExtra("url",
                        getWikiUrl(clickedItem.getLangCode(), pageTitle));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared loader instance, used by the image timer with the options below.
        imageLoader = ImageLoader.getInstance();
        prefs = new AppPreferences(this);
        // The same logo drawable stands in while loading, for a missing URL and on failure.
        // Decoded images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.movebee_logo_button_512)
                .showImageForEmptyUri(R.drawable.movebee_logo_button_512)
                .showImageOnFail(R.drawable.movebee_logo_button_512)
                .cacheInMemory(true).cacheOnDisc(true).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Must run before any getInstance call in this class, because every later use reads the
        // instance stored here.
        PlacesTabActivity.setInstance((PlacesTabActivity) getParent());
        // isDistanceTab is false on the "alphabet" tab, which sorts by title. Only the other tab
        // fetches nearby places in onCreate and sorts by distance.
        isDistanceTab = !PlacesTabActivity.getInstance().getTabHost()
                .getCurrentTabTag().equals("alphabet"); // false: if Alphabet
        // The parent is finished and onCreate returns before the scroll and click listeners are
        // attached.
        location = LocationUtil.getLocation(this);
        if (location == null) {
            Toast.makeText(
                    TaxiUserApplication.getAppContext(),
                    getResources().getString(R.string.location_service_message),
                    Toast.LENGTH_SHORT).show();
            this.getParent().finish();
            return;
        }
        // Only call for Places
        if (isDistanceTab) {
            // Records the device position in the tab activity before the request, so sibling tabs
            // can read it.
            PlacesTabActivity.getInstance().setLatitude(
                    location.getLatitude());
            PlacesTabActivity.getInstance().setLongitude(
                    location.getLongitude());

            getPlaces(location.getLatitude(), location.getLongitude(),
                    getEndUrl(), true,
                    isLanguageEnglish() ? REQUEST_ID_FOR_ENGLISH
                            : REQUEST_ID_FOR_OTHER_LANGUAGE);
        }
        // The listeners are attached after the request starts. The reply is handled later, so they
        // are in place before results arrive.
        getListView().setOnScrollListener(endlessScrollListener);
        getListView().setOnItemClickListener(itemClickListener);
    }

    /**
     * Stores the coordinates in the tab activity first, because processResponse reads them back
     * for the follow-up English request.
     */
    public void getPlaces(double lat, double lon, String url,
            boolean showProgressDialog, int activityId) {
        PlacesTabActivity.getInstance().setLatitude(lat);
        PlacesTabActivity.getInstance().setLongitude(lon);
        DataManager.getInstance(this).getPlace(this, lat, lon, url,
                showProgressDialog, activityId);
    }

    /**
     * Adds the page to the data and adapter lists if it is not shown yet
     */
    public void addItemToLists(WikiPage obj) {
        // Checks only the adapter list. A page already shown is neither re-added nor added to the
        // data list.
        if (!englishGeosearch_adapterList.contains(obj)) {
            obj.getThumbUrl();
            englishGeosearch_dataList.add(obj);
            englishGeosearch_adapterList.add(obj);
        }
    }

    /**
     * Called when element Added on Scroll..
     */
    void updateDataAsync(final List<WikiPage> lis) {
        // Pages are appended on the UI thread, which also reads and clears these lists. The adapter
        // list and notifyDataSetChanged follow through refreshList.
        runOnUiThread(new Runnable() {
            // Runs immediately when already on the UI thread, which Activity.runOnUiThread
            // guarantees, otherwise it is queued.
            public void run() {
                for (WikiPage page : lis) {
                    addItemToDataList(page);
                }
                // Rebuilds the adapter list from the data list, so appended pages take the data
                // list's order rather than the last sort.
                refreshList();

            }
        });
    }

    /**
     * Adds the page to the data list, called when scrolling
     */
    public void addItemToDataList(WikiPage obj) {
        // Checks only the data list, unlike addItemToLists. A page appended here reaches the
        // adapter only through refreshList.
        if (!englishGeosearch_dataList.contains(obj)) {
            obj.getThumbUrl();
            englishGeosearch_dataList.add(obj);
        }
    }

    /**
     * Refresh the list
     */
    void refreshList() {
        // placesAdapter must already exist, so loadFinalList has to run once before any scroll or
        // refresh.
        runOnUiThread(new Runnable() {
            public void run() {
                englishGeosearch_adapterList.clear();
                englishGeosearch_adapterList.addAll(englishGeosearch_dataList);
                placesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Add item in list
     */
    public void addItemsInList(Results item) {
        GeoSearch searchItem = item.getQuery();
        // The fetched list keeps growing across replies. Only the click handler and the prefix
        // search task clear it.
        englishGeosearchFromCoordiantes.addAll(searchItem.getGeosearch());
        // On a non-English device the English follow-up reply only extends the fetched list. Its
        // pages appear through scrolling, not in the first page.
        if (isLanguageEnglish()) {
            int count = englishGeosearchFromCoordiantes.size();
            // Fewer than 20 results are all taken, and 20 or more take the first 19. For example,
            // 12 results give 12 items and 50 give 19. The source list only grows between
            // searches, so this range can repeat earlier pages; addItemToLists skips those
            // already shown.
            if (count < 20) {
                OFF_SET = count;
            } else {
                OFF_SET = 19; // Initial Value
            }
            // subList returns a view. It is read immediately here, before the backing list changes
            // again.
            List<WikiPage> englishGeosearch_subListl = englishGeosearchFromCoordiantes
                    .subList(0, OFF_SET);
            for (WikiPage page : englishGeosearch_subListl) {
                addItemToLists(page);
            }
        }
    }

    /**
     * Add item in list
     */
    public void addItemsInChinesseList(Results item) {
        // Same paging as addItemsInList but without the locale check, so replies in the device's
        // own language always fill the first page.
        GeoSearch searchItem = item.getQuery();
        List<WikiPage> englishGeosearch_subListl;
        englishGeosearchFromCoordiantes.addAll(searchItem.getGeosearch());
        int count = englishGeosearchFromCoordiantes.size();
        if (count < 20) {
            OFF_SET = count;
        } else {
            OFF_SET = 19;
        }
        englishGeosearch_subListl = englishGeosearchFromCoordiantes.subList(0,
                OFF_SET);
        for (WikiPage page : englishGeosearch_subListl) {
            addItemToLists(page);
        }
    }

    /**
     * Process Receive Response
     */
    @SuppressWarnings("unchecked")
    public <T> void processResponse(T obj, int activityId) {
        // Cleared on every reply, before the id is checked, so later row clicks open articles
        // until the flag is set again.
        prefs.setPlaceSearchStatus(false);
        // A reply that is not a Results or has another id is ignored apart from clearing the flag.
        if (obj instanceof Results && activityId == REQUEST_ID_FOR_ENGLISH) {
            addItemsInList((Results) obj);
            loadFinalList();
        } else if (obj instanceof Results
                && activityId == REQUEST_ID_FOR_OTHER_LANGUAGE) {
            // Shown first, so local-language pages appear before the English reply arrives.
            addItemsInChinesseList((Results) obj);
            loadFinalList();

            // Get English values around the same point
            getPlaces(PlacesTabActivity.getInstance().getLatitude(),
                    PlacesTabActivity.getInstance().getLongitude(),
                    "http://en.wikipedia.org/w/", false,
                    REQUEST_ID_FOR_ENGLISH);
        }
    }

    /**
     * Called on the UI thread after each reply or search. Each call replaces the adapter and
     * restarts the image timer.
     */
    private void loadFinalList() {
        // The alphabet tab sorts by title and the distance tab by distance. The sort is stable, so
        // equal keys keep arrival order.
        if (!isDistanceTab)
            Collections.sort(englishGeosearch_adapterList, new RatingComparator());
        else
            Collections.sort(englishGeosearch_adapterList, new DistanceComparator());

        // The header is added only once per activity, tracked by the field being non-null. The
        // header shifts every list position by one.
        if (listHeaderLayout == null) {
            listHeaderLayout = getLayoutInflater().inflate(
                    R.layout.places_header, null);
            getListView().addHeaderView(listHeaderLayout);
        }
        // A new adapter is bound on every call, wrapping the same list object, so later clears and
        // refills of that list show through it.
        placesAdapter = new placesAdapter(PlacesByDistance.this,
                R.layout.places_list_item, englishGeosearch_adapterList);
        setListAdapter(placesAdapter);
        getListView().onRestoreInstanceState(
                endlessScrollListener.getOnSaveInstanceState());
        // SET- In a Places Tab Activity
        PlacesTabActivity.getInstance().setTotalResults(
                englishGeosearch_adapterList);
        // Tells the map tab, if it exists, to refresh without recentering on the current location.
        if (PlacesTabActivity.getInstance().getMapViewActivity() != null) {
            PlacesTabActivity.getInstance().getMapViewActivity()
                    .setCurrentLocation(false);
        }
        /**
         * Create runnable to load images asynchronously
         */
        // The task of an earlier load reposts itself, so it is stopped before a new one starts.
        if (nowTimerHandler != null)
            nowTimerHandler.removeCallbacks(timerRunnable);
        // A new Handler created here is bound to the UI thread's looper, so the image task runs on
        // the UI thread.
        nowTimerHandler = new Handler();
        // Must run before postDelayed, because it creates the timerRunnable that is posted next.
        loadImages();
        nowTimerHandler.postDelayed(timerRunnable, 2000L);
    }

    /**
     * - Searches Wikipedia pages whose titles start with the given place name
     * and shows those with coordinates and a thumbnail
     */
    public void getPlaceFromMainTabActivity(String place) {
        // Null or empty input starts no request and leaves the current list as it is.
        if (place != null && !place.equals("")) {
            setPlace(place);
            // MediaWiki API query: a title prefix search as generator, XML output, page images and
            // coordinates for each page, and up to 50 thumbnails. rawcontinue asks for the older
            // continuation format.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "query");
            params.put("generator", "prefixsearch");
            params.put("gpssearch", place);
            params.put("format", "xml");
            params.put("prop", "pageimages|coordinates");
            params.put("rawcontinue", "");
            params.put("pilimit", "50");
            // Runs on a background thread. The reply replaces all three lists in onPostExecute.
            new CoordinatesDownloadTask<>().execute(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the tab activity's shared results rather than this activity's own lists, so a tab
        // shows whatever list was published last.
        ArrayList<WikiPage> places = PlacesTabActivity.getInstance()
                .getTotalResults();
        if (places != null && places.size() != 0) {
            // Sorts the shared list in place before binding it to a new adapter.
            if (!isDistanceTab)
                Collections.sort(places, new RatingComparator());
            else
                Collections.sort(places, new DistanceComparator());
            // Checks the list view itself, unlike loadFinalList, which checks the header field.
            if (getListView().getHeaderViewsCount() == 0) {
                listHeaderLayout = getLayoutInflater().inflate(
                        R.layout.places_header, null);
                getListView().addHeaderView(listHeaderLayout);
            }
            setListAdapter(new placesAdapter(PlacesByDistance.this,
                    R.layout.places_list_item, places));
            // The stored position includes the header row, matching ListView positions.
            getListView().setSelection(currentSelectedItem);
        }
    }

    /**
     * - To get as Document Object
     */
    public Document getDomElement(String xml) {
        // Returns null on any parse or I/O failure, and callers treat null as a failed request.
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep document type declarations and external entities out of the parse
        try {
            // When the parser does not support the feature, only a warning is logged and parsing
            // goes on with entity expansion turned off.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.w("Error: ", "disallow-doctype-decl not supported");
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Reads from a StringReader, so the text is already decoded and no byte encoding is
            // detected.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return doc;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return doc;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return doc;
        }
        return doc;
    }

    /**
     * - To get Formatted Url for web access..
     */
    public String getWikiUrl(String langCode, String pageTitle) {
        String url = "http://" + langCode + ".wikipedia.org/wiki/" + pageTitle;
        return url;
    }

    /**
     * - Represent a place to search
     */
    public String getPlace() {
        return place;
    }

    /**
     * - Represent a place to search
     */
    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Loading images inside adapters is performance voracious Here we create a
     * Task, which first runs after 2 seconds and then every 3 seconds and
     * loads the images of the visible rows
     */
    private void loadImages() {
        // The task reposts itself every 3 seconds only on the distance tab. On the alphabet tab
        // its first run does nothing and the chain ends.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isDistanceTab) {
                    loadImagesInBackground();
                    // Reposts through the current handler field, so removeCallbacks on that
                    // handler stops the chain.
                    nowTimerHandler.postDelayed(this, 3000);
                }
            }
        };
    }

    /**
     * Load visible images in background task
     */
    private void loadImagesInBackground() {
        try {
            // For example, with positions 5 to 9 visible, children 0 to 4 map to adapter items 5
            // to 9. The header position gives a null item and is skipped.
            int first = getListView().getFirstVisiblePosition();
            int count = getListView().getLastVisiblePosition();
            for (int i = 0; i <= count - first; i++) {
                View vv = getListView().getChildAt(i);
                // Reads through the list view's adapter, which includes the header, so positions
                // line up with getFirstVisiblePosition.
                WikiPage p = (WikiPage) getListView().getAdapter().getItem(
                        first + i);
                if (p != null) {
                    // Relies on each row view carrying the adapter's ViewHolder as its tag.
                    placesAdapter.ViewHolder vholder = (placesAdapter.ViewHolder) vv
                            .getTag();
                    try {
                        if (p.getImageUrl() != null) {
                            try {
                                // Loads into the row's image view with the shared options. Any
                                // error is swallowed, so one bad row does not stop the others.
                                imageLoader.displayImage(p.getImageUrl(),
                                        vholder.imageView, options,
                                        animateFirstListener);

                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Number of items to load next, based on how many image downloads are
     * still running
     */
    public int getNumberOfItemsToLoad() {
        // Allows at most 128 running downloads. For example, 0 pending gives 20, 110 pending gives
        // 18 minus 5, which is 13, and 128 or more gives 0.
        int pendingItem = 0;
        pendingItem = getNumberOfTaskPending();

        if (128 - pendingItem > 0) {
            int itemToBeLoaded = 128 - pendingItem;
            if (128 - pendingItem > 20) {
                itemToBeLoaded = 20;
            } else {
                itemToBeLoaded -= 5;
            }
            return itemToBeLoaded;
        } else {
            return 0;
        }
    }

    /**
     * It return the number of tasks running in background
     */
    public int getNumberOfTaskPending() {
        // Counts pages whose own download task is in the RUNNING state. Pages without a task count
        // as zero.
        int pendingItem = 0;
        if (englishGeosearch_adapterList != null) {
            for (WikiPage wikipage : englishGeosearch_adapterList) {
                if (wikipage.getImageDownloadTask() != null
                        && wikipage.getImageDownloadTask().getStatus()
                                .equals(AsyncTask.Status.RUNNING)) {
                    pendingItem += 1;
                }
            }
        }
        return pendingItem;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating image task so it does not touch the list after destruction.
        if (nowTimerHandler != null && timerRunnable != null) {
            nowTimerHandler.removeCallbacks(timerRunnable);
        }

        if (englishGeosearch_adapterList != null) {
            for (WikiPage wikipage : englishGeosearch_adapterList) {
                if (wikipage.getImageDownloadTask() != null
                        && wikipage.getImageDownloadTask().getStatus()
                                .equals(AsyncTask.Status.RUNNING)) {

                    // Passing true lets the running task's thread be interrupted.
                    wikipage.getImageDownloadTask().cancel(true);
                }
            }
        }
    }

    /**
     * Base API URL used by the location searches and by the prefix search, where webGet adds
     * "api.php".
     */
    public static String getEndUrl() {
        // "en" on an English device, otherwise "zh".
        String url = "http://" + (isLanguageEnglish() ? "en" : "zh")
                + ".wikipedia.org/w/";
        return url;
    }

    public String getEndUrlForCoordinates() {
        String url = "http://" + (isLanguageEnglish() ? "en" : "zh")
                + ".wikipedia.org/w/api.php/w/";
        return url;
    }

    /**
     * Fades in an image only the first time its URI loads for this listener. The URI list grows
     * for the activity's lifetime.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Synchronized because loader callbacks may add to it while the list is being read.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Created in onCreate and passed with every displayImage call from the timer.
     */
    private AnimateFirstDisplayListener animateFirstListener;

    /**
     * Shows an indeterminate progress dialog, then downloads and parses on a worker thread, then
     * replaces the lists on the UI thread.
     */
    private class CoordinatesDownloadTask<T> extends
            AsyncTask<Map<String, Object>, Integer, ArrayList<WikiPage>> {

        private ProgressDialog _dialog;

        public CoordinatesDownloadTask() {

        }

        @Override
        protected void onPreExecute() {
            _dialog = ProgressDialog.show(PlacesByDistance.this, "",
                    getResources().getString(R.string.loading), true);
        }

        @Override
        protected ArrayList<WikiPage> doInBackground(
                Map<String, Object>... params) {
            ArrayList<WikiPage> result = new ArrayList<WikiPage>();
            try {
                WebService webService = new WebService(getEndUrl());
                // Only the first map is used. With no maps, an empty parameter map is sent.
                Map<String, Object> param = params != null ? params[0]
                        : new HashMap<String, Object>();
                String response = webService.webGet("api.php", param);
                System.err.println("HTTP Response" + response);
                // getDomElement returns null on a parse error. Then, as when the request fails,
                // null is returned so the results shown stay.
                Document doc = getDomElement(response); // getting DOM element
                if (doc == null)
                    return null;
                // Walks the first query element, then its first pages element, then every page. A
                // missing element throws a NullPointerException, which the generic catch below
                // handles by returning the pages collected so far.
                NodeList query = doc.getElementsByTagName("query");
                Element element = (Element) query.item(0);
                NodeList pages = element.getElementsByTagName("pages");
                element = (Element) pages.item(0);
                NodeList pageList = element.getElementsByTagName("page");
                // A page is kept only if it has a coordinates element and a thumbnail. For
                // example, a page with coordinates but no thumbnail is dropped, and one with a
                // thumbnail but no co element is kept with coordinates unset.
                for (int i = 0; i < pageList.getLength(); i++) {
                    WikiPage page = new WikiPage();
                    Element pageElement = (Element) pageList.item(i);
                    String title = pageElement.getAttribute("title");
                    page.setTitle(title);
                    NodeList coordinates = pageElement
                            .getElementsByTagName("coordinates");
                    element = (Element) coordinates.item(0);
                    if (element != null) {
                        NodeList co = element.getElementsByTagName("co");
                        element = (Element) co.item(0);
                        if (element != null) {
                            // A malformed lat or lon throws NumberFormatException, which ends the
                            // loop and keeps the pages parsed before it.
                            page.setLat(Double.parseDouble(element
                                    .getAttribute("lat")));
                            page.setLon(Double.parseDouble(element
                                    .getAttribute("lon")));
                        }
                        NodeList thumnail = pageElement
                                .getElementsByTagName("thumbnail");
                        element = (Element) thumnail.item(0);
                        if (element != null) {
                            String urlImage = element.getAttribute("source");
                            page.setImageUrl(urlImage);
                            result.add(page);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<WikiPage> result) {
            // Dismissed before the result is checked, so the dialog closes on success and on
            // failure alike.
            if (_dialog != null && _dialog.isShowing()) {
                _dialog.dismiss();
                _dialog = null;
            }
            // Each answered search clears all three lists, so a search without matches leaves an
            // empty list. A failed one (null) keeps the results shown and says so.
            if (result != null) {
                englishGeosearchFromCoordiantes.clear();
                englishGeosearch_adapterList.clear();
                englishGeosearch_dataList.clear();
                // Search results fill only the adapter list. The fetched and data lists stay
                // empty, so scrolling has no more pages to append.
                englishGeosearch_adapterList.addAll(result);
                try {
                    // Any error while binding the list is printed and not rethrown, so the task
                    // still finishes.
                    loadFinalList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PlacesByDistance.this, R.string.server_not_contacted,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares only the language code, so any English region, such as en_GB, counts as English.
     */
    public static boolean isLanguageEnglish() {
        Locale current = TaxiUserApplication.getAppContext().getResources()
                .getConfiguration().locale;
        return (current.getLanguage().equals("en")) ? true : false;
    }

    /**
     * Orders pages by title with String.compareTo, which compares UTF-16 code units, so "Zoo"
     * sorts before "apple".
     */
    class RatingComparator implements Comparator<WikiPage> {

        @Override
        public int compare(WikiPage page1, WikiPage page2) {
            String title1 = page1.getTitle();
            String title2 = page2.getTitle();

            if (title1.compareTo(title2) > 0) {
                return 1;
            } else if (title1.compareTo(title2) < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders pages by ascending getDist. For example, distances 300, 50 and 120 sort as 50, 120,
     * 300.
     */
    class DistanceComparator implements Comparator<WikiPage> {

        @Override
        public int compare(WikiPage page1, WikiPage page2) {
            double distance1 = page1.getDist();
            double distance2 = page2.getDist();
            if (distance1 > distance2) {
                return 1;
            } else if (distance1 < distance2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
