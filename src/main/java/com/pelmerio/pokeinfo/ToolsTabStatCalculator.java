/*
 * Builds the stat calculator tab. It creates one row per stat that is not battle-only, each taking
 * an IV and an EV, and the button fills in each resulting stat for the named Pokemon at the chosen
 * level and nature. Rows are matched to pokemon_stats by stat_id, and HP, found by its short name,
 * uses calculateHP. The nature multiplier is static state on StatCalculator and is reset before
 * every stat.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.pokeinfo.util.StatCalculator;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class ToolsTabStatCalculator extends Fragment {
    /**
     * Cached so that a repeat onCreateView returns the same rows and entered values.
     */
    private View view = null;
    private ToolsActivity activity;

    public ToolsTabStatCalculator() {
    }

    public ToolsTabStatCalculator(ToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab that the system restores, after a rotation say, comes through the empty constructor.
        this.activity = (ToolsActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.tools_tab_stat_calculator, container, false);
        final ArrayList<StatCalculatorRow> statCalculatorRowList = new ArrayList<>();

        activity.loadPokemon((AutoCompleteTextView) view.findViewById(R.id.ACTVPokemon));
        activity.loadNatures((Spinner) view.findViewById(R.id.SNature));

        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.LLTBody);
        final SQLiteDatabase db = activity.getDBInstance();
        // Battle-only stats get no row; rows appear in stat_id order.
        Cursor cursorStats = db.rawQuery("select stat_id, short_name from stats where not is_battle_only order by stat_id", null);

        while (cursorStats.moveToNext()) {
            String shortName = cursorStats.getString(cursorStats.getColumnIndex("short_name"));
            String statID = cursorStats.getString(cursorStats.getColumnIndex("stat_id"));
            View row = inflater.inflate(R.layout.stat_calculator_row, null);
            ((TextView) row.findViewById(R.id.TVName)).setText(shortName);

            StatCalculatorRow statCalculatorRow = new StatCalculatorRow();
            statCalculatorRow.fieldIV = (EditText) row.findViewById(R.id.ETFieldIV);
            statCalculatorRow.fieldEV = (EditText) row.findViewById(R.id.ETFieldEV);
            statCalculatorRow.fieldResult = (EditText) row.findViewById(R.id.ETResult);
            statCalculatorRow.baseStat = (TextView) row.findViewById(R.id.TVBaseStat);
            statCalculatorRow.id = statID;
            statCalculatorRow.name = shortName;

            statCalculatorRowList.add(statCalculatorRow);
            llBody.addView(row);
        }

        cursorStats.close();

        view.findViewById(R.id.BTCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pokemonName = ((TextView) view.findViewById(R.id.ACTVPokemon)).getText().toString();
                ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByName(pokemonName);

                if (pokemonData == null) {
                    ContentDialog.showWarning(activity, activity.getString(R.string.warning),
                            activity.getString(R.string.enter_valid_pokemon_name), ContentDialog.BUTTON_OK, null);
                } else {

                    EditText etLevel = (EditText) view.findViewById(R.id.ETLevel);
                    // The level is read within 1 to 100 and written back, so the field shows the
                    // value actually used.
                    int level = activity.parseInt(etLevel.getText(), 1, 100);
                    etLevel.setText(String.valueOf(level));

                    HashMap<String, String> nature = (HashMap<String, String>) ((Spinner) view.findViewById(R.id.SNature)).getSelectedItem();
                    // A nature counts as neutral when its description equals the localized neutral
                    // string; its increased and decreased stat ids are then skipped.
                    boolean isNeutralNature = nature.get("description").equals(activity.getString(R.string.neutral));

                    // Only stats with a pokemon_stats row get a result; any other row keeps its
                    // old value.
                    Cursor cursor = db.rawQuery("select stat_id, base_value from pokemon_stats where pokemon_id = ?", new String[]{pokemonData.id});

                    while (cursor.moveToNext()) {
                        String statID = cursor.getString(cursor.getColumnIndex("stat_id"));
                        int baseValue = cursor.getInt(cursor.getColumnIndex("base_value"));
                        for (StatCalculatorRow row : statCalculatorRowList) {
                            if (row.id.equals(statID)) {
                                // The IV is bounded to 0 to MAX_IV and the EV to 0 to MAX_EV; both
                                // are written back so the fields match what was computed.
                                int iv = activity.parseInt(row.fieldIV.getText(), 0, StatCalculator.MAX_IV);
                                int ev = activity.parseInt(row.fieldEV.getText(), 0, StatCalculator.MAX_EV);
                                row.fieldIV.setText(String.valueOf(iv));
                                row.fieldEV.setText(String.valueOf(ev));
                                row.baseStat.setText(String.valueOf(baseValue));
                                int result;

                                // The multiplier persists on StatCalculator between calls, so it
                                // is reset to 1 for every stat. Otherwise a stat after the raised
                                // one would still use 1.1. The raised stat uses 1.1, the lowered
                                // one 0.9.
                                StatCalculator.setNatureValue(1);

                                if (!isNeutralNature) {
                                    if (nature.get("increased_stat_id").equals(statID)) {
                                        StatCalculator.setNatureValue(1.1f);
                                    } else if (nature.get("decreased_stat_id").equals(statID)) {
                                        StatCalculator.setNatureValue(0.9f);
                                    }
                                }

                                // HP is recognised by the short name "HP" and uses its own
                                // formula.
                                if (row.name.equals("HP"))
                                    result = StatCalculator.calculateHP(baseValue, iv, ev, level);
                                else
                                    result = StatCalculator.calculate(baseValue, iv, ev, level);

                                row.fieldResult.setText(String.valueOf(result));
                                // Each stat_id has one row, so the search stops at the first
                                // match.
                                break;
                            }
                        }
                    }

                    cursor.close();
                }
            }
        });

        return view;
    }

    /**
     * Widgets of one stat row; id is the stat_id matched against pokemon_stats, and name is the
     * short name shown and tested for "HP".
     */
    private class StatCalculatorRow {
        public EditText fieldIV;
        public EditText fieldEV;
        public EditText fieldResult;
        public TextView baseStat;
        public String id;
        public String name;
    }
}
