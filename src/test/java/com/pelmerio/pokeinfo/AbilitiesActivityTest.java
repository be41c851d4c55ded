/*
 * Opens the abilities screen from the home screen and checks the list against the app's data. It
 * checks the names in order, the normal and hidden counts of two rows, and filtering by a typed
 * keyword.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertNames;
import static com.pelmerio.pokeinfo.TestSupport.click;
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
public class AbilitiesActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsNormalAndHiddenCountsAndSearchesByName() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.abilities));
        AbilitiesActivity abilities = next(home);
        // The names are expected in alphabetical order.
        assertNames(abilities, "Blaze", "Drought", "Hydration", "Lightning Rod", "Shell Armor", "Solar Power", "Static",
                "Tough Claws", "Water Absorb");
        ListView list = abilities.findViewById(R.id.ListView);
        // Row views are read by child index, which matches the list position only while every row
        // is laid out on screen.
        View blaze = list.getChildAt(0);
        // Blaze is a normal ability of three creatures and a hidden one of none. Solar Power, at
        // index 5, is the reverse.
        assertEquals("3", text(blaze, R.id.TVNormalCount));
        assertEquals("0", text(blaze, R.id.TVHiddenCount));
        View solarPower = list.getChildAt(5);
        assertEquals("0", text(solarPower, R.id.TVNormalCount));
        assertEquals("3", text(solarPower, R.id.TVHiddenCount));

        ((EditText) abilities.findViewById(R.id.ETKeyword)).setText("power");
        assertNames(abilities, "Solar Power");
    }
}
