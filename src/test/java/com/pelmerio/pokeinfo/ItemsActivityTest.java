/*
 * Checks the items list end to end: its row count, the category text and type-based picture of a
 * machine row, and keyword search. It also checks that picking a category both empties the search
 * box and narrows the list.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertNames;
import static com.pelmerio.pokeinfo.TestSupport.assertShows;
import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.names;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsCategoryAndImageAndNarrowsBySearchAndCategory() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.items));
        ItemsActivity items = next(home);
        assertEquals(26, names(items).size());
        ListView list = items.findViewById(R.id.ListView);
        // The row position is looked up by name in names(items), and the view at that position is
        // built fresh from the adapter.
        View tm = list.getAdapter().getView(names(items).indexOf("TM24"), null, list);
        assertEquals("TMs and HMs", text(tm, R.id.TVDescription));
        // TM24 teaches Thunderbolt, an Electric move.
        assertShows("imgs/items/tm-electric.png", tm.findViewById(R.id.AIVPicture));

        EditText keyword = items.findViewById(R.id.ETKeyword);
        // The lower-case keyword still matches both capitalised Charizardite names.
        keyword.setText("charizardite");
        assertNames(items, "Charizardite X", "Charizardite Y");

        // Choosing a category clears the search.
        click(items, app.getString(R.string.category));
        // Healing holds only Potion. Since "charizardite" never matches Potion, seeing Potion
        // proves the keyword was cleared rather than combined with the category.
        choose("Healing");
        assertEquals("", keyword.getText().toString());
        assertNames(items, "Potion");
    }
}
