/*
 * Shows a Pokémon's moves for one chosen game version group, split into four tabs by how each move
 * is learned. onCreate reads the intent extras and opens the database. It then builds the game
 * menu, which also picks the first version group, and the tabs, before load() runs. load() queries
 * on a background thread and fills each tab's body on the UI thread. Each tab body is a
 * LinearLayout kept in outerBodyMap, and its tag records whether it still holds only the
 * placeholder (true) or real rows (false). Picking a game in the menu sets versionGroupID and
 * calls load() again.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.app.PreloaderDialog;
import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.ArrayList;
import java.util.HashMap;

public class PokemonMovesActivity extends AppCompatActivity {
    private String pokemonID = null;
    private String basePokemonID = null;
    private  String generationID = null;

    /**
     * Values match pmm.identifier in the query and line up by index with tabLabels, so both arrays
     * must keep the same order and length.
     */
    private final String[] tabIdentifiers = new String[]{"level-up", "egg", "machine", "tutor"};

    private final String[] tabLabels = new String[]{"Level up", "Egg", "TM/HM", "Tutor"};

    /**
     * Keys use underscores (for example "level_up"), so every lookup must apply the same
     * hyphen-to-underscore replacement that populateTabHost uses.
     */
    private final HashMap<String, LinearLayout> outerBodyMap = new HashMap<>();

    private SQLiteDatabase db = null;

    /**
     * Replaced by the background thread on each load and then read by the UI runnable it posts.
     */
    private ArrayList<HashMap<String, String>> resultData = new ArrayList<>();

    /**
     * Null until createMenuDialog takes the first menu row; it is concatenated straight into the
     * query text.
     */
    private String versionGroupID = null;

    private MenuDialog menuDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pokemon_moves_activity);
        AdsBuilder adsBuilder = new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id));
        adsBuilder.load();

        pokemonID = getIntent().getStringExtra("pokemon_id");
        basePokemonID = getIntent().getStringExtra("base_pokemon_id");
        generationID = getIntent().getStringExtra("generation_id");
        String name = getIntent().getStringExtra("name");
        ((Button) findViewById(R.id.BTActionBarTitle)).setText(name + " " + getString(R.string.moves));

        db = SQLiteHelper.getDatabase(this);

        // Must run before load(), because it sets versionGroupID; otherwise the query would
        // contain the text "null".
        createMenuDialog();
        populateTabHost();

        load();
    }

    private TextView createTVNoInformationFound() {
        TextView textView = new TextView(new ContextThemeWrapper(this, R.style.TextEmptyListView));
        textView.setText(getString(R.string.no_information_found));
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    /**
     * Resets every tab to the placeholder and sets its tag to true, so the first row later added
     * to a tab clears the placeholder first.
     */
    private void clearAllOuterBody() {
        for (String key : outerBodyMap.keySet()) {
            LinearLayout linearLayout = outerBodyMap.get(key);
            linearLayout.removeAllViews();
            linearLayout.addView(createTVNoInformationFound());
            linearLayout.setTag(true);
        }
    }

    /**
     * version_group_id holds a comma-separated list, and the four tests match the id alone, first,
     * last or in the middle. For id 5, the values "5", "5,7", "3,5" and "3,5,7" match, but "15"
     * and "25,7" do not.
     */
    public static String getVersionGroupIDFilterSQL(String versionGroupID) {
        return "(pm.version_group_id = '" + versionGroupID + "' or pm.version_group_id like '" + versionGroupID + ",%' or pm.version_group_id like '%," + versionGroupID + "' or pm.version_group_id like '%," + versionGroupID + ",%') ";
    }

    /**
     * order_index is the level for level-up rows, the machine number for machine rows and null
     * otherwise. Rows therefore sort by method, then that index, then move name. Accuracy becomes,
     * for example, "90%" when the trimmed value is non-zero numeric, and an empty string
     * otherwise. Machines join on the selected version group, so the item shown belongs to that
     * game.
     */
    private String getSelectSQL(String filterValue) {
        return "select dc.name as class, t.name as type_name, t.identifier as type_identifier, i.name as item, pmm.identifier, m.name, m.power, " +
                "(case when trim(m.accuracy) then m.accuracy || '%' else '' end) as accuracy, " +
                "pm.level, m.move_id," +
                "(case pmm.identifier " +
                    "when 'level-up' then pm.level " +
                    "when 'machine' then  ma.machine_number " +
                "end) as order_index " +
            "from pokemon_moves as pm " +
            "inner join pokemon_move_methods as pmm using(pokemon_move_method_id) " +
            "inner join moves as m using(move_id) " +
            "inner join types as t using(type_id) " +
            "inner join damage_class as dc using(damage_class_id)" +
            "left join machines as ma on ma.move_id = pm.move_id and ma.version_group_id = " + versionGroupID + " " +
            "left join items as i using(item_id) " +
            "where pm.pokemon_id = " + filterValue + " and " + getVersionGroupIDFilterSQL(versionGroupID) + "order by pmm.identifier, order_index, m.name";
    }

    /**
     * Shows the preloader, runs the query off the UI thread, then hands rendering back through
     * runOnUiThread.
     */
    private void load() {
        PreloaderDialog.show(this);

        final Context activity = this;

        new Thread() {
            @Override
            public void run() {
                // When the form has a base Pokémon, any of the four methods with no rows for the
                // form is filled with the base's rows for that method. For example, if the form
                // has level-up and machine rows only, the base's egg and tutor rows are appended.
                // Appended rows land at the end of the list, but rendering groups them per tab.
                if(basePokemonID != null) {
                    ArrayList<HashMap<String, String>> baseResultData = SQLiteUtils.query(getSelectSQL(basePokemonID), db);
                    resultData = SQLiteUtils.query(getSelectSQL(pokemonID), db);

                    // Fill tabs missing for this pokemon with the base pokemon's moves
                    for (String id : tabIdentifiers) {
                        boolean exists = false;
                        for (HashMap<String, String> move : resultData) {
                            if (move.get("identifier").equals(id)) {
                                exists = true;
                                break;
                            }
                        }
                        if(!exists) {
                            for (HashMap<String, String> move : baseResultData) {
                                if (move.get("identifier").equals(id)) {
                                    resultData.add(move);
                                }
                            }
                        }
                    }
                } else {
                    resultData = SQLiteUtils.query(getSelectSQL(pokemonID), db);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreloaderDialog.destroy();
                        // Clearing first stops rows from the previously chosen game from staying,
                        // and it leaves the placeholder in tabs that get no rows.
                        clearAllOuterBody();

                        if (!resultData.isEmpty()) {
                            for (HashMap<String, String> entry : resultData) {
                                String identifier = entry.get("identifier").replace("-", "_");

                                // Rows whose method is not one of the four tab identifiers are
                                // skipped.
                                if (outerBodyMap.containsKey(identifier)) {
                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    View view = inflater.inflate(R.layout.moves_body_row, null);
                                    view.setBackgroundResource(R.drawable.list_item);
                                    view.setClickable(true);

                                    final String moveID = entry.get("move_id");
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(PokemonMovesActivity.this, MoveDetailActivity.class);
                                            intent.putExtra("move_id", moveID);
                                            startActivity(intent);
                                        }
                                    });

                                    LinearLayout linearLayout = outerBodyMap.get(identifier);

                                    // A true tag means only the placeholder is present, so the
                                    // first real row removes it and flips the tag to false.
                                    if (linearLayout.getTag().equals(true)) {
                                        linearLayout.removeAllViews();
                                        linearLayout.setTag(false);
                                    }

                                    TextView extraCell = view.findViewById(R.id.TVExtraCell);
                                    if (identifier.equals("level_up")) {
                                        extraCell.setText(entry.get("level"));
                                        extraCell.setVisibility(View.VISIBLE);
                                    } else if(identifier.equals("machine")) {
                                        extraCell.setText(entry.get("item"));
                                        extraCell.setVisibility(View.VISIBLE);
                                    }

                                    // Empty power and accuracy are shown as a dash; the entry
                                    // itself is overwritten with that value.
                                    if(entry.get("power").equals("")) {
                                        entry.put("power", "—");
                                    }

                                    if(entry.get("accuracy").equals("")) {
                                        entry.put("accuracy", "—");
                                    }

                                    TextView tvMove = view.findViewById(R.id.TVName);
                                    tvMove.setText(entry.get("name"));

                                    TextView tvPower = view.findViewById(R.id.TVPower);
                                    tvPower.setText(entry.get("power"));

                                    TextView tvAcc = view.findViewById(R.id.TVAcc);
                                    tvAcc.setText(entry.get("accuracy"));

                                    View relativeLayout = view.findViewById(R.id.RLType);
                                    TextView tvType = AppTools.createTextViewType(activity, entry.get("type_name"), entry.get("type_identifier"), relativeLayout);
                                    // Fixed width keeps type badges aligned from row to row.
                                    tvType.getLayoutParams().width = (int) getResources().getDimension(R.dimen.text_view_type_width);

                                    AppTools.loadMoveClassImage(entry.get("class"), view);

                                    linearLayout.addView(view);
                                }
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds one tab: a header row, and a scrolling body that starts with the placeholder and is
     * registered in outerBodyMap. The extra header column reads "Lv" for level_up and the item
     * label for machine, matching the extra cell that load() fills. The body's tag is left unset
     * until clearAllOuterBody runs.
     */
    private View createTabView(String identifier) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headRow = inflater.inflate(R.layout.moves_head_row, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout outerBody = new LinearLayout(this);
        outerBody.setOrientation(LinearLayout.VERTICAL);
        outerBody.setLayoutParams(layoutParams);
        outerBody.addView(createTVNoInformationFound());

        String extraHeadText = null;
        if(identifier.equals("level_up")) {
            extraHeadText = getString(R.string.lv);
        } else if(identifier.equals("machine")) {
            extraHeadText = getString(R.string.item);
        }
        if(extraHeadText != null) {
            TextView tvExtraCell = headRow.findViewById(R.id.TVExtraCell);
            tvExtraCell.setText(extraHeadText);
            tvExtraCell.setVisibility(View.VISIBLE);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(headRow);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(outerBody);

        outerBodyMap.put(identifier, outerBody);

        layout.addView(scrollView);

        return layout;
    }

    private void populateTabHost() {
        TabLayout tabLayout = findViewById(R.id.TabLayout);

        for (int i = 0; i < tabIdentifiers.length; i++) {
            // Applies the same hyphen-to-underscore replacement as load(), so the map keys match.
            String identifier = tabIdentifiers[i].replace("-", "_");
            tabLayout.addTab(new TabLayout.Tab(tabLabels[i], createTabView(identifier)));
        }

        ViewPager viewPager = findViewById(R.id.ViewPager);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Builds one menu item per version group, joining its version names with "/", with the highest
     * position first. Version group 19 is left out unless generationID is "8", and colosseum and
     * xd are always excluded. Each item's tag carries the version group id.
     */
    private void createMenuDialog() {
        ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
        String strSQL = "select group_concat(v.name, '/') as name, vg.version_group_id " +
                "from versions as v " +
                "inner join version_groups as vg using(version_group_id) " +
                "where " + (!generationID.equals("8") ? "vg.version_group_id != 19 and" : "") + " vg.identifier not in ('colosseum', 'xd') " +
                "group by v.version_group_id " +
                "order by vg.position desc";
        Cursor cursor = db.rawQuery(strSQL, null);
        while (cursor.moveToNext()) {
            int versionGroupIDIndex = cursor.getColumnIndex("version_group_id");
            menuItems.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), 0, cursor.getString(versionGroupIDIndex)));
            // Only the first row, which has the highest position because of the descending order,
            // becomes the default version group.
            if(versionGroupID == null) {
                versionGroupID = cursor.getString(versionGroupIDIndex);
            }
        }
        cursor.close();

        menuDialog = new MenuDialog(this);
        menuDialog.setItems(menuItems);
        menuDialog.setTitle(getString(R.string.game));
        menuDialog.setShowRadioButton(true);
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem menuItem, int position, View view) {
                // Marks every tab that holds rows as needing a clear, before load() refills them
                // for the new game.
                for (String key: outerBodyMap.keySet()) {
                    LinearLayout linearLayout = outerBodyMap.get(key);
                    if(linearLayout.getTag().equals(false)) {

                        linearLayout.setTag(true);
                    }
                }
                // The tag was set to the version_group_id string when the item was built.
                versionGroupID = menuItem.tag.toString();
                load();
            }
        });
        menuDialog.create();
    }

    public void onBTMenuClick(View view) {
        menuDialog.show();
    }

    public void onBTBackClick(View view) {
        this.finish();
    }
}
