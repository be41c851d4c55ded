/*
 * Opens location detail screens from the locations list by row position and reads what their tabs
 * show. That covers encounter groups with rarity and condition icons, items with their games and
 * shop marks, the legend dialog, and the map and detail screens that taps start. Tab 0 holds
 * encounters and tab 1 items, and tabs are read only after openRow has seen the tab strip become
 * visible. Positions count the region header rows, so position 1 is Alola's Route 1, 3 is Hau'oli
 * City and 13 is Silph Co.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.findByText;
import static com.pelmerio.pokeinfo.TestSupport.findList;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsEncountersItemsLegendAndMapOfAPlace() {
        LocationsActivity locations = openLocations();
        LocationDetailActivity route1 = openRow(locations, 1);
        // The name view's parent holds the place name followed by its region.
        assertEquals(Arrays.asList("Route 1", "Alola"), texts((View) route1.findViewById(R.id.TVName).getParent()));
        View pokemon = tab(route1, 0);
        // Texts come group header first: generation, area, method and the method's description.
        // Then, for each creature, come its name, games, any extra way it appears such as SOS
        // Battle, and its level range.
        assertEquals(Arrays.asList("Generation VII", "Hau'oli Outskirts", "Walking", "Walking in tall grass or a cave",
                "Pikachu", "Sun, Moon", "Lv. 6-9", "Pichu", "Sun, Moon", "SOS Battle", "Lv. 6-9"), texts(pokemon));
        // icons returns the rarity icon and then each condition icon in order. So Pikachu is
        // uncommon and appears by day and by night, while Pichu is rare and appears only by day.
        assertEquals(Arrays.asList(R.drawable.icon_rarity_uncommon, R.drawable.icon_condition_day, R.drawable.icon_condition_night), icons(row(pokemon, "Pikachu")));
        assertEquals(Arrays.asList(R.drawable.icon_rarity_rare, R.drawable.icon_condition_day), icons(row(pokemon, "Pichu")));
        assertEquals(Arrays.asList(app.getString(R.string.no_item_found_location)), texts(tab(route1, 1)));

        click(route1, "Pikachu");
        Intent creature = shadowOf(route1).getNextStartedActivity();
        assertEquals(PokemonDetailActivity.class.getName(), creature.getComponent().getClassName());
        assertEquals("25", creature.getStringExtra("pokemon_id"));

        // The legend dialog's list holds MenuAdapter items whose text and icon resource are read
        // straight from each item rather than from drawn rows.
        click(route1, app.getString(R.string.legend));
        ListView legend = findList(dialog().getWindow().getDecorView());
        List<String> entries = new ArrayList<>();
        List<Integer> legendIcons = new ArrayList<>();
        for (int i = 0; i < legend.getCount(); i++) {
            MenuAdapter.MenuItem item = (MenuAdapter.MenuItem) legend.getItemAtPosition(i);
            entries.add(item.text);
            legendIcons.add(item.icon);
        }
        assertEquals(Arrays.asList("Common", "Uncommon", "Rare", "Unique", "Day (Time)", "Night (Time)"), entries);
        assertEquals(Arrays.asList(R.drawable.icon_rarity_common, R.drawable.icon_rarity_uncommon, R.drawable.icon_rarity_rare,
                R.drawable.icon_rarity_unique, R.drawable.icon_condition_day, R.drawable.icon_condition_night), legendIcons);
        // Closes the legend before the map button is clicked on the screen behind it.
        dialog().dismiss();

        click(route1, app.getString(R.string.map));
        Intent map = shadowOf(route1).getNextStartedActivity();
        assertEquals(RegionMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("7", map.getStringExtra("region_id"));
        assertEquals("10", map.getStringExtra("location_id"));

        // Hau'oli City has no encounters but three items. Quick Ball lacks the shop mark that Poké
        // Ball and Potion both carry.
        LocationDetailActivity city = openRow(locations, 3);
        assertEquals(Arrays.asList(app.getString(R.string.no_pokemon_found_location)), texts(tab(city, 0)));
        View items = tab(city, 1);
        assertEquals(Arrays.asList("Quick Ball", "Sun, Moon", "Poké Ball", "Sun, Moon", app.getString(R.string.shop),
                "Potion", "Sun, Moon", app.getString(R.string.shop)), texts(items));
        click(city, "Potion");
        assertEquals("20", shadowOf(city).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void encountersOfEachGenerationFormTheirOwnGroupNewestFirstAndAPlaceWithoutCoordsHasNoMapButton() {
        LocationDetailActivity silph = openRow(openLocations(), 13);
        // Lapras appears in both generations, and each generation forms its own group, Generation
        // III above Generation I, with its own games and level.
        assertEquals(Arrays.asList("Generation III", "Gift", "Received as a gift", "Lapras", "FireRed, LeafGreen", "Lv. 25",
                "Generation I", "Gift", "Received as a gift", "Lapras", "Red, Blue", "Lv. 15"), texts(tab(silph, 0)));
        assertEquals(View.GONE, silph.findViewById(R.id.IBRegionMap).getVisibility());
    }

    private LocationsActivity openLocations() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.locations));
        return next(home);
    }

    /**
     * Taps the row at the given position, using the position as its id as well, and takes the
     * detail activity that the tap started. It then waits until the tab strip becomes visible,
     * because the tabs are filled after the screen opens.
     */
    private static LocationDetailActivity openRow(LocationsActivity locations, int position) {
        ListView list = locations.findViewById(R.id.ListView);
        list.performItemClick(null, position, position);
        LocationDetailActivity detail = next(locations);
        idleUntil(() -> detail.findViewById(R.id.TabLayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * The tab's content field is cast to a View: tab 0 for encounters, tab 1 for items.
     */
    private static View tab(LocationDetailActivity detail, int position) {
        return (View) ((TabLayout) detail.findViewById(R.id.TabLayout)).getTabAt(position).content;
    }

    /** The list row that shows the given name. */
    private static View row(View tab, String name) {
        // Climbs from the matching text view through its parents to the first clickable view,
        // which is taken as the row.
        View view = findByText(tab, name);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }

    /** The rarity icon, then the condition icons of a row. */
    private static List<Integer> icons(View row) {
        List<Integer> icons = new ArrayList<>();
        icons.add(shadowOf(((ImageView) row.findViewById(R.id.IVRarity)).getDrawable()).getCreatedFromResId());
        ViewGroup conditions = row.findViewById(R.id.LLConditions);
        for (int i = 0; i < conditions.getChildCount(); i++) {
            icons.add(shadowOf(((ImageView) conditions.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }
}
