/*
 * List adapter that shows ItemMap rows as either section headers or ordinary items, each with its
 * own layout. Headers fill one TextView from one key, while items fill several TextViews from the
 * textKey and textResId arrays, paired by index.
 */
package com.pelmerio.pokeinfo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionAdapter extends BaseAdapter {

    /**
     * A row's string values plus a section flag and an id that defaults to -1.
     */
    public static class ItemMap {

        private boolean isSection;
        private long id;
        private HashMap<String, String> map;

        public ItemMap() {
            isSection = false;
            map = new HashMap<>();
            id = -1;
        }

        public String get(String key) {
            return map.get(key);
        }

        /**
         * Returns the backing map itself, not the previous value as HashMap.put does.
         */
        public HashMap<String, String> put(String key, String value) {
            map.put(key, value);
            return map;
        }

        public boolean isSection() {
            return isSection;
        }

        public void setIsSection(boolean section) {
            isSection = section;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    private int layoutResId;

    private int sectionTextResId;

    private String[] textKey;

    private int[] textResId;

    private String sectionTextKey;

    private int sectionLayoutResId;

    private LayoutInflater inflater;

    private ArrayList<ItemMap> items;

    public SectionAdapter(Context context, int layoutResId, int sectionLayoutResId, String[] textKey, int[] textResId, String sectionTextKey, int sectionTextResId) {
        items = new ArrayList<>();
        this.sectionLayoutResId = sectionLayoutResId;
        this.layoutResId = layoutResId;
        this.textKey = textKey;
        this.textResId = textResId;
        this.sectionTextKey = sectionTextKey;
        this.sectionTextResId = sectionTextResId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself; neither this nor addItem notifies observers, so the list only
     * refreshes on notifyDataSetChanged.
     */
    public void setItems(ArrayList<ItemMap> items) {
        this.items = items;
    }

    public void addItem(ItemMap item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemMap getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemMap item = items.get(position);
        // A new view is inflated on every call and the recycled one is ignored, so header and item
        // layouts never get mixed up.
        view = inflater.inflate(item.isSection() ? sectionLayoutResId : layoutResId, null);
        if (item.isSection()) {
            ((TextView)view.findViewById(sectionTextResId)).setText(item.get(sectionTextKey));
        } else {
            // textResId must be at least as long as textKey; a key missing from the item yields
            // null, which TextView shows as empty text.
            for (int t = 0; t < textKey.length; t++) {
                ((TextView) view.findViewById(textResId[t])).setText(item.get(textKey[t]));
            }
        }
        return view;
    }

}
