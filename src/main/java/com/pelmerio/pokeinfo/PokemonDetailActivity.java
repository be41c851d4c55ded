/*
 * Shows the detail screen for one entry, chosen by the pokemon_id intent extra and an optional
 * form_identifier extra. onCreate reads one row from the SQLite database, joined to the national
 * dex, and fills the header fields. It then runs the load methods, which fill the type, stats,
 * abilities, damage-taken, egg-group, evolution, form and location sections, each with its own
 * query. The ids, name and type text set in onCreate are shared state that the loaders and button
 * handlers read. Form and evolution rows start a new instance of this activity with new extras,
 * and the buttons open the moves screen, toggle the favorite flag or close the screen.
 */
package com.pelmerio.pokeinfo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.util.FileUtils;
import com.pelmerio.globallib.util.StringUtils;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;
import com.pelmerio.pokeinfo.util.PokemonFavorite;
import com.pelmerio.pokeinfo.util.StatCalculator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PokemonDetailActivity extends AppCompatActivity {

    /**
     * Base stat value that fills one bar: each stat bar gets stat / 180 * 100, so 90 gives 50 and
     * 180 gives 100, and larger stats go past 100. The total bar divides by the row count times
     * this value.
     */
    public static final float STAT_PROGRESS_DIVIDER = 180.0f;

    /**
     * Favorite store created in onCreate and keyed by pokemonID; updateFavoriteButton reads it and
     * onBTFavoriteClick flips it.
     */
    private PokemonFavorite pf;

    /**
     * Read from the intent in onCreate. The species, chain and generation ids below are set only
     * when the main query returns a row, and the loaders pass them as query arguments.
     */
    private String pokemonID = null;
    private String pokemonSpeciesID = null;
    private String evolutionChainID = null;
    /**
     * Comes from the species row, but becomes "8" for the galarian form; it is sent unchanged to
     * the moves screen.
     */
    private String generationID = null;
    private SQLiteDatabase db = null;
    /**
     * Form extra from the intent; null or empty means no form. It decides the image file suffix,
     * whether the form's own name replaces the species name, and whether a base pokemon id is
     * looked up for the moves screen.
     */
    private String formIdentifier = null;
    /**
     * Type text returned by AppTools.loadPokemonType and used in the damage-taken toasts; it stays
     * empty until onCreate sets it.
     */
    private String pokemonType = "";
    /**
     * Species name, or the form's name when a form row matches. loadForms compares rows against it
     * to mark the current form, and it goes into the favorite toast and the moves screen intent.
     */
    private String pokemonName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            savedInstanceState.clear();
        }
        setContentView(R.layout.pokemon_detail_activity);
        pf = new PokemonFavorite(this);

        // Every loader below queries through this handle, so it must be set before any of them
        // runs.
        db = SQLiteHelper.getDatabase(this);
        Intent cIntent = getIntent();
        pokemonID = cIntent.getStringExtra("pokemon_id");
        // Joins pokemon, species, dex numbers and the pokedex table, kept to the national dex, to
        // get the national number and species data. Only the first row is used. With no row
        // nothing is filled and none of the loaders run.
        Cursor cursor = db.rawQuery("select ps.genus, ps.pokemon_species_id, ps.evolution_chain_id, pdn.pokedex_number, p.height, p.weight, ps.name, p.base_experience, ps.growth_rate, ps.gender_rate, ps.capture_rate, ps.base_happiness, ps.hatch_counter, ps.generation_id from pokemon as p inner join pokemon_species as ps using(pokemon_species_id) inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id) where p.pokemon_id = ? and pd.identifier = 'national'", new String[]{pokemonID});
        if (cursor.moveToFirst()) {
            pokemonSpeciesID = cursor.getString(cursor.getColumnIndex("pokemon_species_id"));
            evolutionChainID = cursor.getString(cursor.getColumnIndex("evolution_chain_id"));
            generationID = cursor.getString(cursor.getColumnIndex("generation_id"));
            String pokedexNumber = cursor.getString(cursor.getColumnIndex("pokedex_number"));
            pokemonName = cursor.getString(cursor.getColumnIndex("name"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            int weight = cursor.getInt(cursor.getColumnIndex("weight"));

            // Read only after the species row is found, because it can replace the name and
            // generation just taken from that row.
            formIdentifier = cIntent.getStringExtra("form_identifier");
            if (formIdentifier != null && !formIdentifier.isEmpty()) {
                // The galarian form is shown with generation 8 whatever the species row says,
                // which changes the generation the moves screen receives.
                if (formIdentifier.equals("galarian")) generationID = "8";
                // Looks up the form's own name; when no row matches, the species name from the
                // main query stays.
                Cursor cursor2 = db.rawQuery("select name, form_identifier from pokemon_forms where pokemon_id = ? and form_identifier = ?", new String[]{pokemonID, formIdentifier});
                if (cursor2.moveToFirst()) {
                    pokemonName = cursor2.getString(cursor2.getColumnIndex("name"));
                }
                cursor2.close();
            }
            // A negative gender rate hides the male/female row and shows the genderless label.
            // Otherwise formatPokemonGenderRate returns the two texts, male first and female
            // second.
            float genderRate = cursor.getFloat(cursor.getColumnIndex("gender_rate"));
            if (genderRate >= 0) {
                String[] rates = AppTools.formatPokemonGenderRate(genderRate);
                ((TextView) findViewById(R.id.TVGenderMale)).setText(rates[0]);
                ((TextView) findViewById(R.id.TVGenderFemale)).setText(rates[1]);
            } else {
                findViewById(R.id.TVGenderless).setVisibility(View.VISIBLE);
                findViewById(R.id.LLGender).setVisibility(View.GONE);
            }
            int hatchCounter = cursor.getInt(cursor.getColumnIndex("hatch_counter"));
            // A zero or negative hatch count leaves the field as laid out. Otherwise the count is
            // shown, followed by the minimum_steps text formatted with count times 255; for
            // example, 20 shows "20 " and then the text with 5100.
            if (hatchCounter > 0) {
                ((TextView) findViewById(R.id.TVEggCycles)).setText(hatchCounter + " " +
                        String.format(Locale.ENGLISH, getString(R.string.minimum_steps),
                                hatchCounter * 255));
            }

            ((TextView) findViewById(R.id.TVName)).setText(pokemonName);
            ((TextView) findViewById(R.id.TVNumber)).setText(getString(R.string.national_no) + " " +
                    String.format(Locale.ENGLISH, "%03d", Integer.parseInt(pokedexNumber)));
            ((TextView) findViewById(R.id.TVSpecies)).setText(cursor.getString(cursor.getColumnIndex("genus")) + " " + getString(R.string.pokemon));
            ((TextView) findViewById(R.id.TVHeight)).setText(AppTools.formatPokemonHeight(height));
            ((TextView) findViewById(R.id.TVWeight)).setText(AppTools.formatPokemonWeight(weight));
            ((TextView) findViewById(R.id.TVBaseExp)).setText(cursor.getString(cursor.getColumnIndex("base_experience")));
            ((TextView) findViewById(R.id.TVCaptureRate)).setText(cursor.getString(cursor.getColumnIndex("capture_rate")));
            ((TextView) findViewById(R.id.TVBaseHappiness)).setText(cursor.getString(cursor.getColumnIndex("base_happiness")));
            ((TextView) findViewById(R.id.TVGrowthRate)).setText(cursor.getString(cursor.getColumnIndex("growth_rate")));

            // The header rows above come straight from the main cursor, with the national number
            // zero-padded to three digits, so 7 shows as 007. The type text must be stored here
            // before loadDamageTaken builds its toast strings.
            pokemonType = AppTools.loadPokemonType(pokemonID, db, (LinearLayout) findViewById(R.id.LLType));
            // Each loader reads shared state set above: loadEggGroups and loadForms need
            // pokemonSpeciesID, loadEvolutions needs evolutionChainID, and loadForms compares rows
            // with the final pokemonName.
            loadStats();
            loadAbilities();
            loadDamageTaken();
            loadEggGroups();
            loadEvolutions();
            loadForms();
            loadLocations();

            // Sets the favorite icon from the stored flag once the id is known.
            updateFavoriteButton();

            // The image name is the national number, plus "-" and the form when one is set; number
            // 7 with no form gives 7.png. The main image is always listed even if its asset is
            // missing, and the shiny one only when its asset exists, so the pager has one or two
            // pages.
            String fileName = pokedexNumber + (formIdentifier != null && !formIdentifier.equals("") ? "-" + formIdentifier : "") + ".png";
            ArrayList<String> images = new ArrayList<>();
            images.add("imgs/pokemon/main/" + fileName);
            if (FileUtils.assetExists(this, "imgs/pokemon/shiny/" + fileName)) {
                images.add("imgs/pokemon/shiny/" + fileName);
            }
            setupViewPagerImages(images);
        }
        // The main cursor is closed only after all loaders, which open and close their own
        // cursors, have run.
        cursor.close();
    }

    /**
     * Called at startup and after each toggle.
     */
    private void updateFavoriteButton() {
        ImageButton btFavorite = findViewById(R.id.BTFavorite);
        // Shows icon_unfavorite while the id is a favorite and icon_favorite otherwise, so the
        // icon always offers the opposite action.
        btFavorite.setImageResource(pf.isFavorite(pokemonID) ? R.drawable.icon_unfavorite : R.drawable.icon_favorite);
    }

    /**
     * Resets every dot in the image nav row, then highlights the dot at selectedPos. The position
     * must be below the child count; there is one dot per pager page.
     */
    private void setSelectedImage(int selectedPos) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLImageNav);
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.image_nav);
        }
        ((ImageView) layout.getChildAt(selectedPos)).setImageResource(R.drawable.image_nav_selected);
    }

    /**
     * Builds one nav dot per image path and a pager with one page per path. Each page inflates
     * pokemon_detail_image and loads its asset path. Page changes move the dot highlight through
     * setSelectedImage.
     */
    private void setupViewPagerImages(final ArrayList<String> images) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLImageNav);
        // The same params are used for the dots here and for the pages added in instantiateItem.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < images.size(); i++) {
            ImageView img = new ImageView(this);
            layout.addView(img, params);
        }
        // The dot row stays hidden with a single image, since a lone dot tells nothing.
        if (layout.getChildCount() > 1) layout.setVisibility(View.VISIBLE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
        // Only onPageSelected does work; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelectedImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so checking identity is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent, then added to the container with the shared params.
                // The AssetImageView gets the asset path together with the unknown_large drawable.
                View view = LayoutInflater.from(PokemonDetailActivity.this).inflate(R.layout.pokemon_detail_image, null);
                AssetImageView imgPic = (AssetImageView) view.findViewById(R.id.AIVPicture);
                imgPic.setImagePath(images.get(position), R.drawable.unknown_large);
                container.addView(view, params);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned for that position.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }
        });
        // No page-change event has fired yet at setup, so the dot for the current item (the first
        // page) is highlighted here.
        setSelectedImage(viewPager.getCurrentItem());
    }

    /**
     * Adds one cell per type, in type id order, except unknown and shadow. Each cell shows the
     * factor that type deals to this entry, and a tap shows a toast explaining it.
     */
    private void loadDamageTaken() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLDamageTaken);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The subquery gathers the efficacy rows from the attacking type against each of this
        // pokemon's types. With more than one row it returns max times min divided by 100, which
        // for two factors is their product scaled back to percent: 200 and 50 give 100, and 200
        // and 200 give 400. With a single row it returns that row's factor.
        final String sql = "select t.name, t.identifier, (select case when count(*) > 1 then (max(damage_factor)*min(damage_factor))/100 else damage_factor end from type_efficacy where damage_type_id = t.type_id and target_type_id in ( select type_id from pokemon_types where pokemon_id = ?)) as total_damage from types as t where t.identifier not in ('unknown', 'shadow') order by t.type_id";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonID});
        while (cursor.moveToNext()) {
            final View view = inflater.inflate(R.layout.damage_taken_cell, null);
            String typeName = cursor.getString(cursor.getColumnIndex("name"));
            int totalDamage = cursor.getInt(cursor.getColumnIndex("total_damage"));
            // The label is the first three characters of the type name, so every name must have at
            // least three characters. The identifier goes to createTextViewType alongside it.
            TextView tvType = AppTools.createTextViewType(this, typeName.substring(0, 3), cursor.getString(cursor.getColumnIndex("identifier")), null);
            tvType.setLayoutParams(params);
            ((RelativeLayout) view.findViewById(R.id.RLType)).addView(tvType);
            // getDamageTakenData maps the factor to the cell text, background color, text color
            // and an effectiveness word, all read back from the returned ContentValues.
            ContentValues cv = AppTools.getDamageTakenData(this, totalDamage);
            TextView tv = (TextView) view.findViewById(R.id.TVValue);
            tv.setText(cv.getAsString("text"));
            tv.setBackgroundColor(cv.getAsInteger("bgColor"));
            tv.setTextColor(cv.getAsInteger("textColor"));
            // Built here so each listener keeps its own text; it uses pokemonType, which onCreate
            // sets before calling this method.
            final String toastText = typeName + " -> " + pokemonType + " = " + cv.getAsString("effectiveness");
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppTools.showToast(PokemonDetailActivity.this, toastText);
                }
            });
            layout.addView(view);
        }
        cursor.close();
    }

    /**
     * Joins the species' egg group names with ", "; with no rows the field is set to an empty
     * string.
     */
    private void loadEggGroups() {
        String eggGroups = "";
        String sql = "select eg.name from pokemon_egg_groups as peg inner join egg_groups as eg using(egg_group_id) where peg.pokemon_species_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonSpeciesID});
        while (cursor.moveToNext()) {
            // Puts the separator before every name except the first, so two groups read "first,
            // second".
            if (eggGroups != "") eggGroups += ", ";
            eggGroups += cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        ((TextView) findViewById(R.id.TVEggGroups)).setText(eggGroups);
    }

    /**
     * Replaces any existing stat rows with one row per stat of this pokemon, then adds a total row
     * with bold value, Min and Max labels.
     */
    private void loadStats() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLStats);
        layout.removeAllViews();
        String sql = "select s.short_name, ps.base_value from pokemon_stats as ps inner join stats as s using(stat_id) where ps.pokemon_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonID});
        int stat, total = 0;
        while (cursor.moveToNext()) {
            View view = inflater.inflate(R.layout.pokemon_stat, null);
            // The bar fill is stat / 180 * 100, truncated to an int, so 45 gives 25.
            stat = cursor.getInt(cursor.getColumnIndex("base_value"));

            ((ProgressBar) view.findViewById(R.id.PBStat)).setProgress((int) (stat / STAT_PROGRESS_DIVIDER * 100));

            // The running sum feeds the total row after the loop.
            total += stat;

            String name = cursor.getString(cursor.getColumnIndex("short_name"));
            String min, max;
            // StatCalculator keeps the nature value as shared state, so it is set just before each
            // calculation. HP uses 1 for both bounds. Other stats get the min with 0.9 and zeros
            // for the two middle arguments, and the max with 1.1 and MAX_IV and MAX_EV. Every call
            // passes 100 as the last argument.
            if (name.equals("HP")) {
                StatCalculator.setNatureValue(1);
                min = String.valueOf(StatCalculator.calculateHP(stat, 0, 0, 100));
                max = String.valueOf(StatCalculator.calculateHP(stat, StatCalculator.MAX_IV, StatCalculator.MAX_EV, 100));
            } else {
                StatCalculator.setNatureValue(0.9f);
                min = String.valueOf(StatCalculator.calculate(stat, 0, 0, 100));
                StatCalculator.setNatureValue(1.1f);
                max = String.valueOf(StatCalculator.calculate(stat, StatCalculator.MAX_IV, StatCalculator.MAX_EV, 100));
            }
            ((TextView) view.findViewById(R.id.TVName)).setText(name);
            ((TextView) view.findViewById(R.id.TVValue)).setText(String.valueOf(stat));
            ((TextView) view.findViewById(R.id.TVMin)).setText(min);
            ((TextView) view.findViewById(R.id.TVMax)).setText(max);

            layout.addView(view);
        }
        // Total row: the fill is total / (rows × 180) × 100, so six stats summing to 540 give 540
        // / 1080 × 100 = 50. The row count is read before the cursor closes. With no rows the
        // float division yields NaN, which the int cast turns into 0.
        View view = inflater.inflate(R.layout.pokemon_stat, null);
        ((ProgressBar) view.findViewById(R.id.PBStat)).setProgress((int) (total / (cursor.getCount() * STAT_PROGRESS_DIVIDER) * 100));
        cursor.close();
        ((TextView) view.findViewById(R.id.TVName)).setText(getString(R.string.total));
        TextView tvValue = (TextView) view.findViewById(R.id.TVValue);
        tvValue.setText(String.valueOf(total));
        tvValue.setTypeface(tvValue.getTypeface(), Typeface.BOLD);
        TextView tvMin = (TextView) view.findViewById(R.id.TVMin);
        tvMin.setText(getString(R.string.min));
        tvMin.setTypeface(tvMin.getTypeface(), Typeface.BOLD);
        TextView tvMax = (TextView) view.findViewById(R.id.TVMax);
        tvMax.setText(getString(R.string.max));
        tvMax.setTypeface(tvMax.getTypeface(), Typeface.BOLD);
        layout.addView(view);
    }

    /**
     * Joins ability names in slot order with ", "; the query adds " (Hidden)" to hidden ones, and
     * with no rows the field becomes empty.
     */
    private void loadAbilities() {
        String abilities = "";
        String sql = "select (case when pa.is_hidden then a.name || ' (Hidden)' else a.name end) as name from pokemon_abilities as pa inner join abilities as a using(ability_id) where pa.pokemon_id = ? order by pa.slot";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonID});
        while (cursor.moveToNext()) {
            if (abilities != "") abilities += ", ";
            abilities += cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        ((TextView) findViewById(R.id.TVAbilities)).setText(abilities);
    }

    /**
     * Lists the default forms of the species that have a main image asset. LLFormsBox is shown
     * only when at least one row was added.
     */
    public void loadForms() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLForms);
        int count = 0;
        // Joins the forms to their pokemon, species and national number, keeping only rows flagged
        // is_default. The mega stone item is left-joined, so forms without one still appear with a
        // null stone name.
        String sql = "select pf.form_identifier, pf.name, p.pokemon_id, pdn.pokedex_number, i.name as mega_stone from pokemon_forms as pf inner join pokemon as p using(pokemon_id) inner join pokemon_species as ps using(pokemon_species_id) inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id)left join items as i on i.item_id = pf.mega_stone_item_id where pd.identifier = 'national' and pf.is_default and ps.pokemon_species_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonSpeciesID});
        while (cursor.moveToNext()) {
            // Each row has its own try, so a failing row, such as an asset that cannot be opened,
            // is printed and skipped while the rest are still listed.
            try {
                final View view = inflater.inflate(R.layout.pokemon_forms_list_item, null);
                final String name = cursor.getString(cursor.getColumnIndex("name"));
                final String pokemon_id = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                final String form_identifier = cursor.getString(cursor.getColumnIndex("form_identifier"));
                // The row whose name equals pokemonName is the one on screen and is only
                // highlighted. Any other row opens a new detail screen with its own pokemon id and
                // form extras.
                if (!name.equals(pokemonName)) {
                    view.setBackgroundResource(R.drawable.list_item);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent cIntent = new Intent(PokemonDetailActivity.this, PokemonDetailActivity.class);
                            cIntent.putExtra("pokemon_id", pokemon_id);
                            cIntent.putExtra("form_identifier", form_identifier);
                            startActivity(cIntent);
                        }
                    });
                } else {
                    view.setBackgroundResource(R.drawable.list_item_selected);
                }
                // The image name is the national number, "-" and the form identifier, so number 7
                // with form x gives 7-x.png. Rows whose asset does not exist are not added and not
                // counted.
                String fileName = cursor.getString(cursor.getColumnIndex("pokedex_number")) + "-" + cursor.getString(cursor.getColumnIndex("form_identifier")) + ".png";
                String path = "imgs/pokemon/main/" + fileName;
                if (FileUtils.assetExists(this, path)) {
                    ((TextView) view.findViewById(R.id.TVTitle)).setText(name);
                    String megaStone = cursor.getString(cursor.getColumnIndex("mega_stone"));
                    // The stone line appears only for a non-empty stone name from the left join.
                    if (megaStone != null && !megaStone.equals("")) {
                        TextView tvMegaStone = (TextView) view.findViewById(R.id.TVMegaStone);
                        tvMegaStone.setVisibility(View.VISIBLE);
                        tvMegaStone.setText(getString(R.string.mega_stone) + " " + megaStone);
                    }
                    ImageView imageView = (ImageView) view.findViewById(R.id.IVPicture);
                    // The image is decoded straight from the asset stream, which is closed before
                    // the drawable is set.
                    InputStream is = getAssets().open(path);
                    Drawable d = Drawable.createFromStream(is, null);
                    is.close();
                    imageView.setImageDrawable(d);
                    layout.addView(view);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // The whole forms box stays hidden unless at least one row was added.
        if (count > 0) {
            findViewById(R.id.LLFormsBox).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the evolution chain as a tree, with one row per distinct pokemon id and form. Each
     * species is nested under the row of the species it evolves from, and each row's description
     * lists the conditions of its evolution methods.
     */
    public void loadEvolutions() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.LLEvolutions);
        // Lists every species of the chain with its default pokemon and national number, ordered
        // by position and then by evolution id. The left joins keep species with no evolution row,
        // giving them null trigger columns, and give one row per method to species with several.
        String sql = "select p.pokemon_id, ps.name, et.identifier, pe.time_of_day, pe.known_move_id, pe.minimum_level, pe.known_move_type_id, pe.party_pokemon_species_id, pe.near_mossy_rock, pe.minimum_happiness, pe.trigger_item_id, pdn.pokedex_number, ps.is_baby, pe.location_id, pe.minimum_affection, pe.minimum_beauty, pe.held_item_id, pe.near_icy_rock, v.name as version, pe.form_identifier, r.name as region, ps.evolves_pokemon_species_id, ps.pokemon_species_id, pe.needs_overworld_rain, pe.critical_hits, pe.spin_holding_sweet, pe.damage_taken, pe.minimum_candies from pokemon_species as ps left join pokemon_evolution as pe using(pokemon_species_id) left join evolution_trigger as et using(evolution_trigger_id) left join versions as v using(version_id) left join regions as r using(region_id) inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id) inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id and p.is_default where pd.identifier = 'national' and ps.evolution_chain_id = ? order by ps.position, pe.pokemon_evolution_id";
        Cursor cursor = db.rawQuery(sql, new String[]{evolutionChainID});
        final List<String> formInfo = new ArrayList<String>();
        // A single row means the chain holds only this species, so the no-evolution label is shown
        // instead of a tree.
        if (cursor.getCount() > 1) {
            Map<String, View> viewsMap = new HashMap<String, View>();
            Cursor cursor2;
            while (cursor.moveToNext()) {
                try {
                    final View view = inflater.inflate(R.layout.evolution_list_item, null);
                    // The tag lets later rows find this view by species id when attaching
                    // children.
                    view.setTag("pokemon_evolution_" + cursor.getString(cursor.getColumnIndex("pokemon_species_id")));
                    TextView tvDescription = (TextView) view.findViewById(R.id.TVDescription);
                    final String form_identifier = cursor.getString(cursor.getColumnIndex("form_identifier"));
                    final String pokemon_id = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                    LinearLayout content = (LinearLayout) view.findViewById(R.id.LLContent);
                    // Rows for other pokemon open a new detail screen with their id and form; the
                    // row for the shown pokemon is only highlighted.
                    if (!pokemonID.equals(pokemon_id)) {
                        content.setBackgroundResource(R.drawable.list_item);
                        content.setClickable(true);
                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                Intent cIntent = new Intent(getApplicationContext(), PokemonDetailActivity.class);
                                cIntent.putExtra("pokemon_id", String.valueOf(pokemon_id));
                                cIntent.putExtra("form_identifier", form_identifier);
                                startActivity(cIntent);
                            }
                        });
                    } else {
                        content.setBackgroundResource(R.drawable.list_item_selected);
                    }

                    // formInfo is reused across rows, so it is emptied before each row gathers its
                    // conditions.
                    formInfo.clear();

                    // A null trigger identifier marks a species with no evolution row, which gets
                    // the baby or basic label in the else branch. Otherwise each condition column
                    // that is set adds one phrase, in the order below.
                    if (!cursor.isNull(cursor.getColumnIndex("identifier"))) {
                        int minLevel = cursor.getInt(cursor.getColumnIndex("minimum_level"));
                        if (minLevel > 0)
                            formInfo.add(getString(R.string.level) + " " + minLevel);

                        if (cursor.getInt(cursor.getColumnIndex("minimum_happiness")) > 0)
                            formInfo.add(getString(R.string.happiness));

                        int minAffection = cursor.getInt(cursor.getColumnIndex("minimum_affection"));
                        if (minAffection > 0)
                            formInfo.add(minAffection + " " + getString(R.string.affection_in_pokemon_amie));

                        int minBeauty = cursor.getInt(cursor.getColumnIndex("minimum_beauty"));
                        if (minBeauty > 0) formInfo.add(minBeauty + " " + getString(R.string.beauty));

                        int minCandies = cursor.getInt(cursor.getColumnIndex("minimum_candies"));
                        if (minCandies > 0)
                            formInfo.add(minCandies + " " + getString(R.string.candies_pokemon_go));

                        int criticalHits = cursor.getInt(cursor.getColumnIndex("critical_hits"));
                        if (criticalHits > 0)
                            formInfo.add(String.format(getString(R.string.get_critical_hits), criticalHits));

                        if (cursor.getInt(cursor.getColumnIndex("spin_holding_sweet")) == 1)
                            formInfo.add(getString(R.string.spin_holding_sweet));

                        int damageTaken = cursor.getInt(cursor.getColumnIndex("damage_taken"));
                        if (damageTaken > 0)
                            formInfo.add(String.format(getString(R.string.have_damage_taken), damageTaken));

                        if (cursor.getInt(cursor.getColumnIndex("needs_overworld_rain")) == 1)
                            formInfo.add(getString(R.string.during_rain));

                        String timeOfDay = cursor.getString(cursor.getColumnIndex("time_of_day"));
                        if (timeOfDay != null && !timeOfDay.equals("")) {
                            // Capitalises the first letter and adds "time", so "night" becomes
                            // "Nighttime".
                            formInfo.add(Character.toUpperCase(timeOfDay.charAt(0)) + timeOfDay.substring(1) + "time");
                        }

                        // Each id column above zero is resolved to a name with its own short
                        // query; when the query finds no row, nothing is added for it.
                        int knownMoveID = cursor.getInt(cursor.getColumnIndex("known_move_id"));
                        if (knownMoveID > 0) {
                            cursor2 = db.rawQuery("select name from moves where move_id = " + knownMoveID, null);
                            if (cursor2.moveToFirst()) {
                                formInfo.add(String.format(getString(R.string.after_learned), cursor2.getString(cursor2.getColumnIndex("name"))));
                            }
                            cursor2.close();
                        }
                        int knownMoveTypeID = cursor.getInt(cursor.getColumnIndex("known_move_type_id"));
                        if (knownMoveTypeID > 0) {
                            cursor2 = db.rawQuery("select name from types where type_id = " + knownMoveTypeID, null);
                            if (cursor2.moveToFirst()) {
                                formInfo.add(String.format(getString(R.string.knowing_move), cursor2.getString(cursor2.getColumnIndex("name"))));
                            }
                            cursor2.close();
                        }
                        int locationID = cursor.getInt(cursor.getColumnIndex("location_id"));
                        if (locationID > 0) {
                            cursor2 = db.rawQuery("select (l.name || ' (' || r.name || ')') as name from locations as l inner join regions as r using(region_id) where l.location_id = " + locationID, null);
                            if (cursor2.moveToFirst()) {
                                formInfo.add(getString(R.string.at) + " " + cursor2.getString(cursor2.getColumnIndex("name")));
                            }
                            cursor2.close();
                        }
                        int partyPokemonSpeciesID = cursor.getInt(cursor.getColumnIndex("party_pokemon_species_id"));
                        if (partyPokemonSpeciesID > 0) {
                            cursor2 = db.rawQuery("select name from pokemon_species where pokemon_species_id = " + partyPokemonSpeciesID, null);
                            if (cursor2.moveToFirst()) {
                                formInfo.add(String.format(getString(R.string.level_up_with_in_party), cursor2.getString(cursor2.getColumnIndex("name"))));
                            }
                            cursor2.close();
                        }
                        // identifier cannot be null here because of the isNull check above, so
                        // equals is called on it directly.
                        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                        if (identifier.equals("trade")) {
                            formInfo.add(getString(R.string.trade));
                        }
                        int heldItemID = cursor.getInt(cursor.getColumnIndex("held_item_id"));
                        if (heldItemID > 0) {
                            cursor2 = db.rawQuery("select name from items where item_id = " + heldItemID, null);
                            if (cursor2.moveToFirst()) {
                                formInfo.add(getString(R.string.hold) + " " + cursor2.getString(cursor2.getColumnIndex("name")));
                            }
                            cursor2.close();
                        }
                        // Only use-item triggers look up the trigger item, and its id is passed as
                        // a bound argument.
                        if (identifier.equals("use-item")) {
                            cursor2 = db.rawQuery("select name from items where item_id = ?", new String[]{cursor.getString(cursor.getColumnIndex("trigger_item_id"))});
                            if (cursor2.moveToFirst()) {
                                formInfo.add(getString(R.string.use) + " " + cursor2.getString(cursor2.getColumnIndex("name")));
                            }
                            cursor2.close();
                        }
                        if (identifier.equals("shed")) {
                            formInfo.add(getString(R.string.empty_spot_party_pokeball_bag));
                        }
                        String version = cursor.getString(cursor.getColumnIndex("version"));
                        if (version != null && !version.equals("")) {
                            formInfo.add(getString(R.string.in_pokemon) + " " + version);
                        }
                        String region = cursor.getString(cursor.getColumnIndex("region"));
                        if (region != null && !region.equals("")) {
                            formInfo.add(getString(R.string._in) + " " + region);
                        }
                        if (cursor.getInt(cursor.getColumnIndex("near_mossy_rock")) == 1)
                            formInfo.add(getString(R.string.near_mossy_rock));

                        if (cursor.getInt(cursor.getColumnIndex("near_icy_rock")) == 1)
                            formInfo.add(getString(R.string.near_icy_rock));
                    } else {
                        // Species with no evolution row get only this label, in the field_value
                        // color.
                        formInfo.add(getString(cursor.getInt(cursor.getColumnIndex("is_baby")) == 1 ? R.string.baby_form : R.string.basic_form));
                        tvDescription.setTextColor(getResources().getColor(R.color.field_value));
                    }

                    // The gathered conditions are joined with ", " into one description.
                    String description = StringUtils.join(formInfo.toArray(new String[0]), ", ");

                    // The key is the pokemon id, plus "-" and the form when set. A repeated key
                    // means another evolution method for the same target: its description is
                    // appended to the first view's text with ", ", and the view just inflated is
                    // dropped.
                    String id = pokemon_id + ((form_identifier != null && !form_identifier.equals("")) ? "-" + form_identifier : "");
                    boolean add = true;
                    if (viewsMap.containsKey(id)) {
                        View tmpView = viewsMap.get(id);
                        TextView tmpTvDescription = (TextView) tmpView.findViewById(R.id.TVDescription);
                        String currentDescription = tmpTvDescription.getText().toString();
                        tmpTvDescription.setText(!currentDescription.equals("") ? currentDescription + ", " + description : description);
                        add = false;
                    }
                    if (!add) continue;
                    viewsMap.put(id, view);

                    // The image name uses the same number-plus-form rule as elsewhere, with the
                    // unknown drawable passed along for the picture.
                    String fileName = cursor.getString(cursor.getColumnIndex("pokedex_number")) + ((form_identifier != null && !form_identifier.equals("")) ? "-" + form_identifier : "") + ".png";
                    String path = "imgs/pokemon/main/" + fileName;
                    ((AssetImageView) view.findViewById(R.id.AIVPicture)).setImagePath(path, R.drawable.unknown);

                    // A form identifier is put through ucFirst and shown before the species name.
                    String displayName = ((form_identifier != null && !form_identifier.equals("")) ? StringUtils.ucFirst(form_identifier) + " " : "") + cursor.getString(cursor.getColumnIndex("name"));
                    ((TextView) view.findViewById(R.id.TVName)).setText(displayName);
                    tvDescription.setText(description);

                    String parentSpeciesID = cursor.getString(cursor.getColumnIndex("evolves_pokemon_species_id"));
                    // findViewWithTag searches the whole list, nested children included, for the
                    // parent species' row. A parent is found only if an earlier iteration added
                    // it.
                    View lastParentEvo = layout.findViewWithTag("pokemon_evolution_" + parentSpeciesID);
                    // A found parent takes this row into its LLChildren, and this row shows its
                    // arrow. The parent's VIndent is shown when the parent is itself nested, so
                    // deeper levels step further in. Rows without a parent go at the top level.
                    if (lastParentEvo != null) {
                        view.findViewById(R.id.LLEvolutionArrow).setVisibility(View.VISIBLE);
                        LinearLayout llChildren = (LinearLayout) lastParentEvo.findViewById(R.id.LLChildren);
                        if (lastParentEvo.getParent() != layout)
                            lastParentEvo.findViewById(R.id.VIndent).setVisibility(View.VISIBLE);
                        llChildren.setVisibility(View.VISIBLE);
                        llChildren.addView(view);
                    } else {
                        layout.addView(view);
                    }
                } catch (Exception e) {
                    // A failing row is printed and skipped, and the rest of the chain is still
                    // drawn.
                    e.printStackTrace();
                }
            }
        } else {
            findViewById(R.id.TVNoEvolution).setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Lists distinct location and version pairs for this pokemon. A non-empty cursor is handed to
     * AppTools.createLocationViews with the database and is not closed here; an empty one is
     * closed after the no-location label is shown.
     */
    public void loadLocations() {
        String sql = "select distinct l.name as location, pl.version_id from pokemon_location as pl inner join locations as l using(location_id) where pl.version_id is not null and pl.pokemon_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{pokemonID});
        if (cursor.getCount() > 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.LLLocations);
            AppTools.createLocationViews(layout, cursor, db);
        } else {
            findViewById(R.id.TVNoLocation).setVisibility(View.VISIBLE);
            cursor.close();
        }
    }

    // Event Handlers
    public void onBTShowMovesClick(View view) {
        // Stays null when no form is set, so the moves screen gets a null base id. With a form, it
        // becomes the lowest default pokemon id of the species.
        String basePokemonID = null;
        if (formIdentifier != null && !formIdentifier.equals("")) {
            Cursor cursor = db.rawQuery("select pokemon_id from pokemon where pokemon_species_id = ? and is_default order by pokemon_id limit 1", new String[]{pokemonSpeciesID});
            if (cursor.moveToFirst()) {
                basePokemonID = cursor.getString(0);
            }
            cursor.close();
        }
        // Sends the display name, both ids and the generation, which may have been set to 8 for
        // the galarian form.
        Intent cIntent = new Intent(this, PokemonMovesActivity.class);
        cIntent.putExtra("name", pokemonName);
        cIntent.putExtra("base_pokemon_id", basePokemonID);
        cIntent.putExtra("pokemon_id", pokemonID);
        cIntent.putExtra("generation_id", generationID);
        startActivity(cIntent);
    }

    /**
     * Toggles the stored flag, shows the matching message formatted with the name, then refreshes
     * the icon so it matches the new state.
     */
    public void onBTFavoriteClick(View view) {
        String message;
        if (pf.isFavorite(pokemonID)) {
            message = getString(R.string.removed_from_favorites);
            pf.save(pokemonID, false);
        } else {
            message = getString(R.string.added_to_favorites);
            pf.save(pokemonID, true);
        }
        AppTools.showToast(this, String.format(message, pokemonName));
        updateFavoriteButton();
    }

    public void onBTBackClick(View view) {
        // Closes this screen and returns to the one that started it.
        finish();
    }

}
