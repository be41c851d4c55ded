/*
 * Works from the gym leaders and Elite Four list, filtered to Red/Blue. It opens an Elite Four
 * member and then the Champion and checks every text shown, in screen order. It also checks the
 * Champion's picture and the intent started by a creature row.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EliteFourDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsAMemberByPositionAndTheChampionWithInformation() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.gym_leaders_elite_four));
        GymLeaderEliteFourActivity list = next(home);
        // The game picker is opened by its label and Red/Blue is chosen, so the rows below belong
        // to that game.
        click(list, app.getString(R.string.game));
        choose("Red/Blue");
        ListView rows = list.findViewById(R.id.ListView);

        // Row 1 is an Elite Four member. The same list activity is clicked again for row 2.
        rows.performItemClick(null, 1, 1);
        EliteFourDetailActivity lorelei = next(list);
        // A member shows its position, "Elite Four #1", and has no description line.
        assertEquals(Arrays.asList("Back", "Elite Four", "Lorelei", "Elite Four #1", "Ice-type Pokémon", "Red/Blue",
                "Pokémon", "Lapras", "#131", "Water", "Ice", "Lv. 56"), texts(lorelei.getWindow().getDecorView()));

        rows.performItemClick(null, 2, 2);
        EliteFourDetailActivity blue = next(list);
        // The Champion shows a description line where a member shows a position, and its type
        // label is "Mixed-type".
        assertEquals(Arrays.asList("Back", "Champion", "Blue",
                "Your rival and the Champion; his team depends on the first Pokémon you chose.", "Mixed-type Pokémon",
                "Red/Blue", "Pokémon", "Charizard", "#006", "Fire", "Flying", "Lv. 65"), texts(blue.getWindow().getDecorView()));
        // The picture has to be loaded as a BitmapDrawable.
        assertTrue(((ImageView) blue.findViewById(R.id.AIVPicture)).getDrawable() instanceof BitmapDrawable);

        click(blue, "Charizard");
        // Only the id extra is checked: Charizard opens with "6".
        assertEquals("6", shadowOf(blue).getNextStartedActivity().getStringExtra("pokemon_id"));
    }
}
