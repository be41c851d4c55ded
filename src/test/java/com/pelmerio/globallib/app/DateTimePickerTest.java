/*
 * Opens DateTimePicker dialogs in a Robolectric activity and records each listener callback as a
 * string in calls, so both the order and the confirmed values can be compared. The first test
 * confirms one dialog of each type and then checks which button reports remove and which reports
 * cancel. The second test binds a picker to a TextView for each type and checks that a confirmed
 * value is written into the field and read back when the dialog is opened again.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final ArrayList<String> calls = new ArrayList<>();
    /**
     * Each callback appends one entry, so an index in calls is the order in which the callbacks
     * happened.
     */
    private final DateTimePicker.DateTimePickerListener listener = new DateTimePicker.DateTimePickerListener() {
        @Override
        public void onConfirm(long timeInMillis) {
            calls.add("confirm " + timeInMillis);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onRemove() {
            calls.add("remove");
        }
    };

    /**
     * month is a zero-based Calendar constant. The time is built in the default time zone with
     * zero seconds and milliseconds.
     */
    private long millis(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    /** Opens a picker of this type at 2020-03-05 14:30 and confirms 2021-07-07 09:15. */
    private void pick(int type) {
        DateTimePicker picker = new DateTimePicker(activity);
        picker.setType(type);
        // The start time differs from the picked time in every field, so a confirm that ignored
        // the pickers would fail the comparison.
        picker.setCurrentTime(millis(2020, Calendar.MARCH, 5, 14, 30));
        picker.setDateTimePickerListener(listener);
        picker.show();
        pickAndConfirm(ShadowDialog.getLatestDialog());
    }

    /** Sets 2021-07-07 09:15 on both pickers, shown or not, and presses OK. */
    private void pickAndConfirm(Dialog dialog) {
        ((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(2021, Calendar.JULY, 7);
        ((TimePicker) dialog.findViewById(R.id.TimePicker)).setCurrentHour(9);
        ((TimePicker) dialog.findViewById(R.id.TimePicker)).setCurrentMinute(15);
        // BTPositive is the OK button, and pressing it must close the dialog.
        dialog.findViewById(R.id.BTPositive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogsReturnThePickedValueOrTheButtonPressed() {
        pick(DateTimePicker.TYPE_DATE);
        pick(DateTimePicker.TYPE_TIME);
        pick(DateTimePicker.TYPE_DATETIME);
        // Every type is expected to report the full picked date and time, read from both pickers.
        // This holds because pickAndConfirm sets both pickers even when one of them is hidden.
        assertEquals("confirm " + millis(2021, Calendar.JULY, 7, 9, 15), calls.get(0));
        assertEquals(calls.get(0), calls.get(1));
        assertEquals(calls.get(0), calls.get(2));

        DateTimePicker picker = new DateTimePicker(activity);
        picker.setShowRemoveButton(true);
        picker.setDateTimePickerListener(listener);
        picker.show();
        // With the remove button enabled, BTNegative is expected to report remove and BTNeutral
        // cancel, so calls ends with remove and then cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.BTNegative).performClick();
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.BTNeutral).performClick();
        assertEquals("remove", calls.get(3));
        assertEquals("cancel", calls.get(4));
    }

    @Test
    public void attachViewWritesThePickedValueAndReopensOnIt() {
        // Each type gets a new field, so no value carries over from the previous type.
        for (int type : new int[]{DateTimePicker.TYPE_DATE, DateTimePicker.TYPE_TIME, DateTimePicker.TYPE_DATETIME}) {
            TextView field = new TextView(activity);
            DateTimePicker.attachView(field, "When", type, true);
            // Opening reads the field back, 12-hour time included; OK writes the new value, which
            // the next opening shows.
            field.performClick();
            pickAndConfirm(ShadowDialog.getLatestDialog());

            field.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            DatePicker datePicker = dialog.findViewById(R.id.DatePicker);
            TimePicker timePicker = dialog.findViewById(R.id.TimePicker);
            // The date is checked only for types that show a date, and the time only for types
            // that show a time.
            if (type != DateTimePicker.TYPE_TIME) {
                // DatePicker months are zero-based, so July reads back as 6.
                assertEquals("2021-6-7", datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDayOfMonth());
            }
            if (type != DateTimePicker.TYPE_DATE) {
                assertEquals("9:15", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
            }
        }
    }
}
