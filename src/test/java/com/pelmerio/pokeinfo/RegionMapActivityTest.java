/*
 * Checks the region map screen, opened either from the locations list for a chosen region or from
 * a place's detail screen. It checks that the selection moves by tapping the map, by the Next and
 * Previous buttons and by the place and subregion spinners. Each change is followed by the map
 * picture and the Pokémon button. The test also checks zooming between its limits and that a drag
 * does not select a place. Frames are paused when the map opens, so every action is followed by
 * settle, which moves the main looper's clock on for the screen to finish updating. The selection
 * is read back as one string from the spinners, the map picture's resource name and the button
 * text.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.choose;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmerio.pokeinfo.widget.MapImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegionMapActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void movesTheSelectionAndScaleOverTheSubregionMapsAndOpensThePlace() {
        RegionMapActivity map = openAlolaMap();
        assertEquals("Alola Map", ((TextView) map.findViewById(R.id.TVTitle)).getText().toString());
        // The Alola map opens on Route 1 of Melemele Island, whose button counts two Pokémon.
        assertEquals("Route 1, Melemele Island, map_alola_melemele, Pokémon (2)", selection(map));
        // At the starting scale the minus icon is the disabled one.
        assertEquals("icon_zoom_plus, icon_zoom_minus_disabled", zoomIcons(map));

        // Touching picture point (160, 200) picks Hau'oli City on the same subregion map.
        touch(map, 160, 200, 0);
        assertEquals("Hau'oli City, Melemele Island, map_alola_melemele, Pokémon (0)", selection(map));
        click(map, app.getString(R.string.next));
        settle();
        // Next moves from Hau'oli City into Akala Island, and the map picture switches to that
        // subregion.
        assertEquals("Heahea City, Akala Island, map_alola_akala, Pokémon (0)", selection(map));
        click(map, app.getString(R.string.next));
        settle();
        // A second Next leads back to Route 1 on Melemele Island, and Previous then returns to
        // Heahea City.
        assertEquals("Route 1, Melemele Island, map_alola_melemele, Pokémon (2)", selection(map));
        click(map, app.getString(R.string.previous));
        settle();
        assertEquals("Heahea City, Akala Island, map_alola_akala, Pokémon (0)", selection(map));
        ((Spinner) map.findViewById(R.id.SLocations)).setSelection(1);
        settle();
        assertEquals("Route 4, Akala Island, map_alola_akala, Pokémon (0)", selection(map));
        ((Spinner) map.findViewById(R.id.SSubregions)).setSelection(0);
        settle();
        assertEquals("Route 1, Melemele Island, map_alola_melemele, Pokémon (2)", selection(map));

        MapImageView mapView = map.findViewById(R.id.MapView);
        // The scale steps by 0.5 from 1: 1.5, 2, 2.5, 3. After the fourth press the plus icon is
        // disabled.
        for (int i = 0; i < 4; i++) zoom(map, R.id.IVZoomPlus);
        assertEquals(3f, mapView.getCurrentScale(), 0);
        assertEquals("icon_zoom_plus_disabled, icon_zoom_minus", zoomIcons(map));
        zoom(map, R.id.IVZoomMinus);
        assertEquals(2.5f, mapView.getCurrentScale(), 0);
        assertEquals("icon_zoom_plus, icon_zoom_minus", zoomIcons(map));
        // Three more steps down, 2.5 to 2 to 1.5 to 1, return to the lower limit, where the minus
        // icon is disabled again.
        for (int i = 0; i < 3; i++) zoom(map, R.id.IVZoomMinus);
        assertEquals(1f, mapView.getCurrentScale(), 0);
        assertEquals("icon_zoom_plus, icon_zoom_minus_disabled", zoomIcons(map));

        // The Pokémon button opens the place's detail screen with location id "10".
        click(map, "Pokémon (2)");
        Intent place = shadowOf(map).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("10", place.getStringExtra("location_id"));
    }

    @Test
    public void opensFromAPlaceAtThatPlaceOnTheWholeMapOfARegionWithoutSubregionsCountingEachPokemonOnce() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.locations));
        LocationsActivity locations = next(home);
        ((ListView) locations.findViewById(R.id.ListView)).performItemClick(null, 15, 15);
        LocationDetailActivity forest = next(locations);
        idleUntil(() -> forest.findViewById(R.id.TabLayout).getVisibility() == View.VISIBLE);
        click(forest, app.getString(R.string.map));

        RegionMapActivity map = openMap(forest);
        assertEquals("Kanto Map", ((TextView) map.findViewById(R.id.TVTitle)).getText().toString());
        // Kanto has no subregions, so the subregion spinner is hidden and left out of the string.
        // The forest counts one Pokémon.
        assertEquals("Viridian Forest, map_kanto, Pokémon (1)", selection(map));
        // The expected order puts routes first by number, with 2 before 12, then the other places
        // alphabetically.
        assertEquals(Arrays.asList("Route 1", "Route 2", "Route 12", "Celadon City", "Cerulean City", "Pallet Town",
                "Power Plant", "Vermilion City", "Viridian Forest"), places(map));
        touch(map, 230, 200, 0);
        // Touching picture point (230, 200) picks Vermilion City on the same whole-region map.
        assertEquals("Vermilion City, map_kanto, Pokémon (0)", selection(map));
    }

    @Test
    public void aDragThatEndsOverAPlaceMovesTheMapWithoutChoosingThePlace() {
        RegionMapActivity map = openAlolaMap();
        // The finger goes down over Hau'oli City, where a tap selects it, but moves 20 pixels, so
        // the selection stays on Route 1.
        touch(map, 160, 200, 20);
        assertEquals("Route 1, Melemele Island, map_alola_melemele, Pokémon (2)", selection(map));
    }

    private RegionMapActivity openAlolaMap() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.locations));
        LocationsActivity locations = next(home);
        click(locations, app.getString(R.string.map));
        choose("Alola");
        return openMap(locations);
    }

    /**
     * Opens the map that the given screen asked for. The selection marker posts itself on every
     * frame, so from here on frames run only while the test moves the clock on.
     */
    private static RegionMapActivity openMap(Activity from) {
        ShadowChoreographer.setPaused(true);
        RegionMapActivity map = next(from);
        // settle runs the work posted while the screen opened, so the first selection is on screen
        // before the test reads it.
        settle();
        return map;
    }

    private static void settle() {
        // The main looper runs all work due within one simulated second, including delayed posts
        // and the frames that were held back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void zoom(RegionMapActivity map, int button) {
        map.findViewById(button).performClick();
        settle();
    }

    /**
     * Puts a finger on the map where the given point of the map picture is shown, moves it dx
     * pixels to the right and lifts it.
     */
    private static void touch(RegionMapActivity map, float x, float y, float dx) {
        MapImageView mapView = map.findViewById(R.id.MapView);
        float[] point = {x, y};
        // The image matrix turns a point of the picture into view coordinates, so the touch lands
        // on the same place at any scale or scroll.
        mapView.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the gesture is told apart only by its
        // positions.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, point[0] + dx, point[1], 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0] + dx, point[1], 0));
        settle();
    }

    /** The chosen place, its subregion, the map picture and the Pokémon button, as shown. */
    private String selection(RegionMapActivity map) {
        Spinner subregions = map.findViewById(R.id.SSubregions);
        MapImageView mapView = map.findViewById(R.id.MapView);
        return spinnerText(map.findViewById(R.id.SLocations)) + ", "
                + (subregions.getVisibility() == View.VISIBLE ? spinnerText(subregions) + ", " : "")
                + drawableName(mapView) + ", " + ((TextView) map.findViewById(R.id.BTPokemonLocation)).getText();
    }

    private String zoomIcons(RegionMapActivity map) {
        return drawableName(map.findViewById(R.id.IVZoomPlus)) + ", " + drawableName(map.findViewById(R.id.IVZoomMinus));
    }

    private String drawableName(ImageView view) {
        // The drawable is named by the resource it was created from, as seen through its
        // Robolectric shadow.
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static List<String> places(RegionMapActivity map) {
        Spinner spinner = map.findViewById(R.id.SLocations);
        List<String> places = new ArrayList<>();
        // Spinner items are HashMaps, with the place name under the "name" key.
        for (int i = 0; i < spinner.getCount(); i++) places.add(((HashMap<?, ?>) spinner.getItemAtPosition(i)).get("name").toString());
        return places;
    }

    private static String spinnerText(Spinner spinner) {
        // The text is read from the TVText view inside the spinner's selected view.
        return ((TextView) spinner.getSelectedView().findViewById(R.id.TVText)).getText().toString();
    }
}
