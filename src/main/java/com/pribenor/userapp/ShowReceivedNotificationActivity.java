/*
 * Shows the "message" extra in a dialog-style screen, with automatic link detection, and closes
 * when the close button is pressed.
 */
package com.pribenor.userapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import movebee.userapp.R;

public class ShowReceivedNotificationActivity extends Activity {

	private TextView receivedMessageTextView;
	private Button close_popup_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.received_notification_dialog);

		// The launching intent must carry extras; getExtras() returns null otherwise and this call
		// throws.
		String message = (String) getIntent().getExtras().get("message");

		close_popup_button = (Button) findViewById(R.id.close_popup_button);
		receivedMessageTextView = (TextView) findViewById(R.id.receivedMessageTextView);
		// The auto-link mask only affects text set afterwards, which is why setText comes after
		// these calls.
		receivedMessageTextView.setAutoLinkMask(Linkify.ALL);
		receivedMessageTextView.setLinksClickable(true);
		receivedMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		receivedMessageTextView.setMovementMethod(new ScrollingMovementMethod());
		receivedMessageTextView.setText(message);
		
		
		close_popup_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

}
