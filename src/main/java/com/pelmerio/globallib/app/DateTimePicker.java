/*
 * Shows a date, time or combined picker in a ContentDialog and reports the chosen moment as epoch
 * milliseconds. Settings live on the instance, and each call to show builds a new dialog from
 * them, seeding both pickers from currentTime. attachView links a picker to a view. A click parses
 * the view's text back into currentTime and opens the dialog, and a confirm writes the result into
 * the view using the device's date and time formats.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Classe que serve para exibir um dateTimePicker em um diálogo
 * Resultado final será setado em um View caso ocorra o evento onConfirm
 */
public class DateTimePicker {

    /**
     * type defaults to TYPE_DATETIME.
     */
    public static final int TYPE_DATETIME = 1;
    /**
     * TYPE_DATE shows only the date picker and TYPE_TIME only the time picker; TYPE_DATETIME
     * reaches both through tabs.
     */
    public static final int TYPE_DATE = 2;
    public static final int TYPE_TIME = 3;

    private final Context context;
    private int type = TYPE_DATETIME;
    private String title = "";
    /**
     * Starting point for the pickers in epoch milliseconds; defaults to the moment this object was
     * created.
     */
    private long currentTime = System.currentTimeMillis();
    /**
     * When true, adds a negative button that calls onRemove.
     */
    private boolean showRemoveButton = false;
    private DateTimePickerListener dateTimePickerListener;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    /**
     * Each callback runs from a button click, before the dialog is dismissed.
     */
    public interface DateTimePickerListener {
        void onConfirm(long timeInMillis);
        void onCancel();
        void onRemove(); // Remover somente se o botão de remover tiver sido exibido
    }

    public DateTimePickerListener getDateTimePickerListener() {
        return dateTimePickerListener;
    }

