package com.pelmerio.globallib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.pelmerio.globallib.app.SearchableListDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner that opens a SearchableListDialog instead of its own list. The adapter's items must be
 * HashMap<String, String> rows, as in a SimpleAdapter. Picking a row, filtered or not, selects
 * that row in the spinner, so getSelectedItem() and the OnItemSelectedListener work as usual.
 */
public class SearchableSpinner extends Spinner {
    private final SearchableListDialog dialog;
    /**
     * The adapter's rows as they were when the dialog was last opened.
     */
    private ArrayList<HashMap<String, String>> rows;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Dialog mode has no drag-to-open handling, so a touch reaches the spinner only as a
        // click, which performClick turns into the search dialog.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
        dialog = new SearchableListDialog(context);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is in the filtered list, so the row is looked up in the full one.
                setSelection(rows.indexOf(parent.getItemAtPosition(position)));
            }
        });
    }

    /**
     * The same dialog is returned before and after setAdapter, so its hint, icon, no-results
     * text and field match can be set at any time before it first opens.
     */
    public SearchableListDialog getDialog() {
        return dialog;
    }

    /**
     * Reads the rows when the dialog opens, since callers reorder the adapter's data in place and
     * replace adapters. Each row is drawn by the spinner's adapter as in its dropdown, at the
     * row's unfiltered position.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((HashMap<String, String>) adapter.getItem(i));
        }
        dialog.setAdapter(new SearchableAdapter(rows) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                return adapter.getDropDownView(rows.indexOf(getItem(position)), view, parent);
            }
        });
        dialog.show();
        return true;
    }
}
