/*
 * Exercises the Pokémon list screen: its rows, keyword search, Pokédex choice, type and egg-group
 * filters, display mode, effort values and selection mode. Each test opens the list through the
 * home screen, except the selection test, which builds the screen directly from an intent carrying
 * "selection_mode". Rows are read back through the adapter. Saved choices are checked in the
 * default shared preferences that the screen writes and reads on its next launch. Searches wait
 * for the adapter count before checking the rows, so the test does not read a list that is still
 * being filtered.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.findByText;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.imageColour;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PokemonActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the app uses. The tests read the "pokedex_identifier"
     * and "display_mode" keys that the screen stores there.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Opens the Pokémon list from the home screen.
     */
    private PokemonActivity openList() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.pokemon));
        return next(home);
    }

    /**
     * Each row of the list as "name number", e.g. "Charizard #006".
     */
    private static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.TVName)).getText() + " " + ((TextView) row.findViewById(R.id.TVDescription)).getText());
        }
        return rows;
    }

    /**
     * It sets the keyword and then waits, through idleUntil, until the adapter count equals
     * expectedCount. Only then does the caller compare the rows.
     */
    private static void search(Activity screen, AbsListView list, String keyword, int expectedCount) {
        ((EditText) screen.findViewById(R.id.ETKeyword)).setText(keyword);
        idleUntil(() -> list.getAdapter().getCount() == expectedCount);
    }

    @Test
    public void listShowsEachCreatureAndSearchFindsNamesAndDexNumbers() {
        PokemonActivity screen = openList();
        AbsListView list = screen.findViewById(R.id.ListView);

        assertEquals(Arrays.asList("Charmander #004", "Charmeleon #005", "Charizard #006", "Pikachu #025",
            "Raichu #026", "Lapras #131", "Pichu #172"), rows(list));
        View charizard = list.getAdapter().getView(2, null, list);
        assertEquals(Arrays.asList("Fire", "Flying"), texts(charizard.findViewById(R.id.LLItemList)));
        // This colour is the Charizard image's expected colour, the same constant the detail test
        // expects for its main image.
        assertEquals(0xFFC04010, imageColour(charizard));

        // "CHAR" in capitals matches the three names that start with "Char", so the search is not
        // case sensitive.
        search(screen, list, "CHAR", 3);
        assertEquals(Arrays.asList("Charmander #004", "Charmeleon #005", "Charizard #006"), rows(list));
        // Digits match the whole dex number: "006" finds #6 and not #26.
        search(screen, list, "006", 1);
        assertEquals(Arrays.asList("Charizard #006"), rows(list));

        search(screen, list, "zz", 0);
        TextView empty = screen.findViewById(R.id.TVEmptyListView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_results), empty.getText().toString());
    }

    @Test
    public void choosingAPokedexReloadsTheListInItsOrderAndIsRemembered() {
        PokemonActivity screen = openList();
        AbsListView list = screen.findViewById(R.id.ListView);

        click(screen, app.getString(R.string.pokedex));
        ViewGroup menu = (ViewGroup) dialog().getWindow().getDecorView();
        // Each label is only checked for presence, not for order. "Favorites (0)" shows the count
        // of saved favourites, none at this point.
        for (String item : new String[]{"National Pokédex", "Mega Evolutions", "Favorites (0)",
                "HeartGold, SoulSilver", "Johto", "Red, Blue, FireRed, LeafGreen", "Kanto"}) {
            assertNotNull(item, findByText(menu, item));
        }
        choose(app.getString(R.string.mega_evolutions));
        assertEquals(Arrays.asList("Mega Charizard X #006", "Mega Charizard Y #006"), rows(list));
        assertEquals(0xFF303040, imageColour(list.getAdapter().getView(0, null, list)));

        click(screen, app.getString(R.string.pokedex));
        choose("HeartGold, SoulSilver");
        // The numbers shown are now the regional ones, 021 to 023, and the rows follow that order
        // instead of the national one.
        assertEquals(Arrays.asList("Pichu #021", "Pikachu #022", "Raichu #023"), rows(list));
        // The image still comes from the national number (Pichu, 172).
        assertEquals(0xFFF8E070, imageColour(list.getAdapter().getView(0, null, list)));
        // The stored value is an identifier, "updated-johto", not the menu label that was chosen.
        assertEquals("updated-johto", preferences.getString("pokedex_identifier", null));

        // A fresh launch shows the regional order again, which proves the stored Pokédex is read
        // back when the list opens.
        PokemonActivity again = openList();
        assertEquals(Arrays.asList("Pichu #021", "Pikachu #022", "Raichu #023"), rows(again.findViewById(R.id.ListView)));
    }

    @Test
    public void typeAndEggGroupFiltersNarrowTogetherAndDisplayModeAndEffortValuesShow() {
        PokemonActivity screen = openList();
        AbsListView list = screen.findViewById(R.id.ListView);
        AbsListView grid = screen.findViewById(R.id.GridView);

        click(screen, app.getString(R.string.options));
        choose(app.getString(R.string.pokemon_type));
        choose("Electric");
        assertEquals(Arrays.asList("Pikachu #025", "Raichu #026", "Pichu #172"), rows(list));
        click(screen, app.getString(R.string.options));
        // Reopening Options still offers the chosen type, "Electric", as the current filter.
        assertNotNull(findByText(dialog().getWindow().getDecorView(), "Electric"));
        choose(app.getString(R.string.egg_groups));
        // Egg-group entries carry a count in brackets. Choosing "Field (2)" leaves two rows: Pichu
        // drops out while the Electric filter still holds.
        assertNotNull(findByText(dialog().getWindow().getDecorView(), "Monster (4)"));
        choose("Field (2)");
        assertEquals(Arrays.asList("Pikachu #025", "Raichu #026"), rows(list));

        click(screen, app.getString(R.string.options));
        choose(app.getString(R.string.display_mode));
        choose(app.getString(R.string.grid_view));
        // Grid mode hides the list and shows the grid. The grid adapter still holds the same two
        // filtered rows.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("Pikachu #025", "Raichu #026"), rows(grid));
        assertEquals(PokemonActivity.DISPLAY_MODE_GRID_VIEW, preferences.getString("display_mode", null));

        click(screen, app.getString(R.string.options));
        choose(app.getString(R.string.show_effort_values));
        // Turning on effort values brings the list back and hides the grid.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        View raichu = list.getAdapter().getView(1, null, list);
        // Raichu's values are zero except Speed 3. The Total cell sums the six values, 0+0+0+0+0+3
        // = 3.
        assertEquals(Arrays.asList("HP", "0", "Atk", "0", "Def", "0", "SpA", "0", "SpD", "0", "Spe", "3", "Total", "3"),
            texts(raichu.findViewById(R.id.LLEVList)));
        // Effort values do not change the saved display mode.
        assertEquals(PokemonActivity.DISPLAY_MODE_GRID_VIEW, preferences.getString("display_mode", null));
    }

    @Test
    public void selectionModeReturnsTheTappedCreaturesId() {
        startApp();
        // The team builder's slot opens the list this way, with startActivityForResult.
        Intent intent = new Intent(app, PokemonActivity.class).putExtra("selection_mode", true);
        // The activity is built straight from the intent, so the screen runs in selection mode
        // without a calling screen being shown.
        PokemonActivity picker = Robolectric.buildActivity(PokemonActivity.class, intent).setup().get();

        assertEquals(View.GONE, picker.findViewById(R.id.BTPokedex).getVisibility());
        AbsListView list = picker.findViewById(R.id.ListView);
        // The picker holds 9 rows, against the 7 of the default list. The Fire filter below shows
        // that the two Mega Charizard forms are among them.
        assertEquals(9, list.getAdapter().getCount());
        // Options offers only the type filter.
        click(picker, app.getString(R.string.options));
        choose("Fire");
        assertEquals(Arrays.asList("Charmander #004", "Charmeleon #005", "Charizard #006", "Mega Charizard X #006",
            "Mega Charizard Y #006"), rows(list));

        // Position 3 of the filtered rows is "Mega Charizard X #006". The result carries its id
        // "10034", not its dex number 006.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("10034", shadowOf(picker).getResultIntent().getStringExtra("pokemon_id"));
    }
}
