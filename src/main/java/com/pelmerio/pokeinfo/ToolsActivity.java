/*
 * Hosts six calculator tabs in a TabLayout paged by a ViewPager, and stores the selected page
 * under "default_tab_tools" so the next launch reopens it. It also serves the tabs: one database
 * handle and the preferences, a Pokémon list read from the database once and reused by every
 * autocomplete field, the nature list, lookups into the cached Pokémon list, clamped number
 * parsing and an IV range search. When a Pokémon picker returns with this activity's request code
 * and RESULT_OK, the intent goes to the single registered OnSelectPokemonListener.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;
import com.pelmerio.pokeinfo.util.StatCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolsActivity extends AppCompatActivity {

    /**
     * onActivityResult forwards a result only when it carries this code and RESULT_OK.
     */
    public static final int SELECT_POKEMON_REQUEST_CODE = 1;

    /**
     * Filled by the first loadPokemon call. The find methods search only this list, so they return
     * null until loadPokemon has run.
     */
    private ArrayList<PokemonData> pokemonList = new ArrayList<>();
    private SharedPreferences preferences;
    /**
     * Holds one listener; a later setOnSelectPokemonListener call replaces the earlier one.
     */
    private OnSelectPokemonListener onSelectPokemonListener;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity);

        new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id)).load();

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Opened once here and lent to the tabs through getDBInstance.
        this.db = SQLiteHelper.getDatabase(this);

        final TabLayout tabLayout = findViewById(R.id.TabLayout);
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.stat_calculator), new ToolsTabStatCalculator(this)));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.damage_calculator), new ToolsTabDamageCalculator(this)));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.iv_calculator), new ToolsTabIVCalculator(this)));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.catch_rate_calculator), new ToolsTabCatchRateCalculator(this)));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.team_builder), new ToolsTabTeamBuilder(this)));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.natures), new ToolsTabNatures(this)));
        tabLayout.setViewPager((ViewPager)findViewById(R.id.ViewPager));
        // Every page change writes its position, so the saved value is always the last tab the
        // user selected.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                preferences.edit().putInt("default_tab_tools", position).apply();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Restores the saved tab; with nothing saved, 0 opens the first tab added above.
        tabLayout.setCurrentPosition(this.preferences.getInt("default_tab_tools", 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes and cancelled results are dropped, and so is a result that arrives
        // while no listener is set.
        if (requestCode == SELECT_POKEMON_REQUEST_CODE && resultCode == RESULT_OK) {
            if (this.onSelectPokemonListener != null) {
                this.onSelectPokemonListener.onSelectPokemon(intent);
            }
        }
    }

    public SQLiteDatabase getDBInstance() {
        return this.db;
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    public void setOnSelectPokemonListener(OnSelectPokemonListener listener) {
        this.onSelectPokemonListener = listener;
    }

    /**
     * Loads Pokémon data into an Auto Complete Text View and a list at the same time.
     * @param autoCompleteTextView Auto Complete Text View to set adapter.
     */
    public void loadPokemon(AutoCompleteTextView autoCompleteTextView) {
        // Only the first call queries; later calls reuse the list and only attach a new adapter.
        // The form join matches only default forms whose pokemon_id is above the largest species
        // id. Other rows get a null form_identifier and the species name, while a matched form row
        // takes the form name when the form has one. Rows are sorted by species name, not by the
        // displayed name.
        if (this.pokemonList.size() == 0) { // Load Pokémon data into a list
            Cursor cursor = this.db.rawQuery("select " +
                    "p.pokemon_id, " +
                    "p.weight, " +
                    "ps.capture_rate, " +
                    "pdn.pokedex_number, " +
                    "pf.form_identifier, " +
                    "(case when pf.name is not null then pf.name else ps.name end) as name " +
                    "from pokemon_species as ps " +
                    "inner join pokemon_dex_numbers as pdn using(pokemon_species_id) " +
                    "inner join pokedex as pd on pd.pokedex_id = pdn.pokedex_id and pd.identifier = 'national' " +
                    "inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id " +
                    "left join pokemon_forms as pf on pf.pokemon_id = p.pokemon_id " +
                    "and pf.is_default and pf.pokemon_id > (select max(pokemon_species_id) from pokemon_species) " +
                    "order by ps.name", null);
            while (cursor.moveToNext()) {
                PokemonData data = new PokemonData();
                data.id = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                data.formIdentifier = cursor.getString(cursor.getColumnIndex("form_identifier"));
                // An empty string instead of null lets getMainImagePath call equals without a null
                // check.
                if (data.formIdentifier == null) data.formIdentifier = "";
                data.name = cursor.getString(cursor.getColumnIndex("name"));
                data.weight = cursor.getInt(cursor.getColumnIndex("weight"));
                data.captureRate = cursor.getInt(cursor.getColumnIndex("capture_rate"));
                data.nationalNo = cursor.getString(cursor.getColumnIndex("pokedex_number"));
                this.pokemonList.add(data);
            }
            cursor.close();
        }
        if (autoCompleteTextView != null) {
            // Each field gets its own adapter, but all of them wrap the same cached list.
            autoCompleteTextView.setAdapter(new PokemonAdapter(this, R.layout.auto_complete_text_view, pokemonList));
        }
    }

    /**
     * Loads natures.
     * @param spinner Spinner to set adapter.
     * @return Natures.
     */
    public ArrayList<HashMap<String, String>> loadNatures(Spinner spinner) {
        // Escape quotes so the localized text is a valid SQL literal
        final String none = getString(R.string.neutral).replace("'", "''");
        // The description is the escaped neutral text when both stat ids match. Otherwise it reads
        // like "X+ / Y-" from the two short names. The ordering puts neutral natures last and
        // sorts the rest by increased stat id.
        final ArrayList<HashMap<String, String>> list = SQLiteUtils.query("select " +
                "n.name, " +
                "n.decreased_stat_id, " +
                "n.increased_stat_id, " +
                "si.short_name as increased_stat, " +
                "sd.short_name as decreased_stat, " +
                "(case when n.decreased_stat_id = n.increased_stat_id then '" + none + "' " +
                "else si.short_name || '+' || ' / ' || sd.short_name || '-' " +
                "end) as description " +
                "from natures as n " +
                "inner join stats as sd on sd.stat_id = n.decreased_stat_id " +
                "inner join stats as si on si.stat_id = n.increased_stat_id " +
                "order by (case when description = '" + none + "' then 1 else 0 end), n.increased_stat_id", this.db);
        // The spinner is optional; the list is returned either way, so a caller can read a
        // selected row by its position. The adapter is also the selection listener, which lets it
        // mark the chosen row in the dropdown.
        if (spinner != null) {
            NatureAdapter natureAdapter = new NatureAdapter(list);
            spinner.setAdapter(natureAdapter);
            spinner.setOnItemSelectedListener(natureAdapter);
        }
        return list;
    }

    /**
     * Find Pokémon data by name.
     * @param name The name of the Pokémon.
     * @return Pokémon data.
     */
    public PokemonData findPokemonDataByName(String name) {
        if (name == null) return null;
        // Both sides are lowercased and trimmed, so " pikachu" matches "Pikachu". With duplicate
        // names, the first entry in list order (species-name order) wins.
        name = name.toLowerCase().trim();
        for (PokemonData pokemonData : this.pokemonList) {
            if (pokemonData.name.toLowerCase().trim().equals(name)) {
                return pokemonData;
            }
        }
        return null;
    }

    /**
     * Find Pokémon data by ID.
     * @param id The ID of the Pokémon.
     * @return Pokémon data.
     */
    public PokemonData findPokemonDataByID(String id) {
        if (id == null) return null;
        for (PokemonData pokemonData : this.pokemonList) {
            // An exact string comparison against pokemon_id, with no trimming.
            if (pokemonData.id.equals(id)) {
                return pokemonData;
            }
        }
        return null;
    }

    /**
     * Converts a string to an integer between an interval.
     * @param value String to convert.
     * @param min Min value.
     * @param max Max value.
     * @return Integer between an interval.
     */
    public int parseInt(Editable value, int min, int max) {
        int intValue;
        try {
            // Empty or non-numeric text, or a number too big for an int, throws
            // NumberFormatException and becomes 0 before clamping. With min 1 and max 100, ""
            // gives 1, "250" gives 100 and "42" gives 42.
            intValue = Integer.parseInt(value.toString(), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            intValue = 0;
        }
        return Math.max(min, Math.min(max, intValue));
    }

    /**
     * The upward scan finds the lowest IV whose computed stat equals value, and the downward scan
     * finds the highest. Both scans test the same IVs, so either both find a match or neither
     * does. If IVs 14 and 15 both produce value, the result is "14-15"; a single match gives forms
     * like "7-7".
     */
    public String calculateIVs(int baseStat, int level, int ev, int value, boolean isHP) {
        int iv1 = -1;
        int iv2 = -1;
        for (int i = 0; i <= StatCalculator.MAX_IV; i++) {
            int calc = isHP ? StatCalculator.calculateHP(baseStat, i, ev, level) : StatCalculator.calculate(baseStat, i, ev, level);
            if (calc == value) {
                iv1 = i;
                break;
            }
        }
        for (int i = StatCalculator.MAX_IV; i >= 0; i--) {
            int calc = isHP ? StatCalculator.calculateHP(baseStat, i, ev, level) : StatCalculator.calculate(baseStat, i, ev, level);
            if (calc == value) {
                iv2 = i;
                break;
            }
        }
        if (iv1 != -1 && iv2 != -1) {
            return iv1 + "-" + iv2;
        } else {
            return "Invalid Value";
        }
    }

    public void onBTBackClick(View view) {
        finish();
    }

    /**
     * Interface to handle when a Pokémon is selected.
     */
    public interface OnSelectPokemonListener {
        void onSelectPokemon(Intent intent);
    }

    /**
     * A non-static inner class, so its methods can open the database through ToolsActivity.this.
     */
    public class PokemonData {
        public String id;
        public String formIdentifier;
        public String name;
        public String nationalNo;
        public int weight;
        public int captureRate;

        @Override
        public String toString() {
            return this.name;
        }

        public String[] getTypes() {
            final SQLiteDatabase db = SQLiteHelper.getDatabase(ToolsActivity.this);
            Cursor cursor = db.rawQuery("select group_concat(t.identifier, ',') from pokemon_types as pt " +
                    "inner join types as t using(type_id) " +
                    "where pt.pokemon_id = ? " +
                    "order by pt.slot", new String[]{this.id});
            // group_concat joins the type identifiers with commas. When moveToFirst finds no row,
            // two empty strings stand in.
            String[] types = cursor.moveToFirst() ? cursor.getString(0).split(",") : new String[]{"", ""};
            cursor.close();
            db.close();
            // A single type is padded with "", so a result from the padded branch always has two
            // entries.
            return types.length == 1 ? new String[] {types[0], ""} : types;
        }

        public boolean containsType(String type) {
            final SQLiteDatabase db = SQLiteHelper.getDatabase(ToolsActivity.this);
            Cursor cursor = db.rawQuery("select count(*) from pokemon_types as pt " +
                    "inner join types as t using(type_id) " +
                    "where pt.pokemon_id = ? and t.identifier = ? " +
                    "order by pt.slot", new String[]{this.id, type});
            // True only when at least one row matches both this Pokémon and the given type
            // identifier.
            boolean contains = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
            db.close();
            return contains;
        }

        private int getStatBaseValue(String statID) {
            final SQLiteDatabase db = SQLiteHelper.getDatabase(ToolsActivity.this);
            Cursor cursor = db.rawQuery("select base_value from pokemon_stats where stat_id = ? and pokemon_id = ?",
                    new String[]{statID, this.id});
            // Returns 0 when this Pokémon has no row for the requested stat id.
            int baseValue = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("base_value")) : 0;
            cursor.close();
            db.close();
            return baseValue;
        }

        public int getBaseSpeed() {
            // Looks up the stat_id "6" row.
            return getStatBaseValue("6");
        }

        public int getBaseHP() {
            // Looks up the stat_id "1" row.
            return getStatBaseValue("1");
        }

        public String getMainImagePath() {
            // For example, nationalNo "25" with formIdentifier "" gives
            // "imgs/pokemon/main/25.png", and with formIdentifier "x" gives
            // "imgs/pokemon/main/25-x.png".
            return "imgs/pokemon/main/" + this.nationalNo + (!this.formIdentifier.equals("") ? "-" + formIdentifier : "") + ".png";
        }

        public boolean evolvesWithMoonStone() {
            // Parses id as an integer, so a non-numeric id throws NumberFormatException. The
            // method returns true for ids 29 through 36, 39, 40, 300 and 301.
            final int id = Integer.parseInt(this.id);
            return (id >= 29 && id <= 36) || id == 39 || id == 40 || id == 300 || id == 301;
        }
    }

    /**
     * Items render through PokemonData.toString, so rows show and filter by name. getView adds an
     * icon from each entry's image path, sized to pokemon_icon_size, and passes R.drawable.unknown
     * as well.
     */
    private class PokemonAdapter extends ArrayAdapter<PokemonData> {
        public PokemonAdapter(Context context, int textViewResourceId, List<PokemonData> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final PokemonData data = getItem(position);
            final TextView textView = (TextView)view.findViewById(android.R.id.text1);
            final int size = ToolsActivity.this.getResources().getDimensionPixelSize(R.dimen.pokemon_icon_size);
            AppTools.setTextViewCompoundDrawableLeft(textView, data.getMainImagePath(), size, size, R.drawable.unknown);
            return view;
        }
    }

    /**
     * The closed spinner shows only the nature name through simple_spinner_item. The dropdown also
     * shows the description and a radio button that is checked on the selected row.
     */
    private class NatureAdapter extends SimpleAdapter implements AdapterView.OnItemSelectedListener {

        /**
         * Starts at 0 to match the spinner's initial selection. onItemSelected updates it once the
         * adapter is registered as the listener.
         */
        private int selectedPosition = 0;
        private ArrayList<HashMap<String, String>> data;

        public NatureAdapter(ArrayList<HashMap<String, String>> data) {
            super(ToolsActivity.this, data, R.layout.simple_spinner_item, new String[]{"name"}, new int[]{R.id.TVText});
            this.data = data;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one and inflates only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(ToolsActivity.this).inflate(R.layout.nature_spinner_dropdown_item, parent, false);
            }
            ((TextView)convertView.findViewById(R.id.TVName)).setText(this.data.get(position).get("name"));
            ((TextView)convertView.findViewById(R.id.TVDescription)).setText(this.data.get(position).get("description"));
            ((RadioButton)convertView.findViewById(R.id.RBCheckItem)).setChecked(position == this.selectedPosition);
            return convertView;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            this.selectedPosition = i;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
