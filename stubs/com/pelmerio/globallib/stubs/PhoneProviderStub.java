// Stand-in for the SIM (content://icc/adn) and contacts providers, which these machines lack. It
// keeps in memory the rows put in with insert(), one table per URI, and serves them to query().
package com.pelmerio.globallib.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class PhoneProviderStub extends ContentProvider {
    private final HashMap<Uri, ArrayList<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!tables.containsKey(uri)) {
            tables.put(uri, new ArrayList<ContentValues>());
        }
        tables.get(uri).add(values);
        return uri;
    }

    /**
     * Returns every column put in under this URI. The only selection understood is "column = ?",
     * which keeps the rows whose column equals the argument.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<ContentValues> rows = tables.containsKey(uri) ? tables.get(uri) : new ArrayList<ContentValues>();
        TreeSet<String> columns = new TreeSet<>();
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            if (selection != null && !selectionArgs[0].equals(row.getAsString(selection.replace(" = ?", "")))) {
                continue;
            }
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
