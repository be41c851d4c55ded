/*
 * Runs AsyncQuery against an in-memory SQLite database. It checks that a preloader dialog shows
 * while the query runs, that the listener receives the rows as maps from column name to text, in
 * the query's order, and that the preloader closes once the result is handed over.
 */
package com.pelmerio.globallib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AsyncQueryTest {
    @Test
    public void handsTheRowsToTheListenerBehindThePreloader() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A null path makes SQLite create an in-memory database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table moves (name text, power integer)");
        // Growl's NULL power fails power > ?, because a comparison with NULL is never true. The
        // bound "30" is compared as a number, since the column has integer affinity.
        db.execSQL("insert into moves values ('Tackle', 40), ('Surf', 90), ('Growl', null)");
        final ArrayList<ArrayList<HashMap<String, String>>> results = new ArrayList<>();

        AsyncQuery.exec("select name from moves where power > ? order by name", new String[]{"30"}, activity, db,
                new AsyncQuery.OnResultListener() {
                    @Override
                    public void onResult(ArrayList<HashMap<String, String>> data) {
                        results.add(data);
                    }
                });
        Dialog preloader = ShadowDialog.getLatestDialog();
        assertTrue(preloader.isShowing());
        // Waits up to 250 x 20 ms, about 5 s. Each pass idles the main looper so that a result
        // posted back from the background thread gets delivered.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(results.get(0));
        // Ordering by name puts Surf before Tackle.
        assertEquals(2, results.get(0).size());
        assertEquals("Surf", results.get(0).get(0).get("name"));
        assertEquals("Tackle", results.get(0).get(1).get("name"));
        assertFalse(preloader.isShowing());
    }
}
