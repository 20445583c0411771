/*
 * Extends the platform TimePickerDialog with a constructor that hands every argument straight to
 * it, giving the reminder screens one dialog type.
 */
package com.cn.cymetra.nursdapp.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog of the reminder screens.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
