/*
 * Exercises placing taxi orders: an immediate order with its price estimate and countdown, the
 * scheduling window for future orders, cancelling while waiting, and the timeout that leads to the
 * retry screen, including when it expires while the activity is stopped. Time is moved forward on
 * the paused main looper instead of waiting in real time. Each order's state is then checked on
 * the server through the operator web service.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.os.Looper;

import com.pribenor.userapp.entity.TaxiResponse;
import com.pribenor.userapp.fragments.AddValueFragmentNew;
import com.pribenor.userapp.fragments.CountDownTimerFragmentNew;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.RetryTaxiRequestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import movebee.userapp.R;

public class OrderTest extends TaxiTestBase {

	/**
	 * Asks the server for an order's status using the token stored in prefs. The result is raw
	 * JSON text, which callers check by substring.
	 */
	private String serverOrder(String id) throws Exception {
		return call("/Operator/index.php/webservice/get_order_status?order_request_id=" + id + "&token=" + prefs().getToken());
	}

	@Test
	public void orderNowIsPlacedWithTheDynamicPricingAndCountsDown() throws Exception {
		String id = orderNow();
		TaxiResponse pricing = launcher.getTaxiResponse();
		// The first argument is the failure message naming the route.
		assertEquals("the rider in Mong Kok to the point in Central", "4.3 km", pricing.getEstimated_distance());
		assertEquals(MONG_KOK, pricing.getPickup_address());
		// The total estimate must exceed the bare taxi fare.
		assertTrue(pricing.getEstimated_total_cost() > pricing.getEstimated_taxi_fare());
		assertTrue(id.length() > 0);
		String order = serverOrder(id);
		assertTrue(order, order.contains("\"pickup\":\"" + MONG_KOK + "\"") && order.contains("\"status\":\"PENDING\""));
		assertTrue(prefs().getOrderProcessStatus());
		assertEquals(launcher.getString(R.string.now_order), text(R.id.nowOrder));
		// The countdown starts from five minutes, as the 5-minute timeout below shows. Thirty
		// seconds on the looper clock leaves 4:30, so the minutes field reads "04".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("04", text(R.id.minutes_timer));
	}

	/**
	 * Picks the date and then the time through the dialogs the two picker views open, confirming
	 * each with its positive button, then submits. Each dialog is fetched as the latest shown, so
	 * the two steps must stay in this order.
	 */
	private void schedule(Calendar at) {
		click(R.id.datePicker);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		click(R.id.timePicker);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Lets the pickers' results settle on the main thread before the submit button reads them.
		idle();
		click(R.id.redButton);
	}

	/**
	 * Returns now plus the given minutes; a negative value gives a time in the past.
	 */
	private static Calendar ahead(int minutes) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		return at;
	}

	@Test
	public void scheduledOrderMustBeAnHourToSevenDaysAhead() throws Exception {
		bookingOptions();
		click(R.id.schduleRadioButton);
		click(R.id.redButton);
		// Submitting with no date or time picked only shows a toast.
		assertEquals(launcher.getString(R.string.please_select_date_time), ShadowToast.getTextOfLatestToast());
		// Thirty minutes ahead is under the one-hour minimum, and eight days plus five minutes is
		// over the seven-day limit. A time two days past gets the same message as one that is too
		// soon.
		schedule(ahead(30));
		assertEquals(launcher.getString(R.string.order_place_time_is_lesser), dialogMessage());
		schedule(ahead(8 * 24 * 60 + 5));
		assertEquals(launcher.getString(R.string.order_place_time_exceed), dialogMessage());
		schedule(ahead(-2 * 24 * 60));
		assertEquals("a time already past", launcher.getString(R.string.order_place_time_is_lesser), dialogMessage());
		// None of the rejected times placed an order, so the booking screen stays and no request
		// id is saved.
		assertTrue(shown() instanceof AddValueFragmentNew);
		assertEquals("", prefs().getOrderRequestId());

		// Three hours ahead falls inside the window and places a pending order.
		schedule(ahead(3 * 60));
		waitForScreen(CountDownTimerFragmentNew.class);
		assertTrue(serverOrder(prefs().getOrderRequestId()).contains("\"status\":\"PENDING\""));
		assertEquals(launcher.getString(R.string.schedule_order), text(R.id.nowOrder));
	}

	@Test
	public void waitingOrderCanBeCancelled() throws Exception {
		String id = orderNow();
		// Twenty-one seconds lets a status poll run with no driver having accepted, so the
		// countdown must still be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		idle();
		assertTrue("no driver yet", shown() instanceof CountDownTimerFragmentNew);
		click(R.id.CountDownCancelButt);
		waitForScreen(MainScreenFragment.class);
		assertTrue(call("/Operator/index.php/webservice/order_current_status?order_request_id=" + id).contains("\"isCancelled\":\"1\""));
		assertFalse(prefs().getOrderProcessStatus());
		// After cancelling, only one back-stack entry remains, so the order screens are not left
		// behind.
		assertEquals(1, launcher.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void unansweredOrderTimesOutToRetry() throws Exception {
		orderNow();
		// Five minutes and two seconds takes the countdown past its end. The retry screen's button
		// then leads back to booking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
		waitForScreen(RetryTaxiRequestFragment.class);
		click(R.id.redButton);
		waitForScreen(AddValueFragmentNew.class);
	}

	@Test
	public void orderRunningOutInTheBackgroundOpensRetryOnReturn() throws Exception {
		orderNow();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Pausing and stopping by hand puts the activity in the background while the same timeout
		// passes.
		host.callActivityOnPause(launcher);
		host.callActivityOnStop(launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
		// While the activity is stopped the screen is not replaced; the retry screen shows only
		// once the activity is resumed.
		assertTrue(shown() instanceof CountDownTimerFragmentNew);
		host.callActivityOnRestart(launcher);
		host.callActivityOnStart(launcher);
		host.callActivityOnResume(launcher);
		waitForScreen(RetryTaxiRequestFragment.class);
	}
}
