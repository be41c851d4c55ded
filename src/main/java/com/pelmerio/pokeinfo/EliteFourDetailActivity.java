/*
 * Shows one Elite Four member or champion, chosen by the elite_four_id string extra, and lists the
 * Pokémon on their team. onCreate reads the member's row and fills the name, specialty,
 * description, game and portrait, then calls loadPokemon, which reuses the db and eliteFourID
 * fields. When no row matches, onCreate returns before any of that and the team list stays
 * unfilled. Each team row shows the Pokémon's level and opens PokemonDetailActivity with its
 * pokemon_id.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

public class EliteFourDetailActivity extends AppCompatActivity {

    private SQLiteDatabase db;
    private String eliteFourID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elite_four_detail_activity);
        Intent intent = getIntent();
        eliteFourID = intent.getStringExtra("elite_four_id");
        db = SQLiteHelper.getDatabase(this);
        // A type_id of -1 has no types row, so the left join gives a null t.name and the case
        // expression substitutes 'Mixed'. The game column joins the names of every version in the
        // member's version group with slashes; for example, versions A and B give A/B.
        Cursor cursor = db.rawQuery("select el.name, el.image," +
                        "(case when el.type_id = -1 then 'Mixed' else t.name end) as type, " +
                        "el.information," +
                        "el.is_champion," +
                        "(select group_concat(name, '/') from versions where version_group_id = el.version_group_id) as game," +
                        "position,is_rematch " +
                        "from elite_four as el " +
                        "left join types as t using(type_id) " +
                        "where el.elite_four_id = ?", new String[]{eliteFourID}
        );
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        ((TextView) findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) findViewById(R.id.TVSpecialty)).setText(cursor.getString(cursor.getColumnIndex("type"))
                + "-" + getString(R.string.type_pokemon));
        TextView tvDescription = (TextView) findViewById(R.id.TVDescription);
        // Champions retitle the action bar and show their information text, or hide the
        // description when that text is empty. Other members show the Elite Four label followed by
        // their position; for example, position 2 gives the label then #2.
        if (cursor.getInt(cursor.getColumnIndex("is_champion")) == 1) {
            ((Button) findViewById(R.id.BTActionBarTitle)).setText(R.string.champion_detail);
            String information = cursor.getString(cursor.getColumnIndex("information"));
            if (!information.equals("")) {
                tvDescription.setText(information);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            tvDescription.setText(getString(R.string.elite_four) + " #"
                    + cursor.getString(cursor.getColumnIndex("position")));
        }
        ((TextView) findViewById(R.id.TVGame)).setText(cursor.getString(cursor.getColumnIndex("game")));
        // The stored image value is a file name resolved under imgs/elite_four/.
        String image = "imgs/elite_four/" + cursor.getString(cursor.getColumnIndex("image"));
        ((AssetImageView) findViewById(R.id.AIVPicture)).setImagePath(image, R.drawable.unknown);
        // Closed before loadPokemon opens its own cursor.
        cursor.close();
        loadPokemon();
    }

    private void loadPokemon() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.LLPokemon);
        // Only default forms and national-dex numbers are joined, ordered by that number, and the
        // level comes from the member's team row. A team entry whose Pokémon has no national-dex
        // row is dropped by the inner joins.
        Cursor cursor = db.rawQuery("select p.pokemon_id, ps.name," +
                " pdn.pokedex_number, efp.level" +
                " from pokemon_species as ps" +
                " inner join pokemon_dex_numbers as pdn using(pokemon_species_id)" +
                " inner join pokedex as pd using(pokedex_id)" +
                " inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id and p.is_default" +
                " inner join elite_four_pokemon as efp using(pokemon_id)" +
                " where pd.identifier = 'national' and efp.elite_four_id = ?" +
                " order by pdn.pokedex_number", new String[]{eliteFourID});
        // An empty result shows the no-information label instead of a list.
        if (cursor.getCount() > 0) {
            // Starting before the first row, moveToNext visits each row once.
            while (cursor.moveToNext()) {
                // Each row is built inside its own try, so a failure is printed, only that row is
                // left out, and the loop continues with the next one.
                try {
                    View view = inflater.inflate(R.layout.pokemon_list_item, null);
                    // Kept final for the click listener, which runs after the cursor has been
                    // closed.
                    final String pokemonID = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                    view.setBackgroundResource(R.drawable.list_item);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EliteFourDetailActivity.this, PokemonDetailActivity.class);
                            intent.putExtra("pokemon_id", pokemonID);
                            startActivity(intent);
                        }
                    });
                    // The image path has no form suffix; for example, number 6 gives
                    // imgs/pokemon/main/6.png.
                    String pokedexNumber = cursor.getString(cursor.getColumnIndex("pokedex_number"));
                    ((AssetImageView) view.findViewById(R.id.AIVPicture)).setImagePath("imgs/pokemon/main/" + pokedexNumber + ".png", R.drawable.unknown);
                    ((TextView) view.findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
                    AppTools.loadPokemonType(pokemonID, db, (LinearLayout) view.findViewById(R.id.LLItemList));
                    TextView tvRightText = (TextView) view.findViewById(R.id.TVRightText);
                    // The right-hand label reads the lv string, a space and the level, and it is
                    // made visible only here.
                    tvRightText.setText(getString(R.string.lv) + " " + cursor.getString(cursor.getColumnIndex("level")));
                    tvRightText.setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.TVDescription)).setText(AppTools.formatPokemonNo(pokedexNumber));
                    mLinearLayout.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            findViewById(R.id.TVNoInformation).setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
