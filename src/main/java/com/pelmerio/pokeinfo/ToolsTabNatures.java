/*
 * Shows every nature as a list row with its name and the stats it raises and lowers, read through
 * activity.loadNatures. The ListView is built in code and kept in a field, so later calls to
 * onCreateView return it unchanged.
 */
package com.pelmerio.pokeinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelmerio.globallib.widget.CustomSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class ToolsTabNatures extends Fragment {
    private ListView listView;
    private ToolsActivity activity;

    public ToolsTabNatures() {
    }

    public ToolsTabNatures(ToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab that the system restores, after a rotation say, comes through the empty constructor.
        this.activity = (ToolsActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listView != null)
            return listView;

        listView = new ListView(activity);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // With a null spinner, loadNatures is used only for the list it returns. Its maps must
        // hold name, increased_stat and decreased_stat, which the adapter binds to the three text
        // views in that order.
        ArrayList<HashMap<String, String>> data = activity.loadNatures(null);

        CustomSimpleAdapter adapter = new CustomSimpleAdapter(activity, data, R.layout.nature_list_item,
                new String[]{"name", "increased_stat", "decreased_stat"}, new int[]{R.id.TVName,
                R.id.TVIncreasedStat, R.id.TVDecreasedStat});
        listView.setAdapter(adapter);

        return listView;
    }
}
