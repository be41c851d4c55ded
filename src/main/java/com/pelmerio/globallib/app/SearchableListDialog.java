/*
 * Shows a list in a dialog with a search field above it, filtering the adapter's rows as the user
 * types. The view is built on the first show(), and the hint, icon and no-results text are read
 * only then, while setAdapter rebinds the list if the view already exists. Picking a row forwards
 * the click to the caller's listener and then closes the dialog. Each show() clears the search, so
 * the list is refiltered from an empty query.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.widget.SearchableAdapter;

public class SearchableListDialog {
    private final Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    private SearchableAdapter adapter;
    /**
     * False until the first show(); isShowing() and dismiss() check it because the dialog field is
     * null before then.
     */
    private boolean created = false;
    private ListView listView;
    private EditText editText;
    private int searchFieldHint;
    private int searchFieldIcon;
    private int noResultsText;
    private ContentDialog dialog;
    /**
     * Passed with every filter call; what it selects is decided by the adapter's filter.
     */
    private String fieldMatch = "";

    public SearchableListDialog(Context context) {
        this.context = context;
    }

    public void setAdapter(SearchableAdapter adapter) {
        this.adapter = adapter;
        if (created) {
            listView.setAdapter(adapter);
        }
    }

    public SearchableAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFieldMatch(String value) {
        fieldMatch = value;
    }

    public void setSearchFieldHint(int res) {
        searchFieldHint = res;
    }

    public void setSearchFieldIcon(int res) {
        searchFieldIcon = res;
    }

    public void setNoResultsText(int res) {
        this.noResultsText = res;
    }

    public boolean isShowing() {
        return created && dialog.isShowing();
    }

    private void create() {
        ContentDialog.Builder builder = new ContentDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.searchable_list_dialog, null);
        listView = (ListView) view.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs first with the original position and id, and the
                // dialog is dismissed afterwards whether or not a listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });

        editText = (EditText) view.findViewById(R.id.EditText);
        editText.setHint(searchFieldHint);
        editText.setCompoundDrawablesWithIntrinsicBounds(searchFieldIcon, 0, 0, 0);

        TextView emptyView = (TextView) view.findViewById(R.id.TextView);
        emptyView.setText(noResultsText);
        // The no-results text view is shown in place of the list whenever the filtered adapter is
        // empty.
        listView.setEmptyView(emptyView);

        // Recebe a pesquisa.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter by fieldMatch with FT_PARTIAL_KEYWORDS.
                adapter.getFilter().setFilterType(SearchableAdapter.FT_PARTIAL_KEYWORDS).filter(s.toString(), fieldMatch);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        builder.setContentView(view);
        this.dialog = builder.create();

        created = true;
    }

    public void show() {
        if (!created) {
            create();
        }
        // Clearing the field and refiltering with an empty query makes each opening start from a
        // fresh search instead of the last one typed; an adapter must be set before this point
        // because its filter is used here.
        editText.setText("");
        adapter.getFilter().setFilterType(SearchableAdapter.FT_PARTIAL_KEYWORDS).filter("", fieldMatch);
        dialog.show();
    }

    public void dismiss() {
        if (created) {
            dialog.dismiss();
        }
    }
}
