/*
 * Shows a searchable list of locations from the local SQLite database, grouped under region
 * section headers. onCreate reads the regions table once to build two dialogs: a radio-button
 * region filter whose first entry means all regions, and a region map picker without that entry.
 * Each keystroke in the keyword field and each filter choice calls load, which rebuilds the
 * where-clause from regionID and the keyword, runs the query and replaces the list adapter. A
 * scroll listener keeps a pinned header showing the region of the topmost row, and tapping a
 * location row opens its detail screen with its location_id.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.widget.SectionAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class LocationsActivity extends AppCompatActivity {

    /**
     * Opened in onCreate before the first load, which queries it on every call.
     */
    private SQLiteDatabase db = null;
    /**
     * Null means no region filter; otherwise the tag of the chosen filter menu item, placed into
     * the where-clause by load.
     */
    private String regionID = null;
    private MenuDialog menuRegionFilter;
    private MenuDialog menuRegionMap;
    private ListView listView;
    private EditText etKeyword;

    /**
     * Region last shown in the pinned header, so the TextSwitcher is only updated when the top
     * row's region changes; it starts empty, so the first row that reaches the top always sets it.
     */
    private String currentRegion = "";

    // Orders routes ("Route N", "Sea Route N") by their number, other locations by name.
    public static final String LOCATION_ORDER_BY_NAME = " (case when l.name glob '*[Rr]oute [0-9]*' then cast(replace(replace(lower(l.name), 'sea ', ''), 'route ', '') as integer) else l.name end)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_activity);

        new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id)).load();

        // Must run before load, because load sets its adapter on listView.
        initListView();

        db = SQLiteHelper.getDatabase(this);
        // Regions come in descending region_id order, the same order load uses for the list.
        Cursor cursor = db.rawQuery("select * from regions order by region_id desc", null);
        ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
        // This entry has no tag, so choosing it sets regionID to null and shows every region.
        menuItems.add(new MenuAdapter.MenuItem(getString(R.string.all_regions)));
        while (cursor.moveToNext())
            menuItems.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), 0, cursor.getString(cursor.getColumnIndex("region_id"))));
        cursor.close();

        createMenuRegionFilter(menuItems);
        // The untagged all-regions entry is dropped before the map menu is built, because each map
        // item's tag becomes the region_id extra.
        menuItems.remove(0);
        createMenuRegionMap(menuItems);

        etKeyword = findViewById(R.id.ETKeyword);
        etKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads on every text change, so the list narrows as the user types.
                load();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        load();
    }

    private void initListView() {
        listView = findViewById(R.id.ListView);
        listView.setEmptyView(findViewById(R.id.TVEmptyListView));

        final LinearLayout llSection = findViewById(R.id.LLSection);
        // Stays hidden until the scroll listener finds an item at the top of the list.
        llSection.setVisibility(View.GONE);

        final TextSwitcher textSwitcher = findViewById(R.id.TSSection);
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView textView = new TextView(LocationsActivity.this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_label_text_size));
                textView.setTextColor(getResources().getColor(R.color.field_label));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                return textView;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any exception while reading the top item hides the header instead of breaking
                // scrolling.
                try {
                    SectionAdapter.ItemMap item = (SectionAdapter.ItemMap) absListView.getItemAtPosition(firstVisibleItem);
                    if (item != null) {
                        // Section rows and location rows both carry "region", so the header is
                        // right whichever kind is on top.
                        if (!currentRegion.equals(item.get("region"))) {
                            currentRegion = item.get("region");
                            textSwitcher.setText(currentRegion);
                        }
                        llSection.setVisibility(View.VISIBLE);
                    } else
                        llSection.setVisibility(View.GONE);
                } catch (Exception ignored) {
                    llSection.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final SectionAdapter.ItemMap item = (SectionAdapter.ItemMap) parent.getItemAtPosition(position);
                // Section header rows do nothing when tapped.
                if (item.isSection())
                    return;

                Intent intent = new Intent(LocationsActivity.this, LocationDetailActivity.class);
                intent.putExtra("location_id", item.get("location_id"));
                startActivity(intent);
            }

        });
    }

    private void load() {
        String selection = "";
        String keyword = etKeyword.getText().toString().trim();
        // Example: regionID "3" and keyword "town" give "where l.region_id = 3 and l.name like ? "
        // with the argument "%town%"; with neither set, no where-clause is added at all.
        if (regionID != null)
            selection = "l.region_id = " + regionID;
        String[] whereArgs = null;
        if (!keyword.equals("")) {
            selection += (!selection.equals("") ? " and " : "") + "l.name like ?";
            // The trimmed keyword is passed as a bound argument, wrapped in % so it matches
            // anywhere in the name.
            whereArgs = new String[]{"%" + keyword + "%"};
        }
        if (!selection.equals(""))
            selection = "where " + selection + " ";

        // Sorting by region_id first keeps each region's rows together, which the header-inserting
        // loop below relies on; inside a region LOCATION_ORDER_BY_NAME orders the rows.
        String sql = String.format(Locale.US, "select l.location_id, l.name, r.name as region from locations as l inner join regions as r using(region_id) %s order by l.region_id desc, %s", selection, LOCATION_ORDER_BY_NAME);
        Cursor cursor = db.rawQuery(sql, whereArgs);
        String region = "";

        String[] keys = new String[]{"name"};
        int[] ids = new int[]{R.id.TVText};
        // A new adapter is built on each load; only "name" is bound to TVText for location rows,
        // and "region" is the text key for section rows.
        final SectionAdapter adapter = new SectionAdapter(this, R.layout.simple_list_item_2, R.layout.section_list_item, keys, ids, "region", R.id.TVText);

        while (cursor.moveToNext()) {
            String curRegion = cursor.getString(cursor.getColumnIndex("region"));

            // A header row is added whenever the region differs from the previous row; region
            // starts empty, so the first row always gets one. Example: rows A, A, B give header A,
            // A, A, header B, B.
            if (!region.equals(curRegion)) {
                region = curRegion;

                SectionAdapter.ItemMap item = new SectionAdapter.ItemMap();
                item.setIsSection(true);
                item.put("region", region);
                adapter.addItem(item);
            }

            SectionAdapter.ItemMap item = new SectionAdapter.ItemMap();
            item.put("location_id", cursor.getString(cursor.getColumnIndex("location_id")));
            item.put("name", cursor.getString(cursor.getColumnIndex("name")));
            item.put("region", curRegion);
            adapter.addItem(item);
        }
        cursor.close();

        // Replacing the adapter drops the old rows and shows the new result.
        listView.setAdapter(adapter);
    }

    private void createMenuRegionFilter(ArrayList<MenuAdapter.MenuItem> menuItems) {
        menuRegionFilter = new MenuDialog(this);
        menuRegionFilter.setItems(menuItems);
        menuRegionFilter.setTitle(getString(R.string.region));
        menuRegionFilter.setShowRadioButton(true);
        menuRegionFilter.setOnItemClickListener(new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(MenuAdapter.MenuItem menuItem, int position, View view) {
                // Only the all-regions item has a null tag, which clears the filter.
                regionID = menuItem.tag != null ? menuItem.tag.toString() : null;
                load();
            }
        });
        menuRegionFilter.create().getAdapter().setSingleLine(true);
    }

    private void createMenuRegionMap(ArrayList<MenuAdapter.MenuItem> menuItems) {
        menuRegionMap = new MenuDialog(this);
        menuRegionMap.setItems(menuItems);
        menuRegionMap.setTitle(getString(R.string.region_map));
        menuRegionMap.setOnItemClickListener(new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(MenuAdapter.MenuItem menuItem, int position, View view) {
                Intent intent = new Intent(LocationsActivity.this, RegionMapActivity.class);
                // Every item in this menu has a region tag, since the untagged entry was removed
                // before the menu was built.
                intent.putExtra("region_id", menuItem.tag.toString());
                startActivity(intent);
            }
        });
        menuRegionMap.create().getAdapter().setSingleLine(true);
    }

    public void onBTRegionFilterClick(View view) {
        menuRegionFilter.show();
    }

    public void onBTRegionMapClick(View view) {
        menuRegionMap.show();
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
