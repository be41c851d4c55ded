/*
 * Spinner adapter for move rows given as string maps, which also listens to its spinner's
 * selections so the drop-down can mark the chosen row with a radio button. Each drop-down row
 * shows the name, power, type, class image and a separator between groups, hiding parts the row's
 * keys don't provide.
 */
package com.pelmerio.pokeinfo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.pelmerio.pokeinfo.R;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.HashMap;
import java.util.List;

public class MovesSpinnerAdapter extends SimpleSpinnerAdapter implements AdapterView.OnItemSelectedListener {

	private final List<HashMap<String, String>> data;

	private final Context context;

	private int selectedPosition = 0;

	public MovesSpinnerAdapter(Context context, List<HashMap<String, String>> data) {
		super(context, data, "name");
		this.data = data;
		this.context = context;
	}

	@Override
	public List<HashMap<String, String>> getData() {
		return data;
	}

	/**
	 * Linear search on "move_id"; returns -1 when nothing matches. Every row needs a move_id, or
	 * equals is called on null.
	 */
	public int indexOf(String moveID) {
		for (int t = 0; t < data.size(); t++) {
			if (data.get(t).get("move_id").equals(moveID)) {
				return t;
			}
		}
		return -1;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each visibility below is set in both branches rather than only
		// when shown.
		if (convertView == null) {
			convertView =
					LayoutInflater.from(context).inflate(R.layout.moves_spinner_dropdown_item, parent,
							false);
		}

		HashMap<String, String> item = data.get(position);

		// A move_id of "0" hides the power section.
		if (item.get("move_id").equals("0")) {
			convertView.findViewById(R.id.LLPower).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.LLPower).setVisibility(View.VISIBLE);
		}

		setDropDownViewText(convertView.findViewById(R.id.TVText), item.get("name"));

		String powerText = "";

		if (item.containsKey("power")) {
			// A power of "0" shows an em dash; without a power key the text stays empty.
			if (item.get("power").equals("0"))
				powerText = "\u2014";
			else
				powerText = item.get("power");
		}

		setDropDownViewText(convertView.findViewById(R.id.TVPower), powerText);

		((RadioButton) convertView.findViewById(R.id.RBCheckItem)).setChecked(position == selectedPosition);

		if (item.containsKey("type_name") && item.containsKey("type_identifier")) {
			convertView.findViewById(R.id.RLType).setVisibility(View.VISIBLE);
			AppTools.createTextViewType(context, item.get("type_name"), item.get("type_identifier"),
					convertView.findViewById(R.id.RLType));
		} else {
			convertView.findViewById(R.id.RLType).setVisibility(View.GONE);
		}

		AppTools.loadMoveClassImage(item.get("class"), convertView);

		// The separator starts hidden and shows only when this row's group differs from the
		// previous row's, as between the last move of one group and the first of the next; the
		// previous row must then also carry a group.
		convertView.findViewById(R.id.VSeparator).setVisibility(View.GONE);

		if (item.containsKey("group")) {
			if (position > 0 && !data.get(position - 1).get("group").equals(item.get("group"))) {
				convertView.findViewById(R.id.VSeparator).setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Feeds getDropDownView's radio button, so the adapter must be the spinner's item-selected
		// listener for the check to follow the selection.
		selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

}
