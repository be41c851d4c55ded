/*
 * Opens item detail screens from the items list and checks two kinds of item, a machine and a held
 * stone. It covers name, category with its icon, picture and description, and the found-in and
 * sold-in sections with their empty-state messages. Both detail screens are opened from the same
 * ItemsActivity, one after the other.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertShows;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.openRow;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTaughtMoveAndWhereFoundAndSoldByGame() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.items));
        ItemsActivity items = next(home);
        ItemDetailActivity tm = openRow(items, "TM24");
        View screen = tm.getWindow().getDecorView();
        assertEquals("TM24", text(screen, R.id.TVName));
        TextView category = tm.findViewById(R.id.TVCategory);
        assertEquals("TMs and HMs", category.getText().toString());
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the icon drawn
        // before the category text, compared by the drawable resource it was created from.
        assertEquals(R.drawable.item_category_machines, shadowOf(category.getCompoundDrawables()[0]).getCreatedFromResId());
        assertShows("imgs/items/tm-electric.png", tm.findViewById(R.id.AIVPicture));
        assertEquals("Teaches Thunderbolt.", text(screen, R.id.TVDescription));
        // Found in Red and Blue (one row, same group and place), sold in FireRed and LeafGreen.
        ViewGroup found = tm.findViewById(R.id.LLLocations);
        assertEquals(1, found.getChildCount());
        // Games that share a group and place fold into one row, their names joined by the platform
        // line separator, so the title reads Red, a line break, then Blue.
        assertEquals("Red" + System.lineSeparator() + "Blue", text(found.getChildAt(0), R.id.TVTitle));
        assertEquals("Vermilion City", text(found.getChildAt(0), R.id.TVDescription));
        ViewGroup sold = tm.findViewById(R.id.LLShoppingDetails);
        assertEquals(1, sold.getChildCount());
        assertEquals("FireRed" + System.lineSeparator() + "LeafGreen", text(sold.getChildAt(0), R.id.TVTitle));
        assertEquals("Celadon City", text(sold.getChildAt(0), R.id.TVDescription));
        // With at least one found row and one sold row, both empty-state messages stay hidden. The
        // stone checked below has neither kind of row, so both messages show.
        assertEquals(View.GONE, tm.findViewById(R.id.TVNoLocation).getVisibility());
        assertEquals(View.GONE, tm.findViewById(R.id.TVNoShoppingDetails).getVisibility());

        // The second detail screen is opened from the same list screen after the first.
        ItemDetailActivity stone = openRow(items, "Charizardite X");
        assertEquals("Held: allows Charizard to Mega Evolve into Mega Charizard X.",
                text(stone.getWindow().getDecorView(), R.id.TVDescription));
        assertEquals(View.VISIBLE, stone.findViewById(R.id.TVNoLocation).getVisibility());
        assertEquals(View.VISIBLE, stone.findViewById(R.id.TVNoShoppingDetails).getVisibility());
    }
}