    public void setDateTimePickerListener(DateTimePickerListener dateTimePickerListener) {
        this.dateTimePickerListener = dateTimePickerListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShowRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Both pickers are always seeded from currentTime, even the hidden one, because OK combines
     * both into one value.
     */
    public void show() {
        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
        builder.setTitle(title);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        final DatePicker datePicker = view.findViewById(R.id.DatePicker);
        final android.widget.TimePicker timePicker = view.findViewById(R.id.TimePicker);

        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Follows the device's 12/24-hour setting, which matches the time format that attachView
        // writes and parses.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        switch (type) {
            case DateTimePicker.TYPE_DATETIME:
                view.findViewById(R.id.LLTabs).setVisibility(View.VISIBLE);

                final TextView tvDate = view.findViewById(R.id.TVDate);
                final TextView tvTime = view.findViewById(R.id.TVTime);
                tvDate.setText(StringUtils.getString(context, "date"));
                tvTime.setText(StringUtils.getString(context, "time"));

                tvDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.GONE);
                        tvDate.setBackgroundResource(R.drawable.datetime_picker_tab_active);
                        tvTime.setBackgroundResource(R.drawable.datetime_picker_tab);
                    }
                });
                tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        tvTime.setBackgroundResource(R.drawable.datetime_picker_tab_active);
                        tvDate.setBackgroundResource(R.drawable.datetime_picker_tab);
                    }
                });

                // Runs the date tab's handler, so the dialog opens on the date page with the tab
                // backgrounds already matching.
                tvDate.performClick();

                break;
            case DateTimePicker.TYPE_DATE:
                datePicker.setVisibility(View.VISIBLE);
                break;
            case DateTimePicker.TYPE_TIME:
                timePicker.setVisibility(View.VISIBLE);
                break;
        }
        builder.setContentView(view);
        // DatePicker's zero-based month goes straight into GregorianCalendar, which also counts
        // months from 0. Seconds are set to 0 and the constructor leaves milliseconds at 0, so
        // picking 9:05 gives exactly 09:05:00.000 local time. In TYPE_DATE the hour and minute
        // come from the hidden time picker, that is from currentTime; in TYPE_TIME the date does.
        builder.setPositiveButton(StringUtils.getString(context, "ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dateTimePickerListener != null) {
                    Calendar calendar = new GregorianCalendar(
                            datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute(),
                            0);
                    dateTimePickerListener.onConfirm(calendar.getTimeInMillis());
                }
            }
        });
        if (showRemoveButton) {
            builder.setNegativeButton(StringUtils.getString(context, "remove"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resets the start point, so the next show on this instance opens at the
                    // current time.
                    currentTime = System.currentTimeMillis();
                    if (dateTimePickerListener != null) {
                        dateTimePickerListener.onRemove();
                    }
                }
            });
        }
        // Cancel uses the neutral slot because the negative slot is kept for remove.
        builder.setNeutralButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dateTimePickerListener != null) {
                    dateTimePickerListener.onCancel();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Atribui o datetimepicker a um view para poder ser aberto através de evento
     */
    public static DateTimePicker attachView(final View view, final String title, final int type, boolean initializeField) {
        // The returned picker already has a listener that writes into the view; replacing that
        // listener stops the view from being updated.
        final Context context = view.getContext();
        final DateTimePicker dtp = new DateTimePicker(context);
        dtp.setType(type);
        dtp.setTitle(title);
        dtp.setDateTimePickerListener(new DateTimePickerListener() {
            @Override
            public void onConfirm(long timeInMillis) {
                // Views that are not TextViews can still open the picker, but confirmed values are
                // not shown anywhere.
                if (!(view instanceof TextView)) {
                    return;
                }
                switch (type) {
                    // Date and time are joined by one space, and the click handler's parser skips
                    // exactly that one character.
                    case DateTimePicker.TYPE_DATETIME:
                        ((TextView)view).setText(android.text.format.DateFormat.getDateFormat(context).format(timeInMillis) + " " + android.text.format.DateFormat.getTimeFormat(context).format(timeInMillis));
                        break;
                    case DateTimePicker.TYPE_DATE:
                        ((TextView)view).setText(android.text.format.DateFormat.getDateFormat(context).format(timeInMillis));
                        break;
                    case DateTimePicker.TYPE_TIME:
                        ((TextView)view).setText(android.text.format.DateFormat.getTimeFormat(context).format(timeInMillis));
                        break;
                }
            }

            @Override
            public void onCancel() { }

            @Override
            public void onRemove() { }
        });
        // Fills the field with the current time at once, through the same onConfirm the OK button
        // uses.
        if (initializeField) {
            dtp.getDateTimePickerListener().onConfirm(new Date().getTime());
        }
        // With focus turned off, a tap on an EditText opens the picker on the first tap instead of
        // the keyboard.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text in the view is parsed again on every click, so edits made elsewhere
                // carry over. An empty field keeps whatever currentTime already holds.
                if (view instanceof TextView) {
                    String text = ((TextView)view).getText().toString().trim();
                    if (!text.equals("")) {
                        long timeInMillis = 0;
                        Calendar calendar = Calendar.getInstance();
                        switch (type) {
                            case DateTimePicker.TYPE_DATE:
                                // A failed parse is logged and timeInMillis stays 0; that value is
                                // still stored, so the pickers open at the epoch.
                                try {
                                    timeInMillis = (android.text.format.DateFormat.getDateFormat(context).parse(text)).getTime();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case DateTimePicker.TYPE_DATETIME:
                            case DateTimePicker.TYPE_TIME:
                                // Parses with the formats used when writing: the date first for
                                // DATETIME, then the time after the space, else today's date. Only
                                // the hour and minute are taken, keeping the current seconds. For
                                // example, "2:30 PM" becomes today at 14:30. If parsing fails,
                                // timeInMillis stays 0 and is still stored.
                                try {
                                    ParsePosition position = new ParsePosition(0);
                                    if (type == DateTimePicker.TYPE_DATETIME) {
                                        calendar.setTime(android.text.format.DateFormat.getDateFormat(context).parse(text, position));
                                        // Skips the single space that onConfirm writes between the
                                        // date and the time.
                                        position.setIndex(position.getIndex() + 1);
                                    }
                                    Calendar time = Calendar.getInstance();
                                    time.setTime(android.text.format.DateFormat.getTimeFormat(context).parse(text, position));
                                    calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                                    calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                                    timeInMillis = calendar.getTimeInMillis();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        dtp.setCurrentTime(timeInMillis);
                    }
                }
                dtp.show();
            }
        });
        return dtp;
    }

    /**
     * Leaves the field empty until the first confirm.
     */
    public static DateTimePicker attachView(final View view, final String title, final int type) {
        return DateTimePicker.attachView(view, title, type, false);
    }
}
