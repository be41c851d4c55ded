/*
 * Checks the move detail screen: stat fields, Z-Move links in both directions, and the learnset
 * tabs by level, machine and tutor for the chosen game. It also covers paging once a tab holds
 * more than a hundred creatures. Each tab loads behind a preloader dialog. So every step that
 * opens a screen or switches tab, game or page goes through waitForTab before reading rows.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertShows;
import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.openRow;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmerio.pokeinfo.database.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsStatsZMoveLinksAndLearnsetOfTheChosenGame() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.moves));
        MoveDetailActivity blitz = openRow(next(home), "Breakneck Blitz");
        View screen = blitz.getWindow().getDecorView();
        // Breakneck Blitz shows a dash rather than a number for both power and accuracy.
        assertEquals("—", text(screen, R.id.TVPower));
        assertEquals("—", text(screen, R.id.TVAccuracy));
        assertEquals("Moves that turn into Breakneck Blitz", text(screen, R.id.TVZPowerMoves));
        // Three moves link to this Z-Move; Body Slam, tapped next, is one of them.
        assertEquals(3, ((ViewGroup) blitz.findViewById(R.id.LLZPowerMoves)).getChildCount());

        click(blitz, "Body Slam");
        // Tapping a linked move opens another MoveDetailActivity on top of the first.
        MoveDetailActivity bodySlam = next(blitz);
        waitForTab();
        screen = bodySlam.getWindow().getDecorView();
        assertEquals("Body Slam", text(screen, R.id.TVName));
        assertEquals("Generation I", text(screen, R.id.TVGeneration));
        assertEquals("85", text(screen, R.id.TVPower));
        assertEquals("100%", text(screen, R.id.TVAccuracy));
        assertEquals("15", text(screen, R.id.TVPP));
        assertEquals("0", text(screen, R.id.TVPriority));
        assertEquals("Has a 30% chance to paralyze the target.", text(screen, R.id.TVDescription));
        assertEquals("Breakneck Blitz", text(screen, R.id.TVZMove));
        assertEquals("160", text(screen, R.id.TVZMovePower));
        // Body Slam has a Z-Move power but no separate Z-Move effect, so that section is hidden.
        assertEquals(View.GONE, bodySlam.findViewById(R.id.LLZMoveEffect).getVisibility());

        // Level up in the newest game, Sun/Moon.
        assertEquals(1, learnset(bodySlam).getChildCount());
        View lapras = learnset(bodySlam).getChildAt(0);
        assertEquals("Lapras", text(lapras, R.id.TVName));
        assertEquals("#131", text(lapras, R.id.TVDescription));
        assertEquals("Lv. 18", text(lapras, R.id.TVRightText));
        ViewGroup types = lapras.findViewById(R.id.LLItemList);
        // The type labels sit in LLItemList, and the second of Lapras's labels reads Ice.
        assertEquals("Ice", ((TextView) types.getChildAt(1)).getText().toString());
        assertShows("imgs/pokemon/main/131.png", lapras.findViewById(R.id.AIVPicture));

        click(bodySlam, app.getString(R.string.by_tm));
        waitForTab();
        // No creature learns Body Slam by machine in the default game, so the empty-list message
        // shows instead of rows.
        assertEquals(View.VISIBLE, bodySlam.findViewById(R.id.TVEmptyListView).getVisibility());
        click(bodySlam, app.getString(R.string.by_tutor));
        waitForTab();
        click(bodySlam, "Mega Charizard Y");
        // A tutor row for a form passes its form_identifier, here mega-y for Mega Charizard Y.
        assertEquals("mega-y", shadowOf(bodySlam).getNextStartedActivity().getStringExtra("form_identifier"));

        click(bodySlam, app.getString(R.string.game));
        choose("Red/Blue");
        waitForTab();
        // Switching to Red/Blue reloads the level-up tab, where Lapras learns the move at level 25
        // instead of 18.
        assertEquals("Lv. 25", text(learnset(bodySlam).getChildAt(0), R.id.TVRightText));
        click(bodySlam, "Lapras");
        Intent intent = shadowOf(bodySlam).getNextStartedActivity();
        assertEquals(PokemonDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("131", intent.getStringExtra("pokemon_id"));
    }

    @Test
    public void learnsetPastOneHundredRowsIsPagedWithButtons() {
        startApp();
        // The shipped data has one creature per learnset; 200 more level-up rows of Body Slam in
        // Sun/Moon make 201 rows: three pages, the last with one row.
        SQLiteDatabase db = SQLiteHelper.getDatabase(app);
        for (int level = 1; level <= 200; level++) {
            db.execSQL("insert into pokemon_moves values (?, ?, ?, ?, ?)", new Object[]{131, 34, 1, "17", level});
        }
        // Closes this handle after the inserts and before the activity below opens the database.
        db.close();
        Intent intent = new Intent(app, MoveDetailActivity.class).putExtra("move_id", "34");
        // Built straight from an intent whose move_id is 34, the move the rows were added to, so
        // the screen opens on the level-up tab with all 201 rows.
        Activity detail = Robolectric.buildActivity(MoveDetailActivity.class, intent).setup().get();
        waitForTab();
        ViewGroup pages = detail.findViewById(R.id.LLPages);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.HSVPageBar).getVisibility());
        // At a hundred rows per page, 201 rows split into 100, 100 and 1. So three page buttons
        // appear, the last labelled 3, and the first starts selected.
        assertEquals(3, pages.getChildCount());
        assertEquals("3", ((TextView) pages.getChildAt(2)).getText().toString());
        assertTrue(pages.getChildAt(0).isSelected());
        assertEquals(100, learnset(detail).getChildCount());

        // Tapping the button labelled 3 loads the last page behind the preloader and moves the
        // selection to that button.
        click(detail, "3");
        waitForTab();
        assertEquals(1, learnset(detail).getChildCount());
        assertFalse(pages.getChildAt(0).isSelected());
        assertTrue(pages.getChildAt(2).isSelected());

        // A tab with no rows has no pages.
        click(detail, app.getString(R.string.by_tm));
        waitForTab();
        // The page bar hides again once the screen switches away from the paged tab.
        assertEquals(View.GONE, detail.findViewById(R.id.HSVPageBar).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.TVEmptyListView).getVisibility());
    }

    /**
     * Waits for the learnset tab to load on its worker thread behind the preloader.
     */
    private static void waitForTab() {
        idleUntil(() -> !dialog().isShowing());
    }

    /**
     * The creature rows of the tab on screen.
     */
    private static ViewGroup learnset(Activity detail) {
        return (ViewGroup) ((ViewGroup) detail.findViewById(R.id.LLContent)).getChildAt(0);
    }
}
