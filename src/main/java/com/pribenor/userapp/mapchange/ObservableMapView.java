/*
 * Map view that reports pans. It records the map center when a finger goes down, and when the
 * finger lifts it calls the listener's onPan if the center's microdegree coordinates changed.
 * Lifting a finger also hides the soft keypad when the hosting context is a
 * TranslateAddressActivity. Every touch is still passed on to MapView, so normal dragging and
 * zooming keep working.
 */
package com.pribenor.userapp.mapchange;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pribenor.userapp.TranslateAddressActivity;

public class ObservableMapView extends MapView
{
  private int mOldZoomLevel = -1;
  private GeoPoint  mOldCenter;
  private GeoPoint  mOldTopLeft;
  private GeoPoint  mOldBottomRight;
  /**
   * May be null; pans are then detected but not reported.
   */
  private MapViewListener mMapViewListener;
  private Context context;

public MapViewListener getMapViewListener()
{
	return mMapViewListener;
}

public void setMapViewListener(MapViewListener value)
{
	mMapViewListener = value;
}


public ObservableMapView(Context context, AttributeSet attrs)
{
	super(context, attrs);
	this.context = context;
}

public ObservableMapView(Context context, AttributeSet attrs, int defStyle)
{
	super(context, attrs, defStyle);
	this.context = context;
}

public ObservableMapView(Context context, String apiKey)
{
	super(context, apiKey);
	this.context = context;
}


@Override
public boolean onTouchEvent(MotionEvent ev){

	if (ev.getAction()==MotionEvent.ACTION_UP){
		Log.e("ON TOUCH", "Action UP ------------------------------------");
		if (context instanceof TranslateAddressActivity) {
			Log.e("ON TOUCH", "Action UP if------------------------------------");
			((TranslateAddressActivity) context).hideSoftKeypad();
		} else {
			Log.e("ON TOUCH", "Action UP else ------------------------------------");
		}
        GeoPoint newCenter = getMapCenter();
        // Compared on the integer coordinates, so a move of even one microdegree counts as a pan.
        if (mOldCenter.getLatitudeE6() != newCenter.getLatitudeE6() ||
            mOldCenter.getLongitudeE6() != newCenter.getLongitudeE6())
        {
          		if (mMapViewListener != null) 
        			mMapViewListener.onPan(newCenter);
        }
    }else if (ev.getAction()==MotionEvent.ACTION_DOWN){
    	Log.e("ON TOUCH", "Action Down------------------------------------");
        // Stored on every press, so the release compares against where this gesture began.
        mOldCenter = getMapCenter();
    }
		return super.onTouchEvent(ev);
	}

@Override
protected void dispatchDraw(Canvas canvas)
{
  super.dispatchDraw(canvas);
}

}
