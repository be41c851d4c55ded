/*
 * Shows a list of MenuAdapter items in a ContentDialog and reports the tapped item. create builds
 * the adapter, the list and the dialog from the current settings, and show calls it only on first
 * use. After that, changes to the items, the title or the radio and divider flags only take effect
 * after another create call.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.widget.MenuAdapter;

import java.util.ArrayList;

public class MenuDialog {

    private OnItemClickListener onItemClickListener;
    private MenuAdapter.MenuItem[] items;
    private String title;
    private ContentDialog contentDialog;
    private MenuAdapter adapter;

    private final Context context;

    private boolean showRadioButton;
    /**
     * Set by create; show builds the dialog only while this is false.
     */
    private boolean created;
    private boolean showListDivider;

    public MenuDialog(Context context) {
        this.items = null;
        this.onItemClickListener = null;
        this.contentDialog = null;
        this.showRadioButton = false;
        this.created = false;
        this.showListDivider = true;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(MenuAdapter.MenuItem menuItem, int position, View view);
    }

    public MenuAdapter.MenuItem[] getItems() {
        return items;
    }

    public void setItems(MenuAdapter.MenuItem[] items) {
        this.items = items;
    }

    public void setItems(ArrayList<MenuAdapter.MenuItem> items) {
        this.items = items.toArray(new MenuAdapter.MenuItem[0]);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShowRadioButton() {
        return showRadioButton;
    }

    public void setShowRadioButton(boolean showRadioButton) {
        this.showRadioButton = showRadioButton;
    }

    public boolean isShowListDivider() {
        return showListDivider;
    }

    public void setShowListDivider(boolean showListDivider) {
        this.showListDivider = showListDivider;
    }

    public MenuAdapter getAdapter() {
        return adapter;
    }

    public MenuDialog create() {
        // Every call builds a new adapter and dialog and replaces both references, so a second
        // call picks up changed settings.
        adapter = new MenuAdapter(context, R.layout.menu_dialog_list_item, R.id.TVText, R.id.TVDescription, items);
        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        ListView listView = new ListView(context);
        adapter.setToggleButtonResID(R.id.ToggleButton);
        if (showRadioButton) {
            adapter.setRadioButtonResID(R.id.RadioButton);
        }
        if (!showListDivider) {
            // Remove os divisores da lista
            listView.setDividerHeight(0);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is stored in the adapter before the listener runs. Without a
                // listener the dialog stays open; with one, it is dismissed after the callback.
                // items[position] is read from the current array, which matches the adapter only
                // if setItems was not called after create.
                adapter.setSelectedPosition(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(items[position], position, view);
                    contentDialog.dismiss();
                }
            }
        });
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setContentView(listView);
        builder.setTitle(title);
        contentDialog = builder.create();

        created = true;
        return this;
    }

    public void show() {
        if (!created) {
            create();
        }
        contentDialog.show();
    }

    public void dismiss() {
        contentDialog.dismiss();
    }
}
