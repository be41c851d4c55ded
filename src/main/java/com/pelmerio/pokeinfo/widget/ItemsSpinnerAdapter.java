/*
 * Adapts a list of string maps to a spinner: the closed view shows each map's "name" through
 * SimpleAdapter, while drop-down rows add a radio button marking selectedPosition and an item
 * image loaded from assets by the "identifier" key.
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

import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.pokeinfo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemsSpinnerAdapter extends SimpleAdapter implements AdapterView.OnItemSelectedListener {

    private ArrayList<HashMap<String, String>> data;
    private Context context;
    /**
     * Starts at 0; onItemSelected keeps it current when this adapter is also registered as the
     * spinner's selection listener.
     */
    private int selectedPosition = 0;

    public ItemsSpinnerAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        super(context, data, R.layout.simple_spinner_item,
                new String[] { "name" }, new int[] { R.id.TVText });

        this.data = data;
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.items_spinner_dropdown_item, parent, false);
        }

        // Every field is set on each call, so a recycled row never keeps another item's text,
        // check state or image; a missing asset falls back to the unknown drawable.
        HashMap<String, String> item = data.get(position);
        ((TextView) convertView.findViewById(R.id.TVText)).setText(item.get("name"));
        ((RadioButton) convertView.findViewById(R.id.RBCheckItem)).setChecked(position == selectedPosition);
        ((AssetImageView) convertView.findViewById(R.id.AIVPicture))
                .setImagePath("imgs/items/" + item.get("identifier") + ".png", R.drawable.unknown);

        return convertView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
    }

    /**
     * Leaves selectedPosition unchanged when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
