/*
 * Shows one item, looked up by the "item_id" extra: its name, its category with an icon, its
 * picture and description, and where it can be found or bought. For TM and HM items, the
 * description is replaced by the names of the moves the machine teaches. Found locations and shops
 * come from the same item_location table, split by is_shop, and each section shows its "none" text
 * when it has no rows.
 */
package com.pelmerio.pokeinfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.widget.AssetImageView;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.pelmerio.pokeinfo.util.AppTools;

public class ItemDetailActivity extends AppCompatActivity
{
    private SQLiteDatabase db;
    private String itemID;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.item_detail_activity);

        itemID = getIntent ().getStringExtra ("item_id");
        db = SQLiteHelper.getDatabase (this);
        
        Cursor c = null;

        c = db.rawQuery (
            "select ic.identifier as ic_identifier, ic.name as category, " +
            "i.identifier, i.name, i.description from items as i " +
            "inner join item_categories as ic using(item_category_id) " +
            "where i.item_id = ?",
            new String [] { itemID }
        );
        // An id with no matching row leaves the screen with only its layout, and nothing below
        // runs.
        if (!c.moveToFirst ())
        {
            c.close ();
            return;
        }

        String identifier = c.getString (c.getColumnIndex ("identifier"));

        ((TextView) findViewById (R.id.TVName)).setText (
            c.getString (c.getColumnIndex ("name"))
        );

        String description = c.getString (c.getColumnIndex ("description"));

        TextView tvCategory = findViewById (R.id.TVCategory);
        // Looks up a drawable named item_category_ followed by the category identifier.
        // getIdentifier returns 0 when none exists, and 0 then sets no left icon.
        int categoryIconID = getResources ().getIdentifier ("item_category_" +
            c.getString (c.getColumnIndex ("ic_identifier")), "drawable",
            getPackageName ()
        );
        tvCategory.setText (c.getString (c.getColumnIndex ("category")));
        tvCategory.setCompoundDrawablesWithIntrinsicBounds (categoryIconID, 0, 0, 0);

        // The file name comes from AppTools.fixItemIdentifier, given the id, the identifier and
        // the database, not from the identifier alone.
        String imageFile = ItemsActivity.ITEMS_IMG_DIR + AppTools.fixItemIdentifier (itemID,
            identifier, db
        ) + ".png";
        ((AssetImageView) findViewById (R.id.AIVPicture)).setImagePath (imageFile, R.drawable.unknown);
        c.close ();

        // Matches identifiers such as "tm05" or "hm2": "tm" or "hm" followed only by digits, with
        // the whole string required to match.
        if (identifier.matches ("(tm|hm)[0-9]+"))
        {
            // A machine can appear in several version groups. distinct plus group by name keeps
            // each move name once, and the names are joined with '/' for the teaches_move format
            // string.
            c = db.rawQuery (
                "select group_concat(name, '/') as names from (select distinct " +
                "mo.move_id, mo.name from machines as m " +
                "inner join moves as mo using(move_id) " +
                "where m.item_id = ? group by mo.name " +
                "order by m.version_group_id)",
                new String [] { itemID }
            );
            if (c.moveToFirst ())
            {
                description = String.format (getString (R.string.teaches_move),
                    c.getString (c.getColumnIndex ("names")));
            }
            c.close ();
        }

        // An empty description leaves the TVDescription text from the layout untouched.
        if (!description.equals (""))
            ((TextView) findViewById (R.id.TVDescription)).setText (description);

        loadLocations ();
        loadShoppingDetails ();
    }

    public void loadLocations ()
    {
        Cursor c = db.rawQuery (
            "select distinct l.name as location, il.version_id " +
            "from item_location as il " +
            "inner join locations as l using(location_id) " +
            "where not il.is_shop and il.item_id = ?",
            new String [] { itemID });
        // When rows exist, the cursor goes to AppTools.createLocationViews together with the
        // container. Only the empty branch closes it here.
        if (c.getCount () > 0)
        {
            LinearLayout LLLocations = findViewById (R.id.LLLocations);
            AppTools.createLocationViews (LLLocations, c, db);
        }
        else
        {
            findViewById (R.id.TVNoLocation).setVisibility (View.VISIBLE);
            c.close ();
        }
    }

    public void loadShoppingDetails ()
    {
        // Same query as loadLocations with the is_shop test inverted, so shop rows fill the
        // shopping section instead.
        Cursor c = db.rawQuery (
            "select distinct l.name as location, il.version_id " +
            "from item_location as il " +
            "inner join locations as l using(location_id) " +
            "where is_shop and il.item_id = ?",
            new String [] { itemID }
        );
        if (c.getCount () > 0)
        {
            LinearLayout LLShoppingDetails = findViewById (R.id.LLShoppingDetails);
            AppTools.createLocationViews (LLShoppingDetails, c, db);
        }
        else
        {
            findViewById (R.id.TVNoShoppingDetails).setVisibility (View.VISIBLE);
            c.close ();
        }
    }

    public void onBTBackClick (View view)
    {
        finish ();
    }
}
