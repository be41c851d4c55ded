/*
 * Lists all items, or only those of one category picked in a menu, in a searchable list with a
 * picture on each row, and opens ItemDetailActivity for the tapped item. A ListViewHelper runs the
 * query and binds name and category. load() rebuilds the query from itemCategoryID and attaches
 * the picture callback each time it runs. Choosing a category clears the search box, stores the id
 * and reloads, while typing filters the current adapter by name.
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
import com.pelmerio.globallib.widget.ListViewHelper;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemsActivity extends AppCompatActivity
{
    /**
     * ItemDetailActivity also reads this for its picture path, so both screens take item images
     * from the same asset folder.
     */
    public static final String ITEMS_IMG_DIR = "imgs/items/";

    private ListView listView;
    private EditText etKeyword;
    private SQLiteDatabase db = null;
    private MenuDialog menuDialog;
    private ListViewHelper lvh;
    /**
     * 0 means no category filter, and any positive value limits the list to that item_category_id.
     */
    private int itemCategoryID = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.items_activity);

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
                    HashMap <String, String> item = (HashMap <String, String>)
                        parent.getItemAtPosition (position);
                    Intent intent = new Intent (ItemsActivity.this, ItemDetailActivity.class);
                    // Passes item_id, the key that ItemDetailActivity reads back from the intent.
                    intent.putExtra ("item_id", item.get ("item_id"));
                    startActivity (intent);
                }
            }
        );

        createMenuDialog ();

        etKeyword = findViewById (R.id.ETKeyword);
        etKeyword.addTextChangedListener (new TextWatcher ()
        {
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // Fetched on every keystroke because each load() can leave a different adapter on
                // the list.
                SearchableAdapter adapter = (SearchableAdapter) listView.getAdapter ();
                adapter.getFilter ().filter (s.toString (), "name");
            }

            public void afterTextChanged (Editable s) {}

            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
        });

        // The helper is given the database through this static setter before it is constructed and
        // used.
        ListViewHelper.setDatabase (db);
        lvh = new ListViewHelper (listView, R.layout.image_list_item, new String [] {
            "name", "category" }, new int [] { R.id.TVTitle, R.id.TVDescription });

        load ();
    }

    private void load ()
    {
        // With category 4 this yields "where i.item_category_id = 4 " ahead of the order clause.
        // With 0 there is no where clause, and every item is listed.
        String whereClause = itemCategoryID > 0 ? "i.item_category_id = " + itemCategoryID : "";
        if (!whereClause.equals (""))
            whereClause = "where " + whereClause + " ";

        // The value returned by loadFromDatabase takes the row callback, which adds each row's
        // picture on top of the bound name and category.
        lvh.loadFromDatabase (
            "select i.item_id, i.name, i.identifier, ic.name as category " +
            "from items as i " +
            "inner join item_categories as ic using(item_category_id) " +
            whereClause +
            "order by i.name", null
        ).setOnGetView (
            new SearchableAdapter.OnGetViewListener ()
            {
                public View onGetView (int position, View convertView,
                    HashMap <String, String> item)
                {
                    View view = convertView;

                    // Uses the same path rule as ItemDetailActivity, so the list and the detail
                    // screen show the same picture.
                    String imageFile = ItemsActivity.ITEMS_IMG_DIR +
                        AppTools.fixItemIdentifier (item.get ("item_id"),
                        item.get ("identifier"), db
                    ) + ".png";
                    ((AssetImageView) view.findViewById (R.id.AIVPicture)).setImagePath (
                        imageFile, R.drawable.unknown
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

        c = db.rawQuery (
            "select * from item_categories order by item_category_id", null
        );
        // The "all items" entry is tagged with itemCategoryID, which is still 0 here because this
        // runs from onCreate before any selection. Picking it therefore clears the filter.
        items.add (
                new MenuAdapter.MenuItem (getString (R.string.all_items), 0, itemCategoryID)
        );
        while (c.moveToNext ())
        {
            String identifier = c.getString (c.getColumnIndex ("identifier"));
            // Uses the same item_category_ naming as the detail screen, and the icon is 0 when no
            // drawable matches.
            int iconID = getResources ().getIdentifier ("item_category_" + identifier,
                "drawable", getPackageName ());

            MenuAdapter.MenuItem item = new MenuAdapter.MenuItem (
                c.getString (c.getColumnIndex ("name")),
                iconID, c.getInt (c.getColumnIndex ("item_category_id"))
            );

            items.add (item);
        }
        c.close ();

        menuDialog = new MenuDialog (this);
        menuDialog.setItems (items);
        menuDialog.setTitle (getString (R.string.category));
        menuDialog.setShowRadioButton (true);
        menuDialog.setOnItemClickListener (
            new MenuDialog.OnItemClickListener ()
            {
                public void onItemClick (MenuAdapter.MenuItem item, int position, View view)
                {
                    etKeyword.setText ("");
                    // The tag was stored as an int, so it comes back boxed as an Integer.
                    itemCategoryID = (Integer) item.tag;
                    load ();
                }
            }
        );
        // The adapter only exists after create(), so icon placement and single-line text are set
        // afterwards.
        MenuAdapter adapter = menuDialog.create ().getAdapter ();
        adapter.setIconPosition (MenuAdapter.POSITION_RIGHT);
        adapter.setSingleLine (true);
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
