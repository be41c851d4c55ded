/*
 * Runs a SQL query, turns each result row into a map of column name to string, and shows the rows
 * in a ListView through a new SearchableAdapter built from the stored layout and from/to arrays.
 * The database is a static field shared by all instances, so setDatabase must be called before any
 * loadFromDatabase. Fixed default items can be placed before or after the query rows, and a
 * listener may edit each row as it is read.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewHelper {

    public static final int POSITION_START = 1;
    public static final int POSITION_END = 2;

    private static SQLiteDatabase db;
    private final ArrayList<HashMap<String, String>> defaultItems = new ArrayList<>();
    /**
     * Only POSITION_START and POSITION_END place default items; any other value leaves them out.
     */
    public int defaultItemsPos = ListViewHelper.POSITION_START;
    private ListView listView;
    private OnAddItemListener onAddItemListener = null;
    private String[] from;
    private int[] to;
    private int layout;

    public ListViewHelper(ListView listView, int layout, String[] from, int[] to) {
        this.listView = listView;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    public static void setDatabase(SQLiteDatabase db) {
        ListViewHelper.db = db;
    }

    public void clearDefaultItems() {
        defaultItems.clear();
    }

    public void addDefaultItem(HashMap<String, String> item) {
        defaultItems.add(item);
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public OnAddItemListener getOnAddItemListener() {
        return onAddItemListener;
    }

    public void setOnAddItemListener(OnAddItemListener onAddItemListener) {
        this.onAddItemListener = onAddItemListener;
    }

    public SearchableAdapter loadFromDatabase(String sql) {
        return this.loadFromDatabase(sql, null);
    }

    public String[] getFrom() {
        return from;
    }

    public void setFrom(String[] from) {
        this.from = from;
    }

    public int[] getTo() {
        return to;
    }

    public void setTo(int[] to) {
        this.to = to;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public SearchableAdapter loadFromDatabase(String sql, String[] selectionArgs) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        Context context = listView.getContext();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        int columnCount = cursor.getColumnCount();

        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();

            for (int i = 0; i < columnCount; ++i) {
                // SQL NULL becomes an empty string; if two columns share a name, the later one
                // wins.
                row.put(cursor.getColumnName(i), !cursor.isNull(i) ? cursor.getString(i) : "");
            }

            if (onAddItemListener != null) {
                // The cursor is still on this row, so the listener can read it or change the map
                // before it is added.
                onAddItemListener.onBeforeAddItem(row, cursor, db);
            }

            data.add(row);
        }

        cursor.close();

        if (defaultItems.size() > 0) {
            switch (defaultItemsPos) {
                case POSITION_START:
                    // With 3 query rows and 2 defaults, START puts defaults at 0 and 1 and rows at
                    // 2 to 4; END puts rows at 0 to 2 and defaults at 3 and 4.
                    data.addAll(0, defaultItems);
                    break;

                case POSITION_END:
                    data.addAll(defaultItems);
                    break;
            }
        }

        SearchableAdapter adapter = new SearchableAdapter(context, data, layout, from, to);

        listView.setAdapter(adapter);

        return adapter;
    }

    public interface OnAddItemListener {

        void onBeforeAddItem(HashMap<String, String> item, Cursor cursor, SQLiteDatabase db);
    }
}
