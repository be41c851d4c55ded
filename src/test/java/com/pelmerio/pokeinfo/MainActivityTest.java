/*
 * Checks MainActivity in four steps. The first start copies the database behind a progress dialog
 * and deletes an older-named database file, and a later start skips the copy. Every home button
 * opens a screen filled from the database, and the about dialog fills in the current year.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.findByText;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.pelmerio.pokeinfo.database.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheDatabaseOnceAndRemovesOldVersions() throws Exception {
        File db = app.getDatabasePath(SQLiteHelper.DB_FILENAME);
        // A file beside the database under an older name stands for a leftover copy that the first
        // start must delete.
        File old = new File(db.getParentFile(), "Pokeinfo_v18.sqlite");
        db.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog progress = dialog();
        assertNotNull(findByText(progress.getWindow().getDecorView(), app.getString(R.string.updating_database)));
        // The copy runs while the progress dialog shows, so the checks below wait until it closes.
        idleUntil(() -> !progress.isShowing());

        assertFalse(old.exists());
        SQLiteDatabase database = SQLiteHelper.getDatabase(app);
        // android_metadata is excluded because Android adds that table to its databases by itself.
        Cursor tables = database.rawQuery("select count(*) from sqlite_master where type = 'table' and name != 'android_metadata'", null);
        tables.moveToFirst();
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/pokeinfo.sql"))).toLowerCase(Locale.ROOT);
        // Splitting on "create table" yields one more piece than there are statements. A script
        // with three of them splits into four, so subtracting one gives the number of tables the
        // copy must hold.
        assertEquals(sql.split("create table").length - 1, tables.getInt(0));
        assertEquals(SQLiteHelper.DB_VERSION, database.getVersion());
        database.close();

        // A later start finds the copied file and copies nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachHomeButtonOpensItsScreenWithRowsFromTheDatabase() {
        MainActivity home = startApp();
        // Each pair is a home button's label resource and the activity that button must open.
        Object[][] lists = {
            {R.string.pokemon, PokemonActivity.class}, {R.string.items, ItemsActivity.class},
            {R.string.moves, MovesActivity.class}, {R.string.locations, LocationsActivity.class},
            {R.string.abilities, AbilitiesActivity.class}, {R.string.gym_leaders_elite_four, GymLeaderEliteFourActivity.class},
        };
        for (Object[] button : lists) {
            click(home, app.getString((Integer) button[0]));
            Activity screen = next(home);
            assertEquals(button[1], screen.getClass());
            // The screen's class name serves as the failure message, and the screen must list more
            // than one row.
            assertTrue(screen.getClass().getSimpleName(), ((ListView) screen.findViewById(R.id.ListView)).getAdapter().getCount() > 1);
        }

        click(home, app.getString(R.string.tools));
        Activity tools = next(home);
        // The tools screen's creature suggestions must also hold more than one entry.
        assertTrue(((AutoCompleteTextView) tools.findViewById(R.id.ACTVPokemon)).getAdapter().getCount() > 1);

        click(home, app.getString(R.string.type_chart));
        Activity typeChart = next(home);
        ViewGroup container = typeChart.findViewById(R.id.RLContainer);
        // The chart's cells are added after the screen opens, so the test waits for at least one
        // child before looking for a "2" cell.
        idleUntil(() -> container.getChildCount() > 0);
        assertNotNull(findByText(container, "2"));
    }

    @Test
    public void aboutShowsNameVersionAndThisYearsCopyright() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.about));

        ViewGroup about = (ViewGroup) dialog().getWindow().getDecorView();
        assertNotNull(findByText(about, app.getString(R.string.app_name)));
        assertNotNull(findByText(about, "Version 1.0"));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertNotNull(findByText(about, app.getString(R.string.copyright_text).replace("#CURRENT_YEAR#", year)));
    }
}
