/*
 * Shows places on a Google map with a marker for the device and one pin per place. On each resume
 * it clears every overlay and rebuilds them from the shared tab activity's result list, then
 * centers the map on the middle of the places' bounding box. If the map has not been laid out yet,
 * centering waits for the first layout pass. Panning asks the places-by-distance activity to fetch
 * places around the new center, and tapping a place pin opens its Wikipedia article in a web view.
 * Coordinates are held as GeoPoint microdegrees (degrees times 1E6).
 */
package com.pribenor.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.pribenor.userapp.entity.WikiPage;
import com.pribenor.userapp.mapchange.MapViewListener;
import com.pribenor.userapp.mapchange.ObservableMapView;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import movebee.userapp.R;

public class MapViewActivity extends MapActivity implements MapViewListener{

    private MapController myMapController;
    private ObservableMapView mMapView;
    /**
     * Set when the map is set up and again on every pan.
     */
    private GeoPoint mapCenter;
    /**
     * Microdegree points of the places now shown; they are cleared and refilled on each refresh
     * and used only to choose the map center, not to draw pins.
     */
    private ArrayList<GeoPoint> waypoints=new ArrayList<GeoPoint>();
    private Button currentLocationButton;
    /**
     * Taken from the tab activity singleton in onCreate; onPan calls it without a null check, so
     * that singleton must already exist when this activity is created.
     */
    private PlacesByDistance placesByDistanseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places_map);
        currentLocationButton = (Button) findViewById(R.id.my_location);
        currentLocationButton.setOnClickListener(clickListener);
        placesByDistanseActivity = PlacesTabActivity.getInstance().getPlacesByDistanseActivity();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The view and controller are looked up again on every resume, and zoom is reset to 18
        // before setCurrentLocation adds markers and recenters.
        initializeMap();
        setCurrentLocation(true);
    }
    private void initializeMap(){
        mMapView = (ObservableMapView) findViewById(R.id.mymap);
        mMapView.setTraffic(true);
        mMapView.setMapViewListener(this);
        myMapController = mMapView.getController();
        mapCenter= mMapView.getMapCenter();
        myMapController.setZoom(18);
    }
    /**
     * Handler for the my-location button: it moves the map to the last known location without
     * rebuilding overlays, or shows the location-service dialog when no location is available.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Location lastLocation = LocationUtil.getLocation(MapViewActivity.this);
            if ( lastLocation != null) {
                int lastLocLat = LocationUtil.getLatitude(lastLocation);
                int lastLocLong = LocationUtil.getLongitude(lastLocation);

                GeoPoint initGeoPoint = new GeoPoint(lastLocLat, lastLocLong);

                mMapView.getController().animateTo(initGeoPoint);
            } else{
                Util.showDialog(MapViewActivity.this, getResources().getString(R.string.location_service), getResources().getString(R.string.location_service_message));
            }
        }
    };

    /**
     * Clears waypoints and all overlays before adding new ones, so repeated calls do not stack
     * duplicate pins; with showPoi false the current center is kept.
     */
    public void setCurrentLocation(boolean showPoi) {
        Location location= LocationUtil.getLocation(this);
        waypoints.clear();
        mMapView.getOverlays().clear();
        if (location != null) {
            // Degrees become microdegrees by multiplying by 1E6 and casting, e.g. 48.8588449 gives
            // 48858844; the cast truncates toward zero.
            centerLocation(new GeoPoint((int)( location.getLatitude()  * 1E6), (int)(location.getLongitude()  * 1E6)));
        }
        List<WikiPage> totalResults = PlacesTabActivity.getInstance().getTotalResults();
        WikiPage place;
        Iterator<WikiPage> iterator = totalResults.iterator();
        while (iterator.hasNext()){
            place = iterator.next();
            // Each place gets its own overlay object, so its tap handler knows which WikiPage to
            // open.
            addMovableOverlay(place);
            waypoints.add(new GeoPoint((int)( place.getLat() * 1E6), (int)(place.getLon()  * 1E6)));
        }

        if(showPoi){
            displayAllPointsInScreen(waypoints);
        }
        // Forces a redraw so the cleared and newly added overlays appear at once.
        mMapView.invalidate();
    }
    private void addMovableOverlay(WikiPage place){
        List<Overlay> mapOverlays = mMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.pin_icon);
        GeoPoint geoPoint=new GeoPoint((int)(place.getLat() * 1E6), (int)(place.getLon() * 1E6));
        AddItemizedOverlay itemizedOverlay = new AddItemizedOverlay(drawable,this,place);
        OverlayItem overlayitem = new OverlayItem(geoPoint, place.getTitle(),"");
        itemizedOverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedOverlay);
    }
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    private void centerLocation(GeoPoint initGeoPoint){
        List<Overlay> mapOverlays = mMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
        // A null place makes onTap return false, so tapping the device marker opens nothing.
        AddItemizedOverlay itemizedOverlay = new AddItemizedOverlay(drawable,this,null);
        OverlayItem overlayitem = new OverlayItem(initGeoPoint, "you are here","");
        itemizedOverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedOverlay);
    }

    @Override
    public void onClick(GeoPoint clickedPoint) {

    }
    @Override
    public void onPan(GeoPoint newCenter) {
        mapCenter= newCenter;
        // Microdegrees are converted back to degrees, e.g. 48858844 / 1E6 = 48.858844; the request
        // id depends on whether the language setting is English.
        placesByDistanseActivity.getPlaces(newCenter.getLatitudeE6()/1E6, newCenter.getLongitudeE6()/1E6, PlacesByDistance.getEndUrl(), false, PlacesByDistance.isLanguageEnglish()?PlacesByDistance.REQUEST_ID_FOR_ENGLISH:PlacesByDistance.REQUEST_ID_FOR_OTHER_LANGUAGE);
    }

    @Override
    public void onZoom(GeoPoint oldTopLeft, GeoPoint oldCenter, GeoPoint oldBottomRight, GeoPoint newTopLeft, GeoPoint newCenter, GeoPoint newBottomRight, int oldZoomLevel, int newZoomLevel) {

    }

    /**
     * Finds the bounding box of the points; only its center is used, so the zoom level is left
     * unchanged.
     */
    private void displayAllPointsInScreen(List<GeoPoint> geoPoints) {
        // Without points there is no bounding box to center on
        if (geoPoints.isEmpty()) {
            return;
        }
        // Extreme starting values make the first point set both the minimum and the maximum.
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE;

        for (int i = 0; i < geoPoints.size(); i++) {
            GeoPoint geoPoint = geoPoints.get(i);
            int lat = geoPoint.getLatitudeE6();
            int lon = geoPoint.getLongitudeE6();

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
        }
        fitMapToMarkers(maxLat, minLat, maxLon, minLon);
    }
    /**
     * Centers the map on the midpoint of the box, e.g. latitudes 10000000 and 20000000 give
     * 15000000; integer division drops any odd half microdegree.
     */
    public void fitMapToMarkers(final int maxLatitude,
                                final int minLatitude,
                                final int maxLongitude,
                                final int minLongitude) {

        Log.d("B4A","MapView has height of "+ mMapView.getHeight());

        // A height of 0 means the view has not been measured yet, which can happen when this runs
        // from onResume before the first layout.
        if (mMapView.getHeight() > 0) {
            Log.d("B4A","Debug #1a");
            mMapView.getController().animateTo(
                    new GeoPoint((maxLatitude + minLatitude)/2,(maxLongitude + minLongitude)/2));
            mMapView.invalidate();
        } else {
            // Map is not laid out yet; center it once the layout pass has happened
            final ViewTreeObserver vto1 = mMapView.getViewTreeObserver();
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    Log.d("B4A","Debug #2a");
                    mMapView.getController().animateTo(
                            new GeoPoint((maxLatitude + minLatitude)/2,(maxLongitude + minLongitude)/2));
                    final ViewTreeObserver vto2 = mMapView.getViewTreeObserver();
                    // The listener removes itself after its first run, so later layout passes do
                    // not pull the map back to this center.
                    vto2.removeGlobalOnLayoutListener(this);
                    mMapView.invalidate();
                }
            });
        }
    }
    /**
     * Holds marker items plus an optional WikiPage; a tap on any item of this overlay opens that
     * page.
     */
    public class AddItemizedOverlay extends ItemizedOverlay<OverlayItem> {

        private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
        private Context context;
        private WikiPage place;

        public AddItemizedOverlay(Drawable defaultMarker) {
            // boundCenterBottom anchors each marker so its bottom center sits on the geographic
            // point.
            super(boundCenterBottom(defaultMarker));
        }

        public AddItemizedOverlay(Drawable defaultMarker,Context context,WikiPage place) {
            this(defaultMarker);
            this.context = context;
            this.place=place;
        }
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Always passes false for shadow, so no shadow images are drawn.
            super.draw(canvas, mapView, false);
        }
        protected OverlayItem createItem(int i) {
            return mapOverlays.get(i);
        }
        @Override
        public int size() {
            return mapOverlays.size();
        }
        @Override
        protected boolean onTap(int index) {
            boolean result = false;
            if(place!= null){
                Intent intent=new Intent(MapViewActivity.this,WikiWebView.class);
                intent.putExtra("url", this.getWikiUrl(place.getLangCode(),place.getTitle().replaceAll(" ", "_")));
                MapViewActivity.this.startActivity(intent);
                result = true;
            }
            return result;
        }
        public String getWikiUrl(String langCode,String title){
            String url ="http://"+langCode+".wikipedia.org/wiki/"+title;
            return url;
        }
        public void addOverlay(OverlayItem overlay) {
            mapOverlays.add(overlay);
            // populate must follow each add so ItemizedOverlay rereads size() and createItem();
            // otherwise the new item is neither drawn nor tappable.
            this.populate();
        }
    }
}
