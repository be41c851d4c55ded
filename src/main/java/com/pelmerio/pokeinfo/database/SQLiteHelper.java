/*
 * Gives the app a prebuilt SQLite database that ships in the assets folder and is copied to the
 * app's database path; the schema always comes from that file, so onCreate and onUpgrade do
 * nothing. checkDatabase must run before the first getDatabase call, because SQLiteOpenHelper
 * creates an empty file when none exists, and checkDatabase would then see a file and skip the
 * copy. getDatabase builds a new helper on every call.
 */
package com.pelmerio.pokeinfo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmerio.globallib.util.CopyFilesTask;
import com.pelmerio.pokeinfo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SQLiteHelper extends SQLiteOpenHelper {
    public final static int DB_VERSION = 19;

    /**
     * The same name is used for the asset and the destination file, e.g. "Pokeinfo_v19.sqlite", so
     * raising DB_VERSION makes checkDatabase find no file and copy the new asset.
     */
    public final static String DB_FILENAME = "Pokeinfo_v" + DB_VERSION + ".sqlite";

    private final Context context;

    public SQLiteHelper(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public static SQLiteDatabase getDatabase(Context context) {
        SQLiteHelper dbHelper = new SQLiteHelper(context);

        return dbHelper.getWritableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies the database from the assets folder to the database folder.
     */
    public void checkDatabase() {
        File dbFile = context.getDatabasePath(DB_FILENAME);

        // Copies only when no database file with the current name exists, so a later launch reuses
        // the copied file.
        if (!dbFile.isFile()) {
            deleteOldDBVersions();

            // Creates the database folder, which may not exist yet on a fresh install.
            dbFile.getParentFile().mkdirs();

            CopyFilesTask copyFilesTask = new CopyFilesTask(context);
            copyFilesTask.setTitle(context.getString(R.string.updating_database));

            try {
                InputStream is = context.getAssets().open(DB_FILENAME);
                copyFilesTask.setInputStreamSource(is);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            copyFilesTask.setDestination(dbFile);
            copyFilesTask.execute();
        }
    }

    /**
     * Delete old database files.
     */
    private void deleteOldDBVersions() {
        try {
            for (int i = 1; i < DB_VERSION; i++) {
                // Version 1 used "Pokeinfo.sqlite" and later versions "Pokeinfo_vN.sqlite", so
                // with DB_VERSION 19 the loop checks the names from "Pokeinfo.sqlite" through
                // "Pokeinfo_v18.sqlite".
                String filename = "Pokeinfo" + (i > 1 ? "_v" + i : "") + ".sqlite";

                File dbFile = context.getDatabasePath(filename);

                if (!dbFile.isFile()) {
                    continue;
                }

                File dbFolder = dbFile.getParentFile();

                // When the first old file is found, every regular file in its folder is deleted
                // and the loop stops, so the remaining names are never checked. Exceptions are
                // printed and swallowed.
                if (dbFolder.isDirectory()) {
                    File[] directoryFiles = dbFolder.listFiles();

                    if (directoryFiles != null) {
                        for (File f : directoryFiles) {
                            if (f.isFile()) {
                                f.delete();
                            }
                        }
                    }

                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
