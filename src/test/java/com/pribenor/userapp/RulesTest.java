/*
 * Pins down helpers in Util: the fare table for three fare classes by distance, the split of a
 * future time into hours, days and minutes, and the span helper that marks text between token
 * pairs and removes the tokens.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.pribenor.userapp.util.Util;

import org.junit.Test;

public class RulesTest extends AppTestBase {

	/**
	 * fareCalculator returns boxed Doubles, which are copied into primitives so the three fares
	 * compare within 0.001.
	 */
	private static void assertFares(int meters, double red, double green, double blue) {
		Double[] fares = Util.fareCalculator(meters);
		assertArrayEquals(meters + " m", new double[] { red, green, blue },
				new double[] { fares[0], fares[1], fares[2] }, 0.001);
	}

	@Test
	public void faresFollowFlagfallRatePerStepAndTheLowerRateAboveEachThreshold() {
		// Up to 2000 m only the flagfall is charged. At 2001 m each fare adds one step, so the
		// first goes from 27 to 28.9.
		assertFares(0, 27, 23.5, 22);
		assertFares(2000, 27, 23.5, 22);
		assertFares(2001, 28.9, 25.2, 23.7);
		assertFares(5000, 55.5, 49, 47.5);
		assertFares(9200, 94.8, 82.3, 83.2);
		// At 22000 m the third fare is the highest, although it starts as the lowest.
		assertFares(22000, 178, 165.5, 190);
	}

	@Test
	public void timeDifferenceGivesTotalHoursDaysAndMinutes() {
		long minute = 60000L;
		// The extra 30 seconds keeps the minute count from dropping as the clock ticks between the
		// two calls. Ninety minutes gives 1 hour and 90 minutes in all, and eight days and a
		// minute give 192 hours, 8 days and 11521 minutes.
		assertArrayEquals(new Integer[] { 0, 0, 30 }, Util.getTimeDifference(System.currentTimeMillis() + 30 * minute + 30000));
		assertArrayEquals(new Integer[] { 1, 0, 90 }, Util.getTimeDifference(System.currentTimeMillis() + 90 * minute + 30000));
		assertArrayEquals(new Integer[] { 192, 8, 11521 },
				Util.getTimeDifference(System.currentTimeMillis() + 8 * 1440 * minute + minute + 30000));
		assertArrayEquals("a time already past is none ahead", new Integer[] { 0, 0, 0 },
				Util.getTimeDifference(System.currentTimeMillis() - 2 * 1440 * minute));
	}

	@Test
	public void spansGoBetweenTokensWhichAreRemoved() {
		String line = app().getString(movebee.userapp.R.string.terms_condition_line);
		ForegroundColorSpan colour = new ForegroundColorSpan(0xFFFF6600);
		UnderlineSpan underline = new UnderlineSpan();
		// The first pass colours and underlines the text between the %% pair, and the second
		// underlines the text between the @@ pair. Both sets of tokens are gone from the final
		// text.
		CharSequence once = Util.setSpanBetweenTokens(line, "%%", colour, underline);
		Spanned twice = (Spanned) Util.setSpanBetweenTokens(once, "@@", new UnderlineSpan());
		String text = twice.toString();
		assertEquals("I agree to the Terms and Conditions and the Privacy Policy.", text);
		assertEquals("Terms and Conditions", text.substring(twice.getSpanStart(colour), twice.getSpanEnd(colour)));
		assertEquals(1, twice.getSpans(0, text.length(), ForegroundColorSpan.class).length);
		UnderlineSpan[] underlines = twice.getSpans(0, text.length(), UnderlineSpan.class);
		assertEquals(2, underlines.length);
		assertEquals("Privacy Policy", text.substring(twice.getSpanStart(underlines[1]), twice.getSpanEnd(underlines[1])));
		// Text with no tokens, or with an unpaired one, comes back as the very same object.
		assertSame(text, Util.setSpanBetweenTokens(text, "%%", colour));
		assertSame("a %%b", Util.setSpanBetweenTokens("a %%b", "%%", colour));
	}
}
