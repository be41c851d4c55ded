/*
 * Drives SearchableSpinner through its search dialog. Typing a keyword filters the rows, and
 * clicking a filtered row must select that row's index in the full adapter, not its position in
 * the filtered list. A second search checks that an accented query matches an accented name. After
 * each query, the test polls the main looper until exactly one row remains before clicking.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SearchableSpinnerTest {
    @Test
    public void pickingAFilteredRowSelectsItsIndexInTheFullList() throws InterruptedException {
        // setup takes the activity through create, start and resume, so a dialog can be shown over
        // it.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Of these four names, only "Cherry" (index 2) contains "err", and only "Crème brûlée"
        // (index 3) contains "brûlée".
        for (String name : new String[]{"Apple", "Banana", "Cherry", "Crème brûlée"}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", name);
            rows.add(row);
        }
        SearchableSpinner spinner = new SearchableSpinner(activity, null);
        // Configured as the app's callers do, before the dialog first opens.
        spinner.getDialog().setFieldMatch("name");
        spinner.getDialog().setSearchFieldHint(android.R.string.search_go);
        spinner.getDialog().setNoResultsText(android.R.string.untitled);
        spinner.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));

        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText)).setText("err");
        ListView listView = dialog.findViewById(R.id.ListView);
        // The filter runs on its own thread and publishes on the main looper.
        for (int i = 0; i < 250 && listView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 of the filtered list, which the spinner must map back to index 2 of the full
        // list.
        listView.performItemClick(null, 0, 0);

        assertEquals(2, spinner.getSelectedItemPosition());
        // Picking a row also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Accents count on neither side, so an accented word finds its own row.
        spinner.performClick();
        ((EditText) dialog.findViewById(R.id.EditText)).setText("brûlée");
        // The earlier dialog and listView references are reused, so reopening the spinner shows
        // the same dialog instance.
        for (int i = 0; i < 250 && listView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        listView.performItemClick(null, 0, 0);
        // Index 3 is "Crème brûlée", the only row the accented query can match.
        assertEquals(3, spinner.getSelectedItemPosition());
    }
}
