/*
 * Stores named Pokémon teams as one JSON array string in the default SharedPreferences under
 * PREFS_KEY. Each team object holds a name, a six-entry pokemon_list and a six-by-four moves
 * array, which ensureTeamData fills in when missing. A team ID is the team's index in that array
 * as a string, as listed by getTeams, with "-1" meaning none selected. Every change parses the
 * whole array, edits it and writes it all back.
 */
package com.pelmerio.pokeinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.pokeinfo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBuilderManager {
    public static final String PREFS_KEY = "teams";
    private SharedPreferences preferences;
    private Context context;

    public interface OnTeamDeletedListener {
        void onTeamDeleted();
    }

    /**
     * Six Pokémon slots with four move slots each. Entries stay null when the stored team lacks
     * that data or parsing stops early.
     */
    public static class TeamData {
        public final String[] pokemonList = new String[6];
        public final String[][] moves = new String[6][4];
    }

    public TeamBuilderManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public void savePokemon(int slot, String pokemonID, String selectedTeamID) {
        try {
            String teamsJSONString = preferences.getString(PREFS_KEY, null);
            JSONArray teams = new JSONArray(teamsJSONString);
            JSONObject team = teams.getJSONObject(Integer.parseInt(selectedTeamID));

            // Adds the slot arrays if this team has none, so the put below has an array to write
            // into.
            ensureTeamData(team);

            team.getJSONArray("pokemon_list").put(slot, pokemonID);

            // The whole teams array is written back; apply updates the preferences in memory at
            // once and saves to disk in the background.
            preferences.edit().putString(PREFS_KEY, teams.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveMove(int pokemonSlot, int moveSlot, String moveID, String selectedTeamID) {
        try {
            // Null or the "-1" placeholder means no team is selected, so nothing is saved.
            if (selectedTeamID == null || selectedTeamID.equals("-1")) {
                return;
            }

            String teamsJSONString = preferences.getString(PREFS_KEY, null);
            JSONArray teams = new JSONArray(teamsJSONString);
            JSONObject team = teams.getJSONObject(Integer.parseInt(selectedTeamID));

            ensureTeamData(team);

            // Writes into the four-move array of the given Pokémon slot.
            team.getJSONArray("moves").getJSONArray(pokemonSlot).put(moveSlot, moveID);

            preferences.edit().putString(PREFS_KEY, teams.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only the arrays a team lacks and leaves existing ones as they are: six null Pokémon
     * slots, and six move arrays of four "0" entries. This is the shape loadTeam reads.
     */
    private void ensureTeamData(JSONObject team) {
        try {
            if (!team.has("pokemon_list")) {
                JSONArray pokemonArray = new JSONArray();
                for (int i = 0; i < 6; i++) {
                    pokemonArray.put(i, null);
                }
                team.put("pokemon_list", pokemonArray);
            }

            if (!team.has("moves")) {
                JSONArray movesArray = new JSONArray();
                for (int i = 0; i < 6; i++) {
                    JSONArray movesInArray = new JSONArray();
                    movesInArray.put("0");
                    movesInArray.put("0");
                    movesInArray.put("0");
                    movesInArray.put("0");
                    movesArray.put(i, movesInArray);
                }
                team.put("moves", movesArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the new team, so its ID is the previous array length, and a missing preference
     * starts a new array. Returns false only when a JSONException is caught.
     */
    public boolean addTeam(String teamName) {
        try {
            String teamsJSONString = preferences.getString(PREFS_KEY, null);
            JSONArray teams;

            if (teamsJSONString != null) {
                teams = new JSONArray(teamsJSONString);
            } else {
                teams = new JSONArray();
            }

            JSONObject newTeam = new JSONObject();
            newTeam.put("name", teamName);
            ensureTeamData(newTeam);

            teams.put(newTeam);

            preferences.edit().putString(PREFS_KEY, teams.toString()).apply();

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The stored JSON is read once, before the dialog, and a yes answer rebuilds from that copy.
     * Without a selected team or stored teams, only a toast is shown.
     */
    public void deleteTeam(final String selectedTeamID, final OnTeamDeletedListener callback) {
        final String teamsJSONString = preferences.getString(PREFS_KEY, null);

        if (selectedTeamID != null && !selectedTeamID.equals("-1") && teamsJSONString != null) {
            ContentDialog.showQuestion(context, context.getString(R.string.delete_team), context.getString(
                R.string.do_you_want_to_delete), ContentDialog.BUTTON_YESNO, new ContentDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    // Only RESULT_YES deletes. Any other choice leaves the teams untouched and
                    // skips the callback.
                    if (which == ContentDialog.RESULT_YES) {
                        try {
                            JSONArray teams = new JSONArray(teamsJSONString);
                            JSONArray updatedTeams = new JSONArray();

                            for (int i = 0; i < teams.length(); i++) {
                                // Every team but the selected index is kept, so later teams move
                                // down: deleting "1" of three teams makes the former "2" become
                                // "1".
                                if (i != Integer.parseInt(selectedTeamID)) {
                                    updatedTeams.put(teams.get(i));
                                }
                            }

                            preferences.edit().putString(PREFS_KEY, updatedTeams.toString()).apply();

                            if (callback != null) {
                                callback.onTeamDeleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.no_team_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns empty TeamData when nothing is stored. If a JSON step throws midway, it returns
     * partly filled data, since the exception is caught after the loops.
     */
    public TeamData loadTeam(String selectedTeamID) {
        TeamData data = new TeamData();

        String teamsJSONString = preferences.getString(PREFS_KEY, null);

        if (teamsJSONString != null) {
            try {
                JSONArray teams = new JSONArray(teamsJSONString);
                JSONObject team = teams.getJSONObject(Integer.parseInt(selectedTeamID));

                if (team.has("pokemon_list")) {
                    JSONArray pokemonArray = team.getJSONArray("pokemon_list");

                    for (int i = 0; i < 6; i++) {
                        // isNull turns empty slots into Java null rather than reading them as
                        // strings.
                        data.pokemonList[i] = pokemonArray.isNull(i) ? null : pokemonArray.getString(i);
                    }
                }

                if (team.has("moves")) {
                    JSONArray movesArray = team.getJSONArray("moves");

                    for (int i = 0; i < 6; i++) {
                        JSONArray movesPerPokemon = movesArray.getJSONArray(i);

                        data.moves[i][0] = movesPerPokemon.getString(0);
                        data.moves[i][1] = movesPerPokemon.getString(1);
                        data.moves[i][2] = movesPerPokemon.getString(2);
                        data.moves[i][3] = movesPerPokemon.getString(3);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * The first entry is a "-1" placeholder asking for a choice. Each team follows with its name
     * as text and its array index as value, which is the ID the other methods parse.
     */
    public ArrayList<HashMap<String, String>> getTeams() {
        final ArrayList<HashMap<String, String>> teams = new ArrayList<>();

        teams.add(new HashMap<String, String>() {{
            put("text", "-- " + context.getString(R.string.select_team) + " --");
            put("value", "-1");
        }});

        String teamsJSONString = preferences.getString(PREFS_KEY, null);

        if (teamsJSONString != null) {
            try {
                JSONArray array = new JSONArray(teamsJSONString);

                for (int i = 0; i < array.length(); i++) {
                    final String name = array.getJSONObject(i).getString("name");
                    final String value = String.valueOf(i);

                    teams.add(new HashMap<String, String>() {{
                        put("text", name);
                        put("value", value);
                    }});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return teams;
    }
}
