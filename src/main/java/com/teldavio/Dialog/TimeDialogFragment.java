/*
 * Shows a system time picker inside a DialogFragment and forwards the hour and minute the user
 * sets to a getCurrentTime listener. setCurrentTime must supply that listener before the picker
 * returns. While isChange is true, which is the default, the picker opens at the current time
 * instead of the given values. The device setting decides 12- or 24-hour display.
 */
package com.teldavio.Dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.teldavio.interface_classes.getCurrentTime;

import java.util.Calendar;

public class TimeDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	private getCurrentTime listener;
	private int hour = 1, minute = 30;
	private boolean isChange = true;

	public TimeDialogFragment() {
		super();
	}

	public void setCurrentTime(boolean isChanged, int hours, int minute,
			getCurrentTime listener) {
		this.hour = hours;
		this.minute = minute;
		this.isChange = isChanged;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// When isChange is true the stored hour and minute are replaced by the device's current
		// time, using the 0–23 hour.
		if (isChange) {
			this.hour = c.get(Calendar.HOUR_OF_DAY);
			this.minute = c.get(Calendar.MINUTE);
		}
		return new TimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		listener.getSelectedTime(hourOfDay, minute);
	}
}
