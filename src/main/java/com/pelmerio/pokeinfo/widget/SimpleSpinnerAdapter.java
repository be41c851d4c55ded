/*
 * Shows one key's value from each map in a list as spinner rows; dropdown rows add a radio button
 * marking the selected position, and a separator where the "group" value changes. The adapter is
 * also its own selection listener: onItemSelected stores the index that getDropDownView reads, so
 * it must be registered on the spinner for the check to follow selection.
 */
package com.pelmerio.pokeinfo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelmerio.pokeinfo.R;

import java.util.HashMap;
import java.util.List;

public class SimpleSpinnerAdapter extends SimpleAdapter implements AdapterView.OnItemSelectedListener {

    private final String textKey;
    private final List<HashMap<String, String>> data;
    private final Context context;
    /**
     * Starts at 0, so the first row is checked before any selection event arrives.
     */
    private int selectedPosition = 0;

    public SimpleSpinnerAdapter(Context context, List<HashMap<String, String>> data, String textKey) {
        super(context, data, R.layout.simple_spinner_item, new String[] { textKey }, new int[] { R.id.TVText });

        this.data = data;
        this.context = context;
        this.textKey = textKey;
    }

    public List<HashMap<String, String>> getData() {
        return data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled row is offered.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_spinner_dropdown_item, parent, false);

        HashMap<String, String> map = data.get(position);

        setDropDownViewText(convertView.findViewById(R.id.TVText), data.get(position).get(textKey));
        ((RadioButton) convertView.findViewById(R.id.RBCheckItem)).setChecked(position == this.selectedPosition);

        // Hidden first because a recycled row may still show the separator from an earlier
        // position.
        convertView.findViewById(R.id.VSeparator).setVisibility(View.GONE);

        // Show a separator where the group differs from the previous item's
        if (map.containsKey("group"))
            if (position > 0 && !data.get(position - 1).get("group").equals(map.get("group")))
                convertView.findViewById(R.id.VSeparator).setVisibility(View.VISIBLE);

        return convertView;
    }

    public void setDropDownViewText(View v, String text) {
        // Other view types are skipped silently.
        if (v instanceof TextView)
            ((TextView) v).setText(text);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
