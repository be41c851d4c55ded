/*
 * Builds the IV calculator tab. It creates one row per stat that is not battle-only, and a button
 * reads the level, nature, entered stat values and EVs for the named Pokemon. For each base stat
 * that Pokemon has, the matching row shows the base value, the stat range from IV 0 to
 * StatCalculator.MAX_IV, and the text from activity.calculateIVs. Rows are tied to stats by
 * stat_id. The nature multiplier is static state on StatCalculator and is set just before each
 * stat is computed.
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
public class ToolsTabIVCalculator extends Fragment {
    /**
     * Cached so that a repeat onCreateView returns the same rows and entered values.
     */
    private View view = null;
    private ToolsActivity activity;

    public ToolsTabIVCalculator() {
    }

    public ToolsTabIVCalculator(ToolsActivity activity) {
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

        view = inflater.inflate(R.layout.tools_tab_iv_calculator, container, false);
        // Filled once while the rows are built; the click handler walks it to find the row for
        // each stat_id.
        final ArrayList<IVCalculatorRow> ivCalculatorRowList = new ArrayList<>();

        activity.loadPokemon((AutoCompleteTextView) view.findViewById(R.id.ACTVPokemon));
        activity.loadNatures((Spinner) view.findViewById(R.id.SNature));

        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.LLTBody);
        final SQLiteDatabase db = activity.getDBInstance();
        // Battle-only stats get no row; rows appear in stat_id order.
        Cursor cursorStats = db.rawQuery("select stat_id, short_name from stats where not is_battle_only order by stat_id", null);

        while (cursorStats.moveToNext()) {
            String shortName = cursorStats.getString(cursorStats.getColumnIndex("short_name"));
            String statID = cursorStats.getString(cursorStats.getColumnIndex("stat_id"));
            View row = inflater.inflate(R.layout.iv_calculator_row, null);
            ((TextView) row.findViewById(R.id.TVName)).setText(shortName);

            IVCalculatorRow ivCalculatorRow = new IVCalculatorRow();
            ivCalculatorRow.fieldStat = (EditText) row.findViewById(R.id.ETFieldStat);
            ivCalculatorRow.fieldEV = (EditText) row.findViewById(R.id.ETFieldEV);
            ivCalculatorRow.range = (TextView) row.findViewById(R.id.TVRange);
            ivCalculatorRow.baseStat = (TextView) row.findViewById(R.id.TVBaseStat);
            ivCalculatorRow.possibleIVs = (TextView) row.findViewById(R.id.TVPossibleIVs);
            ivCalculatorRow.id = statID;
            ivCalculatorRow.name = shortName;

            ivCalculatorRowList.add(ivCalculatorRow);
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
                    // string; its stat ids are then ignored.
                    boolean isNeutralNature = nature.get("description").equals(activity.getString(R.string.neutral));

                    // Only stats with a pokemon_stats row are updated; any other row keeps what it
                    // showed before.
                    Cursor cursor = db.rawQuery("select stat_id, base_value from pokemon_stats where pokemon_id = ?", new String[]{pokemonData.id});

                    while (cursor.moveToNext()) {
                        String statID = cursor.getString(cursor.getColumnIndex("stat_id"));
                        int baseValue = cursor.getInt(cursor.getColumnIndex("base_value"));

                        for (IVCalculatorRow row : ivCalculatorRowList) {
                            if (row.id.equals(statID)) {
                                // HP is recognised by the short name "HP" and goes through
                                // calculateHP instead of calculate.
                                boolean isHP = row.name.equals("HP");
                                // The stat value is bounded to 0 to 999 and the EV to 0 to MAX_EV,
                                // and both are written back.
                                int statValue = activity.parseInt(row.fieldStat.getText(), 0, 999);
                                int ev = activity.parseInt(row.fieldEV.getText(), 0, StatCalculator.MAX_EV);
                                row.fieldStat.setText(String.valueOf(statValue));
                                row.fieldEV.setText(String.valueOf(ev));
                                row.baseStat.setText(String.valueOf(baseValue));

                                int range1;
                                int range2;

                                // The multiplier carries over between calls, so it is reset to 1
                                // for each stat before a nature may set it to 1.1 or 0.9. Without
                                // the reset, the stat after a boosted one would keep 1.1.
                                StatCalculator.setNatureValue(1);

                                if (!isNeutralNature) {
                                    if (nature.get("increased_stat_id").equals(statID)) {
                                        StatCalculator.setNatureValue(1.1f);
                                    } else if (nature.get("decreased_stat_id").equals(statID)) {
                                        StatCalculator.setNatureValue(0.9f);
                                    }
                                }

                                // range1 uses IV 0 and range2 uses MAX_IV with the same EV, level
                                // and nature, giving the lowest and highest possible stat.
                                if (isHP) {
                                    range1 = StatCalculator.calculateHP(baseValue, 0, ev, level);
                                    range2 = StatCalculator.calculateHP(baseValue, StatCalculator.MAX_IV, ev, level);
                                } else {
                                    range1 = StatCalculator.calculate(baseValue, 0, ev, level);
                                    range2 = StatCalculator.calculate(baseValue, StatCalculator.MAX_IV, ev, level);
                                }

                                row.range.setText(range1 + "-" + range2);
                                row.possibleIVs.setText(activity.calculateIVs(baseValue, level, ev, statValue, isHP));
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
    private class IVCalculatorRow {
        public EditText fieldStat;
        public EditText fieldEV;
        public TextView range;
        public TextView baseStat;
        public TextView possibleIVs;
        public String id;
        public String name;
    }
}
