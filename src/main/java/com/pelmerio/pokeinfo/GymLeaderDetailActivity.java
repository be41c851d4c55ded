/*
 * Shows one gym leader, chosen by the gym_leader_id string extra, with badge, specialty, gym
 * position, game, location, an optional rematch call day and the leader's team. onCreate reads a
 * single joined row, fills the header views and the two images, then calls loadPokemon, which
 * reuses the db and gymLeaderID fields. When no row matches, onCreate returns before filling
 * anything or loading the team. Each team row shows the level and opens PokemonDetailActivity with
 * its pokemon_id.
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

public class GymLeaderDetailActivity extends AppCompatActivity {

    private SQLiteDatabase db;
    private String gymLeaderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gym_leader_detail_activity);
        Intent intent = getIntent();
        gymLeaderID = intent.getStringExtra("gym_leader_id");
        db = SQLiteHelper.getDatabase(this);
        // Badges and locations are inner-joined, so a leader whose badge_id or location_id has no
        // matching row produces no result and hits the early return. Types are left-joined, and a
        // type_id of -1 becomes 'Mixed'. The game column concatenates the version names of the
        // leader's version group with slashes.
        Cursor cursor = db.rawQuery("select gl.name," +
                        " gl.image," +
                        " b.image as badge_image," +
                        " b.name as badge," +
                        " (case when gl.type_id = -1 then 'Mixed' else t.name end) as type," +
                        " l.name as location," +
                        "(select group_concat(name, '/') from versions where version_group_id = gl.version_group_id) as game," +
                        " gl.position," +
                        " gl.rematch_call_day," +
                        " gl.rematch_location," +
                        " gl.is_rematch" +
                        " from gym_leaders as gl" +
                        " inner join badges as b using(badge_id)" +
                        " inner join locations as l using(location_id)" +
                        " left join types as t using(type_id)" +
                        " where gl.gym_leader_id = ?",
                new String[]{gymLeaderID}
        );
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        ((TextView) findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) findViewById(R.id.TVBadge)).setText(cursor.getString(cursor.getColumnIndex("badge")));
        ((TextView) findViewById(R.id.TVSpecialty)).setText(cursor.getString(cursor.getColumnIndex("type"))
                + "-" + getString(R.string.type_pokemon));
        ((TextView) findViewById(R.id.TVPosition)).setText(getString(R.string.gym) + " #"
                + cursor.getString(cursor.getColumnIndex("position")));
        ((TextView) findViewById(R.id.TVGame)).setText(cursor.getString(cursor.getColumnIndex("game")));
        // The call-day block stays at its layout default unless a non-empty call day is stored;
        // null and empty strings are treated alike.
        String rematchCallDay = cursor.getString(cursor.getColumnIndex("rematch_call_day"));
        if (rematchCallDay != null && !rematchCallDay.equals("")) {
            findViewById(R.id.LLCallDay).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.TVCallDay)).setText(rematchCallDay);
        }
        // A non-empty rematch location replaces the gym's own location; when it is null or empty,
        // the name from locations is shown instead.
        String rematchLocation = cursor.getString(cursor.getColumnIndex("rematch_location"));
        ((TextView) findViewById(R.id.TVLocation)).setText(rematchLocation == null || rematchLocation.equals("")
                ? cursor.getString(cursor.getColumnIndex("location")) : rematchLocation);
        // The portrait and badge file names are resolved under imgs/gym_leader/ and imgs/badges/
        // respectively, each passed with the unknown drawable as the second argument.
        String image = "imgs/gym_leader/" + cursor.getString(cursor.getColumnIndex("image"));
        ((AssetImageView) findViewById(R.id.AIVPicture)).setImagePath(image, R.drawable.unknown);
        String badgeImage = "imgs/badges/" + cursor.getString(cursor.getColumnIndex("badge_image"));
        ((AssetImageView) findViewById(R.id.AIVBadge)).setImagePath(badgeImage, R.drawable.unknown);
        // Closed before loadPokemon runs its own query.
        cursor.close();
        loadPokemon();
    }

    private void loadPokemon() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.LLPokemon);
        // Selects national-dex numbers of default forms only, ordered by number, with the level
        // taken from this leader's team row. Team entries without a national-dex row are dropped
        // by the inner joins.
        Cursor cursor = db.rawQuery("select p.pokemon_id, ps.name, pdn.pokedex_number, glp.level" +
                " from pokemon_species as ps" +
                " inner join pokemon_dex_numbers as pdn using(pokemon_species_id)" +
                " inner join pokedex as pd using(pokedex_id)" +
                " inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id and p.is_default" +
                " inner join gym_leader_pokemon as glp using(pokemon_id)" +
                " where pd.identifier = 'national' and glp.gym_leader_id = ?" +
                " order by pdn.pokedex_number", new String[]{gymLeaderID});
        // With no team rows, the no-information label is shown and the loop is skipped.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // A per-row try keeps one failing row from stopping the rest; the exception is
                // printed and that row is not added.
                try {
                    View view = inflater.inflate(R.layout.pokemon_list_item, null);
                    // Final so the click listener can use it after the cursor is closed.
                    final String pokemonID = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                    view.setBackgroundResource(R.drawable.list_item);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(GymLeaderDetailActivity.this, PokemonDetailActivity.class);
                            intent.putExtra("pokemon_id", pokemonID);
                            startActivity(intent);
                        }
                    });
                    // The image path carries no form suffix; for example, number 94 gives
                    // imgs/pokemon/main/94.png.
                    String pokedexNumber = cursor.getString(cursor.getColumnIndex("pokedex_number"));
                    ((AssetImageView) view.findViewById(R.id.AIVPicture)).setImagePath("imgs/pokemon/main/" + pokedexNumber + ".png", R.drawable.unknown);
                    ((TextView) view.findViewById(R.id.TVName)).setText(cursor.getString(cursor.getColumnIndex("name")));
                    // AppTools fills the row's LLItemList container for this pokemon_id, using the
                    // same database.
                    AppTools.loadPokemonType(pokemonID, db, (LinearLayout) view.findViewById(R.id.LLItemList));
                    TextView tvRightText = (TextView) view.findViewById(R.id.TVRightText);
                    // Shows the lv string, a space and the level; the label is made visible only
                    // on the next line.
                    tvRightText.setText(getString(R.string.lv) + " " + cursor.getString(cursor.getColumnIndex("level")));
                    tvRightText.setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.TVDescription)).setText(AppTools.formatPokemonNo(pokedexNumber));
                    // Rows are appended in cursor order, so the list follows national-dex order.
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
