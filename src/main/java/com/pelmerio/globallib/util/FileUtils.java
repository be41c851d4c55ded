package com.pelmerio.globallib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * True when the asset at this path opens. The stream is closed again, so callers open the asset
     * themselves.
     */
    public static boolean assetExists(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
