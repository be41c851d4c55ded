/*
 * A tab that gathers catch-rate inputs, feeds them into one CatchRateCalculator and shows that
 * calculator's text result. The layout is built once and cached, and the Pokémon list and the
 * database come from the host ToolsActivity. Choosing a Poké Ball shows only the extra fields
 * tagged for that ball. The HP bar and the HP text field update each other, and a flag keeps each
 * change from bouncing back. Calculate checks the entered names before it sets any other input.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.pokeinfo.util.CatchRateCalculator;
import com.pelmerio.pokeinfo.widget.HPBarView;
import com.pelmerio.pokeinfo.widget.ItemsSpinnerAdapter;
import com.pelmerio.pokeinfo.widget.SimpleSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolsTabCatchRateCalculator extends Fragment {

    /**
     * Set by the second constructor, or by onAttach when the system recreates the tab.
     */
    private ToolsActivity activity;
    /**
     * Cached so later onCreateView calls return the same view with the user's input still in it.
     */
    private View view = null;
    /**
     * Reused across Calculate clicks; each click overwrites the inputs it sets. The source Pokémon
     * is set only while its section is visible, so otherwise the calculator keeps any earlier
     * source.
     */
    private CatchRateCalculator crc = new CatchRateCalculator();
    /**
     * False while the bar writes into the HP field, so the text watcher does not push the same
     * value back into the bar.
     */
    private boolean updateHPBarView = true;
    private HPBarView hpBarView;

    public ToolsTabCatchRateCalculator() {
    }

    public ToolsTabCatchRateCalculator(ToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab that the system restores, after a rotation say, comes through the empty constructor.
        this.activity = (ToolsActivity) context;
    }

    private void loadPokeballs(Spinner spinner) {
        // Lists only the items in the 'pokeballs' category, sorted by name.
        final ArrayList<HashMap<String, String>> data = SQLiteUtils
                .query("select " +
                        "i.name, " +
                        "i.identifier " +
                        "from items as i " +
                        "inner join item_categories as ic using(item_category_id) " +
                        "where ic.identifier = 'pokeballs' " +
                        "order by i.name", this.activity.getDBInstance());
        final ItemsSpinnerAdapter adapter = new ItemsSpinnerAdapter(this.activity, data);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each child of LLPokeballFields may carry a comma-separated tag of ball
                // identifiers. Every child is hidden first and shown again if any of its tags
                // equals the chosen identifier, so a child tagged "a,b" appears for ball a or ball
                // b. Untagged children stay hidden.
                final String identifier = data.get(position).get("identifier");
                final LinearLayout linearLayout = (LinearLayout)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.LLPokeballFields);
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    final View view_i = linearLayout.getChildAt(i);
                    view_i.setVisibility(View.GONE);
                    final String[] tag =  view_i.getTag() != null ? view_i.getTag().toString().split(",") : null;
                    if (tag != null) {
                        for (String tag_x : tag) {
                            if (tag_x.equals(identifier)) {
                                view_i.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Set Pokéball selection to Poké Ball
        for (int i = 0; i < data.size(); i++) {
            // Preselects "poke-ball"; this runs the listener above, which needs this.view to be
            // set already. If no row matches, the spinner keeps its default selection.
            if (data.get(i).get("identifier").equals("poke-ball")) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned as is, so the setup below runs only once.
        if (this.view != null) return this.view;
        this.view = inflater.inflate(R.layout.tools_tab_catch_rate_calculator, container, false);

        // Load the Pokémon list into the source and target name fields.
        this.activity.loadPokemon((AutoCompleteTextView)this.view.findViewById(R.id.ACTVSourcePokemon));
        // The first call reads the Pokémon list from the database; this second call reuses the
        // cached list and only attaches an adapter.
        this.activity.loadPokemon((AutoCompleteTextView)this.view.findViewById(R.id.ACTVTargetPokemon));

        final Spinner spPokeball = (Spinner)this.view.findViewById(R.id.SPokeball);
        loadPokeballs(spPokeball);

        // Options come from CatchRateCalculator.statusEffects, and the adapter also serves as the
        // spinner's selection listener.
        final SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this.activity, CatchRateCalculator.statusEffects, "name");
        final Spinner spinner = (Spinner)this.view.findViewById(R.id.SStatusEffect);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(adapter);

        this.hpBarView = (HPBarView)this.view.findViewById(R.id.HPBarView);
        this.hpBarView.setOnValueChangedListener(new HPBarView.OnValueChangedListener() {
            @Override
            public void onValueChange(int value, int oldValue) {
                // The guard is lowered only for the setText call and raised again right after.
                updateHPBarView = false;
                ((EditText)view.findViewById(R.id.ETHPLeft)).setText(String.valueOf(value));
                updateHPBarView = true;
            }
        });
        ((EditText)this.view.findViewById(R.id.ETHPLeft)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updateHPBarView) {
                    // The field's text is clamped to 1..100 before it moves the bar, so an empty
                    // field sets the bar to 1.
                    hpBarView.setValue(activity.parseInt(editable, 1, 100));
                }
            }
        });
        this.hpBarView.setValue(100);

        this.view.findViewById(R.id.BTCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target name must match a loaded Pokémon, ignoring case and outer spaces.
                // Otherwise a warning appears and nothing is calculated.
                final ToolsActivity.PokemonData targetPokemonData = activity.findPokemonDataByName(
                        ((TextView) ToolsTabCatchRateCalculator.this.view.findViewById(R.id.ACTVTargetPokemon)).getText().toString());
                if (targetPokemonData == null) {
                    ContentDialog.showWarning(activity, activity.getString(R.string.warning),
                            activity.getString(R.string.enter_valid_pokemon_name), ContentDialog.BUTTON_OK, null);
                    return;
                } else {
                    crc.setTargetPokemonData(targetPokemonData);
                }

                // The source name is read and checked only when its section is visible.
                if (ToolsTabCatchRateCalculator.this.view.findViewById(R.id.LLSourcePokemon).getVisibility() == View.VISIBLE) {
                    final ToolsActivity.PokemonData sourcePokemonData = activity.findPokemonDataByName(
                            ((TextView) ToolsTabCatchRateCalculator.this.view.findViewById(R.id.ACTVSourcePokemon)).getText().toString());
                    if (sourcePokemonData == null) {
                        ContentDialog.showWarning(activity, activity.getString(R.string.warning),
                                activity.getString(R.string.enter_valid_pokemon_name), ContentDialog.BUTTON_OK, null);
                        return;
                    } else {
                        crc.setSourcePokemonData(sourcePokemonData);
                    }
                }

                // The selected item is one of the name/identifier rows from loadPokeballs, and
                // only its identifier goes to the calculator.
                final HashMap<String, String> item = (HashMap<String, String>)spPokeball.getSelectedItem();
                crc.setPokeball(item.get("identifier"));

                final int statusEffectPos = ((Spinner)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.SStatusEffect)).getSelectedItemPosition();
                // Each status effect keeps its modifier as a string under "value", parsed here to
                // a float.
                crc.setStatusEffectMod(Float.parseFloat(CatchRateCalculator.statusEffects.get(statusEffectPos).get("value")));

                final int targetGenderViewId = ((RadioGroup)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.RGTargetGender)).getCheckedRadioButtonId();
                // The checked radio button's tag holds the gender string passed to the calculator.
                crc.setTargetGender(ToolsTabCatchRateCalculator.this.view.findViewById(targetGenderViewId).getTag().toString());

                final int sourceGenderViewId = ((RadioGroup)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.RGSourceGender)).getCheckedRadioButtonId();
                crc.setSourceGender(ToolsTabCatchRateCalculator.this.view.findViewById(sourceGenderViewId).getTag().toString());

                // HP percent comes from the bar, which the field keeps in sync.
                crc.setPercentHP(hpBarView.getValue());
                crc.setTargetLevel(activity.parseInt(((EditText)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.ETTargetLevel)).getText(), 1, 100));
                crc.setSourceLevel(activity.parseInt(((EditText)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.ETSourceLevel)).getText(), 1, 100));
                crc.setWaterBattlefield(((CheckBox)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.CBIsWaterBattlefield)).isChecked());
                crc.setCaughtPreviously(((CheckBox)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.CBCaughtPreviously)).isChecked());
                crc.setInsideCaveOrNight(((CheckBox)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.CBIsInsideCaveOrNight)).isChecked());
                crc.setFishing(((CheckBox)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.CBIsFishing)).isChecked());
                // Levels are clamped to 1..100 and the battle turn to 1..99; empty fields fall
                // back to the minimum.
                crc.setBattleTurn(activity.parseInt(((EditText)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.ETBattleTurn)).getText(), 1, 99));
                ((TextView)ToolsTabCatchRateCalculator.this.view.findViewById(R.id.TVCaptureRate)).setText(crc.toString());
                // The result area becomes visible after the first complete calculation and stays
                // visible.
                ToolsTabCatchRateCalculator.this.view.findViewById(R.id.LLCaptureRate).setVisibility(View.VISIBLE);
            }
        });
        return this.view;
    }
}
