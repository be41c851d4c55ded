/*
 * Home screen of the app: on creation it initializes the mobile ads SDK and has SQLiteHelper check
 * the bundled database, then each button handler, bound from the layout by method name, either
 * starts one feature screen or shows the about dialog.
 */
package com.pelmerio.pokeinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.app.AboutDialog;
import com.pelmerio.pokeinfo.database.SQLiteHelper;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        SQLiteHelper sqlite = new SQLiteHelper(this);
        // Called here on the launcher screen, before any button can open a screen that reads the
        // database.
        sqlite.checkDatabase();
    }

    /**
     * The View parameter is unused, but a layout onClick handler must be public, return void and
     * take a single View.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBTPokemonClick(View view) {
        startActivity(new Intent(this, PokemonActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTItemsClick(View view) {
        startActivity(new Intent(this, ItemsActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTMovesClick(View view) {
        startActivity(new Intent(this, MovesActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTLocationsClick(View view) {
        startActivity(new Intent(this, LocationsActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTToolsClick(View view) {
        startActivity(new Intent(this, ToolsActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTAbilitiesClick(View view) {
        startActivity(new Intent(this, AbilitiesActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTGymLeaderClick(View view) {
        startActivity(new Intent(this, GymLeaderEliteFourActivity.class));
    }

    public void onBTTypeChartClick(View view) {
        startActivity(new Intent(this, TypeChartActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onBTAboutClick(View view) {
        AboutDialog.show(this, getString(R.string.copyright_text));
    }
}
