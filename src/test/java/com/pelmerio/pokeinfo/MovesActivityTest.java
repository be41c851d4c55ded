/*
 * Drives the app's move list from the home screen and checks what it shows. The test asserts the
 * order of the full list and the type badge and class icon on the first row. It then checks that
 * the keyword box narrows the list and that the empty view appears when nothing matches. Last, it
 * checks that choosing a category narrows the list to that category and clears the keyword.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertNames;
import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovesActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsTypeAndClassAndNarrowsBySearchAndCategory() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.moves));
        MovesActivity moves = next(home);
        // The expected names are in plain character order, so "Thunder Shock" and "Thunder Wave"
        // come before "Thunderbolt" because a space sorts before a letter.
        assertNames(moves, "Blast Burn", "Body Slam", "Breakneck Blitz", "Dragon Dance", "Ember", "Flamethrower",
                "Freeze-Dry", "Growl", "Ice Beam", "Quick Attack", "Scratch", "Seismic Toss", "Thunder Shock",
                "Thunder Wave", "Thunderbolt", "Water Gun");
        // The first row as laid out on the screen.
        View row = ((ListView) moves.findViewById(R.id.ListView)).getChildAt(0);
        assertEquals("Blast Burn", text(row, R.id.TVTitle));
        // The type badge is the first child of RLType. Its background is identified through the
        // Robolectric shadow by the resource it was created from, not by comparing pixels.
        TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.RLType)).getChildAt(0);
        assertEquals("Fire", badge.getText().toString());
        assertEquals(R.drawable.type_fire, shadowOf(badge.getBackground()).getCreatedFromResId());
        ImageView moveClass = row.findViewById(R.id.IVClass);
        assertEquals(R.drawable.icon_class_special, shadowOf(moveClass.getDrawable()).getCreatedFromResId());

        EditText keyword = moves.findViewById(R.id.ETKeyword);
        // An upper-case keyword still finds the mixed-case names, so the keyword match ignores
        // case.
        keyword.setText("THUNDER");
        assertNames(moves, "Thunder Shock", "Thunder Wave", "Thunderbolt");
        keyword.setText("zzz");
        assertNames(moves);
        assertEquals(View.VISIBLE, moves.findViewById(R.id.TVEmptyListView).getVisibility());

        click(moves, app.getString(R.string.category));
        choose(app.getString(R.string.z_move));
        assertNames(moves, "Breakneck Blitz");
        // After the category choice the keyword box is empty, which is why only the category
        // decides the rows that follow.
        assertEquals("", keyword.getText().toString());
        click(moves, app.getString(R.string.category));
        choose(app.getString(R.string.status));
        assertNames(moves, "Dragon Dance", "Growl", "Thunder Wave");
    }
}
