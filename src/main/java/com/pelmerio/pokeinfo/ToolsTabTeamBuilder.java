/*
 * Builds a team-builder screen of six pokemon slots and three analysis tabs (damage taken, base
 * stats, moves), using TeamBuilderManager to store teams and the activity's SQLite database for
 * type, stat and move data. The teams spinner drives the screen: selecting a team saves its index
 * in preferences and calls loadAll, which clears every slot and tab and then fills them from the
 * team's stored pokemon ids. setupTabLayout builds the tab content once, and the clear and load
 * methods reach it by tab index 0, 1 and 2 and by row tags, so creation and lookup must agree.
 * Clicking a slot opens a picker activity, and each move spinner writes its selection straight
 * back through the manager.
 */
package com.pelmerio.pokeinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.app.SearchableListDialog;
import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.SearchableSpinner;
import com.pelmerio.globallib.widget.StrokedTextView;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.util.AppTools;
import com.pelmerio.pokeinfo.util.TeamBuilderManager;
import com.pelmerio.pokeinfo.widget.MovesSpinnerAdapter;
import com.pelmerio.pokeinfo.widget.SimpleSpinnerAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ToolsTabTeamBuilder extends Fragment { 
	private TabLayout tabLayout;
	/**
	 * Slot views indexed by team position 0 to 5, filled in onCreateView and reused by clearAll
	 * and loadAll.
	 */
	private View[] pokemonViews = new View[6];
	/**
	 * Ids of the four move spinners in each moves-tab row; the array index is the move slot passed
	 * to saveMove and used for the "Move #n" label.
	 */
	private final int[] spinnerIds = new int[] { R.id.SSMove1, R.id.SSMove2, R.id.SSMove3, R.id.SSMove4 };

	private ToolsActivity activity;
	/**
	 * Cached root view; onCreateView returns it unchanged on later calls so the slots, tabs and
	 * listeners are built only once.
	 */
	private View view;
	private TeamBuilderManager teamBuilderManager;
	private Spinner sTeams;
	
	public ToolsTabTeamBuilder() {
	}

	/**
	 * The activity given here is replaced in onAttach, so both constructors end up with the same
	 * reference.
	 */
	public ToolsTabTeamBuilder(ToolsActivity mActivity) {
		this.activity = mActivity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A tab that the system restores, after a rotation say, comes through the empty constructor.
		this.activity = (ToolsActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the inflated view keeps the spinner adapters and tab content that the listeners
		// below hold references to.
		if (view != null) {
			return view;
		}

		teamBuilderManager = new TeamBuilderManager(activity);

		view = inflater.inflate(R.layout.tools_tab_team_builder, container, false);
		LinearLayout pokemonLayout, rowLayout = null;

		sTeams = view.findViewById(R.id.STeams);
		// This runs before the slots and tabs exist, so clearAll relies on its null checks on
		// pokemonViews and tabLayout at this point.
		populateSpinner(false);

		SharedPreferences preferences = activity.getPreferences();

		sTeams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> mAdapter, View mView, int mPosition, long mId) {
				((SimpleSpinnerAdapter)sTeams.getAdapter()).onItemSelected(mAdapter, mView, mPosition, mId);

				// The stored index is read back near the end of onCreateView to restore the
				// selection in the next session.
				preferences.edit().putInt("selected_team", mPosition).apply();

				// Every team change rebuilds the whole screen, because loadAll first clears all
				// slots and tabs.
				loadAll();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				((SimpleSpinnerAdapter) sTeams.getAdapter()).onNothingSelected(adapter);
			}
		});

		// Kept in a variable so that a slot click with no real team selected can open the same
		// new-team prompt.
		View.OnClickListener onBTAddClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentDialog.showPrompt(activity, activity.getString(R.string.new_team), new ContentDialog.OnPromptListener() {
					@Override
					public boolean onConfirm(String value, EditText edittext) {
						teamBuilderManager.addTeam(value);

						// Passing true selects the last spinner entry, so the selection listener
						// stores that index and reloads the screen.
						populateSpinner(true);

						// Returning true from onConfirm accepts the prompt value.
						return true;
					}
				}).setHint(R.string.team_name);
			}
		};

		view.findViewById(R.id.BTAdd).setOnClickListener(onBTAddClickListener);

		view.findViewById(R.id.BTDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner items are maps, and the "value" entry is the team key that the
				// manager's delete, load and save calls take.
				HashMap<String, String> team = (HashMap<String, String>)sTeams.getSelectedItem();

				teamBuilderManager.deleteTeam(team.get("value"), new TeamBuilderManager.OnTeamDeletedListener() {
					@Override
					public void onTeamDeleted() {
						// repopulate after deletion
						populateSpinner(false);
					}
				});
			}
		});

		pokemonLayout = view.findViewById(R.id.LLPokemon);

		// Positions 0 and 3 each start a new horizontal row, giving two rows of three slots.
		for (int pos = 0; pos < 6; pos++) {
			if (pos % 3 == 0) {
				rowLayout = new LinearLayout(activity);

				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);

				pokemonLayout.addView(rowLayout);
			}

			View pokemonSlot = inflater.inflate(R.layout.team_builder_slot, null);
			pokemonSlot.setClickable(true);

			// A final copy of the loop index, so the listener saves the pick into the slot that
			// was clicked.
			final int pokemonSlot1 = pos;
			pokemonSlot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> team = (HashMap<String, String>)sTeams.getSelectedItem();

					// An item whose value is "-1" is not a stored team, so the click opens the
					// new-team prompt instead of the picker.
					if (team.get("value").equals("-1")) {
						onBTAddClickListener.onClick(null);
					} else {
						// The listener is registered on the activity before the picker starts; the
						// chosen Intent reaches it with a "pokemon_id" extra, which is saved into
						// this slot before the screen reloads.
						activity.setOnSelectPokemonListener(new ToolsActivity.OnSelectPokemonListener() {
							@Override
							public void onSelectPokemon(Intent data) {
								// The team is read again when the result arrives, so the pick goes
								// to whichever team is selected at that moment.
								HashMap<String, String> mTeam = (HashMap<String, String>)sTeams.getSelectedItem();

								String pokemonId = data.getStringExtra("pokemon_id");

								teamBuilderManager.savePokemon(pokemonSlot1, pokemonId, mTeam.get("value"));

								loadAll();
							}
						});

						Intent intent = new Intent(activity, PokemonActivity.class);
						// selection_mode asks PokemonActivity to return a choice under
						// SELECT_POKEMON_REQUEST_CODE.
						intent.putExtra("selection_mode", true);
						activity.startActivityForResult(intent, ToolsActivity.SELECT_POKEMON_REQUEST_CODE);
					}
				}
			});

			((TextView)pokemonSlot.findViewById(R.id.TVPosition)).setText(String.valueOf(pos + 1));

			// A width of 0 with weight 1 splits each row evenly between its three slots.
			rowLayout.addView(pokemonSlot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			pokemonViews[pos] = pokemonSlot;
		}

		// The tabs must exist before the saved selection is applied below; otherwise loadAll would
		// skip every tab because tabLayout is null.
		setupTabLayout(view, inflater);

		int indexSelectedTeam = preferences.getInt("selected_team", 0);
		// The range check drops a stored index that no longer fits, for example after teams were
		// deleted; the spinner then stays on its default entry.
		if (indexSelectedTeam >= 0 && indexSelectedTeam < sTeams.getCount()) {
			// set teams spinner position from last session state
			activity.loadPokemon(null);
			sTeams.setSelection(indexSelectedTeam);
		}

		return view;
	}

	/**
	 * Swapping in a new adapter rebuilds the team list from the manager; clearAll runs first so no
	 * slot shows a pokemon from the previous list.
	 */
	private void populateSpinner(boolean bSelectlastTeam) {
		clearAll();

		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(activity, teamBuilderManager.getTeams(), "text");
		sTeams.setAdapter(adapter);

		if (bSelectlastTeam) {
			// The last index is getCount() - 1; with three entries the selection moves to index 2.
			sTeams.setSelection(sTeams.getCount() - 1);
		}
	}

	/**
	 * Resets each slot to its "choose pokemon" prompt and then clears the three tabs; the null
	 * check covers the call made before the slots are created.
	 */
	private void clearAll() {
		for (View pokemonView : pokemonViews) {
			if (pokemonView != null) {
				AssetImageView mPicture = pokemonView.findViewById(R.id.AIVPicture);
				mPicture.clear();
				mPicture.setVisibility(View.GONE);

				pokemonView.findViewById(R.id.STVChoosePokemon).setVisibility(View.VISIBLE);

				StrokedTextView mName = pokemonView.findViewById(R.id.STVName);
				mName.setText("");
				mName.setVisibility(View.GONE);
			}
		}

		clearTabDamageTaken();
		clearTabBaseStats();
		clearTabMoves();
	}

	private void clearTabDamageTaken() {
		// tabLayout is null until setupTabLayout has run, which happens after the first
		// populateSpinner call.
		if (tabLayout == null) return;

		// Index 0 is the damage-taken tab, matching the order in which setupTabLayout adds the
		// tabs.
		View tabContent = (View)tabLayout.getTabAt(0).content;

		LinearLayout llHead = tabContent.findViewById(R.id.LLDamageTakenHead);
		LinearLayout llBody = tabContent.findViewById(R.id.LLDamageTakenBody);

		RelativeLayout rlCell;

		// The header holds one icon cell per team slot, with the icon as the cell's first child.
		for (int i = 0; i < 6; i++) {
			// clear pokemon images
			rlCell = (RelativeLayout)llHead.getChildAt(i);

			AssetImageView icon = (AssetImageView)rlCell.getChildAt(0);
			icon.setImageResource(R.drawable.unknown);
		}

		LinearLayout llRow;

		for (int i = 0; i < llBody.getChildCount(); i++) {
			llRow = (LinearLayout)llBody.getChildAt(i);

			// Column 0 is the type label, so only the six value cells from index 1 on are reset.
			for (int j = 1; j < llRow.getChildCount(); j++) {

				View rlValueCell = llRow.getChildAt(j);

				TextView tvValue = rlValueCell.findViewById(R.id.TVValue);
				tvValue.setText("");
				tvValue.setBackgroundColor(Color.TRANSPARENT);
				tvValue.setTextColor(Color.BLACK);
			}
		}
	}

	private void clearTabBaseStats() {
		if (tabLayout == null) return;

		// Index 1 is the base-stats tab, the second tab added in setupTabLayout.
		View tabContent = (View)tabLayout.getTabAt(1).content;

		LinearLayout llHead = tabContent.findViewById(R.id.LLStatsHead);
		LinearLayout llBody = tabContent.findViewById(R.id.LLStatsBody);

		RelativeLayout rlCell;

		for (int pos = 0; pos < 6; pos++) {
			rlCell = (RelativeLayout)llHead.getChildAt(pos);

			AssetImageView icon = (AssetImageView)rlCell.getChildAt(0);
			icon.setImageResource(R.drawable.unknown);
		}

		LinearLayout llRow;

		for (int i = 0; i < llBody.getChildCount(); i++) {
			llRow = (LinearLayout)llBody.getChildAt(i);

			// Column 0 holds the stat name, so clearing starts at index 1.
			for (int j = 1; j < llRow.getChildCount(); j++) {
				View llValueCell = llRow.getChildAt(j);

				((TextView)llValueCell).setText("");
			}
		}
	}

	private void clearTabMoves() {
		if (tabLayout == null) return;

		// Index 2 is the moves tab; its children are the six per-slot rows added in
		// createTabMoves.
		ViewGroup tabContent = (ViewGroup)tabLayout.getTabAt(2).content;

		// With a null id the list holds only the "#SLOT#" placeholder, so each spinner falls back
		// to its "Move #n" label.
		List<HashMap<String, String>> defaultMoveCollection = getPokemonMoves(null);

		for (int pokemonSlot = 0; pokemonSlot < tabContent.getChildCount(); pokemonSlot++) {
			View linearLayout = tabContent.getChildAt(pokemonSlot);

			((AssetImageView)linearLayout.findViewById(R.id.AIVPicture)).setImageResource(R.drawable.unknown);

			for (int moveSlot = 0; moveSlot < spinnerIds.length; moveSlot++) {
				((Spinner)linearLayout.findViewById(spinnerIds[moveSlot])).setAdapter(
					createMovesSpinnerAdapter(moveSlot, defaultMoveCollection)
				);
			}
		}
	}

	/**
	 * Reads the selected team, fills the slot views and then each tab in turn; nothing is loaded
	 * for the "-1" entry, so the screen stays cleared.
	 */
	private void loadAll() {
		clearAll();

		HashMap<String, String> cTeam = (HashMap<String, String>)sTeams.getSelectedItem();

		if (cTeam.get("value").equals("-1")) return;

		TeamBuilderManager.TeamData teamData = teamBuilderManager.loadTeam(cTeam.get("value"));

		for (int pos = 0; pos < teamData.pokemonList.length; pos++) {
			// Empty team positions are null and keep the cleared look.
			if (teamData.pokemonList[pos] == null) continue;

			ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByID(teamData.pokemonList[pos]);

			// An id that the activity cannot resolve is skipped the same way as an empty position.
			if (pokemonData == null) continue;

			AssetImageView mainImage = pokemonViews[pos].findViewById(R.id.AIVPicture);
			mainImage.setImagePath(pokemonData.getMainImagePath(), R.drawable.unknown_large);
			mainImage.setVisibility(View.VISIBLE);

			pokemonViews[pos].findViewById(R.id.STVChoosePokemon).setVisibility(View.GONE);

			StrokedTextView pokemonName = pokemonViews[pos].findViewById(R.id.STVName);
			pokemonName.setVisibility(View.VISIBLE);
			pokemonName.setText(pokemonData.name);
		}

		loadTabDamageTaken(teamData);
		loadTabBaseStats(teamData);
		loadTabMoves(teamData);
	}

	/**
	 * For each filled slot, queries how much every attacking type hurts that pokemon and writes a
	 * styled value into that slot's column of the matching type row.
	 */
	private void loadTabDamageTaken(TeamBuilderManager.TeamData teamData) {
		if (tabLayout == null) return;

		View tabContent = (View)tabLayout.getTabAt(0).content;

		LinearLayout llHead = tabContent.findViewById(R.id.LLDamageTakenHead);
		LinearLayout llBody = tabContent.findViewById(R.id.LLDamageTakenBody);

		SQLiteDatabase db = activity.getDBInstance();

		for (int slot = 0; slot < teamData.pokemonList.length; slot++) {
			if (teamData.pokemonList[slot] == null) continue;

			ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByID(teamData.pokemonList[slot]);

			if (pokemonData == null) continue;

			// For each attacking type the subquery multiplies the factors against the pokemon's
			// types; with two types, factors 200 and 50 give 200*50/100 = 100, and 200 and 200
			// give 400, while a single type returns its factor unchanged.
			String query = "select t.name, t.identifier, (" +
				"\tselect case when count(*) > 1 then (max(damage_factor)*min(damage_factor))/100 else damage_factor end " +
				"\tfrom type_efficacy " +
				"\twhere damage_type_id = t.type_id and target_type_id in ( " +
				"\t\tselect type_id from pokemon_types where pokemon_id = ?" +
				"\t)) as total_damage from types as t where t.identifier not in ('unknown', 'shadow') order by t.type_id";

			RelativeLayout rlCell = (RelativeLayout)llHead.getChildAt(slot);

			AssetImageView icon = (AssetImageView)rlCell.getChildAt(0);
			icon.setImagePath(pokemonData.getMainImagePath(), R.drawable.unknown);

			LinearLayout llRow;
			View llValueCell;
			TextView tvValue;

			Cursor c = db.rawQuery(query, new String[] { pokemonData.id });

			while (c.moveToNext()) {
				// Rows are found by the "rowType_" tag set in createTabDamageTaken, so both
				// queries must use the same type filter.
				llRow = llBody.findViewWithTag("rowType_" + c.getString(c.getColumnIndex("identifier")));
				// Plus one skips the label column, so slot 0 writes into child 1.
				llValueCell = llRow.getChildAt(slot + 1);

				String type_name = c.getString(c.getColumnIndex("name"));
				int total_damage = c.getInt(c.getColumnIndex("total_damage"));

				// AppTools turns the factor into display text, colours and an effectiveness word.
				ContentValues valueInfo = AppTools.getDamageTakenData(activity, total_damage);

				tvValue = llValueCell.findViewById(R.id.TVValue);
				tvValue.setText(valueInfo.getAsString("text"));
				tvValue.setBackgroundColor(valueInfo.getAsInteger("bgColor"));
				tvValue.setTextColor(valueInfo.getAsInteger("textColor"));

				// A final local per cell, so each cell's click toasts its own type, pokemon and
				// effectiveness.
				String toastText = type_name + " -> " + pokemonData.name + " = " + valueInfo.getAsString("effectiveness");

				llValueCell.setClickable(true);
				llValueCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppTools.showToast(activity, toastText);
					}
				});
			}

			// Each slot opens its own cursor, so it is closed before the next slot.
			c.close();
		}
	}

	/**
	 * Fills each filled slot's column with its base stats and then writes a per-row average over
	 * the filled cells.
	 */
	private void loadTabBaseStats(TeamBuilderManager.TeamData teamData) {
		if (tabLayout == null) return;

		View tabContent = (View)tabLayout.getTabAt(1).content;

		LinearLayout llHead = tabContent.findViewById(R.id.LLStatsHead);
		LinearLayout llBody = tabContent.findViewById(R.id.LLStatsBody);

		SQLiteDatabase db = activity.getDBInstance();

		for (int slot = 0; slot < teamData.pokemonList.length; slot++) {
			if (teamData.pokemonList[slot] == null) continue;

			ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByID(teamData.pokemonList[slot]);

			if (pokemonData == null) continue;

			RelativeLayout rlCell = (RelativeLayout)llHead.getChildAt(slot);

			AssetImageView icon = (AssetImageView)rlCell.getChildAt(0);
			icon.setImagePath(pokemonData.getMainImagePath(), R.drawable.unknown);

			LinearLayout llRow;

			String query = "select stat_id, base_value from pokemon_stats where pokemon_id = ?";

			Cursor c = db.rawQuery(query, new String[] { pokemonData.id });

			while (c.moveToNext()) {
				// Rows come from the "rowStat_" tags set in createTabBaseStats; a stat_id without
				// a row there would have no matching tag.
				llRow = llBody.findViewWithTag("rowStat_" + c.getString(c.getColumnIndex("stat_id")));
				View statCell = llRow.getChildAt(slot + 1);

				((TextView)statCell).setText(c.getString(c.getColumnIndex("base_value")));
			}

			c.close();
		}

		// The average runs over every stat row after all slots are written, so it reflects the
		// whole team.
		for (int i = 0; i < llBody.getChildCount(); i++) {
			LinearLayout llRow = (LinearLayout)llBody.getChildAt(i);
			View llAvg = llRow.findViewById(R.id.TVAvg);

			String strValue;

			int sum = 0, count = 0;
			for (int pos = 0; pos < 6; pos++) {
				View llCell = llRow.getChildAt(pos + 1);
				try {
					strValue = ((TextView)llCell).getText().toString();
					// Empty cells belong to empty or unresolved slots and are left out of both sum
					// and count.
					if (strValue.equals("")) {
						continue;
					}

					sum += Integer.parseInt(strValue);
					count++;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (count > 0) {
				// Float division with rounding; sums of 45, 60 and 80 give 185 / 3 = 61.67, shown
				// as 62.
				int avg = Math.round((float)sum / count);
				((TextView)llAvg).setText(String.valueOf(avg));
			}
		}
	}

	/**
	 * Gives each filled slot's row that pokemon's move list and selects the four stored moves.
	 */
	private void loadTabMoves(TeamBuilderManager.TeamData teamData) {
		if (tabLayout == null) return;

		ViewGroup tabContent = (ViewGroup)tabLayout.getTabAt(2).content;

		for (int slot = 0; slot < teamData.pokemonList.length; slot++) {
			if (teamData.pokemonList[slot] == null) continue;

			ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByID(teamData.pokemonList[slot]);

			if (pokemonData == null) continue;

			View rlMoveLayout = tabContent.getChildAt(slot);

			((AssetImageView) rlMoveLayout.findViewById(R.id.AIVPicture)).setImagePath(pokemonData.getMainImagePath(), R.drawable.unknown);

			// The spinners get new adapters first, so the indexOf lookups below search this
			// pokemon's list.
			loadSpinnerMoves(pokemonData.id, slot);

			for (int moveSlot = 0; moveSlot < spinnerIds.length; moveSlot++) {
				Spinner spinnerMove = rlMoveLayout.findViewById(spinnerIds[moveSlot]);

				MovesSpinnerAdapter spinnerMoveAdapter = (MovesSpinnerAdapter)spinnerMove.getAdapter();

				// select move list index
				int selectionIndex = spinnerMoveAdapter.indexOf(teamData.moves[slot][moveSlot]);
				// A stored move not found in the list falls back to index 0, the placeholder that
				// getPokemonMoves puts first.
				if (selectionIndex == -1) selectionIndex = 0;

				// setSelection triggers the listener set in createTabMoves, which writes the
				// selected move back through saveMove.
				spinnerMove.setSelection(selectionIndex);
			}
		}
	}

	/**
	 * Builds one row per type, tagged "rowType_" plus its identifier, holding a label cell and six
	 * empty value cells, one per team slot.
	 */
	private View createTabDamageTaken(LayoutInflater inflater, ViewGroup mContainer) {
		SQLiteDatabase db = activity.getDBInstance();

		View tabContent = inflater.inflate(R.layout.team_builder_tab_damage_taken, mContainer, false);

		LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsSubView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout llBody = tabContent.findViewById(R.id.LLDamageTakenBody);
		LinearLayout llRow;
		View llCell;

		// The same exclusion of 'unknown' and 'shadow' as in loadTabDamageTaken keeps the rows and
		// query results in step.
		Cursor c = db.rawQuery("select identifier, name from types where identifier not in ('unknown', 'shadow') order by type_id", null);
		while (c.moveToNext()) {
			llRow = new LinearLayout(activity);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			llRow.setLayoutParams(paramsRow); // --wrap_content
			llRow.setTag("rowType_" + c.getString(c.getColumnIndex("identifier")));

			// Add type cell
			llCell = inflater.inflate(R.layout.type_chart_cell_label, null);

			TextView mType = AppTools.createTextViewType(activity, c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("identifier")), null);
			mType.setLayoutParams(paramsSubView);

			RelativeLayout rlLeftBar = llCell.findViewById(R.id.RLLeftBarCell);
			rlLeftBar.setVisibility(View.VISIBLE);
			rlLeftBar.addView(mType);

			llRow.addView(llCell);

			// Six value cells match the six team slots; loadTabDamageTaken addresses them as slot
			// + 1.
			for (int i = 0; i < 6; i++) {
				llCell = inflater.inflate(R.layout.type_chart_cell_value, null);

				llRow.addView(llCell);
			}

			llBody.addView(llRow);
		}

		c.close();

		return tabContent;
	}

	/**
	 * Builds one row per stat that is not battle-only, tagged "rowStat_" plus its stat_id for
	 * loadTabBaseStats to find.
	 */
	private View createTabBaseStats(LayoutInflater inflater, ViewGroup mContainer) {
		SQLiteDatabase db = activity.getDBInstance();

		View tabContent = inflater.inflate(R.layout.team_builder_tab_base_stats, mContainer, false);
		View llRow;

		LinearLayout llBody = tabContent.findViewById(R.id.LLStatsBody);
		
		Cursor c = db.rawQuery("select stat_id, short_name from stats where not is_battle_only order by stat_id", null);
		while (c.moveToNext()) {
			llRow = inflater.inflate(R.layout.team_builder_stat_row, null);

			llRow.setTag("rowStat_" + c.getString(c.getColumnIndex("stat_id")));

			TextView tvName = (TextView)llRow.findViewById(R.id.TVName);
			tvName.setText(c.getString(c.getColumnIndex("short_name")));

			llBody.addView(llRow);
		}

		c.close();

		return tabContent;
	}
	
	/**
	 * Creates six rows of four searchable move spinners, each starting on the placeholder list,
	 * and wires each spinner to save its choice.
	 */
	private View createTabMoves(LayoutInflater inflater, ViewGroup mContainer) {
		ViewGroup tabContent = (ViewGroup)inflater.inflate(R.layout.team_builder_tab_moves, mContainer, false);

		List<HashMap<String, String>> defaultMoveCollection = getPokemonMoves(null);

		for (int slot = 0; slot < 6; slot++) {
			View rlMoveLayout = inflater.inflate(R.layout.team_builder_moves_row, tabContent, false);

			for (int moveSlot = 0; moveSlot < spinnerIds.length; moveSlot++) {
				SearchableSpinner spinnerMove = rlMoveLayout.findViewById(spinnerIds[moveSlot]);
				spinnerMove.setAdapter(createMovesSpinnerAdapter(moveSlot, defaultMoveCollection));

				// The search dialog filters items by their "name" entry, the column the move query
				// returns.
				SearchableListDialog searchableDialog = spinnerMove.getDialog();
				searchableDialog.setFieldMatch("name");
				searchableDialog.setSearchFieldHint(R.string.search);
				searchableDialog.setSearchFieldIcon(R.drawable.icon_search);
				searchableDialog.setNoResultsText(R.string.no_results);

				// Final copies of both loop indexes, so each listener saves to its own pokemon
				// slot and move slot.
				final int pokemonSlot = slot, finalMoveSlot = moveSlot;
				spinnerMove.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> mAdapter, View mView, int mPosition, long mID) {
						((MovesSpinnerAdapter)mAdapter.getAdapter()).onItemSelected(mAdapter, mView, mPosition, mID);

						// The team is read at selection time, so a move is stored under whichever
						// team is currently selected.
						HashMap<String, String> team = (HashMap<String, String>)sTeams.getSelectedItem();
						HashMap<String, String> moveData = (HashMap<String, String>)mAdapter.getSelectedItem();

						// Choosing the placeholder stores its move_id of "0".
						teamBuilderManager.saveMove(pokemonSlot, finalMoveSlot, moveData.get("move_id"), team.get("value"));
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapter) {
						((MovesSpinnerAdapter)adapter.getAdapter()).onNothingSelected(adapter);
					}
				});
			}

			tabContent.addView(rlMoveLayout);
		}

		return tabContent;
	}

	/**
	 * Replaces the four move spinners in one slot's row with adapters over that pokemon's
	 * learnable moves.
	 */
	private void loadSpinnerMoves(String pokemonID, int pokemonSlot) {
		if (tabLayout == null) return;

		ViewGroup tabContent = (ViewGroup)tabLayout.getTabAt(2).content;

		List<HashMap<String, String>> moveCollection = getPokemonMoves(pokemonID);

		View rlMoveLayout = tabContent.getChildAt(pokemonSlot);

		for (int i = 0; i < spinnerIds.length; i++) {
			Spinner spinnerMove = rlMoveLayout.findViewById(spinnerIds[i]);
			spinnerMove.setAdapter(createMovesSpinnerAdapter(i, moveCollection));
		}
	}

	/**
	 * It is responsible to filter and sort pokemon moves
	 * @param pokemonID - pokemon id
	 * @return - a move collection
	 */
	private List<HashMap<String, String>> getPokemonMoves(String pokemonID) {
		// The placeholder is always the first item, so index 0 means "no move chosen" to
		// loadTabMoves.
		HashMap<String, String> defaultMove = new HashMap<String, String>() {{
			put("name", "#SLOT#");
			put("move_id", "0");
		}};

		if (pokemonID == null || pokemonID.isEmpty()) {
			return Collections.singletonList(defaultMove);
		}

		SQLiteDatabase db = activity.getDBInstance();

		// distinct keeps one row per move when it appears several times for the pokemon; when the
		// trimmed power is not a nonzero number, SQLite treats it as false and the row gets '0',
		// and sorting by name orders the spinner list.
		final String query = "select distinct " +
			"m.move_id, " +
			"m.name, " +
			"dc.name as class, " +
			"t.name as type_name, " +
			"t.identifier as type_identifier, " +
			"(case when trim(m.power) then m.power else '0' end) as power " +
			"from pokemon_moves as pm " +
			"inner join moves as m using(move_id) " +
			"inner join damage_class as dc using(damage_class_id) " +
			"inner join types as t using(type_id) " +
			"where pm.pokemon_id = ? " +
			"order by m.name";

		List<HashMap<String, String>> moveCollection = SQLiteUtils.query(query, db, new String[]{ pokemonID });
		// Inserting at index 0 puts the placeholder ahead of the name-sorted moves.
		moveCollection.add(0, defaultMove);

		return moveCollection;
	}

	/**
	 * Wraps the adapter so the "#SLOT#" placeholder shows as the move string plus the slot number;
	 * move slot 2 shows " #3" after that string.
	 */
	private MovesSpinnerAdapter createMovesSpinnerAdapter(final int slot, List<HashMap<String, String>> moveCollection) {
		final String moveText = activity.getString(R.string.move);

		return new MovesSpinnerAdapter(activity, moveCollection) {
			@Override
			public void setViewText(TextView mView, String text) {
				super.setViewText(mView, text.equals("#SLOT#") ? moveText + " #" + (slot + 1) : text);
			}

			@Override
			public void setDropDownViewText(View mView, String text) {
				super.setDropDownViewText(mView, text.equals("#SLOT#") ? moveText + " #" + (slot + 1) : text);
			}
		};
	}

	/**
	 * Tab order fixes the indexes used elsewhere: 0 damage taken, 1 base stats, 2 moves.
	 */
	private void setupTabLayout(View mView, LayoutInflater mThemeInflater) {
		final RelativeLayout tabContainer = mView.findViewById(R.id.RLTabContainer);

		tabLayout = mView.findViewById(R.id.TabLayout);

		// Create tabs
		tabLayout.addTab(
			new TabLayout.Tab(activity.getString(R.string.damage_taken), createTabDamageTaken(mThemeInflater, tabContainer))
				.setTag("damage_taken")
		);

		tabLayout.addTab(
			new TabLayout.Tab(activity.getString(R.string.base_stats), createTabBaseStats(mThemeInflater, tabContainer))
				.setTag("base_stats")
		);

		tabLayout.addTab(
			new TabLayout.Tab(activity.getString(R.string.moves), createTabMoves(mThemeInflater, tabContainer))
				.setTag("moves")
		);

		// Only one tab's content sits in the container at a time, so a page change swaps the
		// views.
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// dummy
			}

			@Override
			public void onPageSelected(final int newPosition) {
				View content = (View)tabLayout.getTabAt(newPosition).content;

				tabContainer.removeAllViews();
				tabContainer.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// dummy
			}
		});

		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.notifyDataSetChanged();
		// Sets the first tab as current once all tabs and the page listener are in place.
		tabLayout.setCurrentPosition(0);
	}
}
