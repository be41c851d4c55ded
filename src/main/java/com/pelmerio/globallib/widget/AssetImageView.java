/*
 * Shows images from the app's assets folder in this ImageView, either at once on the calling
 * thread or through a background task. Paths ending in .webp are read into a byte array and
 * decoded by BitmapFactory from Ice Cream Sandwich on, or by a shared native decoder below that
 * level; any other file becomes a Drawable straight from the stream. The async path keeps one task
 * in a field, cancelling the previous task and clearing the image before starting the next, so
 * only the latest request updates the view.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AssetImageView extends ImageView {

    /**
     * Read once at class load; when false, WebP bytes go to WebPDecoder instead of BitmapFactory.
     */
    public static final boolean NATIVE_WEBP_SUPPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * The latest async load; replaced on each setImagePathAsync call and still set after it
     * finishes.
     */
    private DrawableWorkerTask drawableWorkerTask;

    public AssetImageView(Context context) {
        super(context);
    }

    public AssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on the calling thread. Any failure, from a missing asset to a decode error, is logged
     * and returns false, and only then is defaultImageID shown, if positive; 0 leaves the view as
     * it was.
     */
    public boolean setImagePath(String path, int defaultImageID) {
        try (InputStream ims = this.getContext().getAssets().open(path)) {

            // The extension check ignores case, so "a.WEBP" takes this branch too.
            if (path.toLowerCase().endsWith(".webp")) {
                byte[] bytes = streamToBytes(ims);

                this.setImageBitmap(NATIVE_WEBP_SUPPORT ?
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                        : WebPDecoder.getInstance().decodeWebP(bytes));
            } else {
                Drawable drawable = Drawable.createFromStream(ims, null);

                this.setImageDrawable(drawable);
            }

            ims.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (defaultImageID > 0) {
                this.setImageResource(defaultImageID);
            }

            return false;
        }
    }

    public boolean setImagePath(String path) {
        return this.setImagePath(path, 0);
    }

    public void setImagePathAsync(String path) {
        if (drawableWorkerTask != null) {
            drawableWorkerTask.cancel(true);
            drawableWorkerTask = null;
        }

        // Clearing after the cancel leaves the view blank while the new file loads, and a late
        // older task cannot replace the newer image.
        this.clear();

        drawableWorkerTask = new DrawableWorkerTask(this.getContext());
        drawableWorkerTask.execute(path);
    }

    public void clear() {
        try {
            this.setImageBitmap(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte reads until read returns -1: a 2500-byte asset takes reads of 1024, 1024
     * and 452. Returns null if reading throws; the stream is left for the caller to close.
     */
    public static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream oos = new ByteArrayOutputStream();

        try {
            byte[] buff = new byte[1024];
            int count;

            while ((count = is.read(buff)) != -1) {
                oos.write(buff, 0, count);
                buff = new byte[1024];
            }

            return oos.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An inner class, so onPostExecute can set the image on the enclosing view while stream and
     * decode work stay in doInBackground.
     */
    private class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {

        private final Context context;

        public DrawableWorkerTask(Context context) {
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable drawable = null;

            // Same branching as setImagePath, but a WebP Bitmap is wrapped in a BitmapDrawable so
            // both branches yield a Drawable; any exception is logged and null is returned.
            try (InputStream ims = context.getAssets().open(params[0])) {

                if (params[0].toLowerCase().endsWith(".webp")) {
                    byte[] bytes = streamToBytes(ims);
                    Bitmap bitmap = NATIVE_WEBP_SUPPORT ?
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                            : WebPDecoder.getInstance().decodeWebP(bytes);

                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                } else {
                    drawable = Drawable.createFromStream(ims, null);
                }

                ims.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A cancelled task, or one that produced null, leaves the current image alone.
            if (isCancelled()) {
                result = null;
            }

            if (result != null) {
                AssetImageView.this.setImageDrawable(result);
            }
        }
    }

    static public class WebPDecoder {

        private static WebPDecoder instance = null;

        /**
         * Runs once, on the first getInstance call; a load failure is only logged.
         */
        private WebPDecoder() {
            try {
                System.loadLibrary("webp_evme");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        static public WebPDecoder getInstance() {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                synchronized (WebPDecoder.class) {
                    if (instance == null) {
                        instance = new WebPDecoder();
                    }
                }
            }

            return instance;
        }

        native public static byte[] decodeRGBAnative(byte[] encoded, long size, int[] width, int[] height);

        public Bitmap decodeWebP(byte[] encoded) {
            return this.decodeWebP(encoded, 0, 0);
        }

        public Bitmap decodeWebP(byte[] encoded, int width, int height) {
            try {
                // One-element arrays let the native call write width and height back; createBitmap
                // reads them after the call.
                int[] widthOut = new int[]{width};
                int[] heightOut = new int[]{height};
                byte[] rgba = decodeRGBAnative(encoded, encoded.length, widthOut, heightOut);

                if (rgba.length == 0) {
                    return null;
                }

                // Four bytes make one pixel, packed big-endian: bytes R,G,B,A become
                // (R<<24)|(G<<16)|(B<<8)|A, which is then turned to the bitmap's ARGB. For example,
                // 8 bytes give 2 ints.
                int[] colors = new int[rgba.length / 4];
                ByteBuffer.wrap(rgba).asIntBuffer().get(colors);
                for (int i = 0; i < colors.length; i++) {
                    // The unsigned shift moves RGB down and alpha to the top: 0x11223344 (R=0x11,
                    // G=0x22, B=0x33, A=0x44) becomes 0x44112233.
                    colors[i] = (colors[i] >>> 8) | (colors[i] << 24);
                }

                return Bitmap.createBitmap(colors, widthOut[0], heightOut[0], Bitmap.Config.ARGB_8888);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }
}
