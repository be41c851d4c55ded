/*
 * Shows a region's map with markers for its locations, a spinner listing them and, for regions
 * with subregions, a subregion spinner. onCreate reads the region name and fills the subregion
 * spinner and then the location spinner from the database. It closes that connection, configures
 * the map view and calls changeLocation(true). selectedLocationIndex is the shared state: the
 * location spinner, marker taps, the next and previous buttons and the subregion spinner each set
 * it and then call changeLocation. changeLocation syncs the spinners, reloads the map image only
 * on a subregion change and refreshes the Pokémon count using a fresh database connection.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.widget.MapImageView;
import com.pelmerio.pokeinfo.widget.SimpleSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RegionMapActivity extends AppCompatActivity {
    private String regionID;
    /**
     * Each zoom button moves the scale by this amount, for example from 1.5 to 2.0.
     */
    private final float SCALE_INCREMENT = 0.5f;

    private String region = "";
    private ArrayList<MapImageView.Location> locations = new ArrayList<MapImageView.Location>();
    /**
     * Index into locations; it also equals the location spinner position, because both lists are
     * built from the same cursor rows in the same order.
     */
    private int selectedLocationIndex = 0;
    private MapImageView.Location selectedLocation;
    private String selectedSubregionID;
    /**
     * Maps subregion id to the identifier used in the map drawable name; it stays null when the
     * region has no subregions.
     */
    private LinkedHashMap<String, String> subregionIdentifiers;
    /**
     * False until the first loadMap, which forces changeLocation to load the map once even without
     * subregions.
     */
    private boolean mapLoaded = false;

    private MapImageView mapImageView;
    private Spinner sLocations;
    private Spinner sSubregions;
    private ImageView ivZoomPlus;
    private ImageView ivZoomMinus;

    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_map_activity);

        regionID = getIntent().getStringExtra("region_id");

        db = SQLiteHelper.getDatabase(this);

        String sql = "select name from regions where region_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{regionID});
        // Expects the region_id extra to match a row in regions.
        cursor.moveToFirst();

        region = cursor.getString(0);
        ((TextView) findViewById(R.id.TVTitle)).setText(region + " " + getString(R.string.map));
        cursor.close();

        // Subregions load first, so selectedSubregionID defaults to the first subregion before the
        // locations and the map are set up.
        loadSpinnerSubregions();
        loadSpinnerLocations();

        // Closed here, so changeLocation opens its own connection on each call.
        db.close();

        mapImageView = (MapImageView) findViewById(R.id.MapView);
        mapImageView.setMarkerResource(R.drawable.icon_marker);

        if(subregionIdentifiers != null) {
            mapImageView.setAlwaysShowLocations(true);
        }

        ivZoomPlus = (ImageView) findViewById(R.id.IVZoomPlus);
        ivZoomMinus = (ImageView) findViewById(R.id.IVZoomMinus);

        // At minimum scale the minus icon is disabled, at maximum scale the plus icon is disabled,
        // and any other scale enables both.
        mapImageView.setOnScaleChangeListener(new MapImageView.OnScaleChangeListener() {
            @Override
            public void onSetMinScale() {
                ivZoomMinus.setImageResource(R.drawable.icon_zoom_minus_disabled);
                ivZoomPlus.setImageResource(R.drawable.icon_zoom_plus);
            }

            @Override
            public void onSetMaxScale() {
                ivZoomMinus.setImageResource(R.drawable.icon_zoom_minus);
                ivZoomPlus.setImageResource(R.drawable.icon_zoom_plus_disabled);
            }

            @Override
            public void onScaleChange(float scale, float targetScale) {
                ivZoomMinus.setImageResource(R.drawable.icon_zoom_minus);
                ivZoomPlus.setImageResource(R.drawable.icon_zoom_plus);
            }
        });

        mapImageView.setOnLocationClickListener(new MapImageView.OnLocationClickListener() {
            @Override
            public boolean onClick(MapImageView.Location location, int index) {
                // The map may show only a subregion's filtered list, so the index in the full list
                // is found with indexOf.
                selectedLocationIndex = locations.indexOf(location);
                changeLocation(true);
                return false;
            }
        });

        changeLocation(true);
    }

    /**
     * Builds the drawable name from the lowercased region and an optional subregion identifier.
     * For example, region "Kanto" gives "map_kanto", and with identifier "x" it gives
     * "map_kanto_x". Markers are limited to the selected subregion when there is one.
     */
    private void loadMap() {
        String subregionIdentifier = null;
        if(subregionIdentifiers != null) {
            subregionIdentifier = subregionIdentifiers.get(selectedSubregionID);
        }
        String mapImageIdentifier = "map_" + region.toLowerCase() + (subregionIdentifier != null ? "_" + subregionIdentifier : "");
        mapImageView.setImageResource(getResources().getIdentifier(mapImageIdentifier, "drawable", getPackageName()));

        if(selectedSubregionID != null) {
            ArrayList<MapImageView.Location> subregionLocations = new ArrayList<MapImageView.Location>();
            for (MapImageView.Location location : locations) {
                if (location.subregionID.equals(selectedSubregionID)) {
                    subregionLocations.add(location);
                }
            }
            mapImageView.setLocations(subregionLocations);
        } else {
            mapImageView.setLocations(locations);
        }
        mapLoaded = true;
    }

    private void loadSpinnerLocations() {
        String initialLocationID = getIntent().getStringExtra("location_id");

        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Names matching "Route N" or "Sea Route N" sort by the number N, because "sea route 21"
        // reduces to "route 21" and then to 21. Other names sort as text. SQLite orders integers
        // before text, so numbered routes come first, then the other locations alphabetically.
        String strSQL = "select name, coords, location_id, subregion_id from locations as l " +
            "where region_id = ? and coords is not null " +
            "order by " +
            " (case when l.name glob '*[Rr]oute [0-9]*' then cast(replace(replace(lower(l.name), 'sea ', ''), 'route ', '') as integer) else l.name end)";
        Cursor cursor = db.rawQuery(strSQL, new String[]{regionID});

        while (cursor.moveToNext()) {
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            String locationID = cursor.getString(cursor.getColumnIndex("location_id"));
            String strCoords = cursor.getString(cursor.getColumnIndex("coords"));
            String subregionID = cursor.getString(cursor.getColumnIndex("subregion_id"));

            // Starts on the location named by the location_id extra; the cursor position equals
            // its index in locations.
            if(locationID.equals(initialLocationID)) {
                selectedLocationIndex = cursor.getPosition();
            }
            locations.add(new MapImageView.Location(name, locationID, strCoords, subregionID));

            data.add(new HashMap<String, String>() {{
                put("name", name);
            }});
        }
        cursor.close();

        final SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this, data, "name");
        sLocations = (Spinner) findViewById(R.id.SLocations);
        sLocations.setAdapter(adapter);
        sLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.onItemSelected(adapterView, view, position, id);
                // setSelection from changeLocation also fires this listener, and because the index
                // already matches, it returns instead of looping.
                if(selectedLocationIndex == position) { return; }
                selectedLocationIndex = position;
                changeLocation(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void loadSpinnerSubregions() {
        String sql = "select subregion_id, name, identifier from subregions where region_id = ? order by subregion_id";
        Cursor cursor = db.rawQuery(sql, new String[]{regionID});

        sSubregions = (Spinner) findViewById(R.id.SSubregions);

        // With no subregion rows, the spinner stays hidden and subregionIdentifiers stays null.
        if(cursor.getCount() > 0) {
            subregionIdentifiers = new LinkedHashMap<>();

            ArrayList<HashMap<String, String>> subregionData = new ArrayList<>();
            while (cursor.moveToNext()) {
                final String subregionName = cursor.getString(cursor.getColumnIndex("name"));
                final String subregionID = cursor.getString(cursor.getColumnIndex("subregion_id"));
                final String subregionIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));
                subregionIdentifiers.put(subregionID, subregionIdentifier);

                // The first subregion, which has the lowest id given the order, becomes the
                // initial selection.
                if(selectedSubregionID == null) {
                    selectedSubregionID = subregionID;
                }

                subregionData.add(new HashMap<String, String>() {{
                    put("name", subregionName);
                    put("subregion_id", subregionID);
                    put("identifier", subregionIdentifier);
                }});
            }

            final SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this, subregionData, "name");
            sSubregions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    adapter.onItemSelected(adapterView, view, position, id);

                    String subregionID = (String) ((HashMap) adapterView.getSelectedItem()).get("subregion_id");
                    // Switching subregion jumps to that subregion's first location in list order;
                    // if none matches, the index is left unchanged.
                    if (!subregionID.equals(selectedSubregionID)) {
                        for(int i = 0; i < locations.size(); i++) {
                            if (locations.get(i).subregionID.equals(subregionID)) {
                                selectedLocationIndex = i;
                                break;
                            }
                        }
                        changeLocation(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
            sSubregions.setVisibility(View.VISIBLE);
            sSubregions.setAdapter(adapter);
        }
        cursor.close();
    }

    /**
     * syncSpinner is true when the change came from outside the locations spinner, so that
     * spinner is synced.
     */
    private void changeLocation(boolean syncSpinner) {
        selectedLocation = locations.get(selectedLocationIndex);

        if(syncSpinner) {
            sLocations.setSelection(selectedLocationIndex);
        }

        // Reload the map only on first load or when the location lies in another subregion
        if (!mapLoaded || (selectedSubregionID != null && !selectedSubregionID.equals(selectedLocation.subregionID))) {
            selectedSubregionID = selectedLocation.subregionID;

            // selectedSubregionID is updated first, so the subregion listener fired by
            // setSelection sees an equal id and does not call changeLocation again.
            if(selectedSubregionID != null && !selectedSubregionID.equals("")) {
                SpinnerAdapter adapter = sSubregions.getAdapter();
                for (int x = 0; x < adapter.getCount(); x++) {
                    if (((HashMap) adapter.getItem(x)).get("subregion_id").equals(selectedSubregionID)) {
                        sSubregions.setSelection(x);
                        break;
                    }
                }
            }
            loadMap();
        }

        SQLiteDatabase db = SQLiteHelper.getDatabase(this);

        // The inner query groups rows by pokemon_id, and the outer query counts the groups. For
        // example, three rows for one Pokémon and two for another give 2.
        String sqlString = "select count(*) from (select count(*) from pokemon_location where location_id = ? group by pokemon_id)";
        Cursor cursor = db.rawQuery(sqlString, new String[]{selectedLocation.id});
        cursor.moveToFirst();

        ((Button) findViewById(R.id.BTPokemonLocation)).setText(getString(R.string.pokemon) + " (" + cursor.getString(0) + ")");
        cursor.close();
        db.close();

        mapImageView.setSelectedLocation(selectedLocation);
    }

    public void onBTPokemonLocationClick(View view) {
        Intent intent = new Intent(this, LocationDetailActivity.class);
        intent.putExtra("location_id", selectedLocation.id);
        this.startActivity(intent);
    }

    /**
     * Wraps from the last location back to index 0.
     */
    public void onBTNextClick(View view) {
        selectedLocationIndex++;
        if(selectedLocationIndex >= locations.size()) {
            selectedLocationIndex = 0;
        }
        changeLocation(true);
    }

    /**
     * Wraps from index 0 to the last location.
     */
    public void onBTPreviousClick(View view) {
        selectedLocationIndex--;
        if(selectedLocationIndex < 0) {
            selectedLocationIndex = locations.size() - 1;
        }
        changeLocation(true);
    }

    public void onZoomMinusClick(View view) {
        mapImageView.animatedZoomTo(mapImageView.getCurrentScale() - SCALE_INCREMENT);
    }

    public void onZoomPlusClick(View view) {
        mapImageView.animatedZoomTo(mapImageView.getCurrentScale() + SCALE_INCREMENT);
    }

    public void onBTBackClick(View view) { this.finish(); }
}
