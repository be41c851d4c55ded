/*
 * Checks the moves screen reached from a Pokémon's detail screen, where moves are split into tabs
 * of rows. The helpers open the screen through the home, list and detail screens, optionally after
 * choosing another Pokédex. They then dig each tab's rows out of the TabLayout's content. Moves
 * load after the screen opens, so each test waits for a known row count before reading the rows.
 * Changing the game reloads the tabs, and tapping a row starts the move detail screen with that
 * move's id.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmerio.globallib.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PokemonMovesActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the list from the home screen, optionally in another Pokédex, taps the row at the
     * given position and then the detail's Moves button.
     */
    private PokemonMovesActivity openMoves(String pokedex, int position) {
        MainActivity home = startApp();
        click(home, app.getString(R.string.pokemon));
        PokemonActivity list = next(home);
        // A null Pokédex keeps the list in its default order.
        if (pokedex != null) {
            click(list, app.getString(R.string.pokedex));
            choose(pokedex);
        }
        ListView listView = list.findViewById(R.id.ListView);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        PokemonDetailActivity detail = next(list);
        click(detail, app.getString(R.string.moves));
        return next(detail);
    }

    /**
     * The row container of the tab at the given position.
     */
    private static ViewGroup tab(PokemonMovesActivity screen, int position) {
        TabLayout tabs = screen.findViewById(R.id.TabLayout);
        // This relies on the tab content's layout: its second child is a ScrollView whose only
        // child holds the rows.
        ScrollView scroll = (ScrollView) ((ViewGroup) tabs.getTabAt(position).content).getChildAt(1);
        return (ViewGroup) scroll.getChildAt(0);
    }


    /**
     * The rows of a tab, each as its shown texts: extra cell, name, power, accuracy and type.
     */
    private static List<List<String>> rows(ViewGroup tab) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < tab.getChildCount(); i++) rows.add(texts(tab.getChildAt(i)));
        return rows;
    }

    @Test
    public void movesAreListedByMethodForTheChosenGame() {
        PokemonMovesActivity moves = openMoves(null, 0);
        // The first tab is ready once it holds four rows. Until then it may still be empty or
        // loading.
        idleUntil(() -> tab(moves, 0).getChildCount() == 4);

        assertEquals("Charmander Moves", ((TextView) moves.findViewById(R.id.BTActionBarTitle)).getText().toString());
        // Rows of the first tab start with the level. A "—" cell stands for a move with no power.
        assertEquals(Arrays.asList(Arrays.asList("1", "Growl", "—", "100%", "Normal"), Arrays.asList("1", "Scratch", "40", "100%", "Normal"),
            Arrays.asList("7", "Ember", "40", "100%", "Fire"), Arrays.asList("37", "Flamethrower", "90", "100%", "Fire")),
            rows(tab(moves, 0)));
        // Rows of this tab have no extra cell, so they hold four texts.
        assertEquals(Arrays.asList(Arrays.asList("Dragon Dance", "—", "—", "Dragon")), rows(tab(moves, 1)));
        // Here the extra cell holds the machine number, "TM35".
        assertEquals(Arrays.asList(Arrays.asList("TM35", "Flamethrower", "90", "100%", "Fire")), rows(tab(moves, 2)));
        // A tab with no moves holds a single row with the "no information found" text.
        assertEquals(Arrays.asList(Arrays.asList(app.getString(R.string.no_information_found))), rows(tab(moves, 3)));
        ImageView special = tab(moves, 2).getChildAt(0).findViewById(R.id.IVClass);
        assertEquals(((GradientDrawable) app.getDrawable(R.drawable.icon_class_special)).getColor(),
            ((GradientDrawable) special.getDrawable()).getColor());

        click(moves, app.getString(R.string.game));
        // The wait checks the content as well as the count, because the tab already held a single
        // row (the no-information text) before the reload.
        choose("FireRed/LeafGreen");
        idleUntil(() -> tab(moves, 3).getChildCount() == 1 && texts(tab(moves, 3)).contains("Seismic Toss"));
        assertEquals(Arrays.asList(Arrays.asList("Seismic Toss", "—", "100%", "Fighting")), rows(tab(moves, 3)));
        // In this game Flamethrower is learnt at level 31 instead of 37.
        assertEquals(Arrays.asList("31", "Flamethrower", "90", "100%", "Fire"), rows(tab(moves, 0)).get(3));

        tab(moves, 3).getChildAt(0).performClick();
        Intent intent = shadowOf(moves).getNextStartedActivity();
        assertEquals(MoveDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the Seismic Toss row starts the move detail screen with move id "69".
        assertEquals("69", intent.getStringExtra("move_id"));
    }

    @Test
    public void aFormWithoutItsOwnMovesShowsTheBasePokemonsMoves() {
        // Position 0 of the Mega Evolutions Pokédex is Mega Charizard X.
        PokemonMovesActivity moves = openMoves(app.getString(R.string.mega_evolutions), 0);
        idleUntil(() -> tab(moves, 0).getChildCount() == 4);

        assertEquals("Mega Charizard X Moves", ((TextView) moves.findViewById(R.id.BTActionBarTitle)).getText().toString());
        // These rows differ from Charmander's: Ember is at level 1 and Flamethrower at 47, so the
        // base Pokémon's own learnset is used.
        assertEquals(Arrays.asList(Arrays.asList("1", "Ember", "40", "100%", "Fire"), Arrays.asList("1", "Growl", "—", "100%", "Normal"),
            Arrays.asList("1", "Scratch", "40", "100%", "Normal"), Arrays.asList("47", "Flamethrower", "90", "100%", "Fire")),
            rows(tab(moves, 0)));
        assertEquals(Arrays.asList(Arrays.asList("Blast Burn", "150", "90%", "Fire")), rows(tab(moves, 3)));
    }
}
