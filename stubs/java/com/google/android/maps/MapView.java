// Stand-in for Google Maps Android API v1 (com.google.android.maps): a tile-less map view with a centre, zoom and overlays that pans when dragged.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Paint gridPaint = new Paint();
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	GeoPoint center = new GeoPoint(22319300, 114169400);
	int zoom = 15;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gridPaint.setColor(0xFFD9D4CA);
		setWillNotDraw(false);
	}

	/**
	 * The API key is ignored here.
	 */
	public MapView(Context context, String apiKey) {
		this(context, null, 0);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setTraffic(boolean on) {
		// no traffic data here
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom buttons here
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		double[] c = projection.world(center);
		float left = (float) -(((c[0] - getWidth() / 2.0) % 256 + 256) % 256);
		float top = (float) -(((c[1] - getHeight() / 2.0) % 256 + 256) % 256);
		for (float x = left; x < getWidth(); x += 256) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = top; y < getHeight(); y += 256) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Overlays get only the non-shadow pass; Maps v1 calls draw twice, shadow pass first.
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Only panning and taps are handled; Maps v1 also zooms on double-tap and pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			if (current.get(i).onTouchEvent(ev, this)) {
				return true;
			}
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) < touchSlop) {
				break;
			}
			dragging = true;
			double[] c = projection.world(center);
			center = projection.geo(c[0] - (x - lastX), c[1] - (y - lastY));
			lastX = x;
			lastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint tapped = projection.fromPixels((int) x, (int) y);
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}
