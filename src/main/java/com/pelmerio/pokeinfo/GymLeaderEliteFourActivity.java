/*
 * Lists the gym leaders and Elite Four members of one version group in a single searchable list,
 * and opens the matching detail screen on tap. onCreate builds the game menu first, because that
 * query also picks the starting version group that load() splices into its SQL. load() turns the
 * rows of two queries into string maps tagged with a "target" key, hands them to a fresh
 * SearchableAdapter and sets each row's picture and rematch label. Picking a game clears the
 * search box, swaps the version group and calls load() again, while typing filters the current
 * adapter by name.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.util.AdsBuilder;
import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GymLeaderEliteFourActivity extends AppCompatActivity
{
    /**
     * Asset folders joined in SQL to the stored image file names, so a stored name x.png becomes
     * imgs/gym_leader/x.png.
     */
    public static final String GYM_LEADER_IMG_DIR = "imgs/gym_leader/";
    public static final String BADGE_IMG_DIR = "imgs/badges/";
    public static final String ELITE_FOUR_IMG_DIR = "imgs/elite_four/";

    private SQLiteDatabase db = null;
    private ListView listView;
    private EditText etKeyword;
    /**
     * Kept as text because it is spliced directly into load()'s queries; it is null until
     * createMenuDialog() sets it from the first menu row.
     */
    private String versionGroupID = null;
    private MenuDialog menuDialog = null;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.gym_leader_elite_four_activity);

        AdsBuilder adsBuilder = new AdsBuilder (this, R.id.LLAdMob, getString (R.string.admob_unit_id));
        adsBuilder.load ();

        db = SQLiteHelper.getDatabase (this);

        listView = findViewById (R.id.ListView);
        listView.setEmptyView (findViewById (R.id.TVEmptyListView));
        listView.setOnItemClickListener (
            new AdapterView.OnItemClickListener ()
            {
                public void onItemClick (AdapterView <?> parent, View view, int position, long id)
                {
                    // Each row is a map built by load(), so "target" tells which table the row
                    // came from and "id" holds that table's key.
                    HashMap <String, String> item = (HashMap <String, String>)
                        parent.getItemAtPosition (position);
                    Intent intent = null;
                    // Gym leader rows pass their id as "gym_leader_id", and Elite Four rows pass
                    // theirs as "elite_four_id", each to its own detail screen.
                    if (item.get ("target").equals ("gym_leaders"))
                    {
                        intent = new Intent (GymLeaderEliteFourActivity.this,
                            GymLeaderDetailActivity.class);
                        intent.putExtra ("gym_leader_id", item.get ("id"));
                    }
                    else if (item.get ("target").equals ("elite_four"))
                    {
                        intent = new Intent (GymLeaderEliteFourActivity.this,
                            EliteFourDetailActivity.class);
                        intent.putExtra ("elite_four_id", item.get ("id"));
                    }
                    startActivity (intent);
                }
            }
        );

        // Must run before load(), because it fills versionGroupID, which load() places in both
        // queries.
        createMenuDialog ();

        etKeyword = findViewById (R.id.ETKeyword);
        etKeyword.addTextChangedListener (new TextWatcher ()
        {
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // The adapter is looked up on every keystroke because load() installs a new one
                // whenever the game changes; the filter matches the "name" field only.
                SearchableAdapter adapter = (SearchableAdapter) listView.getAdapter ();
                adapter.getFilter ().filter (s.toString (), "name");
            }

            public void afterTextChanged (Editable s) {}

            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
        });

        load ();
    }

    private void load ()
    {
        Cursor c = null;
        // Gym leader rows are added first and Elite Four rows after them, so the list shows them
        // in that order.
        ArrayList <HashMap <String, String>> items = new ArrayList <HashMap <String, String>> ();

        // Each column alias becomes a map key. The description joins the gym label and the
        // position, so with a label of "Gym" and position 3 it reads "Gym #3", and information
        // carries the location name.
        c = db.rawQuery (
            "select gl.gym_leader_id as id, gl.name, ('" + GYM_LEADER_IMG_DIR + "' || " +
            "gl.image) as image, l.name as information, " +
            "('" + getString (R.string.gym) + " #' || gl.position) as description, " +
            "gl.is_rematch from gym_leaders as gl " +
            "inner join locations as l using(location_id) " +
            "where gl.version_group_id = " + versionGroupID + " order by gl.position", null
        );
        int columnsCount = c.getColumnCount ();
        while (c.moveToNext ())
        {
            HashMap <String, String> item = new HashMap <String, String> ();
            for (int i = 0; i < columnsCount; i ++)
            {
                // SQL nulls become empty strings, so later lookups of an existing column, such as
                // is_rematch, never yield null.
                item.put (c.getColumnName (i), !c.isNull (i) ? c.getString (i) : "");
            }
            // Marks the row so that the click handler knows which detail screen to open.
            item.put ("target", "gym_leaders");
            items.add (item);
        }
        c.close ();

        // Champions sort after the other members because the order is by is_champion first (0
        // before 1) and then by position.
        c = db.rawQuery (
            "select elite_four_id as id, name, ('" + ELITE_FOUR_IMG_DIR + "' || " +
            "image) as image, (case when is_rematch then '" + getString (R.string.rematch) + "' else '' end) as description, " +
            "(case when is_champion then 'Champion' else ('" + getString (R.string.elite_four) + " #' || position) end) as description, " +
            "is_rematch, information from " +
            "elite_four where version_group_id = " + versionGroupID +
            " order by is_champion, position", null
        );
        columnsCount = c.getColumnCount ();
        while (c.moveToNext ())
        {
            HashMap <String, String> item = new HashMap <String, String> ();
            for (int i = 0; i < columnsCount; i ++)
            {
                item.put (c.getColumnName (i), !c.isNull (i) ? c.getString (i) : "");
            }
            item.put ("target", "elite_four");
            items.add (item);
        }
        c.close ();

        // Each load builds a new adapter that binds name, description and information to the row's
        // three text views.
        SearchableAdapter adapter = new SearchableAdapter (this, items,
            R.layout.gym_leader_elite_four_list_item, new String [] { "name",
            "description", "information" }, new int [] { R.id.TVTitle, R.id.TVDescription,
            R.id.TVInformation }
        );
        listView.setAdapter (adapter);
        adapter.setOnGetView (
            new SearchableAdapter.OnGetViewListener ()
            {
                public View onGetView (int position, View convertView, HashMap <String, String> item)
                {
                    View view = convertView;

                    // SQLite stores the flag as an integer and it is read back as text, so a true
                    // value arrives as "1". The picture path already includes its asset folder
                    // from the query, and R.drawable.unknown is passed as the fallback image.
                    if (item.get ("is_rematch").equals ("1"))
                    {
                        view.findViewById (R.id.TVRematch).setVisibility (View.VISIBLE);
                    }
                    else
                    {
                        view.findViewById (R.id.TVRematch).setVisibility (View.GONE);
                    }

                    ((AssetImageView) view.findViewById (R.id.AIVPicture)).setImagePath (
                        item.get ("image"), R.drawable.unknown
                    );

                    return view;
                }
            }
        );
    }

    private void createMenuDialog ()
    {
        Cursor c = null;
        ArrayList <MenuAdapter.MenuItem> items = new ArrayList <MenuAdapter.MenuItem> ();

        // Builds one menu entry per version group that has at least one gym leader or Elite Four
        // row. The version names in a group are joined with '/', and groups are listed by
        // descending position.
        c = db.rawQuery (
            "select group_concat(v.name, '/') as name, vg.version_group_id from versions as v " +
            "inner join version_groups as vg using(version_group_id) " +
            "where ((select count(*) from gym_leaders where version_group_id = " +
            "vg.version_group_id) > 0 or (select count(*) from elite_four " +
            "where version_group_id = vg.version_group_id) > 0)" +
            "group by v.version_group_id order by vg.position desc", null
        );
        while (c.moveToNext ())
        {
            int idColumnIndex = c.getColumnIndex ("version_group_id");

            // The tag stores the id as a string, and the click handler reads it back with
            // toString().
            items.add (
                new MenuAdapter.MenuItem (
                    c.getString (c.getColumnIndex ("name")),
                    0, c.getString (idColumnIndex)
                )
            );
            // Only the first row sets the default, so on start the list shows the group with the
            // highest position.
            if (versionGroupID == null)
            {
                versionGroupID = c.getString (idColumnIndex);
            }
        }
        c.close ();

        menuDialog = new MenuDialog (this);
        menuDialog.setItems (items);
        menuDialog.setTitle (getString (R.string.game));
        menuDialog.setShowRadioButton (true);
        menuDialog.setOnItemClickListener (
            new MenuDialog.OnItemClickListener ()
            {
                public void onItemClick (MenuAdapter.MenuItem item, int position, View view)
                {
                    // The tag holds the version_group_id string from the menu query. load() then
                    // builds and installs a new adapter for that group.
                    // The box is cleared first, so the search box and the new list agree.
                    etKeyword.setText ("");
                    versionGroupID = item.tag.toString ();
                    load ();
                }
            }
        );
        // The dialog is built once here, and onBTMenuClick only shows it.
        menuDialog.create ();
    }

    public void onBTMenuClick (View view)
    {
        menuDialog.show ();
    }

    public void onBTBackClick (View view)
    {
        finish ();
    }
}
