/*
 * Shows a dialog where the user picks a date, an hour and an AM/PM marker, and passes the choice
 * to a DateHourCallback if it is not earlier than the moment the widgets were set up. onCreate
 * inflates the layout and initializeWidget wires the pickers and buttons. The date listener keeps
 * year, month and day current. The accept handler converts the hour to 24-hour form and checks it
 * against currCalendar, then either calls back through sendParameters and closes or shows a toast.
 * Only a whole hour is chosen; no minute is picked.
 */
package com.android.americanassist.afiliado.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.shawnlin.numberpicker.NumberPicker;

import hotchemi.stringpicker.StringPicker;

import java.util.Calendar;

public class DateHourCustom extends Dialog {

    private NumberPicker mNumberPicker;
    private StringPicker mStringPicker;
    /**
     * Hour from the number picker, rewritten in place to 24-hour form by convertHour12To24 before
     * it is checked or sent.
     */
    private int hourSend;
    /**
     * Parts of the selected date, with a zero-based month as in Calendar; they start at today's
     * date until the picker reports a change.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Minute of the clock at setup, added to the current hour's value in validateTimeMin.
     */
    private int minuteCurrent;
    /**
     * Snapshot taken at widget setup and used as "now" for every later check, so a dialog left
     * open keeps comparing against its opening time.
     */
    private Calendar currCalendar;
    /**
     * Holds the chosen date with the converted hour and minute zero; only its hour is read later.
     */
    private Calendar currSelected;
    private ApiRestHelper.DateHourCallback mDateHourCallback;
    private Context mContext;

    DatePicker datePicker;

    public DateHourCustom(Context context, ApiRestHelper.DateHourCallback dateHourCallback) {
        super(context);
        mDateHourCallback = dateHourCallback;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_hour_custom);
        initializeWidget();
    }

    private void initializeWidget(){
        datePicker = findViewById(R.id.datePickerExample);
        currCalendar = Calendar.getInstance();
        currSelected = Calendar.getInstance();
        mNumberPicker = findViewById(R.id.numberPickerHour);
        Button buttonAccept = findViewById(R.id.buttonAccept);
        Button buttonCancel = findViewById(R.id.buttonCancel);
        mStringPicker = findViewById(R.id.string_picker);
        String[] values = {getContext().getString(R.string.am), getContext().getString(R.string.pm)};
        mStringPicker.setValues(values);

        year = currCalendar.get(Calendar.YEAR);
        month = currCalendar.get(Calendar.MONTH);
        day = currCalendar.get(Calendar.DAY_OF_MONTH);
        minuteCurrent = currCalendar.get(Calendar.MINUTE);

        // The listener's parameters shadow the fields, hence the explicit this. assignments.
        datePicker.init(year, month, day, (view, year, monthOfYear, dayOfMonth) -> {
            this.year = year;
            this.month = monthOfYear;
            this.day = dayOfMonth;
        });

        buttonAccept.setOnClickListener(view -> {
            hourSend = mNumberPicker.getValue();
            // Must run before currSelected is set, since it turns the picked 12-hour value into
            // the 0–23 hour stored there.
            convertHour12To24();
            currSelected.set(year, month, day, hourSend, 0);
            // A same-day choice needs an hour check; any other day only needs a date that is not
            // in the past.
            if (currCalendar.get(Calendar.YEAR) == year  &&
                    currCalendar.get(Calendar.MONTH) == month &&
                            currCalendar.get(Calendar.DAY_OF_MONTH) == day) {
                // If the current hour is 0–12, an AM choice is checked against the clock, while a
                // PM choice is accepted without a check. From 13 on, AM is rejected and PM is
                // checked.
                if (currCalendar.get(Calendar.HOUR_OF_DAY) < 13) {
                    if (mStringPicker.getCurrentValue().equalsIgnoreCase(getContext().getString(R.string.am))) {
                        validateAmOrPm();
                    } else {
                        sendParameters();
                    }
                } else if (currCalendar.get(Calendar.HOUR_OF_DAY) > 12) {

                    if (mStringPicker.getCurrentValue().equalsIgnoreCase(getContext().getString(R.string.pm))) {
                        validateAmOrPm();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.horario_selecciona_debe_ser_mayor_a_la_hora), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (validateDate()){
                    sendParameters();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.horario_selecciona_debe_ser_mayor_a_la_hora), Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonCancel.setOnClickListener(view -> dismiss());
    }

    private void validateAmOrPm() {
        if (validateTimeMin()) {
            sendParameters();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.horario_selecciona_debe_ser_mayor_a_la_hora), Toast.LENGTH_LONG).show();
        }
    }

    private void sendParameters() {
        // The month is shifted to one-based and no part is zero padded, so month field 0 and day 5
        // are sent after the year as "-1-5".
        mDateHourCallback.onParameters(hourSend, String.format("%s%s%s%s%s",
                year, "-", (month + 1), "-", day));
        dismiss();
    }

    private boolean validateTimeMin() {
        //Obtengo los minutos de 24 horas
        int minuteMin = ConfigUtils.convertHourToMinutes(currCalendar.get(Calendar.HOUR_OF_DAY));
        //Convierto los minutos de 24 horas en minutos
        int minutesParameter = ConfigUtils.convertHourToMinutes(currSelected.get(Calendar.HOUR_OF_DAY));

        // Passes only if the selected hour's value exceeds the current hour's value plus the
        // current minute by at least one; both hour values come from
        // ConfigUtils.convertHourToMinutes.
        return minutesParameter - (minuteMin + minuteCurrent) >= 1;
    }

    /**
     * Returns false for a date before today and true for today or later, deciding by year first,
     * then month, then day.
     */
    private boolean validateDate() {
        int monthCurrent = currCalendar.get(Calendar.MONTH);
        if (year < currCalendar.get(Calendar.YEAR)){
            return false;
        } else if (year > currCalendar.get(Calendar.YEAR)){
            return true;
        } else if (monthCurrent > month){
            return false;
        } else if (monthCurrent == month && currCalendar.get(Calendar.DAY_OF_MONTH) > day){
            return false;
        }
        return true;
    }

    private int convertHour12To24(){
        // Index i-1 holds i+12, so for PM the hour 3 becomes hourPm[2] = 15.
        int[] hourPm = {13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        if (mStringPicker.getCurrentValue().equalsIgnoreCase(getContext().getString(R.string.pm))) {
            if (hourSend != 12) {
                for (int i=1; i < 12; i++){
                    if (hourSend == i){
                        hourSend = hourPm[i-1];
                        break;
                    }
                }
            } else {
                hourSend = 12;
            }
        } else {
            // 12 AM becomes hour 0, while 12 PM stays 12 and other AM hours are kept as they are.
            if (hourSend == 12) {
                hourSend = 0;
            }
        }
        return hourSend;
    }
}
