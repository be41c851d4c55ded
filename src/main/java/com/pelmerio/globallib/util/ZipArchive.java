/*
 * Writes files and directory trees into a zip archive and unpacks an archive into a directory.
 * compress gives each top-level directory an entry ending in "/" and lets addDirectory recurse,
 * prefixing entry names with the parent path; files are copied by addFile in 4096-byte chunks.
 * extract reads entries in order, stops at any that resolve outside the destination, creates
 * directories, writes files and notifies the listener per file. Most errors are printed and
 * swallowed; compress throws only those raised while opening the archive or adding a directory
 * entry.
 */
package com.pelmerio.globallib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchive {
    private void addFile(ZipOutputStream out, File file, String entryName) {
        // Failures for one file are printed and that file is skipped. The entry is not closed
        // here; the next putNextEntry or closing the stream finishes it.
        try (FileInputStream fi = new FileInputStream(file)) {
            byte[] data = new byte[4096];
            BufferedInputStream origin = new BufferedInputStream(fi, 4096);

            ZipEntry entry = new ZipEntry(entryName);
            out.putNextEntry(entry);

            int count;
            while ((count = origin.read(data, 0, 4096)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDirectory(ZipOutputStream out, File directory, String parent) throws IOException {
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or a read error, which is skipped silently.
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                // A folder "docs" holding "img/a.png" yields entries "docs/", "docs/img/" and
                // "docs/img/a.png".
                String path = parent + file.getName() + "/";
                ZipEntry entry = new ZipEntry(path);
                out.putNextEntry(entry);

                this.addDirectory(out, file, path);
            } else {
                this.addFile(out, file, parent + file.getName());
            }
        }
    }

    public void compress(File[] fileList, File zipFile) throws IOException {
        // try-with-resources closes the stream, which writes the archive's closing data.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    String path = file.getName() + "/";
                    ZipEntry entry = new ZipEntry(path);
                    out.putNextEntry(entry);

                    this.addDirectory(out, file, path);
                } else {
                    this.addFile(out, file, file.getName());
                }
            }
        }
    }

    public interface OnExtractListener {
        void onExtractFile(File file);
    }

    public void extract(File destination, File zipFile) {
        this.extract(destination, zipFile, null);
    }

    public void extract(File destination, File zipFile, OnExtractListener listener) {
        try (ZipInputStream input = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;

            try {
                while ((entry = input.getNextEntry()) != null) {
                    // The entry name is resolved against the destination, so names with ".." can
                    // point above it.
                    File file = new File(destination, entry.getName());

                    // Reject entries that resolve outside the destination directory
                    String destinationPath = destination.getCanonicalPath();
                    String filePath = file.getCanonicalPath();
                    // The separator is appended so that "/out2/x" is not accepted for a
                    // destination "/out". The exception is caught by the inner catch, ending
                    // extraction at this entry; files already written stay.
                    if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                        throw new SecurityException();
                    }

                    if (entry.isDirectory()) {
                        // Parent folders come only from directory entries, so a file entry whose
                        // parent does not exist yet fails to open; the error is printed and the
                        // listener is still called.
                        file.mkdirs();
                    } else {
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] data = new byte[4096];

                            int len;
                            // read returns -1 at the end of the current entry, so only this
                            // entry's bytes are copied.
                            while ((len = input.read(data)) != -1) {
                                outputStream.write(data, 0, len);
                            }
                            outputStream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) listener.onExtractFile(file);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
