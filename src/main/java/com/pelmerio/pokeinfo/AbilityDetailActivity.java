/*
 * Shows one ability, chosen by the ability_id string extra, and lists the Pokémon that have it,
 * split into a normal-ability section and a hidden-ability section. onCreate fills the name,
 * generation and description from one query, then calls loadPokemon, which reuses the db and
 * abilityID fields. If the ability has no row, onCreate returns early and neither the text nor the
 * Pokémon list is filled. Each Pokémon row opens PokemonDetailActivity with its pokemon_id, plus
 * its form_identifier when one is present.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

public class AbilityDetailActivity extends AppCompatActivity {
    private SQLiteDatabase db;
    private String abilityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ability_detail_activity);
        Intent intent = getIntent();
        abilityID = intent.getStringExtra("ability_id");
        db = SQLiteHelper.getDatabase(this);
        // The inner join on generations means an ability whose generation_id has no generations
        // row yields nothing and takes the early-return path.
        Cursor cursor = db.rawQuery(
                "select g.name as generation, a.name, a.description from abilities as a " +
                        "inner join generations as g using(generation_id) where a.ability_id = ?",
                new String[]{abilityID});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        ((TextView) findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) findViewById(R.id.TVGeneration)).setText(cursor.getString(cursor.getColumnIndex("generation")));
        ((TextView) findViewById(R.id.TVDescription)).setText(cursor.getString(cursor.getColumnIndex("description")));
        cursor.close();
        loadPokemon();
    }

    private void loadPokemon() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout llN = (LinearLayout) findViewById(R.id.LLPokemonN);
        final LinearLayout llH = (LinearLayout) findViewById(R.id.LLPokemonH);
        // Each section's tag serves as a has-entries flag. Seeding it with false matters because
        // the checks after the loop unbox getTag(), which would throw on a null tag.
        llN.setTag(false);
        llH.setTag(false);
        // Only national-dex entries are used, ordered by national number. The left join picks up a
        // form name only for the default form of a pokemon_id greater than the largest species id;
        // for every other Pokémon, pf stays null and the species name is shown instead.
        Cursor cursor = db.rawQuery(
                "select p.pokemon_id, (case when pf.name is not null then pf.name else ps.name end) as name," +
                        "pf.form_identifier," +
                        "pdn.pokedex_number," +
                        "pa.is_hidden " +
                        "from pokemon_species as ps " +
                        "inner join pokemon_dex_numbers as pdn using(pokemon_species_id) " +
                        "inner join pokedex as pd using(pokedex_id) " +
                        "inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id " +
                        "inner join pokemon_abilities as pa using(pokemon_id) " +
                        "left join pokemon_forms as pf on pf.pokemon_id = p.pokemon_id and pf.is_default " +
                        "and pf.pokemon_id > (select max(pokemon_species_id) from pokemon_species) " +
                        "where pd.identifier = 'national' and pa.ability_id = ? " +
                        "order by pdn.pokedex_number", new String[]{abilityID}
        );
        while (cursor.moveToNext()) {
            // Inflated with no parent; the row is attached to one of the two sections only at the
            // end of this iteration.
            View view = inflater.inflate(R.layout.pokemon_list_item, null);
            // Captured as a final so the click listener can use it, since the listener runs after
            // the cursor is closed.
            final String formIdentifier = cursor.getString(cursor.getColumnIndex("form_identifier"));
            final String pokemonID = cursor.getString(cursor.getColumnIndex("pokemon_id"));
            view.setBackgroundResource(R.drawable.list_item);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AbilityDetailActivity.this, PokemonDetailActivity.class);
                    intent.putExtra("pokemon_id", pokemonID);
                    // Only a non-empty form identifier is forwarded, so a null or empty one opens
                    // the detail screen without that extra.
                    if (formIdentifier != null && !formIdentifier.equals("")) {
                        intent.putExtra("form_identifier", formIdentifier);
                    }
                    startActivity(intent);
                }
            });
            final String pokedexNumber = cursor.getString(cursor.getColumnIndex("pokedex_number"));
            // Example: pokedex number 25 with no form gives imgs/pokemon/main/25.png; with form
            // identifier x it gives imgs/pokemon/main/25-x.png.
            final String imagePath = "imgs/pokemon/main/" + pokedexNumber +
                    (formIdentifier == null || formIdentifier.equals("") ? "" : "-" + formIdentifier) + ".png";
            ((AssetImageView) view.findViewById(R.id.AIVPicture)).setImagePath(imagePath, R.drawable.unknown);
            ((TextView) view.findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
            // AppTools fills the row's LLItemList container for this pokemon_id, using the same
            // database.
            AppTools.loadPokemonType(pokemonID, db, (LinearLayout) view.findViewById(R.id.LLItemList));
            ((TextView) view.findViewById(R.id.TVDescription)).setText(AppTools.formatPokemonNo(pokedexNumber));
            int isHidden = cursor.getInt(cursor.getColumnIndex("is_hidden"));
            // An is_hidden value of 1 sends the row to the hidden section; any other value,
            // including 0, puts it in the normal section.
            if (isHidden == 1) {
                llH.addView(view);
                llH.setTag(true);
            } else {
                llN.addView(view);
                llN.setTag(true);
            }
        }
        cursor.close();
        // A section that received no rows shows its own no-information message instead.
        if (!(boolean) llN.getTag()) {
            findViewById(R.id.TVNoInformationN).setVisibility(View.VISIBLE);
        }
        if (!(boolean) llH.getTag()) {
            findViewById(R.id.TVNoInformationH).setVisibility(View.VISIBLE);
        }
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
