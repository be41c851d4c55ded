/*
 * Lists rows stored as string maps, copying chosen keys into TextViews of an inflated layout, and
 * narrows them through an inner Filter. Two references share the rows: originalData is what each
 * filter pass searches and filteredData is what is shown; both start as the same list, and a
 * filter result replaces only filteredData. The filter's field, case sensitivity and match type
 * stay set between calls, so filter(text, field) can be repeated with only the text changing. An
 * optional listener may adjust or replace each bound row view.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SearchableAdapter extends BaseAdapter implements Filterable {

    /**
     * Match types: whole string, substring, the string as a whole word, any keyword as a whole
     * word, or every keyword as a substring.
     */
    public static final int FT_STRING_EQUALS = 1;
    public static final int FT_STRING_CONTAINS = 2;
    public static final int FT_WHOLE_WORD = 3;
    public static final int FT_WHOLE_KEYWORDS = 4;
    public static final int FT_PARTIAL_KEYWORDS = 5;

    private final String[] from;
    private final int[] to;
    private final int layout;
    private final LayoutInflater inflater;

    protected final ArrayList<HashMap<String, String>> originalData;
    /**
     * Points at originalData until a filter publishes, then at that result list.
     */
    protected ArrayList<HashMap<String, String>> filteredData;

    private OnGetViewListener onGetViewListener = null;

    private final ItemFilter filter = new ItemFilter();

    public SearchableAdapter(ArrayList<HashMap<String, String>> data) {
        //================================================================================
        // Use this constructor only to manage the main data source. If you call a visualization
        // method such as getView, it will not do anything.
        //================================================================================
        this.filteredData = data;
        this.originalData = data;
        this.layout = 0;
        this.from = null;
        this.to = null;
        this.inflater = null;

    }

    public SearchableAdapter(Context context, ArrayList<HashMap<String, String>> data, int resID, String[] from, int[] to) {
        this.filteredData = data;
        this.originalData = data;
        this.layout = resID;
        this.from = from;
        this.to = to;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.filteredData.size();
    }

    public HashMap<String, String> getItem(int position) {
        return this.filteredData.get(position);
    }

    public void remove(int position) {
        // Before any filtering both lists are the same object, so this also removes the row from
        // originalData; after filtering it removes only from the shown list, and the row returns
        // on the next filter pass.
        this.filteredData.remove(position);
        this.notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public void setOnGetView(OnGetViewListener onGetView) {
        this.onGetViewListener = onGetView;
    }

    public ArrayList<HashMap<String, String>> getData() {
        return filteredData;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Adapters from the data-only constructor have no inflater and return the given view as
        // is, which may be null.
        if (this.inflater == null) {
            return view;
        }

        HashMap<String, String> item = this.filteredData.get(position);

        if (view != null) {
            // A reused view must carry the TextView array set below, one entry per from key.
            TextView[] items = (TextView[]) view.getTag();

            for (int i = 0; i < this.from.length; ++i) {
                items[i].setText(item.get(this.from[i]));
            }
        } else {
            view = this.inflater.inflate(this.layout, null);

            TextView[] items = new TextView[this.from.length];

            for (int i = 0; i < this.from.length; ++i) {
                // from[i] is shown in the view with id to[i], so the arrays pair by index and to
                // needs at least as many entries as from.
                items[i] = (TextView) view.findViewById(this.to[i]);
                items[i].setText(item.get(this.from[i]));
            }

            view.setTag(items);
        }

        // Whatever the listener returns is what the list displays.
        return this.onGetViewListener != null ?
                this.onGetViewListener.onGetView(position, view, item)
                : view;
    }

    public ItemFilter getFilter() {
        return this.filter;
    }

    public interface OnGetViewListener {

        public View onGetView(int position, View view, HashMap<String, String> item);
    }

    public class ItemFilter extends Filter {

        private boolean caseSensitive = false;
        private int filterType = SearchableAdapter.FT_STRING_CONTAINS;
        private String fieldMatch = "";

        /**
         * Trims the text before Filter.filter, which runs performFiltering on a worker thread and
         * publishResults on the main thread.
         */
        public void filter(String constraint, String fieldMatch) {
            this.fieldMatch = fieldMatch;

            super.filter(constraint.trim());
        }

        public String getFieldMatch() {
            return this.fieldMatch;
        }

        public ItemFilter setFieldMatch(String fieldName) {
            this.fieldMatch = fieldName;

            return this;
        }

        public boolean getCaseSensitive() {
            return this.caseSensitive;
        }

        public ItemFilter setCaseSensitive(boolean bool) {
            this.caseSensitive = bool;

            return this;
        }

        public int getFilterType() {
            return this.filterType;
        }

        public ItemFilter setFilterType(int filterType) {
            this.filterType = filterType;

            return this;
        }

        /**
         * NFD splits accented letters into a base letter plus a combining mark, and the mark is
         * then removed as non-ASCII: "café" becomes "cafe". The search string and each row's text
         * go through this, only in keyword modes.
         */
        public String normalizeString(String string) {
            try {
                string = Normalizer.normalize(string, Normalizer.Form.NFD);
                // Letters with no ASCII base, such as Cyrillic or Greek, are removed outright, so
                // a search made only of them normalizes to an empty string.
                string = string.replaceAll("[^\\p{ASCII}]", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return string;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case folding comes before normalization, on the search string and each row's text,
            // so "Café" finds "cafe" in keyword modes unless case-sensitive.
            String filterString = this.caseSensitive ?
                    constraint.toString()
                    : constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final ArrayList<HashMap<String, String>> list = SearchableAdapter.this.originalData;
            final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
            String[] keywords = null;

            if (filterType == SearchableAdapter.FT_WHOLE_KEYWORDS || filterType == SearchableAdapter.FT_PARTIAL_KEYWORDS) {
                filterString = normalizeString(filterString);
                // Runs of spaces separate keywords, so "red  car" gives two; an empty search gives
                // one empty keyword, which every text contains.
                keywords = filterString.split(" +");
            }

            for (int i = 0; i < list.size(); i++) {
                // Read by the current fieldMatch key, whichever field was last passed to filter or
                // setFieldMatch.
                String text = list.get(i).get(this.fieldMatch);

                if (!this.caseSensitive) {
                    text = text.toLowerCase();
                }

                if (keywords != null) {
                    text = normalizeString(text);
                }

                // A filterType outside the five constants matches no rows, so the list becomes
                // empty.
                switch (this.filterType) {
                    case SearchableAdapter.FT_STRING_EQUALS:
                        if (text.equals(filterString)) {
                            result.add(list.get(i));
                        }
                        break;

                    case SearchableAdapter.FT_STRING_CONTAINS:
                        if (text.contains(filterString)) {
                            result.add(list.get(i));
                        }
                        break;

                    case SearchableAdapter.FT_WHOLE_WORD:
                        // The \b on both sides match only at word boundaries: "cat" finds "the cat
                        // sat" but not "category"; Pattern.quote keeps characters such as '.'
                        // literal.
                        if (text.matches(".*?\\b(" + Pattern.quote(filterString) + ")\\b.*?")) {
                            result.add(list.get(i));
                        }
                        break;

                    case SearchableAdapter.FT_WHOLE_KEYWORDS:
                        int match = 0;

                        for (String keyword : keywords) {
                            if (text.matches(".*?\\b(" + Pattern.quote(keyword) + ")\\b.*?")) {
                                ++match;
                            }
                        }

                        // One whole-word keyword hit is enough; the count is only compared with
                        // zero.
                        if (match > 0) {
                            result.add(list.get(i));
                        }
                        break;

                    case SearchableAdapter.FT_PARTIAL_KEYWORDS:
                        // Every keyword must occur as a substring, in any order: "red car" keeps
                        // "a red carpet", while FT_WHOLE_KEYWORDS keeps it only through "red".
                        boolean full_match = true;

                        for (String keyword : keywords) {
                            if (!text.contains(keyword)) {
                                full_match = false;
                                break;
                            }
                        }

                        if (full_match) {
                            result.add(list.get(i));
                        }
                        break;
                }
            }

            results.values = result;
            results.count = result.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; originalData stays whole for the next pass.
            SearchableAdapter.this.filteredData = (ArrayList<HashMap<String, String>>) results.values;

            notifyDataSetChanged();
        }
    }
}
