/*
 * Date picker that shows one grid at three zoom levels: the days of a month, the months of a year,
 * and a twelve-year span around a decade. A single Calendar holds both the period shown and the
 * selected day. Arrow taps, horizontal flings, header taps and grid taps change the Calendar or
 * the display type, and each change calls render, which rebuilds the grid as string maps for
 * GridViewAdapter. The constructor inflates and wires the views once, and render and show depend
 * on the ViewHolder that construct fills. Dates in the events list mark matching cells, and a
 * chosen day goes to OnDateSelectedListener, whose return value decides whether the dialog closes.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CalendarPicker {
    /**
     * Zoom-level codes from single days up to years; a header tap moves up one level and a grid
     * tap moves back down.
     */
    public static final int DT_MONTH_DAYS = 1;
    public static final int DT_MONTHS = 2;
    public static final int DT_YEARS = 3;

    private final Context context;
    /**
     * Shared state for every view: the month, year or decade shown and, after a day tap, the
     * selected day. It starts at the current date and time.
     */
    private final Calendar calendar;
    private final DateFormatSymbols dfs = new DateFormatSymbols();
    private OnDateSelectedListener onDateSelectedListener;

    /**
     * Created on the first show and then reused, so the same container view stays attached to it.
     */
    private ContentDialog dialog;
    private int displayType = DT_MONTH_DAYS;

    private View container;
    private GridViewAdapter adapter;
    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Event dates as yyyy-MM-dd strings; a day cell is marked when its key equals an entry, and a
     * month or year cell when its key is a prefix of one.
     */
    private ArrayList<String> events = new ArrayList<>();

    public CalendarPicker(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        construct();
    }

    public ArrayList<String> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<String> events) {
        // Replaces the list reference, not its contents; marks change only on the next render.
        this.events = events;
    }

    /**
     * Steps back one month, one year or ten years depending on the zoom level, fades the grid and
     * redraws. Calendar.add keeps the day of month when it exists and otherwise clamps it, e.g.
     * one month back from March 31 lands on the last day of February.
     */
    public void gotoLeft() {
        switch (displayType) {
            case DT_MONTH_DAYS:
                calendar.add(Calendar.MONTH, -1);
                break;
            case DT_MONTHS:
                calendar.add(Calendar.YEAR, -1);
                break;
            case DT_YEARS:
                calendar.add(Calendar.YEAR, -10);
                break;
        }
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    /**
     * Mirror of gotoLeft, stepping forward by the same unit.
     */
    public void gotoRight() {
        switch (displayType) {
            case DT_MONTH_DAYS:
                calendar.add(Calendar.MONTH, 1);
                break;
            case DT_MONTHS:
                calendar.add(Calendar.YEAR, 1);
                break;
            case DT_YEARS:
                calendar.add(Calendar.YEAR, 10);
                break;
        }
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public String getFormattedDate() {
        // Uses the device's short date format, unlike the fixed pattern of getDate.
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public String getDate() {
        // Fixed "yyyy-MM-dd" pattern with Locale.US digits, the same shape as the event keys.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(calendar.getTime());
    }

    public void setTime(Date date) {
        calendar.setTime(date);
    }

    public Date getTime() {
        return calendar.getTime();
    }

    /**
     * Returns the live instance, so changes made through it show on the next render.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    private void construct() {
        // Inflated without a parent; the view is later placed in the dialog, or returned by render
        // for the caller to host.
        container = LayoutInflater.from(context).inflate(R.layout.calendar_picker, null);

        String[] weekdays = dfs.getShortWeekdays();

        viewHolder.llWeekdays = (LinearLayout) container.findViewById(R.id.LLWeekdays);
        viewHolder.llWeekdays.removeAllViews();

        // Starts at 1 because the short-weekday array is indexed by Calendar day constants and
        // entry 0 is unused, so the headers run from Sunday, the same column order render uses.
        for (int i = 1; i < weekdays.length; i++) {
            View child = LayoutInflater.from(context).inflate(R.layout.calendar_picker_grid_item, null);
            TextView tvHeader = (TextView) child.findViewById(R.id.TVWeekday);
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(weekdays[i].toUpperCase());
            // Zero width with weight 1 gives each weekday header an equal share of the row.
            viewHolder.llWeekdays.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        container.findViewById(R.id.IVIconLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLeft();
            }
        });

        container.findViewById(R.id.IVIconRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRight();
            }
        });

        adapter = new GridViewAdapter();
        viewHolder.gridView = (GridView) container.findViewById(R.id.GridView);

        // The swipe listener returns false from onTouch, so the grid still receives taps for item
        // clicks.
        viewHolder.gridView.setOnTouchListener(new OnSwipeTouchListener());
        viewHolder.gridView.setAdapter(adapter);
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(position);
                // The value is a day of month, a zero-based month index or a year, depending on
                // the view that built the cell.
                int value = Integer.parseInt(data.get("value"));

                switch (displayType) {
                    case DT_MONTH_DAYS: {
                        String type = data.get("type");

                        // Only days of the shown month react; grey neighbour-month days are
                        // ignored, and nothing happens without a listener.
                        if (!type.equals("PREVIOUS_MONTH_DAY") && !type.equals("NEXT_MONTH_DAY") && onDateSelectedListener != null) {
                            calendar.set(Calendar.DAY_OF_MONTH, value);
                            final String formattedDate = DateFormat.getDateFormat(context).format(calendar.getTime());
                            // The month passed is the zero-based Calendar.MONTH; the dialog closes
                            // only if the listener returns true.
                            if (onDateSelectedListener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), formattedDate)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                        break;
                    }
                    case DT_MONTHS:
                        // Adding the difference, rather than setting the field, keeps the year and
                        // lets Calendar.add clamp the day, e.g. day 31 moved to April becomes
                        // April 30.
                        calendar.add(Calendar.MONTH, value - calendar.get(Calendar.MONTH));
                        setDisplayType(DT_MONTH_DAYS);
                        break;
                    case DT_YEARS:
                        // Same technique for the year; on February 29 a non-leap target year gives
                        // February 28.
                        calendar.add(Calendar.YEAR, value - calendar.get(Calendar.YEAR));
                        setDisplayType(DT_MONTHS);
                        break;
                }
            }
        });

        container.findViewById(R.id.LLHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap zooms out one level; in the year view it does nothing.
                if (displayType == DT_MONTH_DAYS) {
                    setDisplayType(DT_MONTHS);
                } else if (displayType == DT_MONTHS) {
                    setDisplayType(DT_YEARS);
                }
            }
        });

        viewHolder.tvSmallTitle = (TextView) container.findViewById(R.id.TVSmallTitle);
        viewHolder.tvLargeTitle = (TextView) container.findViewById(R.id.TVLargeTitle);
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    /**
     * Rebuilds the grid for the current display type and hands it to the adapter; each cell is a
     * map of text, value, type and is_event_date strings. The titles and weekday row are hidden
     * first, and only those the view needs are shown again.
     */
    public View render() {
        final String[] months = dfs.getMonths();

        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentYear = calendar.get(Calendar.YEAR);

        ArrayList<HashMap<String, String>> gridData = new ArrayList<>();

        viewHolder.llWeekdays.setVisibility(View.GONE);
        viewHolder.tvSmallTitle.setVisibility(View.GONE);
        viewHolder.tvLargeTitle.setVisibility(View.GONE);

        switch (displayType) {
            case DT_MONTH_DAYS: {
                viewHolder.gridView.setNumColumns(7);
                viewHolder.llWeekdays.setVisibility(View.VISIBLE);
                viewHolder.tvSmallTitle.setVisibility(View.VISIBLE);
                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);

                viewHolder.tvSmallTitle.setText(String.valueOf(currentYear));
                viewHolder.tvLargeTitle.setText(StringUtils.ucFirst(months[currentMonth]));

                // Works on a copy, so the shared calendar does not move.
                Calendar prevMonth = Calendar.getInstance();
                prevMonth.setTime(calendar.getTime());
                prevMonth.set(Calendar.DAY_OF_MONTH, 1);
                prevMonth.add(Calendar.MONTH, -1);

                final int prevMonthDays = prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
                prevMonth.set(Calendar.DAY_OF_MONTH, prevMonthDays);

                // The weekday of the previous month's last day (1 for Sunday to 7 for Saturday)
                // equals the zero-based column of day 1, so it is also day 1's position. If that
                // last day is a Saturday, day 1 lands at position 7 and the whole first row shows
                // the previous month.
                final int firstOfMonth = prevMonth.get(Calendar.DAY_OF_WEEK);

                int nextMonthDaysCount = 0;
                int currentMonthPosition = 1;
                final int currentMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                final Calendar today = Calendar.getInstance();
                final int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
                final boolean todayPage = today.get(Calendar.MONTH) == currentMonth && today.get(Calendar.YEAR) == currentYear;

                int monthDay, position = 0;
                // Always 42 cells, six rows of seven, so the grid height does not change between
                // months; cells after the last day take next-month days numbered from 1.
                while (position < 42) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("is_event_date", "false");

                    String type;

                    if ((position >= firstOfMonth) && (currentMonthPosition <= currentMonthDays)) {
                        type = "MONTH_DAY";
                        monthDay = currentMonthPosition++;

                        // Today's cell gets its own type and skips the event check, so its
                        // highlight is never replaced by the event background.
                        if (todayPage && monthDay == todayDayOfMonth) {
                            type = "TODAY";
                        }
                        if (!type.equals("TODAY")) {
                            // The zero-based month is shifted by one and both parts are
                            // zero-padded with US digits, so month index 2 and day 5 give the
                            // suffix -03-05.
                            String date = currentYear + "-"
                                    + String.format(Locale.US, "%02d", (currentMonth + 1)) + "-"
                                    + String.format(Locale.US, "%02d", monthDay);
                            if (events.contains(date)) {
                                data.put("is_event_date", "true");
                            }
                        }
                    } else if (position < firstOfMonth) {
                        type = "PREVIOUS_MONTH_DAY";
                        // Counts back from the previous month's last day: with 31 days and
                        // firstOfMonth 3, positions 0 to 2 show 29, 30 and 31.
                        monthDay = prevMonthDays - firstOfMonth + (position + 1);
                    } else {
                        type = "NEXT_MONTH_DAY";
                        monthDay = ++nextMonthDaysCount;
                    }

                    data.put("text", String.valueOf(monthDay));
                    data.put("value", String.valueOf(monthDay));
                    data.put("type", type);

                    gridData.add(data);
                    ++position;
                }
                break;
            }
            case DT_MONTHS:
                viewHolder.gridView.setNumColumns(4);

                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);
                viewHolder.tvLargeTitle.setText(String.valueOf(currentYear));

                for (int i = 0; i < 12; i++) {
                    HashMap<String, String> data = new HashMap<>();
                    // The label is the first three characters of the full localized month name.
                    data.put("text", months[i].substring(0, 3));
                    data.put("value", String.valueOf(i));
                    data.put("type", "MONTH");

                    final String date = currentYear + "-" + String.format(Locale.US, "%02d", (i + 1)) + "-";

                    // Matches any event date that falls within this month
                    data.put("is_event_date", events.contains(new Object() {
                        public boolean equals(Object o) {
                            return o.toString().startsWith(date);
                        }
                    }) ? "true" : "false");
                    gridData.add(data);
                }
                break;
            case DT_YEARS:
                viewHolder.gridView.setNumColumns(4);
                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);

                // The span runs from the year before the decade to the first year of the next one,
                // 12 cells for the 4-column grid: 1994 gives 1989 to 2000, and 2030 gives 2029 to
                // 2040.
                int firstYear = (currentYear - (currentYear % 10)) - 1;
                int lastYear = currentYear + (10 - (currentYear % 10));

                viewHolder.tvLargeTitle.setText(firstYear + "-" + lastYear);

                for (int i = firstYear; i <= lastYear; i++) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("text", String.valueOf(i));
                    data.put("value", String.valueOf(i));
                    data.put("type", "YEAR");

                    // The year plus a dash, so the same equals trick matches any event in that
                    // year.
                    final String date = i + "-";

                    // Matches any event date that falls within this year
                    data.put("is_event_date", events.contains(new Object() {
                        public boolean equals(Object o) {
                            return o.toString().startsWith(date);
                        }
                    }) ? "true" : "false");
                    gridData.add(data);
                }
                break;
        }

        adapter.setData(gridData);
        return container;
    }

    public void show() {
        // Builds the dialog once, with a cancel button that only closes it; later calls reuse it
        // and re-render, so the grid shows the current calendar and events.
        if (dialog == null) {
            ContentDialog.Builder builder = new ContentDialog.Builder(context);
            builder.setContentView(container);
            builder.setNegativeButton(StringUtils.getString(context, "cancel"), null);
            dialog = builder.create();
        }
        render();
        dialog.show();
    }

    private class GridViewAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> data = new ArrayList<>();
        private final LayoutInflater inflater = LayoutInflater.from(context);

        public void setData(ArrayList<HashMap<String, String>> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell each time instead of recycling convertView, so no styling from
            // an earlier cell carries over.
            View view = inflater.inflate(R.layout.calendar_picker_grid_item, parent, false);

            TextView tvText = (TextView) view.findViewById(R.id.TVMonthDay);

            HashMap<String, String> data = this.data.get(position);
            String type = data.get("type");

            // Day cells draw in TVMonthDay; month and year cells switch to TVMonthYear with 20sp
            // text.
            if (type.equals("PREVIOUS_MONTH_DAY") || type.equals("NEXT_MONTH_DAY")) {
                tvText.setTextColor(0xff909090);
            } else if (type.equals("TODAY")) {
                tvText.setBackgroundResource(R.drawable.calendar_picker_today);
                tvText.setTextColor(0xffffffff);
            } else if (type.equals("MONTH") || type.equals("YEAR")) {
                tvText = (TextView) view.findViewById(R.id.TVMonthYear);
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }

            if (tvText != null) {
                tvText.setText(data.get("text"));
                tvText.setVisibility(View.VISIBLE);

                // The event background is never applied over the today highlight.
                if (!type.equals("TODAY") && data.get("is_event_date").equals("true")) {
                    tvText.setBackgroundResource(R.drawable.calendar_picker_event_date);
                }
            }
            return view;
        }
    }

    public class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener() {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        /**
         * Passes each event to the detector but returns false, so the grid's own touch handling
         * still runs.
         */
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                final float distanceX = e2.getX() - e1.getX();
                final float distanceY = e2.getY() - e1.getY();
                // A fling counts as a swipe only when it is mostly horizontal and its distance
                // exceeds 100 px and its speed 100 px per second; a rightward swipe moves forward
                // and a leftward one moves back.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(vX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        gotoRight();
                    } else {
                        gotoLeft();
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * References filled in construct; render and the navigation methods use them directly.
     */
    private static class ViewHolder {
        public GridView gridView;
        public LinearLayout llWeekdays;
        public TextView tvSmallTitle;
        public TextView tvLargeTitle;
    }

    public interface OnDateSelectedListener {
        /**
         * Return true to close the picker's dialog; monthOfYear is zero-based, as in
         * Calendar.MONTH.
         */
        boolean onDateSelected(int year, int monthOfYear, int dayOfMonth, String formattedDate);
    }
}
