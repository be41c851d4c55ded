/*
 * Round-trips a tree of files through ZipArchive.compress and extract inside a JUnit temporary
 * folder. It also checks that extract does not write an entry whose name climbs out of the target
 * directory. compress takes an array of top-level files and folders, and extract unpacks into an
 * existing folder, where each input reappears under its own name.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
    /**
     * TemporaryFolder makes a fresh root before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractGivesBackTheCompressedTree() throws Exception {
        File photos = temp.newFolder("photos");
        write(new File(photos, "a.txt"), "first");
        // mkdir returns false if the folder could not be made, so asserting it stops the test at a
        // failed setup step.
        assertTrue(new File(photos, "trip").mkdir());
        write(new File(photos, "trip/b.txt"), "second");
        // An empty folder contains no files, so this checks that the folder itself survives
        // compress and extract.
        assertTrue(new File(photos, "empty").mkdir());
        File notes = temp.newFile("notes.txt");
        write(notes, "third");
        // The archive sits beside the inputs, not inside photos, which keeps it out of the tree
        // being compressed.
        File zip = new File(temp.getRoot(), "archive.zip");
        ZipArchive archive = new ZipArchive();

        // A folder and a plain file go in one call. The folder's name becomes a path prefix, and
        // the file lands at the top level.
        archive.compress(new File[]{photos, notes}, zip);
        File out = temp.newFolder("out");
        archive.extract(out, zip);

        assertEquals("first", read(new File(out, "photos/a.txt")));
        assertEquals("second", read(new File(out, "photos/trip/b.txt")));
        assertTrue(new File(out, "photos/empty").isDirectory());
        // list() returns an empty array, so the recreated folder has no children.
        assertArrayEquals(new String[0], new File(out, "photos/empty").list());
        assertEquals("third", read(new File(out, "notes.txt")));
    }

    @Test
    public void refusesAnEntryThatEscapesTheTarget() throws Exception {
        File zip = new File(temp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name starts with "..", so resolved against target it points one level up,
            // at the temporary root.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File target = temp.newFolder("target");

        // extract is expected to return without throwing on such an entry; an exception would fail
        // the test.
        new ZipArchive().extract(target, zip);

        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }
}
