/*
 * Runs one SQL query off the main thread and hands the rows to a listener, optionally covering the
 * wait with the shared loading dialog. onPreExecute opens that dialog, doInBackground runs the
 * query through SQLiteUtils.query, and onPostExecute closes the dialog and delivers the list. The
 * steps follow AsyncTask's order of main thread, then worker, then main thread.
 */
package com.pelmerio.globallib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelmerio.globallib.app.PreloaderDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncQuery extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
    private final Context context;
    private String sql;
    /**
     * On by default, including for tasks started through exec(), which never changes it.
     */
    private Boolean showPreloader = true;
    private OnResultListener onResultListener;
    private String[] selectionArgs;
    private SQLiteDatabase db;

    public AsyncQuery(Context context) {
        this.context = context;
    }

    public Boolean getShowPreloader() {
        return showPreloader;
    }

    public void setShowPreloader(Boolean showPreloader) {
        this.showPreloader = showPreloader;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public void setSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public String getSQL() {
        return sql;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
        // Each row becomes a map from column name to text, with SQL NULL stored as an empty
        // string; a null selectionArgs binds no placeholders.
        return SQLiteUtils.query(sql, db, selectionArgs);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showPreloader) {
            PreloaderDialog.show(context);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> data) {
        super.onPostExecute(data);
        if (showPreloader) {
            // The loading dialog is closed before the listener runs, so the listener sees it
            // already gone.
            PreloaderDialog.destroy();
        }
        if (onResultListener != null) {
            onResultListener.onResult(data);
        }
    }

    /**
     * Builds a new task on each call, since an AsyncTask can be executed only once, and starts it
     * at once.
     */
    public static void exec(String sql, String[] selectionArgs, Context context, SQLiteDatabase db, OnResultListener onResultListener) {
        AsyncQuery asyncQuery = new AsyncQuery(context);
        asyncQuery.setSQLiteDatabase(db);
        asyncQuery.setSQL(sql);
        asyncQuery.setSelectionArgs(selectionArgs);
        asyncQuery.setOnResultListener(onResultListener);
        asyncQuery.execute();
    }

    public static void exec(String sql, Context context, SQLiteDatabase db, OnResultListener onResultListener) {
        exec(sql, null, context, db, onResultListener);
    }

    public interface OnResultListener {
        void onResult(ArrayList<HashMap<String, String>> data);
    }
}
