/*
 * Shows a date picker that starts on the date given in the arguments and passes the picked date to
 * the fragment tagged "AddValueFragmentNew".
 */
package com.pribenor.userapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

/**
 * Date picker for a scheduled order; arguments "Year", "Month" (0-based) and "Day" give the
 * first date shown. The chosen date goes to AddValueFragmentNew.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setArguments must have run before the dialog is shown; a missing key reads as 0.
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), this, args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear stays 0-based as the picker gives it. If no fragment has that tag, or it is
		// of another type, the date is dropped.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("AddValueFragmentNew");
		if (fragment instanceof AddValueFragmentNew) {
			((AddValueFragmentNew) fragment).onDateSelected(year, monthOfYear, dayOfMonth);
		}
	}
}
