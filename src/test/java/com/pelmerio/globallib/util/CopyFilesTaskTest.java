/*
 * Runs CopyFilesTask in Robolectric against a real file in the cache directory. A full copy must
 * match the source byte for byte and leave the percent label at 100%. A stream that fails on read
 * must leave no destination file. Each copy checks that the preloader dialog opens when the task
 * starts and is closed when it ends.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CopyFilesTaskTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File destination = new File(activity.getCacheDir(), "copy.sqlite");

    private void copy(InputStream source) throws Exception {
        CopyFilesTask task = new CopyFilesTask(activity);
        task.setTitle("Copying");
        task.setInputStreamSource(source);
        task.setDestination(destination);
        // execute() runs onPreExecute on the calling thread before returning, so the dialog is
        // already showing at the next line.
        task.execute();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // get() waits only for doInBackground. Idling the main looper then runs the queued
        // onProgressUpdate and onPostExecute calls, and onPostExecute closes the dialog.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void copiesTheWholeStream() throws Exception {
        // 200000 bytes take three full 65536-byte buffers plus 3392 bytes, so progress is
        // published several times. The fixed seed makes the data repeatable.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);

        copy(new ByteArrayInputStream(data));

        assertArrayEquals(data, Files.readAllBytes(destination.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The last progress update has copied equal to total, so the label is expected to reach
        // 100%.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.TVPercent)).getText().toString());
    }

    @Test
    public void failedCopyLeavesNoFile() throws Exception {
        // The first read throws. By then FileOutputStream has already created the destination, so
        // only the task's catch block can remove it.
        copy(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });

        assertFalse(destination.exists());
    }
}
