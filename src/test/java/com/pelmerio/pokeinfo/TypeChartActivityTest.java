/*
 * Drives the app under Robolectric from the home screen into the type chart. It checks the
 * single-type grid's header labels, factor rows, cell colours and the toast shown on a cell click,
 * then switches to dual mode, picks a type in the spinner and checks the paired rows. The helpers
 * read the current grid: grid waits for it to finish loading, cell indexes it by body row and
 * column, row collects a row's texts, and background reads a cell's colour. The test calls grid
 * again after each change before reading any cells.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.texts;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TypeChartActivityTest {
    /**
     * Application context used to resolve the string and colour resources compared against the
     * screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsSingleAndDualTypeFactorsAndToastsTheMatchup() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.type_chart));
        TypeChartActivity chart = next(home);
        View single = grid(chart);
        assertEquals(Arrays.asList("Nor", "Fig", "Fly", "Poi", "Gro", "Roc", "Bug", "Gho", "Ste", "Fir", "Wat", "Gra",
                "Ele", "Psy", "Ice", "Dra", "Dar", "Fai"), texts(single.findViewById(R.id.LLTopBar)));
        assertEquals("Fire", texts(single.findViewById(R.id.LLLeftBar)).get(9));
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "½", "1", "0", "½", "1", "1", "1", "1", "1", "1", "1", "1", "1"), row(single, 0));
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "½", "2", "1", "2", "½", "½", "2", "1", "1", "2", "½", "1", "1"), row(single, 9));
        assertEquals(app.getColor(R.color.damage_taken_0), background(cell(single, 0, 7)));
        assertEquals(app.getColor(R.color.damage_taken_50), background(cell(single, 9, 5)));
        assertEquals(app.getColor(R.color.damage_taken_200), background(cell(single, 9, 11)));
        // In single mode the clicked row is the attacker and the column the defender: row 9 (Fire)
        // against column 11 (Gra).
        cell(single, 9, 11).performClick();
        assertEquals("Fire -> Grass = Super effective", ShadowToast.getTextOfLatestToast());

        click(chart, app.getString(R.string.mode));
        choose(app.getString(R.string.dual));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.LLBottomBar).getVisibility());
        // Lets the mode switch finish loading before the spinner selection changes the grid again.
        grid(chart);
        ((Spinner) chart.findViewById(R.id.STypes)).setSelection(9);
        View dual = grid(chart);
        List<String> pairs = texts(dual.findViewById(R.id.LLLeftBar));
        // The dual left bar holds two labels per row, so indexes 12 and 13 label row 6. With Fire
        // selected, row 6 pairs it with Bug, and row 9 pairs it with "-".
        assertEquals(Arrays.asList("Fir", "Bug"), pairs.subList(12, 14));
        assertEquals(Arrays.asList("Fir", "-"), pairs.subList(18, 20));
        assertEquals(Arrays.asList("1", "½", "2", "1", "1", "4", "½", "1", "½", "1", "2", "¼", "1", "1", "½", "1", "1", "½"), row(dual, 6));
        assertEquals(app.getColor(R.color.damage_taken_400), background(cell(dual, 6, 5)));
        assertEquals(app.getColor(R.color.damage_taken_25), background(cell(dual, 6, 11)));
        // In dual mode the column is the attacker: column 5 (Rock) against row 6 (Fire/Bug), the 4
        // factor.
        cell(dual, 6, 5).performClick();
        assertEquals("Rock -> Fire/Bug = Super effective", ShadowToast.getTextOfLatestToast());
        // Row 9 pairs Fire with "-", and the toast names only Fire.
        cell(dual, 9, 10).performClick();
        assertEquals("Water -> Fire = Super effective", ShadowToast.getTextOfLatestToast());
    }

    /** Waits, as a user does, until the preloader over the chart is gone, and returns the grid. */
    private static View grid(TypeChartActivity chart) {
        ViewGroup container = chart.findViewById(R.id.RLContainer);
        // Both conditions must hold: the preloader dialog is hidden and the container has been
        // given its first child.
        idleUntil(() -> !dialog().isShowing() && container.getChildCount() > 0);
        return container.getChildAt(0);
    }

    private static TextView cell(View grid, int row, int column) {
        ViewGroup cells = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.LLBody)).getChildAt(row);
        return cells.getChildAt(column).findViewById(R.id.TVValue);
    }

    private static List<String> row(View grid, int row) {
        List<String> values = new ArrayList<>();
        for (int column = 0; column < 18; column++) values.add(cell(grid, row, column).getText().toString());
        return values;
    }

    private static int background(TextView cell) {
        // Reading the colour needs the cell background to be a ColorDrawable.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }
}
