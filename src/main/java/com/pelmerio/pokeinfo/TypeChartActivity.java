/*
 * Shows a type-effectiveness chart read from SQLite, either as a single-type grid or as a grid of
 * type pairs, with the mode picked from a menu dialog. onCreate opens the database, builds the
 * menu and the type spinner, then calls refresh, which sets the loading flag and starts the loader
 * for the current mode. Each loader runs on a new thread, inflates a fresh grid, fills its top
 * bar, left bar and body rows from queries, and passes the grid to populateContainer. That method
 * posts the swap into the screen and clears loading and the preloader. Only the dual loader reads
 * the type chosen in the spinner.
 */
package com.pelmerio.pokeinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.app.PreloaderDialog;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;
import com.pelmerio.pokeinfo.widget.SimpleSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TypeChartActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by both background loaders.
     */
    private SQLiteDatabase db;
    private MenuDialog menuDialog = null;
    /**
     * Holds the first row's type_id from loadSpinnerTypes until the user picks another type, and
     * is pasted straight into the dual-mode query text.
     */
    private String typeID;
    /**
     * Either "single" or "dual", taken from the tag of the chosen menu item; refresh acts only on
     * these two strings.
     */
    private String mode = "single";
    /**
     * Assigned in loadSpinnerTypes; refresh hides it in single mode and shows it in dual mode.
     */
    private LinearLayout bottomBar;
    /**
     * True from refresh until the posted runnable in populateContainer runs; while true, spinner
     * selections only update typeID and start no reload.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_chart_activity);
        new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id)).load();
        this.db = SQLiteHelper.getDatabase(this);
        // The order matters: loadSpinnerTypes assigns bottomBar and a default typeID, and refresh
        // dereferences bottomBar, so refresh must come last.
        createMenuDialog();
        loadSpinnerTypes();
        refresh();
    }

    private void loadSpinnerTypes() {
        bottomBar = (LinearLayout) findViewById(R.id.LLBottomBar);
        // Same filter and type_id order as the dual-mode column query, so spinner rows and
        // dual-mode columns list the types in the same order.
        final Cursor cursor = this.db.rawQuery("select type_id, name from types where identifier not in ('unknown', 'shadow') order by type_id", null);
        final ArrayList<HashMap<String, String>> items = new ArrayList<>();
        HashMap<String, String> item;
        while (cursor.moveToNext()) {
            // Only the first row sets typeID, which gives dual mode a type to query before any
            // selection is made.
            if (this.typeID == null) this.typeID = cursor.getString(cursor.getColumnIndex("type_id"));
            // Double-brace initialisation makes an anonymous HashMap subclass whose initializer
            // reads the captured cursor, which is why the cursor is final.
            item = new HashMap<String, String>() {{
                put("type_id", cursor.getString(cursor.getColumnIndex("type_id")));
                put("name", cursor.getString(cursor.getColumnIndex("name")));
            }};
            items.add(item);
        }
        cursor.close();
        final SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this, items, "name");
        final Spinner spinner = (Spinner) findViewById(R.id.STypes);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Lets the adapter handle the selection first, then reads the chosen row's
                // type_id.
                adapter.onItemSelected(parent, view, position, id);
                @SuppressWarnings("unchecked") HashMap<String, String> row =
                        (HashMap<String, String>) spinner.getItemAtPosition(position);
                typeID = row.get("type_id");
                // The spinner's first selection callback usually arrives while the load started by
                // onCreate is still running, so the loading check keeps it from starting a second
                // load.
                if (spinner.getVisibility() == View.VISIBLE && !loading) {
                    refresh();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds a square grid with one row per attacking type and one cell per target type, labelled
     * by three-letter names on top and full names on the left.
     */
    private void loadSingleMode() {
        PreloaderDialog.show(this);
        //get context
        final Context activity = this;
        //start thread
        new Thread(new Runnable() {
            public void run() {
                //init
                LayoutInflater inflater = LayoutInflater.from(activity);
                //init grid
                View vGrid = inflater.inflate(R.layout.type_chart_grid, null);
                //init layout params
                LinearLayout.LayoutParams lpWrapContent = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lpMatchParent = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                //get containers
                LinearLayout llTopBar = (LinearLayout) vGrid.findViewById(R.id.LLTopBar);
                LinearLayout llLeftBar = (LinearLayout) vGrid.findViewById(R.id.LLLeftBar);
                LinearLayout llBody = (LinearLayout) vGrid.findViewById(R.id.LLBody);
                //query damage taken
                String query = "select t.type_id, t.name, t.identifier, te.damage_factor, " +
                        "(t.name || ' -> ' || tt.name) as damage_text from type_efficacy as te " +
                        "inner join types as t on t.type_id = te.damage_type_id " +
                        "inner join types as tt on tt.type_id = te.target_type_id " +
                        "order by te.damage_type_id, te.target_type_id";
                Cursor cursorDamageTaken = db.rawQuery(query, null);
                // oldType starts as an empty string, so the first result row always opens a new
                // row and llCurrentRow is set before the first cell is added.
                String oldType = "", currentType;
                //init cell
                View vCell;
                RelativeLayout rlCell;
                String name, identifier;
                //init text view
                TextView tvCell;
                //init linear layout
                LinearLayout llCurrentRow = null;
                //process loop
                while (cursorDamageTaken.moveToNext()) {
                    currentType = cursorDamageTaken.getString(cursorDamageTaken.getColumnIndex("type_id"));
                    // A change of attacker id adds both labels and starts a new body row. For
                    // example, rows (1,1),(1,2),(2,1) give row one two cells and start row two at
                    // the third.
                    if (!oldType.equals(currentType)) {
                        name = cursorDamageTaken.getString(cursorDamageTaken.getColumnIndex("name"));
                        identifier = cursorDamageTaken.getString(cursorDamageTaken.getColumnIndex("identifier"));
                        //add to top bar
                        vCell = inflater.inflate(R.layout.type_chart_cell_label, null);
                        // The top-bar label keeps only the first three characters, so each type
                        // name needs at least three characters.
                        tvCell = AppTools.createTextViewType(activity, name.substring(0, 3), identifier, null);
                        tvCell.setLayoutParams(lpMatchParent);
                        rlCell = (RelativeLayout) vCell.findViewById(R.id.RLTopBarCell);
                        rlCell.setVisibility(View.VISIBLE);
                        rlCell.addView(tvCell);
                        llTopBar.addView(vCell);
                        //add to left bar
                        vCell = inflater.inflate(R.layout.type_chart_cell_label, null);
                        tvCell = AppTools.createTextViewType(activity, name, identifier, null);
                        tvCell.setLayoutParams(lpMatchParent);
                        rlCell = (RelativeLayout) vCell.findViewById(R.id.RLLeftBarCell);
                        rlCell.setVisibility(View.VISIBLE);
                        rlCell.addView(tvCell);
                        llLeftBar.addView(vCell);
                        //create horizontal linear layout
                        llCurrentRow = new LinearLayout(activity);
                        llCurrentRow.setLayoutParams(lpWrapContent);
                        llCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                        //add into body
                        llBody.addView(llCurrentRow);
                        //set old type
                        oldType = currentType;
                    }
                    int damageFactor = cursorDamageTaken.getInt(cursorDamageTaken.getColumnIndex("damage_factor"));
                    // The factor is turned into display data whose text, bgColor, textColor and
                    // effectiveness entries are read here and in createViewCellValue.
                    ContentValues dhData = AppTools.getDamageTakenData(activity, damageFactor);
                    String info = cursorDamageTaken.getString(cursorDamageTaken.getColumnIndex("damage_text"));
                    // The hint reads like "Fire -> Grass = " followed by the effectiveness text,
                    // and a tap on the cell shows it as a toast.
                    info += " = " + dhData.getAsString("effectiveness");
                    dhData.put("hint", info);
                    llCurrentRow.addView(createViewCellValue(dhData, inflater));
                }
                cursorDamageTaken.close();
                //populate container
                populateContainer(vGrid, llLeftBar);
            }
        }).start();
    }

    /**
     * Inflates one value cell and colours it from dhData, which must hold text, bgColor, textColor
     * and hint because the integers are unboxed directly.
     */
    private View createViewCellValue(ContentValues dhData, LayoutInflater inflater) {
        View vCellValue = inflater.inflate(R.layout.type_chart_cell_value, null);
        TextView tvValue = (TextView) vCellValue.findViewById(R.id.TVValue);
        tvValue.setText(dhData.getAsString("text"));
        tvValue.setBackgroundColor(dhData.getAsInteger("bgColor"));
        tvValue.setTextColor(dhData.getAsInteger("textColor"));
        // Copied into a final local so the click listener can capture it.
        final String hint = dhData.getAsString("hint");
        tvValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppTools.showToast(TypeChartActivity.this, hint);
            }
        });
        return vCellValue;
    }

    /**
     * Builds one row per type pair whose first type is typeID, with one column per attacking type,
     * and shows each pair's combined factor.
     */
    private void loadDualMode() {
        PreloaderDialog.show(this);
        //get context
        final Context activity = this;
        //start thread
        new Thread(new Runnable() {
            public void run() {
                //init
                LayoutInflater inflater = LayoutInflater.from(activity);
                //init grid
                View vGrid = inflater.inflate(R.layout.type_chart_grid, null);
                //init head label
                LinearLayout llHeadLabel = (LinearLayout) vGrid.findViewById(R.id.LLHeadLabel);
                ((TextView) llHeadLabel.getChildAt(0)).setText(R.string.attack);
                ((TextView) llHeadLabel.getChildAt(1)).setText(R.string.defense);
                //get containers
                LinearLayout llTopBar = (LinearLayout) vGrid.findViewById(R.id.LLTopBar);
                LinearLayout llLeftBar = (LinearLayout) vGrid.findViewById(R.id.LLLeftBar);
                LinearLayout llBody = (LinearLayout) vGrid.findViewById(R.id.LLBody);
                //query types
                Cursor cursor = db.rawQuery("select * from types where identifier not in ('unknown', 'shadow') order by type_id", null);
                String name, identifier;
                View vCell;
                RelativeLayout rlCell;
                TextView tvCell;
                ArrayList<String> types = new ArrayList<>();
                LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lpMatchParent = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    vCell = inflater.inflate(R.layout.type_chart_cell_label, null);
                    tvCell = AppTools.createTextViewType(activity, name.substring(0, 3), cursor.getString(cursor.getColumnIndex("identifier")), null);
                    tvCell.setLayoutParams(lpMatchParent);
                    rlCell = (RelativeLayout) vCell.findViewById(R.id.RLTopBarCell);
                    rlCell.setVisibility(View.VISIBLE);
                    rlCell.addView(tvCell);
                    llTopBar.addView(vCell);
                    types.add(name);
                }
                cursor.close();
                //query damage taken
                String query = "select t1.name as type1, t2.name as type2, t1.identifier as identifier1, t2.identifier as identifier2, group_concat(" +
                        "(select case when count(*) > 1 then (max(damage_factor)*min(damage_factor))/100 " +
                        "else damage_factor end from type_efficacy where damage_type_id = te2.target_type_id " +
                        "and target_type_id in ( te1.damage_type_id, te2.damage_type_id ) " +
                        "), ',') as _values from type_efficacy as te1 " +
                        "inner join type_efficacy as te2 on te2.damage_type_id = te1.target_type_id " +
                        "inner join types as t1 on t1.type_id = te1.damage_type_id inner join types as t2 on t2.type_id = te2.damage_type_id " +
                        "where te1.damage_type_id = " + typeID + " " +
                        "group by te1.damage_type_id, te2.damage_type_id order by te1.damage_type_id, te2.damage_type_id, te2.target_type_id";
                cursor = db.rawQuery(query, null);
                String type1, type2;
                Integer damageFactor;
                ContentValues dhData;
                String info;
                LinearLayout llCurrentRow;
                //process loop
                while (cursor.moveToNext()) {
                    type1 = cursor.getString(cursor.getColumnIndex("type1"));
                    type2 = cursor.getString(cursor.getColumnIndex("type2"));
                    //create horizontal linear layout
                    llCurrentRow = new LinearLayout(activity);
                    llCurrentRow.setLayoutParams(lpRow);
                    llCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                    //add cell of type label
                    vCell = inflater.inflate(R.layout.type_chart_cell_label, null);
                    tvCell = AppTools.createTextViewType(activity, type1.substring(0, 3), cursor.getString(cursor.getColumnIndex("identifier1")), null);
                    tvCell.setLayoutParams(lpMatchParent);
                    rlCell = (RelativeLayout) vCell.findViewById(R.id.RLCellDualMode1);
                    rlCell.setVisibility(View.VISIBLE);
                    rlCell.addView(tvCell);
                    // For a pair of two different types the second label is shown and the hint
                    // name becomes "A/B". For a same-type pair the second slot shows "-" with
                    // identifier "none".
                    if (!type1.equals(type2)) {
                        tvCell = AppTools.createTextViewType(activity, type2.substring(0, 3), cursor.getString(cursor.getColumnIndex("identifier2")), null);
                        type1 += "/" + type2;
                    } else {
                        tvCell = AppTools.createTextViewType(activity, "-", "none", null);
                    }
                    tvCell.setLayoutParams(lpMatchParent);
                    rlCell = (RelativeLayout) vCell.findViewById(R.id.RLCellDualMode2);
                    rlCell.setVisibility(View.VISIBLE);
                    rlCell.addView(tvCell);
                    llCurrentRow.addView(vCell);
                    //add current row to left bar
                    llLeftBar.addView(llCurrentRow);
                    //new row
                    llCurrentRow = new LinearLayout(activity);
                    llCurrentRow.setLayoutParams(lpRow);
                    llCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                    String damageValues = cursor.getString(cursor.getColumnIndex("_values"));
                    // Each value is matched by position to types, so the count and order of the
                    // concatenated factors must match the top-bar columns.
                    String darr[] = damageValues.split(",");
                    for (int i = 0; i < darr.length; i++) {
                        damageFactor = Integer.parseInt(darr[i]);
                        dhData = AppTools.getDamageTakenData(activity, damageFactor);
                        // types.get(i) is the attacking type of column i, and type1 holds the
                        // defending type or pair.
                        info = types.get(i) + " -> " + type1 + " = " + dhData.getAsString("effectiveness");
                        dhData.put("hint", info);
                        llCurrentRow.addView(createViewCellValue(dhData, inflater));
                    }
                    //add current row into body
                    llBody.addView(llCurrentRow);
                }
                cursor.close();
                //populate container
                populateContainer(vGrid, llLeftBar);
            }
        }).start();
    }

    /**
     * Called from a loader thread. It wires scroll syncing on the detached grid, then posts the
     * actual swap to the container so that view changes and state resets run on the UI thread.
     */
    private void populateContainer(final View vGrid, final LinearLayout llLeftBar) {
        final HorizontalScrollView hsvHead = (HorizontalScrollView) vGrid.findViewById(R.id.HSVHead);
        final HorizontalScrollView hsvBody = (HorizontalScrollView) vGrid.findViewById(R.id.HSVBody);
        hsvBody.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @SuppressWarnings("deprecation")
            public void onScrollChanged() {
                // Each body scroll is copied to the header, so the column labels follow the body
                // horizontally.
                hsvHead.scrollTo(hsvBody.getScrollX(), 0);
            }
        });
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.RLContainer);
        container.post(new Runnable() {
            public void run() {
                // Old content is removed first, so only the newest grid is kept when switching
                // modes or types.
                container.removeAllViews();
                container.addView(vGrid);
                // This second post runs after the grid is attached and laid out, when the left
                // bar's width is known. The head label is then sized to that width minus 2 so that
                // it sits above the left column.
                llLeftBar.post(new Runnable() {
                    public void run() {
                        LinearLayout llHeadLabel = (LinearLayout) vGrid.findViewById(R.id.LLHeadLabel);
                        llHeadLabel.getLayoutParams().width = llLeftBar.getWidth() - 2;
                        llHeadLabel.requestLayout();
                    }
                });
                // Cleared only here, after the new grid is attached, so spinner reloads stay
                // blocked for the whole load.
                loading = false;
                PreloaderDialog.destroy();
            }
        });
    }

    /**
     * Sets loading before the thread starts. Any mode other than the two known strings starts
     * nothing and leaves loading set.
     */
    private void refresh() {
        loading = true;
        if (mode.equals("single")) {
            bottomBar.setVisibility(View.GONE);
            loadSingleMode();
        } else if (mode.equals("dual")) {
            bottomBar.setVisibility(View.VISIBLE);
            loadDualMode();
        }
    }

    /**
     * Shows the dialog built in createMenuDialog, which onCreate runs before any click can arrive.
     */
    public void onBTMenuClick(View view) {
        menuDialog.show();
    }

    private void createMenuDialog() {
        menuDialog = new MenuDialog(this);
        // The tags "single" and "dual" become the mode string, and the labels come from string
        // resources.
        menuDialog.setItems(new ArrayList<MenuAdapter.MenuItem>() {{
            add(new MenuAdapter.MenuItem(TypeChartActivity.this.getString(R.string.single), 0, "single"));
            add(new MenuAdapter.MenuItem(TypeChartActivity.this.getString(R.string.dual), 0, "dual"));
        }});
        menuDialog.setTitle(getString(R.string.mode));
        menuDialog.setShowRadioButton(true);
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            public void onItemClick(MenuAdapter.MenuItem mi, int position, View v) {
                // Choosing an item reloads even when it is the mode already shown.
                mode = mi.tag.toString();
                refresh();
            }
        });
        menuDialog.create();
    }

    /**
     * Ends the activity and returns to the previous screen.
     */
    public void onBTBackClick(View view) {
        finish();
    }
}
