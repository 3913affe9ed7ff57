/*
 * Shows a rating dialog for the "broadcast_id" extra. The good button sends rating "1" and the
 * not-good button sends "2" through WebManager.ratingUserTrust. The skip button sends nothing, and
 * every button then closes the activity.
 */
package com.pribenor.userapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;

public class RateAlertActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_dialog);
		broadcast_id=getIntent().getStringExtra("broadcast_id");
		
		findViewById(R.id.goodRatingButt).setOnClickListener(setListener());
		findViewById(R.id.noGoodRatingButt).setOnClickListener(setListener());
		findViewById(R.id.skipRatingButt).setOnClickListener(setListener());
		
		
		
	}

	private String broadcast_id;
	/**
	 * Each call returns a new listener; all three buttons share the same switch, keyed on the
	 * clicked view's id.
	 */
	private View.OnClickListener setListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.skipRatingButt:
					// this is the anonymous listener, whose private finishScreen closes the
					// enclosing activity.
					this.finishScreen();
					break;
				case R.id.goodRatingButt:
					WebManager.getInstance().ratingUserTrust(RateAlertActivity.this, broadcast_id, "1");
					this.finishScreen();
					break;

				case R.id.noGoodRatingButt:
					WebManager.getInstance().ratingUserTrust(RateAlertActivity.this, broadcast_id, "2");
					this.finishScreen();
					break;
				}
			}
			
			private void finishScreen()
			{
				RateAlertActivity.this.finish();
			}
		};
	}
}
