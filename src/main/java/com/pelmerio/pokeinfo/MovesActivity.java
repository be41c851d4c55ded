/*
 * Lists moves from the local database, offering a category menu and a keyword search, and opens a
 * move's detail screen on tap. onCreate sets up the list, the search box and the menu, then load
 * queries moves for the current category through ListViewHelper. Each row gets its type badge and
 * damage class icon as it is drawn. Changing the category clears the search box and reruns load,
 * while typing filters the loaded rows by name.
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

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.ListViewHelper;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.ArrayList;
import java.util.HashMap;

public class MovesActivity extends AppCompatActivity {

    private String category;
    private ListView listView;
    private ListViewHelper lvh;
    private MenuDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moves_activity);
        new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id)).load();
        // The activity starts on the all-moves category, so load always has a non-null category.
        category = "all-moves";

        final SQLiteDatabase db = SQLiteHelper.getDatabase(this);

        listView = findViewById(R.id.ListView);
        listView.setEmptyView(findViewById(R.id.TVEmptyListView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are maps keyed by the query's column names, so move_id comes straight from
                // the select.
                HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(MovesActivity.this, MoveDetailActivity.class);
                intent.putExtra("move_id", (String) item.get("move_id"));
                startActivity(intent);
            }
        });

        EditText editText = findViewById(R.id.ETKeyword);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Filters the current adapter on the name column on every keystroke, working on
            // whatever rows load last produced.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ((SearchableAdapter) listView.getAdapter()).getFilter().filter(charSequence.toString(), "name");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The database is set on ListViewHelper before the helper is built and loaded.
        ListViewHelper.setDatabase(db);
        lvh = new ListViewHelper(listView, R.layout.moves_list_item, new String[]{"name"}, new int[]{R.id.TVTitle});
        createMenuDialog();
        load();
    }

    private void createMenuDialog() {
        // Each tag is the category string that load reads.
        ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<MenuAdapter.MenuItem>() {
            {
                add(new MenuAdapter.MenuItem(getString(R.string.all_moves), 0, "all-moves"));
                add(new MenuAdapter.MenuItem(getString(R.string.z_move), 0, "z-move"));
                add(new MenuAdapter.MenuItem(getString(R.string.status), R.drawable.icon_class_status, "damage_class-status"));
                add(new MenuAdapter.MenuItem(getString(R.string.physical), R.drawable.icon_class_physical, "damage_class-physical"));
                add(new MenuAdapter.MenuItem(getString(R.string.special), R.drawable.icon_class_special, "damage_class-special"));
            }
        };

        menuDialog = new MenuDialog(this);
        menuDialog.setItems(menuItems);
        menuDialog.setTitle(getString(R.string.category));
        menuDialog.setShowRadioButton(true);
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem menuItem, int i, View view) {
                // Cleared first, so the search box and the new list agree.
                ((EditText) findViewById(R.id.ETKeyword)).setText("");
                MovesActivity.this.category = menuItem.tag.toString();
                MovesActivity.this.load();
            }
        });
        // The adapter of the created dialog shows icons on the right and each item on a single
        // line.
        MenuAdapter adapter = menuDialog.create().getAdapter();
        adapter.setIconPosition(MenuAdapter.POSITION_RIGHT);
        adapter.setSingleLine(true);
    }

    private void load() {
        boolean showZMoves = category.equals("z-move");
        // Unknown and shadow types are always left out. The z-move category adds is_z_move. A
        // damage_class- tag is split on '-', so "damage_class-physical" filters on dc.name =
        // 'physical', because the underscore is not a split point.
        String filter = "where t.identifier not in ('unknown', 'shadow')";
        if (showZMoves) filter += " and m.is_z_move";
        else if (category.startsWith("damage_class-"))
            filter += " and dc.name = '" + category.split("\\-")[1] + "'";
        lvh.loadFromDatabase("select m.move_id, m.name, dc.name as class, t.name as type_name, t.identifier as type_identifier from moves as m inner join types as t using(type_id) inner join damage_class as dc using(damage_class_id) " + filter + " order by m.name", null)
                .setOnGetView(new SearchableAdapter.OnGetViewListener() {
                    @Override
                    public View onGetView(int i, View view, HashMap<String, String> item) {
                        // Runs for each drawn row, adding the type badge and class icon from that
                        // row's map.
                        AppTools.createTextViewType(MovesActivity.this.getApplicationContext(), item.get("type_name"), item.get("type_identifier"), view.findViewById(R.id.RLType));
                        AppTools.loadMoveClassImage(item.get("class"), view);
                        return view;
                    }
                });
    }

    public void onBTMenuClick(View view) {
        menuDialog.show();
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
