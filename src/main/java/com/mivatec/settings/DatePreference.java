/*
 * Lets the user pick a date in a dialog and stores it under the preference key as a "yyyy-MM-dd"
 * string. When the dialog is bound, the stored string is parsed into calendar and shown in the
 * picker, which is limited by a fixed earliest date and a latest date that moves with the current
 * day. On a positive close the picker's fields are written back through the same calendar, so
 * onBindDialogView must run before onDialogClosed to set both datePicker and calendar.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.mivatec.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePreference extends DialogPreference {

	public DatePicker datePicker;
	public GregorianCalendar calendar;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		String manufacturer = Build.MANUFACTURER;
		// the same layout is used for every manufacturer
		manufacturer.equalsIgnoreCase("samsung");
		this.setDialogLayoutResource(R.layout.settings_date_preference_default);
	}

	@Override
	public final void onBindDialogView(View view) {
		datePicker = (DatePicker) view.findViewById(R.id.settings_date_picker);

		SharedPreferences sPrefs = getSharedPreferences();
		// January 1, 1990 as date picker start value
		calendar = new GregorianCalendar(1990, 0, 1);
		
		// A missing key yields the "" default and keeps the start value; an unparsable string or a
		// non-string value under the key is caught and also keeps the start value.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String savedValue = sPrefs.getString(getKey(), "");
			
			if (savedValue != null && !savedValue.isEmpty()) {
				Date dt = sdf.parse(savedValue);
				calendar.setTime(dt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, as DatePicker expects, so the month passes through
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		datePicker.updateDate(year, month, day);

		// max value is 5 years, 1 month and 1 day ago
		Calendar max = Calendar.getInstance();
		max.add(Calendar.YEAR, -5);
		max.add(Calendar.MONTH, -1);		
		max.add(Calendar.DAY_OF_YEAR, -1);		
		long tmaxDate = max.getTimeInMillis();
		datePicker.setMaxDate(tmaxDate);

		// min is January 1, 1917
		try {
			GregorianCalendar gc = new GregorianCalendar(1917, 0, 1);		
			tmaxDate = gc.getTimeInMillis();
			datePicker.setMinDate(tmaxDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		super.onBindDialogView(view);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {
		if (!positiveResult)
			return;

		SharedPreferences.Editor editor = getEditor();

		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		// Only year, month and day are replaced; the time of day left from binding does not reach
		// the stored string.
		calendar.set(year, month, day);

		// yyyy-mm-dd
		String value = String.format("%1$tY-%1$tm-%1$td", calendar);
		
		// %tm is the 1-based, zero-padded month, so picker month 2 is written as "03", matching
		// the "yyyy-MM-dd" pattern used to parse it back.
		editor.putString(getKey(), value);
		editor.commit();
		super.onDialogClosed(positiveResult);
	}
}
