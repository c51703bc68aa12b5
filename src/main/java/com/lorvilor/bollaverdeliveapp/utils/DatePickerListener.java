/*
 * Makes an EditText open a date picker, preset to today, when clicked. The chosen date is written
 * back into the field as dd-MM-yyyy.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerListener implements DatePickerDialog.OnDateSetListener,View.OnClickListener {

    private Context context;
    private EditText dateField;
    private int year,month,dayOfMonth;

    public  DatePickerListener(Context context, EditText edittext){
        Activity activity=(Activity)context;
        this.dateField=edittext;
        dateField.setOnClickListener(this);
        this.context=context;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year=year;
        this.month=monthOfYear;
        this.dayOfMonth=dayOfMonth;

        updateDateText();
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(context, this, year, month, day).show();
    }

    private void updateDateText() {

        String day = "";

        if(dayOfMonth<10) {
            day = "0" + dayOfMonth;
        } else {
            day = dayOfMonth+"";
        }

        String month = "";

        // The stored month is zero-based, so 1 is added. Example: day 3 with month index 8 gives
        // "03-09-" followed by the year.
        if((this.month+1)<10) {
            month = "0" + (this.month+1);
        } else {
            month = (this.month+1)+"";
        }

        dateField.setText(day+"-"+month+"-"+year);
    }

}
