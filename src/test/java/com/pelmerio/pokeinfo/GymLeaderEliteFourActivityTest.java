/*
 * Drives the gym leader and Elite Four list through Robolectric, starting from the home screen. It
 * reads every row's texts, switches the game through the menu dialog, narrows the list by keyword
 * and checks which detail screen and id each tapped row starts. All steps share one activity and
 * one ListView, so the game picked earlier still applies when the keyword is typed. The last step
 * checks that picking a game again empties that keyword.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.findList;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GymLeaderEliteFourActivityTest {
    private static final String LORELEI = "Elite Four member at the Indigo Plateau who trains Ice-type Pokémon.";
    private static final String BLUE = "Your rival and the Champion; his team depends on the first Pokémon you chose.";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheGymLeadersThenTheEliteFourOfAGameAndNarrowsThem() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.gym_leaders_elite_four));
        GymLeaderEliteFourActivity screen = next(home);
        ListView list = screen.findViewById(R.id.ListView);
        // Before any game is chosen the list holds only the two Misty rows. The rematch row
        // repeats the name, rank and city and adds a fourth text, "Rematch".
        assertEquals(Arrays.asList(
                Arrays.asList("Misty", "Gym #2", "Cerulean City"),
                Arrays.asList("Misty", "Gym #2", "Cerulean City", "Rematch")), rows(list));

        click(screen, app.getString(R.string.game));
        assertEquals(Arrays.asList("HeartGold/SoulSilver", "FireRed/LeafGreen", "Red/Blue"), menuEntries());
        choose("FireRed/LeafGreen");
        // A gym leader row's texts come as name, rank, then city. Elite Four and Champion rows put
        // a description where the city would be.
        assertEquals(Arrays.asList(
                Arrays.asList("Lt. Surge", "Gym #3", "Vermilion City"),
                Arrays.asList("Lorelei", "Elite Four #1", LORELEI),
                Arrays.asList("Lorelei", "Elite Four #1", LORELEI, "Rematch"),
                Arrays.asList("Blue", "Champion", BLUE)), rows(list));
        // Every row the adapter builds must hold a BitmapDrawable in its picture view, so a row
        // whose image did not load fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            ImageView picture = list.getAdapter().getView(i, null, list).findViewById(R.id.AIVPicture);
            assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        }

        // Position 0 is the Lt. Surge row, so this tap must start GymLeaderDetailActivity with the
        // row's id under the gym_leader_id key.
        list.performItemClick(null, 0, 0);
        Intent gymLeader = shadowOf(screen).getNextStartedActivity();
        assertEquals(GymLeaderDetailActivity.class.getName(), gymLeader.getComponent().getClassName());
        assertEquals("2", gymLeader.getStringExtra("gym_leader_id"));

        ((EditText) screen.findViewById(R.id.ETKeyword)).setText("blu");
        // The test polls until "blu" leaves a single row, the Champion Blue, at position 0. A
        // Champion tap goes to the Elite Four detail screen under the elite_four_id key, not to
        // the gym leader screen.
        idleUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent champion = shadowOf(screen).getNextStartedActivity();
        assertEquals(EliteFourDetailActivity.class.getName(), champion.getComponent().getClassName());
        assertEquals("5", champion.getStringExtra("elite_four_id"));

        click(screen, app.getString(R.string.game));
        choose("Red/Blue");
        assertEquals("", ((EditText) screen.findViewById(R.id.ETKeyword)).getText().toString());
    }

    /**
     * Builds each row afresh with a null convert view, so no recycled view can carry texts over
     * from another row, and keeps each row's texts as one list.
     */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Reads the items of the list inside the dialog on screen by their toString, so it must be
     * called while the game menu is open.
     */
    private static List<String> menuEntries() {
        ListView menu = findList(dialog().getWindow().getDecorView());
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) entries.add(menu.getItemAtPosition(i).toString());
        return entries;
    }
}
