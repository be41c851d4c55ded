/*
 * Keeps favorite Pokémon as one comma-joined string in the default SharedPreferences under
 * PREFS_KEY. toString reads it, returning "-1" when nothing is stored, and getFavoriteList splits
 * it into a list. isFavorite, getCount and save all work from that list, and save writes the whole
 * string back.
 */
package com.pelmerio.pokeinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmerio.globallib.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PokemonFavorite {
    public static final String PREFS_KEY = "pokemon_favs";
    private SharedPreferences preferences;

    public PokemonFavorite(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<String> getFavoriteList() {
        String stringList = toString();

        // The "-1" from toString means no favorites, giving an empty list instead of one holding
        // "-1".
        if (stringList.equals("-1")) {
            return new ArrayList<>();
        }

        String[] array = stringList.split(",");

        // Wrapped in an ArrayList because Arrays.asList is fixed-size, and save adds to and
        // removes from this list.
        return new ArrayList<>(Arrays.asList(array));
    }

    @Override
    public String toString() {
        String value = preferences.getString(PREFS_KEY, null);

        if (value == null || value.equals("")) {
            return "-1";
        }

        return value;
    }

    public boolean isFavorite(String pokemon) {
        try {
            return getFavoriteList().contains(pokemon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getCount() {
        return getFavoriteList().size();
    }

    public void save(String pokemon, boolean status) {
        try {
            ArrayList<String> list = getFavoriteList();

            // Removing deletes only the first match. Adding skips a name already present and
            // returns without writing.
            if (!status) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(pokemon)) {
                        list.remove(i);
                        break;
                    }
                }
            } else if (!list.contains(pokemon)) {
                list.add(pokemon);
            } else {
                return;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFS_KEY, StringUtils.join(list, ","));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
