/*
 * Checks that FileUtils.assetExists, run against the Robolectric application's assets, reports the
 * bundled database file as present and an image path as absent.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void tellsPresentFromMissingAssets() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(FileUtils.assetExists(context, "Pokeinfo_v19.sqlite"));
        // The second path is expected to be missing, so assetExists must answer false; an
        // exception here would fail the test.
        assertFalse(FileUtils.assetExists(context, "imgs/pokemon/shiny/0.png"));
    }
}
