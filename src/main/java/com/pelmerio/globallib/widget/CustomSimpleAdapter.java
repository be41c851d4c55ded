package com.pelmerio.globallib.widget;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter over rows of maps: the value under from[i] of each row is bound to the view with ID
 * to[i].
 */
public class CustomSimpleAdapter extends SimpleAdapter {
    public CustomSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
