/*
 * AlertDialog that inflates a layout holding a DatePicker and sets the picker to the given date.
 * Its only button is OK, and the click is routed to this dialog's onClick, which reports the
 * picker's current values. The spinner look comes from the layout resource, not from code here.
 */
package ru.zendavex.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.sirenapp.app.R;

/**
 * Date picker dialog that always shows spinners (day, month, year), whatever the platform's
 * default date picker looks like. OK hands the picked date to the listener, if one was given.
 */
public class SpinnerDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker datePicker;
	private final DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * monthOfYear is 0-based, as in DatePicker.
	 */
	public SpinnerDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		dateSetListener = listener;

		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_date_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.spinner_date_picker);
		// No change listener is set, because the date is read only when OK is pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(view);
		// Only a positive button is added, so the dialog closes without a result through back or a
		// touch outside. Clicking OK also closes it, as AlertDialog buttons do.
		setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a listener, OK only closes the dialog.
		if (which == BUTTON_POSITIVE && dateSetListener != null) {
			// Commits a value that is still being typed into a spinner.
			datePicker.clearFocus();
			dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}
}
