/*
 * Shows one move's details from the local SQLite database, chosen by the move_id extra of the
 * starting intent. The move's row fills the header views, any Z-move rows, and a list of moves
 * whose z_move_id points at this move. A game menu built from version groups sets versionGroupID.
 * Four tabs list the pokemon table entries that learn the move by level-up, machine, breeding or
 * tutor in that game. Tab selection and page buttons both call updateTabLayoutContent, which
 * caches a row count per method, game and move in dataCount, builds up to ROWS_PER_PAGE rows on a
 * worker thread and attaches them on the UI thread.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.app.PreloaderDialog;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveDetailActivity extends AppCompatActivity {

    /**
     * Page size for learnset lists and the divisor for page counts, so 250 matching rows give
     * ceil(250/100) = 3 pages.
     */
    private final int ROWS_PER_PAGE = 100;
    private SQLiteDatabase db;
    /**
     * Key for every query in this activity; read from the move_id extra in onCreate and not
     * reassigned afterwards.
     */
    private String moveID;
    /**
     * Selected game's version group; null until createMenuDialog takes the first menu row, and
     * replaced when the user picks another game.
     */
    private String versionGroupID = null;
    private MenuDialog menuDialog = null;
    /**
     * Row counts keyed as tag-versionGroupID-moveID, so each method, game and move combination is
     * counted once per activity instance.
     */
    private HashMap<String, Integer> dataCount = new HashMap<>();

    private TabLayout tabLayout;
    private RelativeLayout tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_detail_activity);

        Intent intent = getIntent();
        moveID = intent.getStringExtra("move_id");
        db = SQLiteHelper.getDatabase(this);

        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        TextView textView;
        ImageView imageView;

        // power and accuracy become a dash when the trimmed column is empty or zero, since SQLite
        // tests the CASE condition as a number; a nonzero accuracy such as 90 becomes "90%".
        String sql = "select g.name as generation, m.name, dc.name as class, t.name as type_name, (case when trim(m.power) then m.power else '—' end) as power, (case when trim(m.accuracy) then m.accuracy || '%' else '—' end) as accuracy, priority, is_z_move, z_move_id, z_move_power, z_move_effect, t.identifier as type_identifier, m.effect_chance, m.description, m.pp from moves as m inner join types as t using(type_id) inner join damage_class as dc using(damage_class_id) inner join generations as g using(generation_id) where m.move_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{moveID});
        // With no matching move, the screen keeps its layout defaults and neither the game menu
        // nor the tabs are set up.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        String moveName = cursor.getString(cursor.getColumnIndex("name"));
        textView = findViewById(R.id.TVName);
        textView.setText(moveName);

        textView = findViewById(R.id.TVGeneration);
        textView.setText(cursor.getString(cursor.getColumnIndex("generation")));

        textView = findViewById(R.id.TVPower);
        textView.setText(cursor.getString(cursor.getColumnIndex("power")));

        textView = findViewById(R.id.TVAccuracy);
        textView.setText(cursor.getString(cursor.getColumnIndex("accuracy")));

        textView = findViewById(R.id.TVPP);
        textView.setText(cursor.getString(cursor.getColumnIndex("pp")));

        textView = findViewById(R.id.TVPriority);
        textView.setText(cursor.getString(cursor.getColumnIndex("priority")));

        String zMoveID = cursor.getString(cursor.getColumnIndex("z_move_id"));
        // The Z-move row stays hidden unless the column holds a value, and it is shown only when
        // the linked move_id exists in moves.
        if (zMoveID != null && !zMoveID.equals("")) {
            Cursor zMoveCursor = db.rawQuery("select name from moves where move_id = ?", new String[]{zMoveID});
            if (zMoveCursor.moveToFirst()) {
                textView = findViewById(R.id.TVZMove);
                textView.setText(zMoveCursor.getString(zMoveCursor.getColumnIndex("name")));
                linearLayout = findViewById(R.id.LLZMove);
                linearLayout.setVisibility(View.VISIBLE);
            }
            zMoveCursor.close();
        }

        String zMovePower = cursor.getString(cursor.getColumnIndex("z_move_power"));
        if (zMovePower != null && !zMovePower.equals("")) {
            textView = findViewById(R.id.TVZMovePower);
            textView.setText(zMovePower);
            linearLayout = findViewById(R.id.LLZMovePower);
            linearLayout.setVisibility(View.VISIBLE);
        }

        String zMoveEffect = cursor.getString(cursor.getColumnIndex("z_move_effect"));
        if (zMoveEffect != null && !zMoveEffect.equals("")) {
            textView = findViewById(R.id.TVZMoveEffect);
            textView.setText(zMoveEffect);
            linearLayout = findViewById(R.id.LLZMoveEffect);
            linearLayout.setVisibility(View.VISIBLE);
        }

        // Only a Z-move gets the list of moves that turn into it.
        boolean isZMove = cursor.getInt(cursor.getColumnIndex("is_z_move")) == 1;
        if (isZMove) loadZPowerMoves(moveName);

        String description = cursor.getString(cursor.getColumnIndex("description"));
        int effectChanceIndex = cursor.getColumnIndex("effect_chance");
        // A NULL chance reads as 0, and the $effect_chance placeholder is replaced only for a
        // positive chance; with 30, "$effect_chance% chance" becomes "30% chance".
        int effectChance = cursor.isNull(effectChanceIndex) ? 0 : cursor.getInt(effectChanceIndex);
        if (effectChance > 0)
            description = description.replaceAll("\\$effect_chance", String.valueOf(effectChance));
        textView = findViewById(R.id.TVDescription);
        textView.setText(description);

        relativeLayout = findViewById(R.id.RLType);
        AppTools.createTextViewType(this, cursor.getString(cursor.getColumnIndex("type_name")), cursor.getString(cursor.getColumnIndex("type_identifier")), relativeLayout);

        imageView = findViewById(R.id.IVClass);
        AppTools.loadMoveClassImage(cursor.getString(cursor.getColumnIndex("class")), imageView);

        cursor.close();
        // The menu is created before the tabs so versionGroupID already holds the default game
        // when tab content is first loaded.
        createMenuDialog();
        setupTabLayout();
    }

    /**
     * Adds four tabs, each with its own inflated content view and a tag naming the learn method
     * that updateTabLayoutContent puts into its queries, then wires page selection and shows the
     * first position.
     */
    private void setupTabLayout() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        tabContainer = findViewById(R.id.RLTabContainer);
        tabLayout = findViewById(R.id.TabLayout);
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.by_level_up), inflater.inflate(R.layout.move_detail_tab_content, null)).setTag("level-up"));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.by_tm), inflater.inflate(R.layout.move_detail_tab_content, null)).setTag("machine"));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.by_breeding), inflater.inflate(R.layout.move_detail_tab_content, null)).setTag("egg"));
        tabLayout.addTab(new TabLayout.Tab(getString(R.string.by_tutor), inflater.inflate(R.layout.move_detail_tab_content, null)).setTag("tutor"));

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(final int i) {
                // Loads page 0 first; that call also fills dataCount for this key, so the lookup
                // below finds a value.
                final TabLayout.Tab tab = MoveDetailActivity.this.tabLayout.getTabAt(i);
                updateTabLayoutContent(tab, 0);
                int count = dataCount.get(tab.getTag().toString() + "-" + versionGroupID + "-" + moveID);
                // Page buttons are rebuilt only for more than one page; 150 rows give ceil(1.5) =
                // 2 buttons labelled 1 and 2.
                final int pages = (int) Math.ceil(count / (float) ROWS_PER_PAGE);
                if (pages > 1) {
                    final LinearLayout llPages = findViewById(R.id.LLPages);
                    llPages.removeAllViews();
                    for (int j = 0; j < pages; j++) {
                        final int index = j;
                        final Button button = (Button) inflater.inflate(R.layout.page_indicator, llPages, false);
                        button.setText(String.valueOf(j + 1));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the clicked button stays selected; index is the zero-based
                                // page, so button "2" loads page 1.
                                for (int j = 0; j < llPages.getChildCount(); j++)
                                    llPages.getChildAt(j).setSelected(false);
                                button.setSelected(true);
                                updateTabLayoutContent(MoveDetailActivity.this.tabLayout.getCurrentTab(), index);
                            }
                        });
                        llPages.addView(button);
                    }
                    // The first button starts selected to match the page 0 that was just
                    // requested.
                    llPages.getChildAt(0).setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentPosition(0);
    }

    /**
     * Hides the page bar, caches the row count for this method, game and move if it is not yet
     * known, clears the tab's list and swaps its content into tabContainer, then builds the rows
     * off the UI thread and attaches them back on it.
     */
    private void updateTabLayoutContent(final TabLayout.Tab tab, final int page) {
        findViewById(R.id.HSVPageBar).setVisibility(View.GONE);

        final String tagName = tab.getTag().toString();
        final String dataKey = tagName + "-" + versionGroupID + "-" + moveID;
        if (!dataCount.containsKey(dataKey)) {
            // Uses the same joins and filters as the list query but has no limit or offset, giving
            // the total used for paging; the learn method comes from the tab tag.
            String countSql = "select count(*) as row_count from pokemon_species as ps inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id) inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id inner join pokemon_moves as pm using(pokemon_id) inner join pokemon_move_methods as pmm using(pokemon_move_method_id) where pd.identifier = 'national' and pmm.identifier = '" + tagName + "' and pm.move_id = ? and " + PokemonMovesActivity.getVersionGroupIDFilterSQL(versionGroupID);
            Cursor cursor = db.rawQuery(countSql, new String[]{moveID});
            // An empty result counts as 0 rows, which later shows the empty-list view.
            int count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("row_count")) : 0;
            dataCount.put(dataKey, count);
            cursor.close();
        }

        final int count = dataCount.get(dataKey);
        final int pages = (int) Math.ceil(count / (float) ROWS_PER_PAGE);

        final View content = (View) tab.content;
        final LinearLayout llContent = content.findViewById(R.id.LLContent);
        llContent.removeAllViews();

        final View emptyListView = content.findViewById(R.id.TVEmptyListView);
        emptyListView.setVisibility(View.GONE);

        PreloaderDialog.show(MoveDetailActivity.this);
        // The preloader covers the background query and is destroyed in the UI-thread block after
        // the rows or the empty view are shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a zero count no list query runs, and null marks the empty case.
                final LinearLayout llContentList = count > 0 ? loadLearnsetTabContent(tab.getTag().toString(), page) : null;
                MoveDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (llContentList == null) emptyListView.setVisibility(View.VISIBLE);
                        else {
                            llContent.addView(llContentList);
                            // The page bar is hidden at the start of every call and reappears only
                            // for multi-page results.
                            if (pages > 1)
                                findViewById(R.id.HSVPageBar).setVisibility(View.VISIBLE);
                        }
                        PreloaderDialog.destroy();
                    }
                });
            }
        }).start();
        // The content view goes into the container at once, before the worker finishes, so the tab
        // is visible while rows load.
        tabContainer.removeAllViews();
        tabContainer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lists the moves whose z_move_id equals this move's id, each opening its own detail screen;
     * zMoveName is used only in the heading text.
     */
    private void loadZPowerMoves(String zMoveName) {
        final LayoutInflater inflater = LayoutInflater.from(this);

        String sql = "select m.move_id, m.name, dc.name as class from moves as m inner join damage_class as dc using(damage_class_id) where m.z_move_id = ? order by m.name";
        Cursor cursor = db.rawQuery(sql, new String[]{moveID});
        // The heading and list stay hidden when no move turns into this one.
        if (cursor.getCount() > 0) {
            TextView textView = findViewById(R.id.TVZPowerMoves);
            textView.setText(getString(R.string.moves_that_turn_into) + " " + zMoveName);
            textView.setVisibility(View.VISIBLE);
            final LinearLayout linearLayout = findViewById(R.id.LLZPowerMoves);
            linearLayout.setVisibility(View.VISIBLE);

            while (cursor.moveToNext()) {
                // Read per row so each click listener keeps its own id.
                final String moveID = cursor.getString(cursor.getColumnIndex("move_id"));
                View moveView = inflater.inflate(R.layout.moves_list_item, null);
                moveView.setBackgroundResource(R.drawable.list_item);
                moveView.setClickable(true);
                moveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MoveDetailActivity.this, MoveDetailActivity.class);
                        intent.putExtra("move_id", moveID);
                        startActivity(intent);
                    }
                });

                textView = moveView.findViewById(R.id.TVTitle);
                textView.setText(cursor.getString(cursor.getColumnIndex("name")));

                // These rows hide the type badge and show only the damage class icon.
                moveView.findViewById(R.id.RLType).setVisibility(View.GONE);
                AppTools.loadMoveClassImage(cursor.getString(cursor.getColumnIndex("class")), moveView);

                linearLayout.addView(moveView);
            }
        }
        cursor.close();
    }

    private LinearLayout loadLearnsetTabContent(String methodIdentifier, int page) {
        // Only default forms whose pokemon_id is above the highest species id join, so other
        // entries fall back to the species name and a NULL form_identifier. Rows come in national
        // dex order, and page 2 skips 200 rows through offset page * ROWS_PER_PAGE.
        String sql = "select p.pokemon_id, (case when pf.name is not null then pf.name else ps.name end) as name, pdn.pokedex_number, pm.level, pf.form_identifier from pokemon_species as ps inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id) inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id inner join pokemon_moves as pm using(pokemon_id) inner join pokemon_move_methods as pmm using(pokemon_move_method_id) left join pokemon_forms as pf on pf.pokemon_id = p.pokemon_id and pf.is_default and pf.pokemon_id > (select max(pokemon_species_id) from pokemon_species) where pd.identifier = 'national' and pmm.identifier = '" + methodIdentifier + "' and pm.move_id = ? and " + PokemonMovesActivity.getVersionGroupIDFilterSQL(versionGroupID) + "order by pdn.pokedex_number limit " + ROWS_PER_PAGE + " offset " + (page * ROWS_PER_PAGE);
        Cursor cursor = db.rawQuery(sql, new String[]{moveID});
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View itemView;
        TextView textView;
        AssetImageView assetImageView;
        String pokeNo;
        String form;

        while (cursor.moveToNext()) {
            // A row that throws is logged and skipped, so the other rows are still added.
            try {
                itemView = inflater.inflate(R.layout.pokemon_list_item, null);

                form = cursor.getString(cursor.getColumnIndex("form_identifier"));
                final String pokemonID = cursor.getString(cursor.getColumnIndex("pokemon_id"));
                final String formIdentifier = form;

                itemView.setBackgroundResource(R.drawable.list_item);
                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MoveDetailActivity.this, PokemonDetailActivity.class);
                        intent.putExtra("pokemon_id", pokemonID);
                        // The form extra is added only when the row has a non-empty form
                        // identifier.
                        if (formIdentifier != null && !formIdentifier.equals(""))
                            intent.putExtra("form_identifier", formIdentifier);
                        startActivity(intent);
                    }
                });

                pokeNo = cursor.getString(cursor.getColumnIndex("pokedex_number"));
                assetImageView = itemView.findViewById(R.id.AIVPicture);
                // Image path is the dex number plus "-form" when a form exists, for example
                // "25.png" or "25-x.png", with R.drawable.unknown as the fallback.
                assetImageView.setImagePath("imgs/pokemon/main/" + pokeNo + ((form == null || form.equals("")) ? "" : "-" + form) + ".png", R.drawable.unknown);

                textView = itemView.findViewById(R.id.TVName);
                textView.setText(cursor.getString(cursor.getColumnIndex("name")));

                AppTools.loadPokemonType(pokemonID, db, (LinearLayout) itemView.findViewById(R.id.LLItemList));

                // Only the level-up tab shows the learn level on the right.
                if (methodIdentifier.equals("level-up")) {
                    textView = itemView.findViewById(R.id.TVRightText);
                    textView.setText(getString(R.string.lv) + " " + cursor.getString(cursor.getColumnIndex("level")));
                    textView.setVisibility(View.VISIBLE);
                }

                textView = itemView.findViewById(R.id.TVDescription);
                textView.setText(AppTools.formatPokemonNo(pokeNo));

                linearLayout.addView(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return linearLayout;
    }

    /**
     * Builds one menu item per version group, with that group's version names joined by '/' and
     * the highest position first, leaving out group 19 and the colosseum and xd groups.
     */
    private void createMenuDialog() {
        ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<>();

        String sql = "select group_concat(v.name, '/') as name, vg.version_group_id from versions as v inner join version_groups as vg using(version_group_id) where vg.version_group_id != 19 and vg.identifier not in ('colosseum', 'xd') group by v.version_group_id order by vg.position desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int versionGroupIDIndex = cursor.getColumnIndex("version_group_id");
            menuItems.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), 0, cursor.getString(versionGroupIDIndex)));
            // The first row, with the highest position, becomes the default game.
            if (versionGroupID == null) versionGroupID = cursor.getString(versionGroupIDIndex);
        }
        cursor.close();

        menuDialog = new MenuDialog(this);
        menuDialog.setItems(menuItems);
        menuDialog.setTitle(getString(R.string.game));
        menuDialog.setShowRadioButton(true);
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem menuItem, int i, View view) {
                // Picking a game changes the key used by dataCount and the tab queries, then
                // returns the tabs to the first position.
                MoveDetailActivity.this.versionGroupID = menuItem.tag.toString();
                MoveDetailActivity.this.tabLayout.setCurrentPosition(0);
            }
        });
        menuDialog.create();
    }

    public void onBTMenuClick(View view) {
        menuDialog.show();
    }

    public void onBTBackClick(View view) {
        finish();
    }
}
