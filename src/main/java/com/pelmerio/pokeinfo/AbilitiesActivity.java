/*
 * Shows every ability in a keyword-searchable list and opens the detail screen for a tapped row.
 * onCreate loads an ad, gets the database from SQLiteHelper and wires the row-click and keyword
 * listeners. It then hands the database to ListViewHelper and fills the list through load(). The
 * ability_id of the tapped row is passed on in the intent extra that AbilityDetailActivity reads.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.ListViewHelper;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;

import java.util.HashMap;

public class AbilitiesActivity extends AppCompatActivity {
    private SQLiteDatabase db = null;
    private ListViewHelper lvh;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_activity);
        AdsBuilder ads = new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id));
        ads.load();
        db = SQLiteHelper.getDatabase(this);
        listView = (ListView) findViewById(R.id.ListView);
        listView.setEmptyView(findViewById(R.id.TVEmptyListView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Rows are read as string maps keyed by the selected column names, so ability_id
                // is available here even though no view displays it.
                HashMap<String, String> item = (HashMap<String, String>) listView.getItemAtPosition(position);
                Intent intent = new Intent(AbilitiesActivity.this, AbilityDetailActivity.class);
                intent.putExtra("ability_id", item.get("ability_id"));
                startActivity(intent);
            }
        });
        EditText ETKeyword = (EditText) findViewById(R.id.ETKeyword);
        ETKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each text change reruns the adapter's filter on the name column with the whole
            // current text. The list's adapter must be a SearchableAdapter or this cast throws.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SearchableAdapter) listView.getAdapter()).getFilter().filter(s.toString(), "name");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set before the helper is built and before loadFromDatabase runs; that call passes only
        // SQL and arguments, no database of its own.
        ListViewHelper.setDatabase(db);
        // Column names map in order onto the row layout's three TextViews: name to the title, and
        // the two counts to their labels.
        lvh = new ListViewHelper(listView, R.layout.abilities_list_item,
                new String[]{"name", "normal_count", "hidden_count"},
                new int[]{R.id.TVTitle, R.id.TVNormalCount, R.id.TVHiddenCount}
        );
        load();
    }

    private void load() {
        // Two correlated subqueries count, per ability, the Pokémon that have it as a normal
        // ability and as a hidden one. For example, an ability held normally by 3 Pokémon and as
        // hidden by 1 shows 3 and 1. Rows are sorted by name, and the null argument means there
        // are no bound parameters.
        lvh.loadFromDatabase("select ability_id, name, " +
                "(select count(*) from pokemon_abilities where ability_id = abilities.ability_id and not is_hidden) as normal_count," +
                "(select count(*) from pokemon_abilities where ability_id = abilities.ability_id and is_hidden) as hidden_count " +
                "from abilities order by name", null);
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
