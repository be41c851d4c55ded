/*
 * Shows Pokémon from the local SQLite database as a list or a grid, filtered by pokédex, type and
 * egg group, and narrowed live by a search box. A pokédex can also be one of two special modes:
 * favorites or mega evolutions. The fields pokedexIdentifier, typeID, eggGroupID, displayMode and
 * showEffortValues hold the current choice, and the menu dialogs share them. Each change sets a
 * field and then calls load(), which builds the SQL, swaps the adapter on the visible view, and
 * clears the keyword so the text watcher filters again. A tap either opens the detail screen or,
 * in selection mode, returns the Pokémon id to the caller.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.database.SQLiteUtils;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.util.StringUtils;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.ListViewHelper;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;
import com.pelmerio.pokeinfo.util.PokemonFavorite;

import java.util.ArrayList;
import java.util.HashMap;

public class PokemonActivity extends AppCompatActivity {

    /**
     * The national pokédex is the default choice. Its numbers also give national_no, which names
     * the image files, so the other modes fall back to it.
     */
    public static final String DEFAULT_POKEDEX_IDENTIFIER = "national";
    public static final String DISPLAY_MODE_LIST_VIEW = "list_view";
    public static final String DISPLAY_MODE_GRID_VIEW = "grid_view";
    /**
     * load() builds image paths from this prefix, the national number and an optional form suffix,
     * for example imgs/pokemon/main/25.png.
     */
    public static final String POKEMON_MAIN_IMG_DIR = "imgs/pokemon/main/";
    public static final String POKEMON_SHINY_IMG_DIR = "imgs/pokemon/shiny/";

    private EditText etKeyword;
    private ListView listView;
    private GridView gridView;
    private ListViewHelper lvh;
    
    /**
     * The three dialogs are built on first use and then cached. mdPokedex is also dropped when the
     * favorites count changes, so its label can be rebuilt.
     */
    private MenuDialog mdPokedex = null;
    private MenuDialog mdTypes = null;
    private MenuDialog mdEggGroups = null;

    private SharedPreferences preferences;
    private SQLiteDatabase db = null;
    /**
     * Besides real pokédex identifiers, this can hold "mega-evolution" or "favorites", which
     * load() handles as special listing modes.
     */
    private String pokedexIdentifier = PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER;

    /**
     * Null means no filter. Otherwise the id string is joined straight into the SQL WHERE clause
     * as a number.
     */
    private String typeID = null;
    private String eggGroupID = null;

    /**
     * load() turns this off in favorites, mega and selection modes. Turning it on in the options
     * also switches to list view.
     */
    private boolean showEffortValues = false;
    private boolean selectionMode = false;
    private String displayMode = PokemonActivity.DISPLAY_MODE_LIST_VIEW;
    /**
     * The favorites count seen when the pokédex dialog was last built. It starts at 0, and a zero
     * count on the first click still builds the dialog because mdPokedex is null then.
     */
    private int pokemonFavCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pokemon_activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads an ad into the LLAdMob container using the unit id from resources.
        new AdsBuilder(this, R.id.LLAdMob, getString(R.string.admob_unit_id)).load();

        // Verifica se a modo de seleção foi ativado.
        if ((selectionMode = getIntent().getBooleanExtra("selection_mode", false)))
            findViewById(R.id.BTPokedex).setVisibility(View.GONE);
        else { // Caso não, é usada a pokédex salva nas preferências.
            // Only outside selection mode are the saved pokédex and display mode read. In
            // selection mode the defaults stay: national pokédex, list view, and the pokédex
            // button hidden.
            pokedexIdentifier = preferences.getString("pokedex_identifier", PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER);
            displayMode = preferences.getString("display_mode", DISPLAY_MODE_LIST_VIEW);
            updateEmptyListText(); // Se for a lista de favoritos, é exibida uma mensagem diferente para o usuário.
        }

        // evento de clique no pokémon.
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a map from SQL column name to string value. Both adapters produce
                // it, so the same listener serves the grid and the list.
                HashMap<String, String> hm = (HashMap<String, String>)parent.getItemAtPosition(position);
                if (selectionMode) { // Envia o código do pokémon para a acitivity que a invocou (caso esteja em modo de seleção).
                    Intent it = new Intent();
                    it.putExtra("pokemon_id", hm.get("pokemon_id"));
                    // The caller gets the id as the string extra "pokemon_id" together with
                    // RESULT_OK.
                    setResult(RESULT_OK, it);
                    finish(); // Fecha a activity...
                } else { // Caso contrário abre a activity de Detalhe de Pokémon.
                    Intent it = new Intent(PokemonActivity.this, PokemonDetailActivity.class);
                    // form_identifier is selected only in favorites, mega and selection modes. In
                    // the plain mode get() returns null, so no form is passed.
                    if (hm.get("form_identifier") != null && !hm.get("form_identifier").equals(""))
                        it.putExtra("form_identifier", hm.get("form_identifier")); // identificador da forma atual do pokémon.
                    it.putExtra("pokemon_id", hm.get("pokemon_id"));
                    startActivity(it);
                }
            }
        };

        // Views que exibem a lista de Pokémon.
        this.gridView = findViewById(R.id.GridView);
        // Both views share one empty view, and load() keeps only one of them visible at a time.
        gridView.setEmptyView(findViewById(R.id.TVEmptyListView));
        gridView.setOnItemClickListener(itemClick);

        this.listView = findViewById(R.id.ListView);
        listView.setEmptyView(findViewById(R.id.TVEmptyListView));
        listView.setOnItemClickListener(itemClick);

        // The database must be open before ListViewHelper.setDatabase and before load(), which
        // both use it.
        this.db = SQLiteHelper.getDatabase(this); // Inicia a conexão com o banco de dados.
        this.etKeyword = (EditText)findViewById(R.id.ETKeyword); // Texto de pesquisa (pesquisa pelo número da pokédex ou nome do Pokémon).
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SearchableAdapter.ItemFilter filter = null;
                // The filter is taken from whichever view currently holds the adapter, so it must
                // match the displayMode that load() last applied.
                if (displayMode.equals(DISPLAY_MODE_GRID_VIEW)) {
                    filter = ((SearchableAdapter) gridView.getAdapter()).getFilter();
                } else if (displayMode.equals(DISPLAY_MODE_LIST_VIEW)) {
                    filter = ((SearchableAdapter) listView.getAdapter()).getFilter();
                }

                // Input made only of digits searches by pokédex number, and anything else searches
                // by name. "025" matches pokedex_number exactly, while "pika" matches names that
                // contain it. An empty string does not match the digit pattern, so it goes to the
                // name filter.
                final String column = s.toString().matches("^[0-9]+$") ? "pokedex_number" : "name";
                // FT_STRING_EQUALS = filtro numérico, FT_STRING_CONTAINS = filtro de texto.
                filter.setFilterType(column.equals("pokedex_number") ? SearchableAdapter.FT_STRING_EQUALS : SearchableAdapter.FT_STRING_CONTAINS);
                // Leading zeros are stripped so "025" compares as "25". Input of only zeros, such
                // as "000", becomes an empty value for the exact-number filter.
                filter.filter(s.toString().replaceAll("^0+", ""), column); // Remove os zeros à esquerda do número da pokédex...
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        // Inicia o controle da lista de Pokémon.
        ListViewHelper.setDatabase(db);

        // The helper binds name and pokemon_no to TVName and TVDescription. onGetView in load()
        // then overwrites TVDescription with the formatted pokedex_number.
        this.lvh = new ListViewHelper(listView, R.layout.pokemon_list_item,
            new String[]{"name", "pokemon_no"},
            new int[]{R.id.TVName, R.id.TVDescription
        });

        // Começa o carregamento imediatamente.
        load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the favorites list is loaded twice at
        // startup. After that it reloads whenever the screen becomes visible again.
        if (pokedexIdentifier.equals("favorites")) // Se estiver exibindo somente pokémon favoritos...
            load(); // Como o usuário pode ter removido algum favorito na tela detalhe, é necessário retirá-los também da lista.
    }

    // Carrega a lista de Pokémon.
    private void load() {
        // Selection mode and favorites share the "all Pokémon" query, which lists every pokemon
        // row and not only default forms. The mega mode lists only forms flagged is_mega.
        final boolean showMegaEvolution = pokedexIdentifier.equals("mega-evolution");
        final boolean showAllPokemon =
            pokedexIdentifier.equals("favorites") || selectionMode;
        // Effort values are not shown in these modes, so the flag is cleared before any row is
        // bound.
        if (showAllPokemon || showMegaEvolution) // Nesses modos os valores de esforço não são exibidos.
            showEffortValues = false;
        // Both special modes run their query against the national pokédex and use other conditions
        // to pick their rows.
        final String localPokedexIdentifier = showAllPokemon || showMegaEvolution ?
            PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER : pokedexIdentifier; /* Esses modos de listagem utilizam a pokédex nacional. */
        // Cláusula WHERE da consulta.
        String whereClause = "where pd.identifier = '" + localPokedexIdentifier + "'";
        // A count above zero means the Pokémon has this type in any of its slots.
        if (typeID != null)
            whereClause += " and (select count(*) from pokemon_types where pokemon_id = p.pokemon_id and type_id = " + typeID + ") > 0";
        if (eggGroupID != null)
            whereClause += " and (select count(*) from pokemon_egg_groups where pokemon_species_id = ps.pokemon_species_id and egg_group_id = " + eggGroupID + ") > 0";
        // The string form of PokemonFavorite becomes the contents of the IN list, so the list
        // keeps only favorited pokemon_id values.
        if (pokedexIdentifier.equals("favorites")) // Se estiver exibindo somente pokémon favoritos...
            whereClause += " and p.pokemon_id in (" + (new PokemonFavorite(this)).toString() + ")"; /* Códigos dos pokémon favoritos. */
        // In the all-Pokémon mode, the form name is used when the left join found a form, and the
        // species name otherwise. The mega mode always uses the form name. The plain mode uses the
        // species name.
        final String selectName =
            showAllPokemon ?
                "(case when pf.name is not null then pf.name else ps.name end) as name, pf.form_identifier" :
            showMegaEvolution ?
                "pf.name, pf.form_identifier" :
            "ps.name";
        // The left join matches only default forms whose pokemon_id is above the highest species
        // id. Base rows then get null form columns and fall back to the species name. The mega
        // inner join drops every Pokémon that has no mega form.
        final String mainInnerJoin =
            showAllPokemon ?
                "left join pokemon_forms as pf on pf.pokemon_id = p.pokemon_id and pf.is_default and pf.pokemon_id > (select max(pokemon_species_id) from pokemon_species) " :
            showMegaEvolution ?
                "inner join pokemon_forms as pf on pf.pokemon_id = p.pokemon_id and pf.is_mega " :
            "";
        // For a regional pokédex, national_no comes from a subquery for the species' national
        // number. For the national pokédex it is just pdn.pokedex_number. Image names depend on it
        // even when the displayed number is regional. The plain mode also adds p.is_default so
        // each species appears once, and the rows are sorted by the displayed pokédex number.
        final String sql =
            "select p.pokemon_id, pdn.pokedex_number, " + selectName + ", " +
                "(case when pd.identifier != '" + PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER + "' " +
                "then (" +
                    "select pokedex_number from pokemon_dex_numbers as pdn inner join pokedex as pd using(pokedex_id)" +
                    " where pd.identifier = '" + PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER + "'" +
                    " and pdn.pokemon_species_id = p.pokemon_species_id" +
                ") " +
                "else pdn.pokedex_number end) as national_no " +
            "from pokemon_species as ps " +
            "inner join pokemon as p on p.pokemon_species_id = ps.pokemon_species_id " + (!showMegaEvolution && !showAllPokemon ? "and p.is_default " : "") +
            "inner join pokemon_dex_numbers as pdn using(pokemon_species_id) " +
            "inner join pokedex as pd using(pokedex_id) " +
            mainInnerJoin + whereClause + " " +
            "order by pdn.pokedex_number";

        // The adapter is rebuilt from scratch on each load, so any search filter from before is
        // lost and gets reapplied through the text reset at the end.
        SearchableAdapter adapter = null;
        if (this.displayMode.equals(DISPLAY_MODE_GRID_VIEW)) {
            // The hidden view's adapter is cleared, and only the view that matches displayMode
            // receives data.
            this.listView.setAdapter(null);
            this.listView.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
            // The grid queries the database directly, while the list goes through the helper,
            // which returns its own SearchableAdapter.
            final ArrayList<HashMap<String, String>> resultSet = SQLiteUtils.query(sql, db);
            adapter = new SearchableAdapter(this, resultSet, R.layout.pokemon_grid_cell,
                new String[]{"name"},
                new int[]{R.id.TVName});

            this.gridView.setAdapter(adapter);
        } else if (this.displayMode.equals(DISPLAY_MODE_LIST_VIEW)) {
            this.gridView.setAdapter(null);
            this.gridView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            // The SQL is already complete, so no selection arguments are passed.
            adapter = lvh.loadFromDatabase(sql, null);
        }
        // Row views can be recycled, so every field is rewritten on each bind. Both the list item
        // and the grid cell layouts must contain TVDescription, LLItemList and AIVPicture, and the
        // list item must also contain LLEVList when effort values are shown.
        adapter.setOnGetView(new SearchableAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View view, HashMap<String, String> hm) {
                ((TextView)view.findViewById(R.id.TVDescription)).setText(AppTools.formatPokemonNo(hm.get("pokedex_number")));

				// Carrega os tipos do pokémon.
				AppTools.loadPokemonType(hm.get("pokemon_id"), db,
                    (LinearLayout)view.findViewById(R.id.LLItemList));
				// Outside the form-aware modes the form is the empty string, so no suffix is
				// added.
				final String formIdentifier =
                    (showMegaEvolution || showAllPokemon) ?
                        hm.get("form_identifier") : "";

                // Sufixo da forma no nome da imagem.
                String fid = "";
				// A non-empty form F with national number N gives the file name N-F.png instead of
				// N.png.
				if (!formIdentifier.equals(""))
					fid = '-' + formIdentifier;

                // Runs one extra stats query per bound row while the option is on.
                if (showEffortValues)
                    loadEffortValues(hm.get("pokemon_id"), view);

                ((AssetImageView) view.findViewById(R.id.AIVPicture)).setImagePath(POKEMON_MAIN_IMG_DIR + hm.get("national_no") + fid + ".png", R.drawable.unknown);

                return view;
            }
        });

        // Setting the text to "" fires onTextChanged, which filters the new adapter. This also
        // clears any keyword left from the previous listing.
        this.etKeyword.setText(""); // Limpa a palavra de pesquisa (Trigger o evento de Text Listener para fazer a listagem).
    }

    // Carrega a lista de valores de esforço (EVs).
    private void loadEffortValues(String pokemonID, View view) {
        // LLEVList is found inside the row view being bound, so every row gets its own effort
        // cells.
        final LinearLayout list = view.findViewById(R.id.LLEVList); // view que agrupará a view de valores de esforço.

        // The pokemon id is joined into the SQL. The query returns one row per stat in stat_id
        // order, and that order fixes the order of the cells on first creation.
        final Cursor cursor = db.rawQuery("select s.short_name, ps.effort from pokemon_stats as ps inner join stats as s using(stat_id) " +
            "where pokemon_id = " + pokemonID + " order by s.stat_id", null); // consulta na base de dados
        int total = 0;
        int effort;
        String label;
        View vw;

        // Shown here because the container may start hidden in the row layout.
        list.setVisibility(View.VISIBLE);

		// A width of 0 with weight 1 makes all cells share the row width equally, the total cell
		// included.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		while (cursor.moveToNext()) {
			effort = cursor.getInt(cursor.getColumnIndex("effort"));
			label = cursor.getString(cursor.getColumnIndex("short_name"));
			// Rows are recycled, so cells added in an earlier bind are looked up by their stat
			// short-name tag and updated instead of added again.
			vw = list.findViewWithTag(label);
			if (vw == null) {
				vw = LayoutInflater.from(this).inflate(R.layout.effort_value_cell, null);
				vw.setTag(label);
				list.addView(vw, lp);
			}
			((TextView)vw.findViewById(R.id.TVLabel)).setText(label);
			((TextView)vw.findViewById(R.id.TVValue)).setText(String.valueOf(effort));

        // Example: efforts 0, 0, 0, 2, 0, 0 give a total of 2.
        total += effort;
      }
      cursor.close();

      // The total cell has its own tag. It is added once after the stat cells, so it stays last.
      vw = list.findViewWithTag("total");
      if (vw == null) {
          vw = LayoutInflater.from(this).inflate(R.layout.effort_value_cell, null);
        vw.setTag("total");
          list.addView(vw, lp);
      }
      ((TextView)vw.findViewById(R.id.TVLabel)).setText(getString(R.string.total));
      ((TextView)vw.findViewById(R.id.TVValue)).setText(String.valueOf(total));
    }

    // Atualiza o texto de lista de Pokémon vazia.
    private void updateEmptyListText() {
        ((TextView)findViewById(R.id.TVEmptyListView)).setText(
            pokedexIdentifier.equals("favorites") ?
                R.string.no_pokemon_found_favorites :
                R.string.no_results
        );
    }

    // Cria o menu dialog de pokédex.
    private void createMenuDialogPokedex() {
        // Constrói os menus.
        ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();
        // The index of the radio item to preselect. It stays 0, the national entry, when the saved
        // identifier is not found.
        int localIndex = 0;
        // Lists the main-series pokédexes other than national, newest pokedex_id first.
        final Cursor cursor = db.rawQuery("select name, identifier, version_id from pokedex " +
            "where identifier != '" + PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER + "' and is_main_series order by pokedex_id desc", null);
		// Three fixed entries come first: national, mega evolutions, and favorites with the live
		// count. localIndex counts them, so their order matters.
		items.add(new MenuAdapter.MenuItem(getString(R.string.national_dex), 0, PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER));
		items.add(new MenuAdapter.MenuItem(getString(R.string.mega_evolutions), 0, "mega-evolution"));
		items.add(new MenuAdapter.MenuItem(getString(R.string.favorites) + " (" + (new PokemonFavorite(this).getCount()) + ')', 0, "favorites"));
        String name;
        while (cursor.moveToNext()) {
            // Drops a leading "Original ", "Updated " or "Extended " from the pokédex name. That
            // name becomes the item's second text.
            name = cursor.getString(cursor.getColumnIndex("name")).replaceAll("^(Original|Updated|Extended) ", "");
            // The version_id value is placed inside an IN list, and group_concat joins the
            // matching version names with ", " to make the item title.
            final Cursor c = db.rawQuery("select group_concat(name, ', ') as games from versions where version_id in (" + cursor.getString(cursor.getColumnIndex("version_id")) + ")", null);
            if (c.moveToFirst()) {
                items.add(new MenuAdapter.MenuItem(
                    c.getString(0), 0, cursor.getString(cursor.getColumnIndex("identifier")), name));
            }
            c.close();
        }
        cursor.close();
        // Reads the saved pokédex, not the field, to decide which radio item starts checked.
        final String settedID = preferences.getString("pokedex_identifier", PokemonActivity.DEFAULT_POKEDEX_IDENTIFIER);
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).tag.toString().equals(settedID)) { localIndex = i; break; } // Se já tem uma pokédex selecionada, seu índice é armazenado em "localIndex".
        // Pokédex menu dialog.
        mdPokedex = new MenuDialog(this);
        mdPokedex.setItems(items);
        mdPokedex.setTitle(getString(R.string.pokedex));
        mdPokedex.setShowRadioButton(true);
        mdPokedex.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem item, int position, View itemView) {
                // The field is set first, because both updateEmptyListText and load() read it. The
                // choice is saved only after the reload.
                pokedexIdentifier = item.tag.toString();
				updateEmptyListText();
                load();
                preferences.edit().putString("pokedex_identifier", pokedexIdentifier).commit();
            }
        });
        // The adapter is taken from the created dialog and only then configured, so create() must
        // come first.
        final MenuAdapter adapter = mdPokedex.create().getAdapter();
        adapter.setSingleLine(true);
        adapter.setSelectedPosition(localIndex);
    }

    // Cria o menu dialog de tipo de Pokémon.
    private void createMenuDialogTypes() {
        final ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();
        // The first item has no tag, so choosing it sets typeID to null and removes the type
        // filter. Two type identifiers are left out of the list.
        final Cursor cursor = db.rawQuery("select type_id, name from types where identifier not in ('unknown', " +
        "'shadow') order by name", null);
        items.add(new MenuAdapter.MenuItem(getString(R.string.all_types)));
        while (cursor.moveToNext())
            items.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), 0, cursor.getString(cursor.getColumnIndex("type_id"))));
        cursor.close();
        // Pokemon type menu dialog.
        mdTypes = new MenuDialog(this);
        mdTypes.setItems(items);
        mdTypes.setTitle(getString(R.string.pokemon_type));
        mdTypes.setShowRadioButton(true);
        mdTypes.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem item, int position, View itemView) {
                // Changing the type reloads at once. Other filters and the pokédex choice stay as
                // they are.
                typeID = item.tag != null ? item.tag.toString() : null;
                load();
            }
        });
        mdTypes.create().getAdapter().setSingleLine(true);
    }

    // Cria o menu dialog dos grupos de ovos.
    private void createMenuDialogEggGroups() {
        ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();
        // Each label gets the number of pokemon_egg_groups rows for that group in parentheses, for
        // example "Name (N)".
        Cursor cursor = this.db.rawQuery("select eg.egg_group_id, (eg.name || ' (' || (select count(*) from pokemon_egg_groups where egg_group_id = eg.egg_group_id) || ')') as name " +
            "from egg_groups as eg order by eg.name", null);
        items.add(new MenuAdapter.MenuItem(getString(R.string.all_egg_groups)));
        while (cursor.moveToNext()) {
            items.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), 0, cursor.getString(cursor.getColumnIndex("egg_group_id"))));
        }
        cursor.close();
        // Pokemon egg groups menu dialog.
        mdEggGroups = new MenuDialog(this);
        mdEggGroups.setItems(items);
        mdEggGroups.setTitle(getString(R.string.egg_groups));
        mdEggGroups.setShowRadioButton(true);
        mdEggGroups.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter.MenuItem item, int position, View itemView) {
                // As with types, the untagged "all" item clears the filter.
                eggGroupID = item.tag != null ? item.tag.toString() : null;
                load();
            }
        });
        mdEggGroups.create().getAdapter().setSingleLine(true);
    }

    // Evento clique no botão pokedex.
    public void onBTPokedexClick(View view) {
        // The count is read on every click. When it differs from the last build, the cached dialog
        // is thrown away so the favorites label shows the new count.
        int favCount = (new PokemonFavorite(this)).getCount();
        if (favCount != pokemonFavCount) {
            pokemonFavCount = favCount;
            mdPokedex = null;
        }
        if (mdPokedex == null)
            createMenuDialogPokedex();
        mdPokedex.show();
    }

    // Evento clique do botão opção.
    public void onBTOptionsClick(View view) {
        // Selection mode offers only the type filter and skips the options menu.
        if (selectionMode) {
            if (mdTypes == null)
                createMenuDialogTypes();
            mdTypes.show();
        } else {
            // The item subtitles show the current type and egg group names, or the "all" labels
            // when no filter is set.
            final String ptName = typeID != null ? SQLiteUtils.selectSingle(db, "types",
                "name", new String[]{"type_id = " + typeID}) : getString(R.string.all_types);
            final String egName = eggGroupID != null ? SQLiteUtils.selectSingle(db, "egg_groups",
                "name", new String[]{"egg_group_id = " + eggGroupID}) : getString(R.string.all_egg_groups);
            final ArrayList<MenuAdapter.MenuItem> items = new ArrayList<>();
            items.add(new MenuAdapter.MenuItem(getString(R.string.pokemon_type), 0, null, ptName));
            items.add(new MenuAdapter.MenuItem(getString(R.string.egg_groups), 0, null, egName));
            items.add(new MenuAdapter.MenuItem(getString(R.string.display_mode), 0, null, StringUtils.getString(this, displayMode)));
            // The anonymous subclass sets the toggle state in an instance initializer.
            items.add(new MenuAdapter.MenuItem(getString(R.string.show_effort_values)) {{
                    this.checked = showEffortValues;
                    this.showToggleButton = true;
                }});
            final MenuDialog md = new MenuDialog(this);
            md.setItems(items);
            md.setTitle(getString(R.string.options));
            md.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
                @Override
                public void onItemClick(MenuAdapter.MenuItem item, int position, View itemView) {
                    // The positions follow the order in which items were added above, so the two
                    // must change together.
                    switch (position) {
                        case 0: /* Pokémon type */
                            if (mdTypes == null)
                                createMenuDialogTypes();
                            mdTypes.show();
                            break;
                        case 1: /* Egg groups */
                            if (mdEggGroups == null)
                                createMenuDialogEggGroups();
                            mdEggGroups.show();
                            break;
                        case 2: /* Display mode */
                            final ArrayList<MenuAdapter.MenuItem> localItems = new ArrayList<MenuAdapter.MenuItem>() {{
                                add(new MenuAdapter.MenuItem(getString(R.string.list_view), 0, DISPLAY_MODE_LIST_VIEW));
                                add(new MenuAdapter.MenuItem(getString(R.string.grid_view), 0, DISPLAY_MODE_GRID_VIEW));
                            }};

                            final MenuDialog localMD = new MenuDialog(PokemonActivity.this);
                            localMD.setItems(localItems);
                            localMD.setTitle(getString(R.string.display_mode));
                            localMD.setShowRadioButton(true);
                            localMD.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(MenuAdapter.MenuItem item, int position, View itemView) {
                                    // Changing the display mode always turns effort values off.
                                    showEffortValues = false;
                                    displayMode = item.tag.toString();
                                    preferences.edit().putString("display_mode", displayMode).commit();
                                    load();
                                }
                            });

                            // create() must run before getAdapter() is used to mark the current
                            // mode.
                            localMD.create();
                            int index = 0;
                            for (int i = 0; i < localItems.size(); i++)
                                if (localItems.get(i).tag.toString().equals(displayMode)) { index = i; break; } // Índice do modo de exibição atual.

                            localMD.getAdapter().setSelectedPosition(index);

                            localMD.show();
                            break;
                        // Effort values need the list layout, so turning the toggle on or off also
                        // forces list view.
                        case 3: /* Efort values */
                            showEffortValues = item.checked;
                            displayMode = DISPLAY_MODE_LIST_VIEW;
                            load();
                            break;
                    }
                }
            });

            // This dialog is built again on every click, so its subtitles always show the current
            // filters.
            md.create().show();
        }
    }

    // Evento clique no botão voltar.
    public void onBTBackClick(View view) {
        // Ends this screen. In selection mode no result is set here.
        finish();
    }
}
