/*
 * Checks the locations list: a header row per region, the order of places within a region and the
 * sticky region header. It also checks keyword and region filters working together, that header
 * rows start nothing while place rows open their detail, and the map menu.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsLocationsByRegionWithRoutesInNumberOrderAndNarrowsThem() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.locations));
        LocationsActivity screen = next(home);
        ListView list = screen.findViewById(R.id.ListView);

        // Routes sort by their number, so Route 2 comes before Route 12, and the other places
        // follow alphabetically after the routes.
        assertEquals(Arrays.asList("Alola", "Route 1", "Route 4", "Hau'oli City", "Heahea City",
                "Kanto", "Route 1", "Route 2", "Route 12", "Celadon City", "Cerulean City", "Pallet Town", "Power Plant",
                "Silph Co.", "Vermilion City", "Viridian Forest"), rows(list));
        // The section bar above the list shows the region of the top rows, here Alola.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LLSection).getVisibility());
        TextSwitcher header = screen.findViewById(R.id.TSSection);
        assertEquals("Alola", ((TextView) header.getCurrentView()).getText().toString());

        ((EditText) screen.findViewById(R.id.ETKeyword)).setText("city");
        assertEquals(Arrays.asList("Alola", "Hau'oli City", "Heahea City", "Kanto", "Celadon City",
                "Cerulean City", "Vermilion City"), rows(list));
        click(screen, app.getString(R.string.region));
        choose("Kanto");
        // The region filter applies on top of the keyword, which stays in place.
        assertEquals(Arrays.asList("Kanto", "Celadon City", "Cerulean City", "Vermilion City"), rows(list));
        click(screen, app.getString(R.string.region));
        // Choosing all regions brings back both regions while the keyword still narrows them.
        choose(app.getString(R.string.all_regions));
        assertEquals(Arrays.asList("Alola", "Hau'oli City", "Heahea City", "Kanto", "Celadon City",
                "Cerulean City", "Vermilion City"), rows(list));

        // In the filtered list position 3 is the Kanto header, which starts no activity, and
        // position 5 is Cerulean City.
        list.performItemClick(null, 3, 3);
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(null, 5, 5);
        assertEquals("4", shadowOf(screen).getNextStartedActivity().getStringExtra("location_id"));

        click(screen, app.getString(R.string.map));
        choose("Alola");
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegionMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("7", map.getStringExtra("region_id"));
    }

    /**
     * Reads each row's TVText, header rows included, from views built fresh with a null convert
     * view, taking the bound from the adapter's count.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TVText)).getText().toString());
        }
        return rows;
    }
}
