/*
 * Checks the Pokémon detail screen reached by tapping a row of the list. It covers the data
 * fields, stats with computed ranges, type damage multipliers with their toast, the nested
 * evolution chain, the image pager, the forms box and the locations grouped by game. Row 2 of the
 * default list is Charizard and row 3 is Pikachu. The favourite test keeps an ActivityController
 * for the list, so it can stop and restart that screen around a change made on the detail screen.
 * It then checks that the favourite shows up in the Favorites Pokédex and, once removed,
 * disappears after the list resumes.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.imageColour;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelmerio.pokeinfo.util.PokemonFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PokemonDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Opens the list from the home screen and taps the row at the given position.
     */
    private PokemonDetailActivity openDetail(int position) {
        MainActivity home = startApp();
        click(home, app.getString(R.string.pokemon));
        PokemonActivity list = next(home);
        ListView listView = list.findViewById(R.id.ListView);
        // The tapped view is built from the adapter at the same position, so the tap needs no
        // laid-out row.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return next(list);
    }

    @Test
    public void detailShowsTheCreaturesDataStatsDamageEvolutionsAndForms() {
        PokemonDetailActivity detail = openDetail(2);

        assertEquals("Charizard", text(detail, R.id.TVName));
        // The national number 6 is shown padded to three digits, "006".
        assertEquals("National No. 006", text(detail, R.id.TVNumber));
        assertEquals("Flame Pokémon", text(detail, R.id.TVSpecies));
        assertEquals("1.7 m (5'07\")", text(detail, R.id.TVHeight));
        assertEquals("90.5 kg (199.5 lbs)", text(detail, R.id.TVWeight));
        // The male and female shares add up to 100%, 87.5 + 12.5.
        assertEquals("87.5%", text(detail, R.id.TVGenderMale));
        assertEquals("12.5%", text(detail, R.id.TVGenderFemale));
        assertEquals("20 (5100 steps)", text(detail, R.id.TVEggCycles));
        assertEquals(Arrays.asList("240", "45", "70", "Medium Slow"), Arrays.asList(text(detail, R.id.TVBaseExp),
            text(detail, R.id.TVCaptureRate), text(detail, R.id.TVBaseHappiness), text(detail, R.id.TVGrowthRate)));
        assertEquals(Arrays.asList("Fire", "Flying"), texts(detail.findViewById(R.id.LLType)));
        assertEquals("Blaze, Solar Power (Hidden)", text(detail, R.id.TVAbilities));
        assertEquals("Monster, Dragon", text(detail, R.id.TVEggGroups));

        ViewGroup stats = detail.findViewById(R.id.LLStats);
        // Each stat row holds its name, base, minimum and maximum. The Total row holds the base
        // sum, 78+84+78+109+85+100 = 534, then the "Min" and "Max" labels instead of values.
        assertEquals(Arrays.asList("HP", "78", "266", "360", "Atk", "84", "155", "293", "Def", "78", "144", "280",
            "SpA", "109", "200", "348", "SpD", "85", "157", "295", "Spe", "100", "184", "328", "Total", "534", "Min", "Max"),
            texts(stats));
        // The first child of the stats box is the HP row. Its bar shows 43 for base HP 78.
        assertEquals(43, ((ProgressBar) stats.getChildAt(0).findViewById(R.id.PBStat)).getProgress());

        // Fire/Flying: Ground cancels out (200 × 0), Rock doubles (200 × 200), Grass quarters.
        ViewGroup damage = detail.findViewById(R.id.LLDamageTaken);
        // The 18 attacking types come in order as pairs of a three-letter short name and a
        // multiplier. Fractions are shown as "½" and "¼".
        assertEquals(Arrays.asList("Nor", "1", "Fig", "½", "Fly", "1", "Poi", "1", "Gro", "0", "Roc", "4", "Bug", "¼",
            "Gho", "1", "Ste", "½", "Fir", "½", "Wat", "2", "Gra", "¼", "Ele", "2", "Psy", "1", "Ice", "1", "Dra", "1",
            "Dar", "1", "Fai", "½"), texts(damage));
        // Child 5 is the sixth pair, "Roc" with 4. Tapping it names the attacking type, the
        // defending types and the verdict in a toast.
        damage.getChildAt(5).performClick();
        assertEquals("Rock -> Fire/Flying = Super effective", ShadowToast.getTextOfLatestToast());

        // Each stage is nested under the one it evolves from.
        ViewGroup evolutions = detail.findViewById(R.id.LLEvolutions);
        // Only one child sits at the top level, which shows that the later stages are nested
        // inside the first.
        assertEquals(1, evolutions.getChildCount());
        assertEquals(Arrays.asList("Charmander", "Basic form", "→", "Charmeleon", "Level 16", "→", "Charizard", "Level 36"),
            texts(evolutions));
        // Charizard has no location rows here, so the "no location" text is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.TVNoLocation).getVisibility());
        ViewPager images = detail.findViewById(R.id.ViewPager);
        assertEquals(2, images.getAdapter().getCount());
        // The main image, then the shiny one.
        assertEquals(0xFFC04010, imageColour(images.getChildAt(0)));
        assertEquals(0xFF404040, imageColour(images.getChildAt(1)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.LLImageNav).getVisibility());

        ViewGroup forms = detail.findViewById(R.id.LLForms);
        // Charizard has forms, so the forms box is visible and lists each Mega form followed by
        // its Mega Stone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.LLFormsBox).getVisibility());
        assertEquals(Arrays.asList("Mega Charizard X", "Mega Stone: Charizardite X", "Mega Charizard Y", "Mega Stone: Charizardite Y"),
            texts(forms));
        // The first child of the forms box is the Mega Charizard X row. Tapping it opens a new
        // detail screen for that form.
        forms.getChildAt(0).performClick();
        PokemonDetailActivity megaX = next(detail);
        assertEquals("Mega Charizard X", text(megaX, R.id.TVName));
        assertEquals(Arrays.asList("Fire", "Dragon"), texts(megaX.findViewById(R.id.LLType)));
        assertEquals("Tough Claws", text(megaX, R.id.TVAbilities));
        // The form's pager has one page, against two for Charizard.
        assertEquals(1, ((ViewPager) megaX.findViewById(R.id.ViewPager)).getAdapter().getCount());
    }

    @Test
    public void detailOfABabyChainListsItsConditionsAndLocationsByGame() {
        PokemonDetailActivity detail = openDetail(3);

        assertEquals("Pikachu", text(detail, R.id.TVName));
        assertEquals("50%", text(detail, R.id.TVGenderMale));
        assertEquals("50%", text(detail, R.id.TVGenderFemale));
        // Each stage shows its evolution condition. The baby stage is labelled "Baby form", and
        // the regional form adds "in Alola" to its condition.
        assertEquals(Arrays.asList("Pichu", "Baby form", "→", "Pikachu", "High friendship", "→", "Raichu", "Use Thunder Stone",
            "→", "Alola Raichu", "Use Thunder Stone, in Alola"), texts(detail.findViewById(R.id.LLEvolutions)));
        // Versions of one group that share their locations share a row.
        assertEquals(Arrays.asList("Red\nBlue", "Viridian Forest, Power Plant", "FireRed\nLeafGreen", "Viridian Forest, Power Plant",
            "Sun\nMoon", "Route 1"), texts(detail.findViewById(R.id.LLLocations)));

        // A form's evolution row opens that form.
        click(detail, "Alola Raichu");
        // The row labelled "Alola Raichu" opens a detail screen whose name reads "Alolan Raichu",
        // so the row text and the detail name differ.
        assertEquals("Alolan Raichu", text(next(detail), R.id.TVName));
    }

    @Test
    public void favoriteButtonTogglesTheCreatureInTheFavoritesPokedex() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.pokemon));
        // The list is built through an ActivityController from the intent the home screen started.
        // This lets the test pause, stop, restart and resume that screen later.
        ActivityController<PokemonActivity> controller =
            Robolectric.buildActivity(PokemonActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PokemonActivity list = controller.get();
        ListView listView = list.findViewById(R.id.ListView);
        listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
        PokemonDetailActivity detail = next(list);
        ImageButton favorite = detail.findViewById(R.id.BTFavorite);

        favorite.performClick();
        assertEquals("Charizard was added to favorites.", ShadowToast.getTextOfLatestToast());
        // The button's drawable colour switches between two constants: this one while the creature
        // is a favourite, and the grey one after removal.
        assertEquals(0xFFFFB300, ((GradientDrawable) favorite.getDrawable()).getColor().getDefaultColor());
        // The favourites preference holds "6", Charizard's national number without padding.
        assertEquals("6", preferences.getString(PokemonFavorite.PREFS_KEY, null));

        click(list, app.getString(R.string.pokedex));
        choose("Favorites (1)");
        assertEquals(1, listView.getAdapter().getCount());
        // Adapter items are HashMaps, with the shown name under the "name" key.
        assertEquals("Charizard", ((HashMap<?, ?>) listView.getAdapter().getItem(0)).get("name"));

        // The list is stopped while the detail is on top, and reloads the favorites on its return.
        controller.pause().stop();
        favorite.performClick();
        assertEquals("Charizard was removed from favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFBDBDBD, ((GradientDrawable) favorite.getDrawable()).getColor().getDefaultColor());
        controller.restart().resume();
        // The list reloads after it resumes and finds no favourites. The empty view then shows the
        // favourites-specific message, not the general no-results text.
        assertEquals(0, listView.getAdapter().getCount());
        TextView empty = list.findViewById(R.id.TVEmptyListView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_pokemon_found_favorites), empty.getText().toString());
    }
}
