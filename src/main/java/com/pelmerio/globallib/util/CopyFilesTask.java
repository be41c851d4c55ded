package com.pelmerio.globallib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmerio.globallib.app.PreloaderDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into a file on a background thread while a determinate PreloaderDialog shows the
 * progress. All setters must be called before execute(). The task closes the source stream.
 */
public class CopyFilesTask extends AsyncTask<Void, Long, Void> {
    private final Context context;
    private String title = "";
    private InputStream source;
    private File destination;
    private PreloaderDialog preloaderDialog;

    public CopyFilesTask(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInputStreamSource(InputStream source) {
        this.source = source;
    }

    public void setDestination(File destination) {
        this.destination = destination;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The title is read when the dialog is built, so it is set before show().
        preloaderDialog = new PreloaderDialog(context);
        preloaderDialog.setTitle(title);
        preloaderDialog.show();
    }

    /**
     * A failed copy, or a missing (null) source, deletes the destination, so no partial file is
     * left behind for a later existence check to accept.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            try {
                // available() is the stream's remaining length here, since nothing has been read.
                long total = source.available();
                long copied = 0;
                OutputStream os = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[65536];
                    int count;
                    while ((count = source.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                        copied += count;
                        publishProgress(copied, total);
                    }
                } finally {
                    os.close();
                }
            } finally {
                if (source != null) {
                    source.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            destination.delete();
        }
        return null;
    }

    /**
     * values holds the bytes copied and the total. A stream that cannot tell its length reports a
     * total of 0, and then only the counter moves.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        preloaderDialog.setCounter(values[0] / 1024 + " / " + values[1] / 1024 + " KB");
        if (values[1] > 0) {
            preloaderDialog.setProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        preloaderDialog.close();
    }
}
