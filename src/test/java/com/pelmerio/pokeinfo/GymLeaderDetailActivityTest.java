/*
 * Opens gym leader detail screens from the gym leaders and Elite Four list, without choosing a
 * game. It checks all texts in screen order, the leader and badge pictures, and the intent a
 * creature row starts. It also checks what changes for a leader entry without rematch settings.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GymLeaderDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheGymLeaderWithBadgeRematchAndTeam() {
        GymLeaderDetailActivity misty = openRow(1);
        // An entry with rematch settings shows the rematch place, Route 25, as its location, plus
        // a "Rematch call day" row.
        assertEquals(Arrays.asList("Back", "Gym Leader", "Misty", "Gym #2", "Water-type Pokémon", "HeartGold/SoulSilver",
                "Badge", "Cascade Badge", "Location", "Route 25", "Rematch call day", "Friday",
                "Pokémon", "Lapras", "#131", "Water", "Ice", "Lv. 54"), texts(misty.getWindow().getDecorView()));
        // Both the leader picture and the badge have to be loaded as bitmaps.
        assertTrue(((ImageView) misty.findViewById(R.id.AIVPicture)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) misty.findViewById(R.id.AIVBadge)).getDrawable() instanceof BitmapDrawable);

        click(misty, "Lapras");
        Intent member = shadowOf(misty).getNextStartedActivity();
        assertEquals(PokemonDetailActivity.class.getName(), member.getComponent().getClassName());
        // pokemon_id is the number without padding: "131" for Lapras, shown as #131.
        assertEquals("131", member.getStringExtra("pokemon_id"));
    }

    @Test
    public void withoutRematchSettingsTheGymsOwnPlaceShowsAndNoCallDay() {
        // Row 0 has no rematch settings, so TVLocation shows the gym's city and the call-day row
        // is hidden.
        GymLeaderDetailActivity misty = openRow(0);
        assertEquals("Cerulean City", ((TextView) misty.findViewById(R.id.TVLocation)).getText().toString());
        assertEquals(View.GONE, misty.findViewById(R.id.LLCallDay).getVisibility());
    }

    /**
     * Each call goes through startApp and the home screen again. The row's position is also passed
     * as its id.
     */
    private GymLeaderDetailActivity openRow(int position) {
        MainActivity home = startApp();
        click(home, app.getString(R.string.gym_leaders_elite_four));
        GymLeaderEliteFourActivity list = next(home);
        ((ListView) list.findViewById(R.id.ListView)).performItemClick(null, position, position);
        return next(list);
    }
}
