package com.pelmerio.pokeinfo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmerio.globallib.util.FileUtils;
import com.pelmerio.globallib.util.StringUtils;
import com.pelmerio.pokeinfo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class AppTools {
    /**
     * Kept so that each new toast cancels the one still showing.
     */
    private static Toast globalToast;

    /**
     * Set the left Drawable of a {@link android.widget.TextView TextView} from an asset path.
     *
     * @param textView       {@link android.widget.TextView TextView}.
     * @param path           Path to the asset.
     * @param width          New Drawable width in pixels.
     * @param height         New Drawable height in pixels.
     * @param defaultImageId Default Drawable id when the asset can't be accessed.
     * @return Returns if the result is successful.
     */
    public static boolean setTextViewCompoundDrawableLeft(TextView textView, String path, int width, int height, int defaultImageId) {
        try {
            Context context = textView.getContext();

            if (FileUtils.assetExists(context, path)) {
                AssetManager manager = context.getAssets();
                InputStream is = manager.open(path);
                Drawable d = Drawable.createFromStream(is, null);
                is.close();
                Rect rect = d.getBounds();
                // The drawable's current left/top are kept and width/height become right/bottom,
                // so the size equals width x height only when left and top are 0.
                // setCompoundDrawables draws with these bounds as they are.
                d.setBounds(rect.left, rect.top, width, height);
                textView.setCompoundDrawables(d, null, null, null);
            }
            else {
                textView.setCompoundDrawablesWithIntrinsicBounds(defaultImageId, 0, 0, 0);
            }

            // This is also true when the default image is used. It is false only when opening the
            // asset fails.
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Create a {@link android.widget.TextView TextView} based on the type name and add to a parent
     * {@link android.view.View View}.
     *
     * @param context    The {@link android.content.Context Context}.
     * @param typeName   Type name.
     * @param identifier The local Drawables get its name based on the identifier.
     * @param parent     Will add the {@link android.widget.TextView TextView} to the specified parent {@link android.view.View View}.
     * @return The created {@link android.widget.TextView TextView}. Null if failed to create it.
     */
    public static TextView createTextViewType(Context context, String typeName, String identifier, View parent) {
        TextView textType = null;

        try {
            textType = new TextView(context);
            textType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textType.setTypeface(textType.getTypeface(), Typeface.BOLD);
            textType.setSingleLine(true);
            textType.setGravity(Gravity.CENTER);
            textType.setTextColor(Color.WHITE);
            textType.setText(typeName);
            textType.setShadowLayer(1.0F, 0.0F, 1.0F, 0xFF333333);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(2, 0, 2, 0);

            textType.setLayoutParams(layoutParams);

            Resources resources = context.getResources();
            // A missing "type_<identifier>" drawable gives id 0, which leaves the view without a
            // background.
            int background = resources.getIdentifier("type_" + identifier, "drawable", context.getPackageName());

            textType.setBackgroundResource(background);

            // The parent must be a ViewGroup. Its children are cleared so that it holds only this
            // view. A non-ViewGroup parent fails the cast; that is caught, and the view is still
            // returned unattached.
            if (parent != null) {
                ViewGroup rowType = (ViewGroup) parent;
                rowType.removeAllViews();
                rowType.addView(textType);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // This is null only when the TextView constructor throws.
        return textType;
    }

    /**
     * Load the move class image.
     *
     * @param damageClass Move damage class.
     * @param convertView {@link android.view.View View}.
     */
    public static void loadMoveClassImage(String damageClass, View convertView) {
        try {
            // The view must contain R.id.IVClass.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.IVClass);
            loadMoveClassImage(damageClass, imageView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the move class image.
     *
     * @param damageClass Move damage class.
     * @param imageView   {@link android.widget.ImageView ImageView}.
     */
    public static void loadMoveClassImage(String damageClass, ImageView imageView) {
        try {
            Context context = imageView.getContext();
            Resources resources = context.getResources();
            String id = "icon_class_" + damageClass;
            int drawableId = resources.getIdentifier(id, "drawable", context.getPackageName());

            imageView.setImageResource(drawableId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format pokemon No number.
     *
     * @param pokemonNo Pokemon No number.
     * @return Formatted number.
     */
    public static String formatPokemonNo(String pokemonNo) {
        // Pads to at least three digits: "7" gives "#007" and "151" gives "#151". A non-numeric
        // value throws NumberFormatException.
        pokemonNo = String.format("%03d", Integer.parseInt(pokemonNo));

        return "#" + pokemonNo;
    }

    /**
     * Format pokemon height number.
     *
     * @param height Pokemon height number.
     * @return Formatted number.
     */
    public static String formatPokemonHeight(int height) {
        final float ONE_INCH_TO_METERS = 0.0254F;
        final int ONE_FOOT_TO_INCHES = 12;

        // The input is in tenths of a metre.
        float heightValue = height / 10.0F;

        int totalFeet;
        int totalInches = 0;
        int heightInInches;

        // Rounds to whole inches, then splits into feet and inches. For example, 17 gives 1.7 m,
        // then 66.9 in, rounded to 67, so the result is "1.7 m (5'07\")".
        heightInInches = Math.round(heightValue / ONE_INCH_TO_METERS);
        totalFeet = (int) (heightInInches / (float) ONE_FOOT_TO_INCHES);
        totalInches = (int) (heightInInches % (float) ONE_FOOT_TO_INCHES);

        // Locale.ENGLISH keeps '.' as the decimal separator.
        return String.format(Locale.ENGLISH, "%.1f" + " m" + " (" + "%d'%02d\"" + ")", heightValue, totalFeet, totalInches);
    }

    /**
     * Format pokemon weight number.
     *
     * @param weight Pokemon weight number.
     * @return Formatted number.
     */
    public static String formatPokemonWeight(int weight) {
        final float ONE_GRAM_TO_POUNDS = 0.00220462F;

        float weightValue = weight / 10.0F;
        // The weight is in tenths of a kilogram, which is units of 100 g, hence the factor 100 on
        // the gram-to-pound rate. For example, 69 gives "6.9 kg (15.2 lbs)".
        double pounds = weight * ONE_GRAM_TO_POUNDS * 100;

        return String.format(Locale.ENGLISH, "%.1f" + " kg" + " (" + "%.1f" + " lbs" + ")", weightValue, pounds);
    }

    /**
     * Format pokemon gender rate number.
     *
     * @param genderRate Pokemon gender rate number.
     * @return Formatted number.
     */
    public static String[] formatPokemonGenderRate(float genderRate) {
        String[] genderRateFormatted = new String[2]; // 0=Male | 1=Female

        // genderRate counts eighths female. A value of 1 gives 12.5% female and 87.5% male. A
        // value of 4 gives "50%" for each, once the trailing ".0" is removed.
        float genderRateFemale = (genderRate / 8) * 100;
        float genderRateMale = 100 - genderRateFemale;

        genderRateFormatted[0] = String.format(Locale.ENGLISH, "" + "%.1f", genderRateMale).replaceAll("\\.0$", "") + "%";
        genderRateFormatted[1] = String.format(Locale.ENGLISH, "" + "%.1f", genderRateFemale).replaceAll("\\.0$", "") + "%";

        return genderRateFormatted;
    }

    /**
     * Load the pokemon type.
     *
     * @param pokemonID        Pokemon ID.
     * @param db               {@link android.database.sqlite.SQLiteDatabase SQLiteDatabase}.
     * @param rowTypeContainer Row type container.
     * @return String separated by slashes with the pokemon types.
     */
    public static String loadPokemonType(String pokemonID, SQLiteDatabase db, LinearLayout rowTypeContainer) {
        rowTypeContainer.removeAllViews();

        // Rows are ordered by slot, so the badges and the slash-joined text list the types in the
        // same order. With no rows, the result is "" and the container stays empty.
        Cursor c = db.rawQuery("select t.name, t.identifier from pokemon_types as pt inner join types as t using(type_id) where pt.pokemon_id = ? order by pt.slot", new String[]{pokemonID});

        String pokemonTypes = "";

        while (c.moveToNext()) {
            String typeName = c.getString(c.getColumnIndex("name"));
            String identifier = c.getString(c.getColumnIndex("identifier"));
            pokemonTypes += (pokemonTypes.equals("") ? "" : "/") + typeName;

            // The parent is null so the container is cleared only once, above, and not once per
            // type.
            rowTypeContainer.addView(createTextViewType(rowTypeContainer.getContext(), typeName, identifier, null));
        }

        c.close();

        return pokemonTypes;
    }

    /**
     * Create views based on the Cursor object.
     * It will group the game names with the same location.
     *
     * @param llLocations LinearLayout.
     * @param c           Cursor.
     * @param db          {@link android.database.sqlite.SQLiteDatabase SQLiteDatabase}.
     */
    public static void createLocationViews(LinearLayout llLocations, Cursor c, SQLiteDatabase db) {
        LayoutInflater inflater = LayoutInflater.from(llLocations.getContext());
        llLocations.removeAllViews();

        final ArrayList<String> addedLocations = new ArrayList<>();
        final HashMap<Integer, ArrayList<String>> versionsGroupByLocation = new HashMap<>();

        // version_id holds comma-separated ids. Each id collects its distinct locations in cursor
        // order.
        while (c.moveToNext()) {
            String versionID = c.getString(c.getColumnIndex("version_id"));
            String location = c.getString(c.getColumnIndex("location"));

            String[] versionIDArray = versionID.split(",");

            for (String vID : versionIDArray) {
                // An empty item, such as one left by a trailing comma, throws
                // NumberFormatException.
                int _vID = Integer.parseInt(vID);

                if (versionsGroupByLocation.containsKey(_vID)) {
                    if (versionsGroupByLocation.get(_vID).indexOf(location) == -1) {
                        versionsGroupByLocation.get(_vID).add(location);
                    }
                }
                else {
                    ArrayList<String> locations = new ArrayList<>();
                    locations.add(location);
                    versionsGroupByLocation.put(_vID, locations);
                }
            }
        }

        c.close();

        // Sort the keys of the HashMap object.
        SortedSet<Integer> sortedKey = new TreeSet<Integer>(new Comparator<Integer>() {
            @Override
            public int compare(Integer arg0, Integer arg1) {
                return arg0.compareTo(arg1);
            }
        });

        sortedKey.addAll(versionsGroupByLocation.keySet());

        // Rows are created in ascending version id order.
        Integer[] versionSortedIDArray = sortedKey.toArray(new Integer[sortedKey.size()]);

        c = db.rawQuery("select * from versions order by version_id", null);

        // Save the version group ID and name in a HashMap with the versionID as key.
        // Eg.: {1, [1, Red]}.
        HashMap<Integer, String[]> versionNames = new HashMap<>();

        while (c.moveToNext()) {
            int versionID = c.getInt(c.getColumnIndex("version_id"));
            String versionGroupID = c.getString(c.getColumnIndex("version_group_id"));
            String versionName = c.getString(c.getColumnIndex("name"));
            versionNames.put(versionID, new String[]{versionGroupID, versionName});
        }

        c.close();

        for (Integer versionID : versionSortedIDArray) {
            // 0=Group ID | 1=Name
            String versionGroupID = versionNames.get(versionID)[0];
            String versionName = versionNames.get(versionID)[1];
            String location = StringUtils.join(versionsGroupByLocation.get(versionID), ", ");
            // Versions with the same group id and the same joined location list share one row,
            // keyed as "groupId-locations".
            int index = addedLocations.indexOf(versionGroupID + "-" + location);

            // Both addedLocations and llLocations start empty and grow together, so a key's index
            // is also its row's child index.
            if (index != -1) {
                View group = llLocations.getChildAt(index);
                TextView tvTitle = (TextView) group.findViewById(R.id.TVTitle);
                String titleText = tvTitle.getText().toString();
                // Adds this version's name to the shared row's title on a new line.
                titleText += System.getProperty("line.separator") + versionName;
                tvTitle.setText(titleText);
            }
            else {
                View convertView = inflater.inflate(R.layout.simple_list_item_1, null);
                ((TextView) convertView.findViewById(R.id.TVTitle)).setText(versionName);
                ((TextView) convertView.findViewById(R.id.TVDescription)).setText(location);
                llLocations.addView(convertView);

                addedLocations.add(versionGroupID + "-" + location);
            }

        }
    }

    /**
     * Fix item identifier based on the ID.
     *
     * @param itemID     Item ID.
     * @param identifier Item identifier.
     * @param db         {@link android.database.sqlite.SQLiteDatabase SQLiteDatabase}.
     * @return Fixed identifier.
     */
    public static String fixItemIdentifier(String itemID, String identifier, SQLiteDatabase db) {
        if (identifier.matches("data-card-[0-9]+")) {
            // For example, "data-card-12" becomes "data-card".
            identifier = identifier.replaceAll("-[0-9]+$", "");
        }

        // The whole identifier must match, as in "tm05" or "hm01". The number is replaced by the
        // type of the taught move from the highest version group, giving "tm-" plus a type
        // identifier. With no machine row, the identifier is returned unchanged.
        if (identifier.matches("(tm|hm)[0-9]+")) {
            Cursor c = db.rawQuery("select t.identifier from machines as m inner join moves as mo using(move_id) inner join types as t using(type_id) where m.item_id = ? order by m.version_group_id desc limit 1", new String[]{itemID});

            if (c.moveToFirst()) {
                identifier = identifier.replaceAll("[0-9]+$", "-") + c.getString(c.getColumnIndex("identifier"));
            }

            c.close();
        }

        return identifier;
    }

    /**
     * Get damage taken data.
     *
     * @param context     {@link android.content.Context Context}.
     * @param damageTaken Damage taken percentage (0, 25, 50, 100, 200 or 400).
     * @return {@link android.content.ContentValues ContentValues} with Damage Taken data:
     * Text, Background color, Text Color and Effectiveness (Very Effective, Super Effective, etc).
     */
    public static ContentValues getDamageTakenData(Context context, int damageTaken) {
        // Values other than the six cases return empty text and effectiveness with bgColor 0. The
        // value 100 also keeps bgColor 0 but uses grey text.
        int bgColor = 0;
        int textColor = 0xFFFFFFFF;
        String effectiveness = "";
        String text = "";

        switch (damageTaken) {
            case 0:
                bgColor = context.getResources().getColor(R.color.damage_taken_0);
                effectiveness = context.getString(R.string.no_effect);
                text = "0";
                break;

            case 25:
                bgColor = context.getResources().getColor(R.color.damage_taken_25);
                effectiveness = context.getString(R.string.not_very_effective);
                text = "\u00BC";
                break;

            case 50:
                bgColor = context.getResources().getColor(R.color.damage_taken_50);
                effectiveness = context.getString(R.string.not_very_effective);
                text = "\u00BD";
                break;

            case 100:
                textColor = 0xFFA0A0A0;
                effectiveness = context.getString(R.string.normal);
                text = "1";
                break;

            case 200:
                bgColor = context.getResources().getColor(R.color.damage_taken_200);
                effectiveness = context.getString(R.string.super_effective);
                text = "2";
                break;

            case 400:
                bgColor = context.getResources().getColor(R.color.damage_taken_400);
                effectiveness = context.getString(R.string.super_effective);
                text = "4";
                break;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("text", text);
        contentValues.put("bgColor", bgColor);
        contentValues.put("textColor", textColor);
        contentValues.put("effectiveness", effectiveness);

        return contentValues;
    }

    /**
     * Show a Toast in a single {@link android.widget.Toast Toast} object.
     *
     * @param context Context.
     * @param message Message.
     */
    public static void showToast(Context context, String message) {
        if (globalToast != null) {
            globalToast.cancel();
        }

        globalToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        globalToast.show();
    }
}
