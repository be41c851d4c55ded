/*
 * Builds the damage calculator tab. It fills two name fields, a searchable move list and two
 * ability lists from the activity's SQLite database. A button passes the chosen values into a
 * DamageCalculator and shows the result with both names and pictures. Every list entry is a
 * HashMap of column name to string, as SQLiteUtils.query returns it, and those same maps go to the
 * adapters and then to the calculator. Touching a list reorders it so the entries tied to the name
 * typed in the matching field come first.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.app.SearchableListDialog;
import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.SearchableSpinner;
import com.pelmerio.pokeinfo.util.DamageCalculator;
import com.pelmerio.pokeinfo.widget.MovesSpinnerAdapter;
import com.pelmerio.pokeinfo.widget.SimpleSpinnerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ToolsTabDamageCalculator extends Fragment {
    /**
     * Holds the inflated layout. Once it is set, onCreateView returns this same view, so typed
     * values, list contents and listeners survive when the view is requested again.
     */
    private View view = null;
    private ToolsActivity activity;

    public ToolsTabDamageCalculator() {
    }

    public ToolsTabDamageCalculator(ToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab that the system restores, after a rotation say, comes through the empty constructor.
        this.activity = (ToolsActivity) context;
    }

    /**
     * Fills the move list with one map per move, sorted by name, holding move_id, name, class,
     * type_name, type_identifier and power. The SQLite case expression turns a blank or null power
     * into '0'. Moves of the types 'unknown' and 'shadow' are left out. The adapter also serves as
     * the selection listener, and the search dialog matches on the name key.
     */
    private void loadMoves(SearchableSpinner spinner) {
        ArrayList<HashMap<String, String>> data = SQLiteUtils.query(
                "select m.move_id, m.name, dc.name as class, t.name as type_name, t.identifier as type_identifier," +
                        " (case when trim(m.power) then m.power else '0' end) as power from moves as m" +
                        " inner join damage_class as dc using(damage_class_id)" +
                        " inner join types as t using(type_id)" +
                        " where t.identifier not in ('unknown', 'shadow') order by m.name", activity.getDBInstance());
        MovesSpinnerAdapter adapter = new MovesSpinnerAdapter(activity, data);
        SearchableListDialog searchableListDialog = spinner.getDialog();
        searchableListDialog.setFieldMatch("name");
        searchableListDialog.setSearchFieldHint(R.string.search);
        searchableListDialog.setSearchFieldIcon(R.drawable.icon_search);
        searchableListDialog.setNoResultsText(R.string.no_results);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(adapter);
    }

    /**
     * Fills an ability list in name order and puts an extra entry at index 0, with ability_id "0"
     * and an is_default flag, so a new list starts on the ignore choice. Its name, wrapped in "--
     * " marks, later reaches the calculator like any other ability name.
     */
    private void loadAbilities(Spinner spinner) {
        ArrayList<HashMap<String, String>> data = SQLiteUtils.query(
                "select ability_id, name from abilities order by name", activity.getDBInstance());
        data.add(0, new HashMap<String, String>() {{
            put("name", "-- " + activity.getString(R.string.ignore_ability) + " --");
            put("ability_id", "0");
            put("is_default", "t");
        }});
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(activity, data, "name");
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(adapter);
    }

    /**
     * Returns one map per ability of the given pokemon_id, holding only the name, in name order;
     * groupSpinnerItemsByPokemon matches these names against the list entries.
     */
    private ArrayList<HashMap<String, String>> getPokemonAbilities(String pokemonID) {
        return SQLiteUtils.query(
                "select a.name from pokemon_abilities as pa" +
                        " inner join abilities as a using(ability_id)" +
                        " where pa.pokemon_id = ? order by a.name", activity.getDBInstance(),
                new String[]{pokemonID});
    }

    /**
     * Same as getPokemonAbilities but for moves; distinct drops names that several pokemon_moves
     * rows for one pokemon_id would repeat.
     */
    private ArrayList<HashMap<String, String>> getPokemonMoves(String pokemonID) {
        return SQLiteUtils.query(
                "select distinct m.name from pokemon_moves as pm" +
                        " inner join moves as m using(move_id)" +
                        " where pm.pokemon_id = ? order by m.name", activity.getDBInstance(),
                new String[]{pokemonID});
    }

    /**
     * Reorders a list's own data in place. It first sorts by name with String.compareTo. If the
     * typed name is known, it then gives each entry a "group" key of "0" or "1" and sorts again by
     * that key. Collections.sort is stable, so name order holds inside each group. Example:
     * entries "-- ignore --", Alpha, Beta, Gamma with abilities Alpha and Gamma get groups 0, 0,
     * 1, 0 and end as ignore, Alpha, Gamma, Beta.
     */
    private void groupSpinnerItemsByPokemon(AutoCompleteTextView autoCompleteTextView, Spinner spinner) {
        ToolsActivity.PokemonData pokemonData = activity.findPokemonDataByName(autoCompleteTextView.getText().toString());
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) spinner.getAdapter();
        List<HashMap<String, String>> data = adapter.getData();
        // The list is reordered in place, so the chosen entry is found again afterwards.
        Object selected = spinner.getSelectedItem();

        Collections.sort(data, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                return lhs.get("name").compareTo(rhs.get("name"));
            }
        });

        if (pokemonData != null) {
            ArrayList<HashMap<String, String>> items = null;

            // The list is identified by its view id: the two ability lists compare against
            // abilities, the move list against moves.
            if (spinner.getId() == R.id.SAttackerAbility || spinner.getId() == R.id.SDefenderAbility) {
                items = getPokemonAbilities(pokemonData.id);
            } else if (spinner.getId() == R.id.SSMove) {
                items = getPokemonMoves(pokemonData.id);
            }

            for (HashMap<String, String> item : data) {
                // The key is reset to "1" on every call, so a grouping from an earlier name does
                // not linger.
                item.put("group", "1");

                // A normal entry moves to group "0" only if its name is still in items. The
                // default entry moves to "0" whenever items is not empty at the moment it is
                // visited.
                if (!item.containsKey("is_default") || items.isEmpty()) {
                    for (HashMap<String, String> map : items) {
                        if (item.get("name").equals(map.get("name"))) {
                            item.put("group", "0");
                            // Removing the match means a name returned once lifts only one entry,
                            // even if two list entries share it.
                            items.remove(map);
                            break; // To evade ConcurrentModificationException
                        }
                    }
                } else {
                    item.put("group", "0");
                }
            }

            Collections.sort(data, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    return lhs.get("group").compareTo(rhs.get("group"));
                }
            });
        }

        // Redraws in the new order, then selects the chosen map at its new index.
        adapter.notifyDataSetChanged();
        spinner.setSelection(data.indexOf(selected));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.tools_tab_damage_calculator, container, false);
        final AutoCompleteTextView actvAttackerPokemon = view.findViewById(R.id.ACTVAttackerPokemon);
        final AutoCompleteTextView actvDefenderPokemon = view.findViewById(R.id.ACTVDefenderPokemon);
        final SearchableSpinner ssMove = view.findViewById(R.id.SSMove);
        final Spinner sAttackerAbility = view.findViewById(R.id.SAttackerAbility);
        final Spinner sDefenderAbility = view.findViewById(R.id.SDefenderAbility);

        // On a finger lift the list is regrouped first. The touch is then handed to the spinner's
        // own onTouchEvent, so the spinner reacts to the new order.
        sAttackerAbility.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    groupSpinnerItemsByPokemon(actvAttackerPokemon, sAttackerAbility);
                }
                return v.onTouchEvent(event);
            }
        });

        sDefenderAbility.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    groupSpinnerItemsByPokemon(actvDefenderPokemon, sDefenderAbility);
                }
                return v.onTouchEvent(event);
            }
        });

        // The move list is grouped against the attacker's name field.
        ssMove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    groupSpinnerItemsByPokemon(actvAttackerPokemon, ssMove);
                }
                return v.onTouchEvent(event);
            }
        });

        activity.loadPokemon(actvAttackerPokemon);
        activity.loadPokemon(actvDefenderPokemon);
        loadMoves(ssMove);
        // Each ability list gets its own query result, so regrouping one never reorders the other.
        loadAbilities(sAttackerAbility);
        loadAbilities(sDefenderAbility);

        // One calculator lives as long as the view; each click sets all eight inputs again before
        // calculate.
        final DamageCalculator damageCalculator = new DamageCalculator(activity);

        view.findViewById(R.id.BTCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsActivity.PokemonData attackerPokemonData = activity.findPokemonDataByName(actvAttackerPokemon.getText().toString());

                // An unrecognised name ends the click with a warning, and any earlier result stays
                // on screen.
                if (attackerPokemonData == null) {
                    ContentDialog.showWarning(activity, activity.getString(R.string.warning),
                            activity.getString(R.string.enter_valid_pokemon_name), ContentDialog.BUTTON_OK, null);
                    return;
                }

                ToolsActivity.PokemonData defenderPokemonData = activity.findPokemonDataByName(actvDefenderPokemon.getText().toString());

                if (defenderPokemonData == null) {
                    ContentDialog.showWarning(activity, activity.getString(R.string.warning),
                            activity.getString(R.string.enter_valid_pokemon_name), ContentDialog.BUTTON_OK, null);
                    return;
                }

                damageCalculator.setAttackerPokemon(attackerPokemonData);
                damageCalculator.setDefenderPokemon(defenderPokemonData);
                // Numbers are read within bounds: level 1 to 100, attack and defense 1 to 255.
                // Unlike the stat tabs, the value read is not written back to the field.
                damageCalculator.setAttackerLevel(activity.parseInt(((EditText) view.findViewById(R.id.ETAttackerLevel)).getText(), 1, 100));
                damageCalculator.setAttackerAttack(activity.parseInt(((EditText) view.findViewById(R.id.ETAttackerAttack)).getText(), 1, 255));
                damageCalculator.setDefenderDefense(activity.parseInt(((EditText) view.findViewById(R.id.ETDefenderDefense)).getText(), 1, 255));
                // The move goes in as its whole loadMoves map, with class, type and power; the
                // abilities go in by name only.
                damageCalculator.setMove((HashMap<String, String>) ssMove.getSelectedItem());
                damageCalculator.setAttackerAbility(((HashMap<String, String>) sAttackerAbility.getSelectedItem()).get("name"));
                damageCalculator.setDefenderAbility(((HashMap<String, String>) sDefenderAbility.getSelectedItem()).get("name"));

                // The two returned numbers are shown joined by a dash, so {18, 22} appears as
                // "18-22".
                int[] damage = damageCalculator.calculate();

                ((TextView) view.findViewById(R.id.TVDamage)).setText(damage[0] + "-" + damage[1]);
                ((TextView) view.findViewById(R.id.TVAttackerName)).setText(attackerPokemonData.name);
                ((TextView) view.findViewById(R.id.TVDefenderName)).setText(defenderPokemonData.name);
                ((AssetImageView) view.findViewById(R.id.AIVAttackerPicture)).setImagePath(attackerPokemonData.getMainImagePath(), R.drawable.unknown_large);
                ((AssetImageView) view.findViewById(R.id.AIVDefenderPicture)).setImagePath(defenderPokemonData.getMainImagePath(), R.drawable.unknown_large);
                // The result block appears only once its fields are filled, and it stays visible
                // for later clicks.
                view.findViewById(R.id.RLResult).setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
}
