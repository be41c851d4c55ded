/*
 * Runs CalendarPicker inside a Robolectric activity and drives its dialog only through views and
 * clicks. The day grid is expected to mark today and an event day by the fill colour of each
 * cell's background, and clicking a day reports it to the listener and closes the dialog. The
 * arrows page by month, and the header zooms out first to a year's months and then to a range of
 * years. When a month or year is picked from those grids, a day that does not exist there is
 * clamped to the last valid day. The shown dialog is always fetched with
 * ShadowDialog.getLatestDialog.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {
    /**
     * setup() takes the activity through create, start and resume. JUnit builds a new instance for
     * each test method, so each test gets its own activity and picker.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final CalendarPicker picker = new CalendarPicker(activity);

    /**
     * The same large title shows a month name, a year or a range of years, depending on how far
     * the grid is zoomed out.
     */
    private String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.TVLargeTitle)).getText().toString();
    }

    /** The text view a grid cell shows, with the day number. */
    private TextView cell(GridView grid, int position) {
        // Passing a null convertView inflates a new cell on every call, so the cell reflects the
        // adapter's current state and never a recycled view.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.TVMonthDay);
    }

    /**
     * Scans for the first cell that shows "1", then counts forward from it. For example, if that
     * cell is at position 3, day 15 is at 3 + 15 - 1 = 17. The month's first day must be on the
     * grid, or the scan runs past the adapter's end.
     */
    private int positionOfDay(GridView grid, int day) {
        int position = 0;
        while (!cell(grid, position).getText().toString().equals("1")) {
            position++;
        }
        return position + day - 1;
    }

    @Test
    public void marksTodayAndEventsAndReportsThePickedDay() {
        Calendar today = Calendar.getInstance();
        // The event day is kept off today, so its cell shows the event colour and not today's.
        // When today is the 1st, the 2nd is used instead.
        int eventDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        ArrayList<String> events = new ArrayList<>();
        // Event keys are yyyy-MM-dd with a one-based month, hence the + 1 on Calendar.MONTH.
        // Locale.US keeps the digits ASCII.
        events.add(String.format(Locale.US, "%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, eventDay));
        picker.setEvents(events);
        final int[] picked = new int[3];
        picker.setOnDateSelectedListener(new CalendarPicker.OnDateSelectedListener() {
            @Override
            public boolean onDateSelected(int year, int monthOfYear, int dayOfMonth, String formattedDate) {
                picked[0] = year;
                picked[1] = monthOfYear;
                picked[2] = dayOfMonth;
                return true;
            }
        });
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.GridView);

        TextView todayCell = cell(grid, positionOfDay(grid, today.get(Calendar.DAY_OF_MONTH)));
        // getColor returns a ColorStateList, and its default colour is the cell's fill.
        assertEquals(0xFF1E88E5, ((GradientDrawable) todayCell.getBackground()).getColor().getDefaultColor());
        TextView eventCell = cell(grid, positionOfDay(grid, eventDay));
        assertEquals(0xFFFFE082, ((GradientDrawable) eventCell.getBackground()).getColor().getDefaultColor());

        // Day 15 exists in every month, so this click works whatever today's date is.
        grid.performItemClick(null, positionOfDay(grid, 15), 0);
        assertEquals(today.get(Calendar.YEAR), picked[0]);
        assertEquals(today.get(Calendar.MONTH), picked[1]);
        assertEquals(15, picked[2]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pagesAndZoomsOutKeepingTheDayInThePickedMonth() {
        // The 31st is chosen because February is shorter. 2024 is a leap year, so the clamped day
        // becomes the 29th.
        picker.setTime(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime());
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.GridView);
        assertEquals("January", title(dialog));

        // The right arrow moves forward one month and the left arrow moves back one.
        dialog.findViewById(R.id.IVIconRight).performClick();
        assertEquals("February", title(dialog));
        dialog.findViewById(R.id.IVIconLeft).performClick();
        assertEquals("January", title(dialog));

        // The dialog frame has an LLHeader of its own.
        View header = ((View) grid.getParent()).findViewById(R.id.LLHeader);
        // From the 31st, picking February on the months grid lands on its last day, not in March.
        picker.setTime(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime());
        // One click on the header swaps the day grid for the 12 months of the shown year.
        header.performClick();
        assertEquals("2024", title(dialog));
        assertEquals(12, grid.getAdapter().getCount());
        // Positions are zero-based, so position 1 is February. Day 31 is clamped to 29.
        grid.performItemClick(null, 1, 0);
        assertEquals("February", title(dialog));
        assertEquals("2024-02-29", picker.getDate());

        // After a month is picked the grid is back on days, so two clicks are needed to reach the
        // range of years.
        header.performClick();
        header.performClick();
        assertEquals("2019-2030", title(dialog));
        // The range starts at 2019, so position 4 is 2019 + 4 = 2023. 2023 is not a leap year, so
        // the 29th is clamped to the 28th.
        grid.performItemClick(null, 4, 0);
        assertEquals("2023", title(dialog));
        assertEquals("2023-02-28", picker.getDate());
        // In the year grid the arrow steps one year, and the dialog stays open because no day has
        // been picked.
        dialog.findViewById(R.id.IVIconLeft).performClick();
        assertEquals("2022", title(dialog));
        assertTrue(dialog.isShowing());

        // The date keeps the event keys' ASCII digits in a language that writes others.
        Locale locale = Locale.getDefault();
        // Arabic is a locale whose default number formatting can use non-ASCII digits. The finally
        // block restores the default locale so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals("2022-02-28", picker.getDate());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
