/*
 * Opens ability detail screens from the abilities list. It checks the header, the lists of
 * creatures having the ability as a normal or a hidden ability, with their empty-state labels, and
 * the intent each creature row starts. Solar Power has only hidden holders, all base forms. Tough
 * Claws has a Mega form as a normal holder, which opens PokemonDetailActivity with the form's own
 * id and identifier.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.assertShows;
import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.openRow;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbilityDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsCreaturesWithItAsNormalOrHiddenAbilityWithTheirForms() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.abilities));
        AbilitiesActivity abilities = next(home);
        AbilityDetailActivity solarPower = openRow(abilities, "Solar Power");
        View screen = solarPower.getWindow().getDecorView();
        assertEquals("Solar Power", text(screen, R.id.TVName));
        assertEquals("Generation IV", text(screen, R.id.TVGeneration));
        assertEquals("Boosts the Sp. Atk stat in sunny weather, but HP decreases every turn.", text(screen, R.id.TVDescription));
        // The normal list is empty, so its no-information label is visible. The hidden list has
        // rows, so its label is gone.
        assertEquals(View.VISIBLE, solarPower.findViewById(R.id.TVNoInformationN).getVisibility());
        assertEquals(View.GONE, solarPower.findViewById(R.id.TVNoInformationH).getVisibility());
        ViewGroup hidden = solarPower.findViewById(R.id.LLPokemonH);
        // Three hidden holders, starting with Charmander and ending with Charizard.
        assertEquals(3, hidden.getChildCount());
        assertEquals("Charmander", text(hidden.getChildAt(0), R.id.TVName));
        View charizard = hidden.getChildAt(2);
        assertEquals("Charizard", text(charizard, R.id.TVName));
        // TVDescription holds the creature's number, zero-padded to three digits.
        assertEquals("#006", text(charizard, R.id.TVDescription));
        // Child 1 of the type list is the second type.
        assertEquals("Flying", ((TextView) ((ViewGroup) charizard.findViewById(R.id.LLItemList)).getChildAt(1)).getText().toString());
        click(solarPower, "Charizard");
        Intent intent = shadowOf(solarPower).getNextStartedActivity();
        assertEquals(PokemonDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The row click passes the id as a string extra.
        assertEquals("6", intent.getStringExtra("pokemon_id"));
        // A base form is opened without a form_identifier extra.
        assertFalse(intent.hasExtra("form_identifier"));

        // A Mega Evolution is listed by its form name and picture and opens as that form.
        AbilityDetailActivity toughClaws = openRow(abilities, "Tough Claws");
        // Child 0 of the normal list is the Mega form.
        View mega = ((ViewGroup) toughClaws.findViewById(R.id.LLPokemonN)).getChildAt(0);
        assertEquals("Mega Charizard X", text(mega, R.id.TVName));
        // The Mega form shows the base creature's number #006, while the intent below carries its
        // own id, 10034.
        assertEquals("#006", text(mega, R.id.TVDescription));
        assertEquals("Dragon", ((TextView) ((ViewGroup) mega.findViewById(R.id.LLItemList)).getChildAt(1)).getText().toString());
        // The picture is the form's own image, named with its identifier.
        assertShows("imgs/pokemon/main/6-mega-x.png", mega.findViewById(R.id.AIVPicture));
        // Tough Claws has no hidden holders, so the hidden list's label is shown.
        assertEquals(View.VISIBLE, toughClaws.findViewById(R.id.TVNoInformationH).getVisibility());
        click(toughClaws, "Mega Charizard X");
        intent = shadowOf(toughClaws).getNextStartedActivity();
        assertEquals("10034", intent.getStringExtra("pokemon_id"));
        // Both the form's id and its identifier are passed.
        assertEquals("mega-x", intent.getStringExtra("form_identifier"));
    }
}
