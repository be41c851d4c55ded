/*
 * Shows the details of one location. onCreate reads the "location_id" extra, fills in the name and
 * region header, and starts populateTabLayout. populateTabLayout builds a Pokémon list and an item
 * list on a worker thread, then adds both to two tabs on the UI thread. Every query goes through
 * the db field opened in onCreate, and getGameGroup caches lists of game names in gameGroups.
 * Click handlers open the item, Pokémon or region map screens, or show a legend dialog of rarity
 * and condition icons.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.app.PreloaderDialog;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.ArrayList;

public class LocationDetailActivity extends AppCompatActivity{
	/**
	 * Bound as the single query parameter in onCreate and in both tab builders, and forwarded to
	 * the region map screen.
	 */
	private String locationID;
	/**
	 * Assigned only when the location row exists; onBTRegionMapClick passes it on, so it stays
	 * null if onCreate returned early.
	 */
	private String regionID;
	/**
	 * Cache keyed by the raw comma-separated version id string exactly as stored, so "1,2" and
	 * "2,1" are separate entries. It is filled from the worker thread while the tabs are built.
	 */
	private final ArrayMap<String, String> gameGroups = new ArrayMap<>();
	/**
	 * Opened in onCreate before any other method runs; every later query depends on it being
	 * assigned.
	 */
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_detail_activity);

		Intent intent = getIntent();
		locationID = intent.getStringExtra("location_id");

		db = SQLiteHelper.getDatabase(this);
		// Inner join on region_id, so a location without a matching region row also counts as not
		// found.
		Cursor cursor = db.rawQuery("select l.name, r.name as region, l.coords, l.region_id from locations as l inner join regions as r using(region_id) where l.location_id = ?", new String[]{locationID});

		// With no row, the header stays empty and the tabs are never built.
		if(!cursor.moveToFirst()) {
			cursor.close();
			return;
		}

		regionID = cursor.getString(cursor.getColumnIndex("region_id"));

		TextView textView = findViewById(R.id.TVName);
		textView.setText(cursor.getString(cursor.getColumnIndex("name")));

		textView = findViewById(R.id.TVRegion);
		textView.setText(cursor.getString(cursor.getColumnIndex("region")));

		// Only a non-null coords value reveals the map button; the value itself is not read.
		if(!cursor.isNull(cursor.getColumnIndex("coords")))
			findViewById(R.id.IBRegionMap).setVisibility(View.VISIBLE);

		cursor.close();

		// Runs only after the header query succeeded, so locationID is known to match a row.
		populateTabLayout();
	}

	private void populateTabLayout(){
		// The preloader stays up until the UI-thread runnable below has filled both tabs.
		PreloaderDialog.show(this);

		new Thread(new Runnable(){
			@Override
			public void run(){
				// Both lists are built off the main thread. Each builder returns null when its
				// query has no rows, which selects the empty-state text below.
				final LinearLayout pokemonListLayout = createPokemonTabContent();
				final LinearLayout itemListLayout = createItemTabContent();

				// Views can only be attached to the window's hierarchy on the UI thread, so tab
				// creation is posted there.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						LayoutInflater inflater = LayoutInflater.from(LocationDetailActivity.this);
						// The same tab layout is inflated once per tab; its LLContent holds the
						// list and TVEmptyListView holds the empty message.
						View pokemonTab = inflater.inflate(R.layout.location_detail_tab_content, null);
						View itemTab = inflater.inflate(R.layout.location_detail_tab_content, null);

						TabLayout tabLayout = findViewById(R.id.TabLayout);
						tabLayout.addTab(new TabLayout.Tab(getString(R.string.pokemon), pokemonTab));
						tabLayout.addTab(new TabLayout.Tab(getString(R.string.items), itemTab));

						ViewPager viewPager = findViewById(R.id.ViewPager);
						// The pager is linked after both tabs are added, so it receives the
						// Pokémon tab first and the items tab second.
						tabLayout.setViewPager(viewPager);
						tabLayout.setVisibility(View.VISIBLE);

						if(pokemonListLayout == null){
							TextView emptyListTextView = pokemonTab.findViewById(R.id.TVEmptyListView);
							emptyListTextView.setVisibility(View.VISIBLE);
							emptyListTextView.setText(R.string.no_pokemon_found_location);
						}else{
							LinearLayout LLContent = pokemonTab.findViewById(R.id.LLContent);
							LLContent.addView(pokemonListLayout);
						}

						if(itemListLayout == null){
							TextView emptyListTextView = itemTab.findViewById(R.id.TVEmptyListView);
							emptyListTextView.setVisibility(View.VISIBLE);
							emptyListTextView.setText(R.string.no_item_found_location);
						}else{
							LinearLayout LLContent = itemTab.findViewById(R.id.LLContent);
							LLContent.addView(itemListLayout);
						}

						// Dismissed last, after both tabs hold either a list or an empty message.
						PreloaderDialog.destroy();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns "" for a null or empty id list. Otherwise it returns the cached name or queries the
	 * versions whose ids are in the list and joins their names with ", ". For "1,2" the result is
	 * the names of versions 1 and 2, such as "A, B". Because the query is an aggregate, it returns
	 * one row even when no id matches, so a null name can be cached and returned.
	 */
	private String getGameGroup(String versionIDs){
		String name = "";

		if(versionIDs != null && !versionIDs.equals("")){
			if(gameGroups.containsKey(versionIDs))
				name = gameGroups.get(versionIDs);
			else{
				// The id string is placed inside the IN (...) list, so it must already be a
				// comma-separated list of ids.
				Cursor cursor = db.rawQuery("select group_concat(name, ', ') as game from versions where version_id in (" + versionIDs + ")", null);

				if(cursor.moveToFirst()){
					name = cursor.getString(cursor.getColumnIndex("game"));
					gameGroups.put(versionIDs, name);
				}

				cursor.close();
			}
		}

		return name;
	}

	/**
	 * Builds one row per item_location record, ordered by is_shop ascending and then by item name,
	 * so non-shop entries come before shop entries. Returns null when the location has no items.
	 */
	public LinearLayout createItemTabContent(){
		Cursor cursor = db.rawQuery("select il.version_id, il.item_id, i.name, i.identifier, ic.name as category, il.is_shop " +
				"from item_location as il inner join items as i using(item_id) inner join item_categories as ic using(item_category_id) " +
				"where il.location_id = ? order by il.is_shop, i.name", new String[]{locationID});

		if(cursor.getCount() > 0){
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout listLayout = new LinearLayout(this);
			listLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listLayout.setOrientation(LinearLayout.VERTICAL);

			// The cursor starts before the first row, so moveToNext visits every row, including
			// the first.
			while(cursor.moveToNext()){
				View listItemView = inflater.inflate(R.layout.items_location_list_item, null);

				TextView textView = listItemView.findViewById(R.id.TVGame);
				textView.setText(getGameGroup(cursor.getString(cursor.getColumnIndex("version_id"))));
				textView = listItemView.findViewById(R.id.TVName);
				textView.setText(cursor.getString(cursor.getColumnIndex("name")));

				listItemView.setClickable(true);

				// Copied into a final local so the click listener keeps this row's id after the
				// cursor moves on.
				final String itemID = cursor.getString(cursor.getColumnIndex("item_id"));

				listItemView.setBackgroundResource(R.drawable.list_item);
				listItemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						Intent intent = new Intent(LocationDetailActivity.this, ItemDetailActivity.class);
						intent.putExtra("item_id", itemID);
						startActivity(intent);
					}
				});

				// The shop badge is shown only when is_shop is exactly 1.
				if(cursor.getInt(cursor.getColumnIndex("is_shop")) == 1)
					listItemView.findViewById(R.id.TVShop).setVisibility(View.VISIBLE);

				String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
				// The identifier is adjusted by AppTools.fixItemIdentifier before the asset path
				// is built; the unknown drawable is passed as the fallback image.
				identifier = AppTools.fixItemIdentifier(itemID, identifier, db);
				AssetImageView imageView = listItemView.findViewById(R.id.AIVPicture);
				imageView.setImagePath("imgs/items/" + identifier + ".png", R.drawable.unknown);

				listLayout.addView(listItemView);
			}

			cursor.close();
			return listLayout;
		}

		cursor.close();
		return null;
	}

	/**
	 * Builds a three-level tree. The top list holds one section per generation and area, each
	 * section holds one block per encounter method, and each block holds the encounter rows.
	 * Joining on the national pokedex gives one dex number per species. Rows are ordered by
	 * generation descending and then by pokemon_location_id. Returns null when the query has no
	 * rows.
	 */
	private LinearLayout createPokemonTabContent(){
		String query = "select pl.pokemon_id, ps.name, g.name as generation, pdn.pokedex_number, plm.name as method, plm.description as method_description, lower(plr.name) as rarity, pl.min_level, pl.max_level, pl.version_id, pl.pokemon_location_condition_value_id, pla.name as area " +
				"from pokemon_location as pl inner join pokemon_location_methods as plm using(pokemon_location_method_id) inner join pokemon_location_rarity as plr using(pokemon_location_rarity_id) inner join pokemon as p using(pokemon_id) inner join pokemon_species as ps using(pokemon_species_id) inner join pokemon_dex_numbers as pdn using(pokemon_species_id) inner join pokedex as pd using(pokedex_id) inner join generations as g using(generation_id) left join pokemon_location_area as pla using(pokemon_location_area_id)" +
				"where pd.identifier = 'national' and pl.location_id = ? order by pl.generation_id desc, pl.pokemon_location_id";

		Cursor cursor = db.rawQuery(query, new String[]{locationID});

		if(cursor.getCount() > 0){
			LayoutInflater inflater = LayoutInflater.from(LocationDetailActivity.this);
			LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout listLayout = new LinearLayout(this);
			listLayout.setLayoutParams(matchParent);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			
			Resources resources = getResources();
			// 24dp is the condition icon size and 4dp its right margin, converted to pixels for
			// the current screen density.
			float dp24toPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
			float dp4toPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());

			// One LayoutParams instance is shared by every condition icon created below.
			LinearLayout.LayoutParams conditionIconParams = new LinearLayout.LayoutParams((int) dp24toPixel, (int) dp24toPixel);
			conditionIconParams.setMargins(0, 0, (int) dp4toPixel, 0);

			while(cursor.moveToNext()){
				LinearLayout generationLayout;
				String area = cursor.getString(cursor.getColumnIndex("area"));

				// The area comes from a left join and can be null; mapping it to "" keeps the tag
				// text and the subtitle check simple.
				if(area == null)
					area = "";

				String generation = cursor.getString(cursor.getColumnIndex("generation"));
				String method = cursor.getString(cursor.getColumnIndex("method"));

				// A section tag such as "G-" for no area, or "G-A" for area A. findViewWithTag
				// searches the whole list, so rows with the same generation and area join an
				// existing section even when they are not adjacent.
				String id = generation + "-" + area;
				generationLayout = listLayout.findViewWithTag(id);

				if(generationLayout == null){
					generationLayout = new LinearLayout(this);
					generationLayout.setLayoutParams(matchParent);
					generationLayout.setOrientation(LinearLayout.VERTICAL);
					generationLayout.setTag(id);

					View categoryBarView = inflater.inflate(R.layout.category_bar, null);

					TextView textView = categoryBarView.findViewById(R.id.TVTitle);
					textView.setText(generation);

					// The subtitle is shown only when the row has an area.
					if(!area.equals("")){
						textView = categoryBarView.findViewById(R.id.TVSubtitle);
						textView.setVisibility(View.VISIBLE);
						textView.setText(area);
					}

					generationLayout.addView(categoryBarView);
					listLayout.addView(generationLayout);
				}

				LinearLayout methodLayout;
				// The method tag extends the section tag and is looked up only inside the current
				// section, so the same method gets its own block in each section.
				id = generation + "-" + area + "-" + method;

				methodLayout = generationLayout.findViewWithTag(id);

				if(methodLayout == null){
					methodLayout = new LinearLayout(this);
					methodLayout.setLayoutParams(matchParent);
					methodLayout.setOrientation(LinearLayout.VERTICAL);
					methodLayout.setTag(id);

					// Aplica separador de método
					View methodBarView = inflater.inflate(R.layout.pokemon_location_method_bar, null);

					TextView textView = methodBarView.findViewById(R.id.TVTitle);
					textView.setText(method);
					textView = methodBarView.findViewById(R.id.TVSubtitle);
					// The description comes from the first row that creates this method block.
					textView.setText(cursor.getString(cursor.getColumnIndex("method_description")));

					methodLayout.addView(methodBarView);
					generationLayout.addView(methodLayout);
				}

				View listItemView = inflater.inflate(R.layout.pokemon_location_list_item, null);
				listItemView.setClickable(true);

				final String pokemonID = cursor.getString(cursor.getColumnIndex("pokemon_id"));

				listItemView.setBackgroundResource(R.drawable.list_item);
				listItemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						Intent intent = new Intent(LocationDetailActivity.this, PokemonDetailActivity.class);
						intent.putExtra("pokemon_id", pokemonID);
						startActivity(intent);
					}
				});

				TextView textView = listItemView.findViewById(R.id.TVName);
				textView.setText(cursor.getString(cursor.getColumnIndex("name")));
				textView = listItemView.findViewById(R.id.TVGame);
				textView.setText(getGameGroup(cursor.getString(cursor.getColumnIndex("version_id"))));

				ImageView rarityImage = listItemView.findViewById(R.id.IVRarity);
				String rarityImageName = "icon_rarity_" + cursor.getString(cursor.getColumnIndex("rarity"));
				// The drawable name is "icon_rarity_" plus the lowercased rarity name.
				// getIdentifier returns 0 when no drawable has that name.
				rarityImage.setImageResource(resources.getIdentifier(rarityImageName, "drawable", getPackageName()));

				// Monta lista de condições
				String conditionValues = cursor.getString(cursor.getColumnIndex("pokemon_location_condition_value_id"));

				// The condition ids are a comma-separated list placed into two IN (...) queries.
				// An empty string skips both the text and the icons.
				if(!conditionValues.equals("")){
					// Conditions of type 'Misc' are joined into one text line. Because this is an
					// aggregate query, moveToFirst succeeds whenever it runs.
					String sql = "select group_concat(plcv.name, ', ') as names " +
							"from pokemon_location_condition_value as plcv inner join pokemon_location_condition as plc using(pokemon_location_condition_id) " +
							"where plc.name = 'Misc' and plcv.pokemon_location_condition_value_id in (" + conditionValues + ") " +
							"order by plcv.pokemon_location_condition_value_id";
					Cursor conditionCursor = db.rawQuery(sql, null);

					if(conditionCursor.moveToFirst()){
						textView = listItemView.findViewById(R.id.TVConditions);
						textView.setText(conditionCursor.getString(conditionCursor.getColumnIndex("names")));
						textView.setVisibility(View.VISIBLE);
					}

					conditionCursor.close();

					LinearLayout conditionIconsLayout = listItemView.findViewById(R.id.LLConditions);

					// All other conditions become icons. A value named "Foo Bar" becomes "foo_bar"
					// and maps to drawable "icon_condition_foo_bar".
					sql = "select replace(lower(plcv.name), ' ', '_') as name " +
							"from pokemon_location_condition_value as plcv inner join pokemon_location_condition as plc using(pokemon_location_condition_id) " +
							"where plc.name != 'Misc' and plcv.pokemon_location_condition_value_id in (" + conditionValues + ") " +
							"order by plcv.pokemon_location_condition_value_id";
					conditionCursor = db.rawQuery(sql, null);

					// With more than 8 icon conditions, no icons are shown at all.
					if(conditionCursor.getCount() <= 8){
						while(conditionCursor.moveToNext()){
							ImageView conditionImage = new ImageView(this);
							conditionImage.setLayoutParams(conditionIconParams);
							String conditionName = "icon_condition_" + conditionCursor.getString(conditionCursor.getColumnIndex("name"));
							conditionImage.setImageResource(resources.getIdentifier(conditionName, "drawable", getPackageName()));
							conditionIconsLayout.addView(conditionImage);
						}
					}

					conditionCursor.close();
				}

				// TextView do level
				int minLevel = cursor.getInt(cursor.getColumnIndex("min_level"));
				int maxLevel = cursor.getInt(cursor.getColumnIndex("max_level"));

				// The level is shown only when both bounds are positive. For 5 and 8 it reads as
				// the lv string followed by "5-8"; for 5 and 5 it shows only "5".
				if(minLevel > 0 && maxLevel > 0){
					textView = listItemView.findViewById(R.id.TVLevel);
					textView.setText(getString(R.string.lv) + " " + (maxLevel > minLevel ? (minLevel + "-" + maxLevel) : minLevel));
					textView.setVisibility(View.VISIBLE);
				}

				String pokedexNumber = cursor.getString(cursor.getColumnIndex("pokedex_number"));
				// The picture is chosen by national dex number, with the unknown drawable as the
				// fallback.
				String imagePath = "imgs/pokemon/main/" + pokedexNumber + ".png";
				AssetImageView imageView = listItemView.findViewById(R.id.AIVPicture);
				imageView.setImagePath(imagePath, R.drawable.unknown);

				methodLayout.addView(listItemView);
			}

			cursor.close();
			return listLayout;
		}

		cursor.close();
		return null;
	}

	/**
	 * Builds the legend list: rarity entries first, then every non-'Misc' condition labelled
	 * "value (condition)". The icon names are built the same way as in createPokemonTabContent, so
	 * the legend matches the list rows.
	 */
	public void onBTHelpClick(View button){
		ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<>();

		Cursor cursor = db.rawQuery("select lower(name) as identifier, name from pokemon_location_rarity order by pokemon_location_rarity_id", null);

		while(cursor.moveToNext()){
			String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
			int resID = getResources().getIdentifier("icon_rarity_" + identifier, "drawable", getPackageName());
			menuItems.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), resID));
		}

		cursor.close();

		// The 'Misc' conditions are left out, just as they are shown as text rather than icons in
		// the list rows.
		cursor = db.rawQuery("select replace(lower(plcv.name), ' ', '_') as identifier, (plcv.name || ' (' || plc.name || ')') as name from pokemon_location_condition_value as plcv inner join pokemon_location_condition as plc using(pokemon_location_condition_id)where plc.name != 'Misc' order by pokemon_location_condition_value_id", null);

		while(cursor.moveToNext()){
			String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
			int resID = getResources().getIdentifier("icon_condition_" + identifier, "drawable", getPackageName());
			menuItems.add(new MenuAdapter.MenuItem(cursor.getString(cursor.getColumnIndex("name")), resID));
		}

		cursor.close();

		MenuAdapter menuAdapter = new MenuAdapter(this, R.layout.menu_dialog_list_item, R.id.TVText, menuItems.toArray(new MenuAdapter.MenuItem[menuItems.size()]));
		// Places the icon on the right side of each legend row.
		menuAdapter.setIconPosition(MenuAdapter.POSITION_RIGHT);

		ContentDialog.Builder builder = new ContentDialog.Builder(this);

		ListView listView = new ListView(this);
		listView.setAdapter(menuAdapter);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		builder.setContentView(listView);
		
		builder.setTitle(getString(R.string.legend));
		builder.setPositiveButton(R.string.ok, null);

		builder.create().show();
	}

	/**
	 * Forwards both ids; regionID is null if the location query found nothing.
	 */
	public void onBTRegionMapClick(View button){
		Intent intent = new Intent(this, RegionMapActivity.class);
		intent.putExtra("region_id", regionID);
		intent.putExtra("location_id", locationID);
		startActivity(intent);
	}

	public void onBTBackClick(View button){
		finish();
	}
}
