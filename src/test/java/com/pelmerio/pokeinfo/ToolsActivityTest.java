/*
 * Robolectric tests of the tools screen and the calculators behind it. Most tests start the app
 * through TestSupport, open ToolsActivity from the home screen and switch to one tab by clicking
 * its title. They then fill that tab's fields through the fragment's view and compare the shown
 * text with fixed expected values. Other tests call StatCalculator, CatchRateCalculator,
 * DamageCalculator and TeamBuilderManager directly, using creature data from
 * findPokemonDataByName. State that outlives a screen sits in default SharedPreferences (last tab,
 * teams, selected team) and in StatCalculator's static nature factor. startApp runs first in every
 * test so the database copy is finished before any lookup.
 */
package com.pelmerio.pokeinfo;

import static com.pelmerio.pokeinfo.TestSupport.click;
import static com.pelmerio.pokeinfo.TestSupport.dialog;
import static com.pelmerio.pokeinfo.TestSupport.findByText;
import static com.pelmerio.pokeinfo.TestSupport.idleUntil;
import static com.pelmerio.pokeinfo.TestSupport.next;
import static com.pelmerio.pokeinfo.TestSupport.startApp;
import static com.pelmerio.pokeinfo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelmerio.globallib.widget.SearchableSpinner;
import com.pelmerio.globallib.widget.TabLayout;
import com.pelmerio.pokeinfo.util.CatchRateCalculator;
import com.pelmerio.pokeinfo.util.DamageCalculator;
import com.pelmerio.pokeinfo.util.StatCalculator;
import com.pelmerio.pokeinfo.util.TeamBuilderManager;
import com.pelmerio.pokeinfo.widget.HPBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The tests assume each one starts with no saved teams and no remembered tab. For example, teams
 * "A" and "B" added in one test get the ids "0" and "1".
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
    /**
     * Used to read titles and messages by resource id and to reach the default SharedPreferences
     * that the screens write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks the six tab titles in order and that the first open shows tab 0. It then checks that
     * choosing a tab is stored and read back when the screen is opened again.
     */
    @Test
    public void toolsShowsSixTabsInOrderAndReopensTheLastOneChosen() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.tools));
        ToolsActivity tools = next(home);
        // The strip is taken as the TabLayout's first child, holding one TextView per tab. Each
        // title is read from those children in order.
        ViewGroup strip = (ViewGroup) ((TabLayout) tools.findViewById(R.id.TabLayout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Stats", "Damage", "IVs", "Catch rate", "Team builder", "Natures"), titles);
        assertEquals(0, ((ViewPager) tools.findViewById(R.id.ViewPager)).getCurrentItem());

        // "IVs" sits at index 2 in the title list (Stats 0, Damage 1, IVs 2), so picking it must
        // store 2 under "default_tab_tools".
        click(tools, app.getString(R.string.iv_calculator));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("default_tab_tools", 0));

        // The same home activity starts the screen again. next() builds a new ToolsActivity from
        // that latest intent, and it must open on the stored index.
        click(home, app.getString(R.string.tools));
        ToolsActivity again = next(home);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.ViewPager)).getCurrentItem());
    }

    /**
     * The first calculation uses an unknown name and must raise the warning dialog. The second
     * uses " charizard ", so the lookup is expected to ignore the surrounding spaces and the case.
     */
    @Test
    public void statTabGivesEachStatFromBaseLevelNatureIvAndEv() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.stat_calculator, ToolsTabStatCalculator.class);
        setText(tab, R.id.ACTVPokemon, "Charizardd");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertWarning();

        setText(tab, R.id.ACTVPokemon, " charizard ");
        setText(tab, R.id.ETLevel, "50");
        select(tab.findViewById(R.id.SNature), "name", "Modest");
        // Rows run HP, Atk, Def, SpA, SpD, Spe. Every IV is set to 31 first, then HP and Atk are
        // overwritten, so only those two differ.
        View[] rows = rows(tab);
        for (View row : rows) {
            setText(row, R.id.ETFieldIV, "31");
        }
        // IV 40 is out of range. The HP result of 153 is worked out with IV 31: (2×78+31)×50/100 =
        // 93, plus 50 and 10. The field must also read 31 afterwards.
        setText(rows[0], R.id.ETFieldIV, "40");
        setText(rows[1], R.id.ETFieldIV, "23");
        // EV 300 must come back as 255. The SpA result then works out as (2×109+31+255/4)×50/100+5
        // = 161, and ×1.1 gives 177.
        setText(rows[3], R.id.ETFieldEV, "300");
        tab.findViewById(R.id.BTCalculate).performClick();

        // HP 78, Atk 84 (IV 23: 100 × 0.9), Def 78, SpA 109 (EV 255, ×1.1), SpD 85, Spe 100 at
        // level 50.
        assertEquals(Arrays.asList("153", "90", "98", "177", "105", "120"), column(rows, R.id.ETResult));
        // The base-stat column is filled from the creature data as part of the calculation, so it
        // is checked alongside the results.
        assertEquals(Arrays.asList("78", "84", "78", "109", "85", "100"), column(rows, R.id.TVBaseStat));
        assertEquals("31", text(rows[0], R.id.ETFieldIV));
        assertEquals("255", text(rows[3], R.id.ETFieldEV));
    }

    /**
     * The defender "Missingno" is unknown and must raise the warning. The same attacker then faces
     * Charizard, with a move chosen by typing part of its name in the search dialog.
     */
    @Test
    public void damageTabGivesTheRangeForTheMovePickedBySearch() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.damage_calculator, ToolsTabDamageCalculator.class);
        setText(tab, R.id.ACTVAttackerPokemon, "Pikachu");
        setText(tab, R.id.ACTVDefenderPokemon, "Missingno");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertWarning();

        setText(tab, R.id.ACTVDefenderPokemon, "Charizard");
        setText(tab, R.id.ETAttackerLevel, "50");
        setText(tab, R.id.ETAttackerAttack, "100");
        setText(tab, R.id.ETDefenderDefense, "100");
        SearchableSpinner move = tab.findViewById(R.id.SSMove);
        pickBySearch(move, "thunderb", "Thunderbolt");
        // The spinner's selected item is a map, and its "name" must be the row that was tapped in
        // the search dialog.
        assertEquals("Thunderbolt", ((HashMap<?, ?>) move.getSelectedItem()).get("name"));
        tab.findViewById(R.id.BTCalculate).performClick();

        // Power 90, STAB 1.5, Electric against Fire/Flying ×2.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.RLResult).getVisibility());
        // The result panel becomes visible and shows "min-max". The names shown are the creature
        // names that were typed in.
        assertEquals("102-122", text(tab, R.id.TVDamage));
        assertEquals("Pikachu", text(tab, R.id.TVAttackerName));
        assertEquals("Charizard", text(tab, R.id.TVDefenderName));

        // Changing only the defender's ability to Lightning Rod must turn the same Electric hit
        // into 0-0.
        select(tab.findViewById(R.id.SDefenderAbility), "name", "Lightning Rod");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertEquals("0-0", text(tab, R.id.TVDamage));
    }

    /**
     * An empty name must warn. Then HP, Atk and SpA are given observed values at level 50 with
     * Modest, and each row must show its stat range and the IVs that fit.
     */
    @Test
    public void ivTabGivesThePossibleIvsOfEachObservedStat() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.iv_calculator, ToolsTabIVCalculator.class);
        setText(tab, R.id.ACTVPokemon, "");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertWarning();

        setText(tab, R.id.ACTVPokemon, "Lapras");
        setText(tab, R.id.ETLevel, "50");
        select(tab.findViewById(R.id.SNature), "name", "Modest");
        View[] rows = rows(tab);
        // HP 200 gives IVs 20-21 because (2×130+IV)×50/100 + 60 equals 200 only for IV 20 or 21.
        // IV 0 gives 190 and IV 31 gives 205, which is the range.
        setText(rows[0], R.id.ETFieldStat, "200");
        // An Atk of 1000 is too large. The field must be rewritten to 999 and the row must say
        // "Invalid Value".
        setText(rows[1], R.id.ETFieldStat, "1000");
        // SpA 106 with ×1.1 needs 97 before the nature (96 gives 105, 97 gives 106). Then
        // (170+IV)/2 + 5 = 97 fits IV 14 or 15. The range 99-115 comes from IV 0 and IV 31.
        setText(rows[3], R.id.ETFieldStat, "106");
        tab.findViewById(R.id.BTCalculate).performClick();

        // Lapras: HP 130, Atk 85 (×0.9), SpA 85 (×1.1), no EVs.
        assertEquals("130", text(rows[0], R.id.TVBaseStat));
        assertEquals("190-205", text(rows[0], R.id.TVRange));
        assertEquals("20-21", text(rows[0], R.id.TVPossibleIVs));
        assertEquals("999", text(rows[1], R.id.ETFieldStat));
        assertEquals("Invalid Value", text(rows[1], R.id.TVPossibleIVs));
        assertEquals("99-115", text(rows[3], R.id.TVRange));
        assertEquals("14-15", text(rows[3], R.id.TVPossibleIVs));
    }

    /**
     * "Lapra" must warn. Lapras at level 30, asleep, with a dive ball on water is then checked
     * against a fixed chance, and a master ball must give 100%.
     */
    @Test
    public void catchRateTabGivesTheChanceFromTheHpBarBallStatusAndPlace() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.catch_rate_calculator, ToolsTabCatchRateCalculator.class);
        setText(tab, R.id.ACTVTargetPokemon, "Lapra");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertWarning();

        setText(tab, R.id.ACTVTargetPokemon, "Lapras");
        setText(tab, R.id.ETTargetLevel, "30");
        select(tab.findViewById(R.id.SStatusEffect), "name", "Asleep");
        select(tab.findViewById(R.id.SPokeball), "identifier", "dive-ball");
        // The water checkbox is expected to show once the dive ball is chosen, before it is
        // clicked.
        View water = tab.findViewById(R.id.CBIsWaterBattlefield);
        assertEquals(View.VISIBLE, water.getVisibility());
        water.performClick();

        // The bar's track starts 45 px into the 150 px image and is 100 px long: half of it is
        // filled at 95 image pixels (95.5 keeps clear of rounding).
        HPBarView bar = tab.findViewById(R.id.HPBarView);
        // The x position is scaled from image pixels to the view's width. For a 300 px wide view,
        // 95.5 of 150 becomes 191.
        float half = bar.getWidth() * 95.5f / 150;
        // The drag starts at a fifth of the width, which is 30 of 150 image pixels and so before
        // the track begins at 45. It then moves to the half mark and lifts there, and the HP field
        // must read 50.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 5f);
        touch(bar, MotionEvent.ACTION_MOVE, half);
        touch(bar, MotionEvent.ACTION_UP, half);
        assertEquals("50", text(tab, R.id.ETHPLeft));
        tab.findViewById(R.id.BTCalculate).performClick();

        // Level 30: 118 HP, 59 left; rate 45 × 3.5 (on water), asleep ×2.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.LLCaptureRate).getVisibility());
        assertEquals("82.4%", text(tab, R.id.TVCaptureRate));

        select(tab.findViewById(R.id.SPokeball), "identifier", "master-ball");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertEquals("100%", text(tab, R.id.TVCaptureRate));
    }

    /**
     * The flow runs: delete with no team, create "Kanto" through a slot tap, fill slot 0 from the
     * creature list, then read the damage-taken and base-stats sub-tabs. After that it sets the
     * first move and deletes the team.
     */
    @Test
    public void teamBuilderAddsATeamFillsASlotFromTheCreatureListPicksMovesAndDeletesIt() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.team_builder, ToolsTabTeamBuilder.class);
        tab.findViewById(R.id.BTDelete).performClick();
        assertEquals(app.getString(R.string.no_team_selected), ShadowToast.getTextOfLatestToast());

        // A slot tapped with no team asks for a new team; a blank name keeps the prompt open.
        View slot = slot(tab, 0);
        slot.performClick();
        Dialog prompt = dialog();
        assertNotNull(findByText(prompt.getWindow().getDecorView(), app.getString(R.string.new_team)));
        EditText name = (EditText) findHint(prompt.getWindow().getDecorView(), app.getString(R.string.team_name));
        // The name field is expected to take plain text with sentence capitals, and nothing more.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, name.getInputType());
        name.setText("  ");
        // A name of only spaces must be refused with the prompt still showing. "Kanto" is then
        // accepted and becomes the selected spinner entry under "text".
        findByText(prompt.getWindow().getDecorView(), "OK").performClick();
        assertTrue(prompt.isShowing());
        name.setText("Kanto");
        findByText(prompt.getWindow().getDecorView(), "OK").performClick();
        assertFalse(prompt.isShowing());
        assertEquals("Kanto", ((HashMap<?, ?>) ((Spinner) tab.findViewById(R.id.STeams)).getSelectedItem()).get("text"));

        // The slot opens the creature list in selection mode, and the row tapped there fills it.
        slot.performClick();
        // Robolectric only records the request for a result. So the test builds PokemonActivity
        // from that intent, taps a row itself, and hands the result back with receiveResult so
        // ToolsActivity's result handling fills the slot.
        Intent request = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertTrue(request.getBooleanExtra("selection_mode", false));
        PokemonActivity picker = Robolectric.buildActivity(PokemonActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.ListView);
        // The creature list is filled off the main thread, so the test waits until the adapter
        // exists and has rows before looking up "Lapras".
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int lapras = indexOf(list.getAdapter(), "name", "Lapras");
        list.performItemClick(list.getAdapter().getView(lapras, null, list), lapras, lapras);
        assertTrue(picker.isFinishing());
        shadowOf(tools).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Lapras", text(slot, R.id.STVName));

        // Damage taken (first sub-tab): Electric hits Water/Ice twice as hard.
        ViewGroup container = tab.findViewById(R.id.RLTabContainer);
        // Rows in the damage-taken sub-tab are found by the tag "rowType_" plus the type
        // identifier. Child 1 of the Electric row is taken as Lapras's cell, the only filled slot.
        View electric = container.findViewWithTag("rowType_electric");
        View cell = ((ViewGroup) electric).getChildAt(1);
        assertEquals("2", text(cell, R.id.TVValue));
        cell.performClick();
        assertEquals("Electric -> Lapras = " + app.getString(R.string.super_effective), ShadowToast.getTextOfLatestToast());

        findByText(tab, app.getString(R.string.base_stats)).performClick();
        // Tags "rowStat_1" and "rowStat_2" are the HP and Attack rows. With one filled slot, the
        // average equals Lapras's own HP of 130.
        ViewGroup hp = container.findViewWithTag("rowStat_1");
        assertEquals("130", ((TextView) hp.getChildAt(1)).getText().toString());
        assertEquals("130", text(hp, R.id.TVAvg));

        findByText(tab, app.getString(R.string.moves)).performClick();
        // The moves sub-tab builds its spinners after the click, so the main looper is idled
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The container's first child holds one block per slot. SSMove1 in block 0 is the first
        // move of slot 0, which starts on the "Move #1" entry.
        SearchableSpinner firstMove = ((ViewGroup) container.getChildAt(0)).getChildAt(0).findViewById(R.id.SSMove1);
        assertEquals("Move #1", text(firstMove.getSelectedView(), R.id.TVText));
        pickBySearch(firstMove, "beam", "Ice Beam");
        // The pick is saved at once as the move's id string in moves[slot][index], here slot 0 and
        // move 0 of team "0".
        assertEquals("58", new TeamBuilderManager(app).loadTeam("0").moves[0][0]);

        // Deleting asks first; Yes removes the team and empties the slots.
        tab.findViewById(R.id.BTDelete).performClick();
        Dialog question = dialog();
        assertNotNull(findByText(question.getWindow().getDecorView(), app.getString(R.string.do_you_want_to_delete)));
        findByText(question.getWindow().getDecorView(), app.getString(R.string.yes)).performClick();
        // After Yes, the stored "teams" value is an empty JSON array. The team spinner falls back
        // to the placeholder with value "-1", and the slot hides its name.
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(app).getString("teams", null));
        assertEquals("-1", ((HashMap<?, ?>) ((Spinner) tab.findViewById(R.id.STeams)).getSelectedItem()).get("value"));
        assertEquals(View.GONE, slot.findViewById(R.id.STVName).getVisibility());
    }

    /**
     * The natures list is read through its adapter views. Rows 4 and 5 are sorted before comparing
     * because the test does not fix their relative order, and only the first nine rows are
     * checked.
     */
    @Test
    public void naturesTabListsRaisedAndLoweredStatsWithNeutralOnesLast() {
        ToolsActivity tools = openTools();
        ListView list = (ListView) tab(tools, R.string.natures, ToolsTabNatures.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.TVName) + " " + text(row, R.id.TVIncreasedStat) + " " + text(row, R.id.TVDecreasedStat));
        }
        assertEquals(Arrays.asList("Adamant Atk SpA", "Bold Def Atk", "Modest SpA Atk", "Calm SpD Atk"), rows.subList(0, 4));
        assertEquals(Arrays.asList("Jolly Spe SpA", "Timid Spe Atk"), sorted(rows.subList(4, 6)));
        // Neutral natures show the same stat as raised and lowered, such as "Hardy Atk Atk", and
        // they come after the others.
        assertEquals(Arrays.asList("Hardy Atk Atk", "Docile Def Def", "Serious Spe Spe"), rows.subList(6, 9));
    }

    /**
     * Drop-down rows describe a nature as "Raised+ / Lowered-" or "Neutral", and they mark the
     * selected entry with a checked radio button.
     */
    @Test
    public void natureSpinnerDescribesEachNatureAndANeutralOneChangesNoStat() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.stat_calculator, ToolsTabStatCalculator.class);
        Spinner nature = tab.findViewById(R.id.SNature);
        select(nature, "name", "Hardy");
        View hardy = nature.getAdapter().getDropDownView(indexOf(nature.getAdapter(), "name", "Hardy"), null, nature);
        View modest = nature.getAdapter().getDropDownView(indexOf(nature.getAdapter(), "name", "Modest"), null, nature);
        assertEquals("Neutral", text(hardy, R.id.TVDescription));
        assertTrue(((RadioButton) hardy.findViewById(R.id.RBCheckItem)).isChecked());
        assertEquals("SpA+ / Atk-", text(modest, R.id.TVDescription));
        assertFalse(((RadioButton) modest.findViewById(R.id.RBCheckItem)).isChecked());

        // Hardy raises and lowers Attack: it is neutral, so Attack keeps factor 1 (89, not 97).
        // Empty IV and EV fields count as 0.
        setText(tab, R.id.ACTVPokemon, "Charizard");
        tab.findViewById(R.id.BTCalculate).performClick();
        View[] rows = rows(tab);
        assertEquals("0", text(rows[1], R.id.ETFieldIV));
        // Every other stat follows the same rule at IV 0 and EV 0. For example, HP (2×78)×50/100 +
        // 60 = 138.
        assertEquals(Arrays.asList("138", "89", "83", "114", "90", "105"), column(rows, R.id.ETResult));
    }

    /**
     * After the attacker name is typed, a touch on the ability spinner is expected to put the
     * attacker's abilities right after the "ignore" entry. The rest of the list follows them, and
     * a separator marks the boundary at index 3.
     */
    @Test
    public void damageTabListsTheTypedAttackersAbilitiesAndMovesFirstWhenTouched() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.damage_calculator, ToolsTabDamageCalculator.class);
        Spinner ability = tab.findViewById(R.id.SAttackerAbility);
        select(ability, "name", "Blaze");
        setText(tab, R.id.ACTVAttackerPokemon, "pikachu");
        // Only ACTION_UP is sent, at x = 1, and that is enough for the spinner to reorder its list
        // before it opens.
        touch(ability, MotionEvent.ACTION_UP, 1);
        assertEquals(Arrays.asList("-- Ignore ability --", "Lightning Rod", "Static", "Blaze"), names(ability.getAdapter(), 4));
        // The ability picked before stays picked in the new order.
        assertEquals("Blaze", ((HashMap<?, ?>) ability.getSelectedItem()).get("name"));
        assertEquals(View.GONE, ability.getAdapter().getDropDownView(2, null, ability).findViewById(R.id.VSeparator).getVisibility());
        assertEquals(View.VISIBLE, ability.getAdapter().getDropDownView(3, null, ability).findViewById(R.id.VSeparator).getVisibility());

        Spinner move = tab.findViewById(R.id.SSMove);
        touch(move, MotionEvent.ACTION_UP, 1);
        // The six names before "Blast Burn" are each in alphabetical order, so the attacker's own
        // moves are expected first. Only the first seven entries are compared.
        assertEquals(Arrays.asList("Growl", "Quick Attack", "Seismic Toss", "Thunder Shock", "Thunder Wave", "Thunderbolt", "Blast Burn"),
                names(move.getAdapter(), 7));
    }

    /**
     * The ball chosen decides which fields show. Love ball shows the source name and the gender
     * choice but hides the source level. Level ball shows the source level and hides the name, and
     * only a shown source name is validated.
     */
    @Test
    public void catchRateTabShowsTheChosenBallsFieldsAndNeedsTheSourceOnlyThere() {
        ToolsActivity tools = openTools();
        View tab = tab(tools, R.string.catch_rate_calculator, ToolsTabCatchRateCalculator.class);
        View source = tab.findViewById(R.id.LLSourcePokemon);
        View sourceLevel = (View) tab.findViewById(R.id.ETSourceLevel).getParent();
        assertEquals(View.GONE, source.getVisibility());

        select(tab.findViewById(R.id.SPokeball), "identifier", "love-ball");
        assertEquals(View.VISIBLE, source.getVisibility());
        assertEquals(View.VISIBLE, ((View) tab.findViewById(R.id.RGTargetGender).getParent()).getVisibility());
        assertEquals(View.GONE, sourceLevel.getVisibility());
        setText(tab, R.id.ACTVTargetPokemon, "Lapras");
        tab.findViewById(R.id.BTCalculate).performClick();
        // With the love ball chosen and the source name left empty, the calculation must warn even
        // though the target is valid.
        assertWarning();

        // Same species, other gender: rate 45 × 8. Typed HP is kept within 1..100.
        setText(tab, R.id.ACTVSourcePokemon, "Lapras");
        tab.findViewById(R.id.RBTargetFemale).performClick();
        // Typed HP above 100 must be rewritten to 100, and the HP bar must follow the field.
        setText(tab, R.id.ETHPLeft, "150");
        assertEquals("100", text(tab, R.id.ETHPLeft));
        assertEquals(100, ((HPBarView) tab.findViewById(R.id.HPBarView)).getValue());
        tab.findViewById(R.id.BTCalculate).performClick();
        assertEquals("47.1%", text(tab, R.id.TVCaptureRate));

        // The level ball hides the source name, so an unknown one is not checked.
        select(tab.findViewById(R.id.SPokeball), "identifier", "level-ball");
        assertEquals(View.GONE, source.getVisibility());
        assertEquals(View.VISIBLE, sourceLevel.getVisibility());
        // "Nobody" is typed into the hidden source-name field, and a source level of 101 is
        // accepted. A result is still expected instead of a warning.
        setText(tab, R.id.ACTVSourcePokemon, "Nobody");
        setText(tab, R.id.ETSourceLevel, "101");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertEquals("11.8%", text(tab, R.id.TVCaptureRate));
    }

    /**
     * The screen is built directly rather than from home, so startApp is called only for its
     * database wait. After recreate, tab() searches the new activity's fragment manager for the
     * restored fragment, and a calculation with default inputs must still work.
     */
    @Test
    public void catchRateTabStillCalculatesAfterTheScreenIsRecreated() {
        startApp();
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class).setup();
        click(controller.get(), app.getString(R.string.catch_rate_calculator));
        // Turning the device recreates the screen, and the system brings back the tabs it held.
        controller.recreate();
        View tab = tab(controller.get(), R.string.catch_rate_calculator, ToolsTabCatchRateCalculator.class);
        setText(tab, R.id.ACTVTargetPokemon, "Lapras");
        tab.findViewById(R.id.BTCalculate).performClick();
        assertEquals("5.9%", text(tab, R.id.TVCaptureRate));
    }

    @Test
    public void teamBuilderReopensTheSavedTeamWithItsMovesAndAveragesOnlyFilledSlots() {
        MainActivity home = startApp();
        // The team data is saved before the screen opens. The arguments are savePokemon(slot, id,
        // team) and saveMove(slot, moveIndex, move, team), with ids and team given as strings.
        TeamBuilderManager manager = new TeamBuilderManager(app);
        manager.addTeam("Kanto");
        manager.savePokemon(0, "6", "0");
        manager.savePokemon(2, "131", "0");
        manager.savePokemon(4, "25", "0");
        manager.saveMove(0, 0, "53", "0");
        // "selected_team" holds the spinner position. Position 0 is the placeholder, so 1 selects
        // the first team, "Kanto", whose id is "0".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selected_team", 1).apply();
        click(home, app.getString(R.string.tools));
        ToolsActivity tools = next(home);
        View tab = tab(tools, R.string.team_builder, ToolsTabTeamBuilder.class);

        assertEquals("Kanto", ((HashMap<?, ?>) ((Spinner) tab.findViewById(R.id.STeams)).getSelectedItem()).get("text"));
        assertEquals("Charizard", text(slot(tab, 0), R.id.STVName));
        // Slots 1, 3 and 5 were never saved. Slot 1 is checked to show its "choose" prompt instead
        // of a name.
        assertEquals(View.VISIBLE, slot(tab, 1).findViewById(R.id.STVChoosePokemon).getVisibility());

        // Attack 84, 85 and 55 over three filled slots: 74.67 shown as 75; HP 78, 130, 35: 81.
        ViewGroup container = tab.findViewById(R.id.RLTabContainer);
        findByText(tab, app.getString(R.string.base_stats)).performClick();
        assertEquals("75", text(container.findViewWithTag("rowStat_2"), R.id.TVAvg));
        assertEquals("81", text(container.findViewWithTag("rowStat_1"), R.id.TVAvg));
        // The Average column ends inside the tab on the 320dp screen.
        shadowOf(Looper.getMainLooper()).idle();
        View average = container.findViewWithTag("rowStat_1").findViewById(R.id.TVAvg);
        int[] averageAt = new int[2], tabAt = new int[2];
        average.getLocationOnScreen(averageAt);
        tab.getLocationOnScreen(tabAt);
        assertTrue(averageAt[0] + average.getWidth() <= tabAt[0] + tab.getWidth());

        findByText(tab, app.getString(R.string.moves)).performClick();
        Spinner firstMove = ((ViewGroup) container.getChildAt(0)).getChildAt(0).findViewById(R.id.SSMove1);
        // The move saved for slot 0 before the screen opened must be selected when the moves
        // sub-tab opens.
        assertEquals("Flamethrower", ((HashMap<?, ?>) firstMove.getSelectedItem()).get("name"));

        // A cancelled pick leaves the slot empty.
        slot(tab, 1).performClick();
        Intent request = shadowOf(tools).getNextStartedActivityForResult().intent;
        // A cancelled result with no data must leave the slot unchanged.
        shadowOf(tools).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, slot(tab, 1).findViewById(R.id.STVChoosePokemon).getVisibility());
    }

    /**
     * Teams get ids by their position in one stored list. Unsaved slots load as null and unsaved
     * moves as "0". Deleting asks for confirmation and runs the callback only on Yes, after which
     * later teams move down one id.
     */
    @Test
    public void teamsPersistAsOneJsonArrayWhoseIdsShiftAfterADeletion() {
        ToolsActivity tools = openTools();
        TeamBuilderManager manager = new TeamBuilderManager(tools);
        manager.addTeam("A");
        manager.addTeam("B");
        manager.savePokemon(2, "131", "1");
        manager.saveMove(2, 1, "58", "1");
        // Saved under team "-1", so team "1"'s third move stays "0" in the loaded data.
        manager.saveMove(2, 2, "55", "-1");

        TeamBuilderManager.TeamData b = new TeamBuilderManager(tools).loadTeam("1");
        assertEquals(Arrays.asList(null, null, "131", null, null, null), Arrays.asList(b.pokemonList));
        assertEquals(Arrays.asList("0", "58", "0", "0"), Arrays.asList(b.moves[2]));
        // getTeams always starts with the placeholder entry, value "-1", followed by each team
        // with its id and name.
        assertEquals(Arrays.asList("-1", "0", "1"), values(manager.getTeams(), "value"));
        assertEquals(Arrays.asList("-- Select a team --", "A", "B"), values(manager.getTeams(), "text"));

        boolean[] deleted = {false};
        // The callback writes into a one-element array because a lambda can only change state that
        // is reachable from a final local.
        manager.deleteTeam("0", () -> deleted[0] = true);
        findByText(dialog().getWindow().getDecorView(), app.getString(R.string.no)).performClick();
        assertFalse(deleted[0]);
        assertEquals(3, manager.getTeams().size());

        manager.deleteTeam("0", () -> deleted[0] = true);
        findByText(dialog().getWindow().getDecorView(), app.getString(R.string.yes)).performClick();
        assertTrue(deleted[0]);
        assertEquals(Arrays.asList("-- Select a team --", "B"), values(manager.getTeams(), "text"));
        // Team B had id "1". After "0" is deleted it is read back under "0", with its slot 2 still
        // filled.
        assertEquals("131", manager.loadTeam("0").pokemonList[2]);
    }

    /**
     * The nature factor is static, so setting it changes every later call in the same JVM. The
     * finally block puts it back to 1 so the other tests see the neutral factor.
     */
    @Test
    public void theNatureFactorStaysSetForLaterCallsButNeverChangesHp() {
        // Base 100, IV 31, level 50: 120, and 175 HP, before the nature.
        StatCalculator.setNatureValue(0.9f);
        try {
            // 120 × 0.9 = 108 for Attack, while the HP result stays at 175 even with the factor at
            // 0.9.
            assertEquals(108, StatCalculator.calculate(100, 31, 0, 50));
            assertEquals(175, StatCalculator.calculateHP(100, 31, 0, 50));
        } finally {
            StatCalculator.setNatureValue(1);
        }
    }

    @Test
    public void eachBallAppliesItsRateUnderItsCondition() {
        ToolsActivity tools = openTools();
        ToolsActivity.PokemonData lapras = tools.findPokemonDataByName("Lapras");
        CatchRateCalculator crc = new CatchRateCalculator();
        crc.setTargetPokemonData(lapras);
        // "no-ball" gives 0. "friend-ball" returns Lapras's plain rate of 45.
        assertEquals(0, crc.getPokeballCatchRate("no-ball"), 0);
        assertEquals(45, crc.getPokeballCatchRate("friend-ball"), 0);

        // Level ball: ×8, ×4, ×2 when the source's level is over 4×, 2×, 1× the target's.
        crc.setTargetLevel(9);
        crc.setSourceLevel(40);
        // Level 40 against 9 is more than 4×, so 45 × 8 = 360. A source level of 9, equal to the
        // target's, gets no bonus.
        assertEquals(360, crc.getPokeballCatchRate("level-ball"), 0);
        crc.setSourceLevel(20);
        assertEquals(180, crc.getPokeballCatchRate("level-ball"), 0);
        crc.setSourceLevel(10);
        assertEquals(90, crc.getPokeballCatchRate("level-ball"), 0);
        crc.setSourceLevel(9);
        assertEquals(45, crc.getPokeballCatchRate("level-ball"), 0);

        // Nest ball: (40 - level) / 10, at least 1.
        crc.setTargetLevel(20);
        // Level 20 gives (40 − 20)/10 = 2, so 90. Level 35 gives 0.5, raised to 1, so 45.
        assertEquals(90, crc.getPokeballCatchRate("nest-ball"), 0);
        crc.setTargetLevel(35);
        assertEquals(45, crc.getPokeballCatchRate("nest-ball"), 0);

        // Quick ×4 on turn 1 only; timer grows by 1229/4096 a turn up to ×4.
        assertEquals(180, crc.getPokeballCatchRate("quick-ball"), 0);
        crc.setBattleTurn(5);
        assertEquals(45, crc.getPokeballCatchRate("quick-ball"), 0);
        // Turn 5 is four turns in: 1 + 4 × 1229/4096 ≈ 2.2002, and 45 × 2.2002 ≈ 99.01. Turn 11
        // gives about 4.0005, which is capped to ×4, so 180.
        assertEquals(99.01f, crc.getPokeballCatchRate("timer-ball"), 0.01f);
        crc.setBattleTurn(11);
        assertEquals(180, crc.getPokeballCatchRate("timer-ball"), 0);

        // Lure, dive, dusk and repeat balls need their checkbox.
        assertEquals(45, crc.getPokeballCatchRate("lure-ball"), 0);
        crc.setFishing(true);
        crc.setWaterBattlefield(true);
        crc.setInsideCaveOrNight(true);
        crc.setCaughtPreviously(true);
        assertEquals(135, crc.getPokeballCatchRate("lure-ball"), 0);
        // Lure and repeat give 45 × 3 = 135. Dive and dusk give 45 × 3.5 = 157.5.
        assertEquals(157.5f, crc.getPokeballCatchRate("dive-ball"), 0);
        assertEquals(157.5f, crc.getPokeballCatchRate("dusk-ball"), 0);
        assertEquals(135, crc.getPokeballCatchRate("repeat-ball"), 0);

        // Lapras is Water, 220 kg and slow; Raichu (rate 75) is 30 kg and fast.
        assertEquals(135, crc.getPokeballCatchRate("net-ball"), 0);
        // Heavy ball adds 20 for Lapras (45 + 20 = 65) and subtracts 20 for Raichu (75 − 20 = 55).
        // Fast ball gives Raichu 75 × 4 = 300.
        assertEquals(65, crc.getPokeballCatchRate("heavy-ball"), 0);
        assertEquals(45, crc.getPokeballCatchRate("fast-ball"), 0);
        crc.setTargetPokemonData(tools.findPokemonDataByName("Raichu"));
        assertEquals(75, crc.getPokeballCatchRate("net-ball"), 0);
        assertEquals(55, crc.getPokeballCatchRate("heavy-ball"), 0);
        assertEquals(300, crc.getPokeballCatchRate("fast-ball"), 0);

        // Love ball: same species and different genders only.
        crc.setSourcePokemonData(lapras);
        crc.setTargetGender("male");
        crc.setSourceGender("female");
        // The target is still Raichu, so the species differ and Raichu's 75 stays. Once Lapras is
        // the target, the rate becomes 45 × 8 = 360 until the genders match.
        assertEquals(75, crc.getPokeballCatchRate("love-ball"), 0);
        crc.setTargetPokemonData(lapras);
        assertEquals(360, crc.getPokeballCatchRate("love-ball"), 0);
        crc.setSourceGender("male");
        assertEquals(45, crc.getPokeballCatchRate("love-ball"), 0);

        // The heavy ball's -20 leaves a rare, light species a rate of 1.
        ToolsActivity.PokemonData rare = tools.new PokemonData();
        rare.captureRate = 3;
        rare.weight = 300;
        crc.setTargetPokemonData(rare);
        assertEquals(1, crc.getPokeballCatchRate("heavy-ball"), 0);
    }

    /**
     * One calculator is reused, and each setter changes one input before toString formats the
     * chance.
     */
    @Test
    public void catchChanceCountsOnePercentAsOneHpAndStopsAtTheFullRate() {
        ToolsActivity tools = openTools();
        CatchRateCalculator crc = new CatchRateCalculator();
        crc.setTargetPokemonData(tools.findPokemonDataByName("Lapras"));
        crc.setPokeball("poke-ball");
        crc.setStatusEffectMod(1);
        crc.setTargetLevel(100);

        // Level 100: 370 HP. 1 means one HP left (not 4, which 1% would give), 2 means 7 HP.
        crc.setPercentHP(1);
        assertEquals("17.6%", crc.toString());
        crc.setPercentHP(2);
        assertEquals("17.4%", crc.toString());
        Locale locale = Locale.getDefault();
        // toString is checked under a locale whose decimal sign is a comma. It must still print
        // "17.4%", so the format does not follow the default locale, which the finally block
        // restores.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("17.4%", crc.toString());
        } finally {
            Locale.setDefault(locale);
        }

        crc.setTargetPokemonData(tools.findPokemonDataByName("Pikachu"));
        crc.setPokeball("ultra-ball");
        crc.setStatusEffectMod(2);
        // A chance at or above certainty prints as "100%", with no decimal place.
        assertEquals("100%", crc.toString());
    }

    @Test
    public void aConvertedMoveTypeDecidesEffectivenessAndStab() {
        ToolsActivity tools = openTools();
        HashMap<String, String> bodySlam = move("Body Slam", "physical", "normal", 85);
        HashMap<String, String> thunderbolt = move("Thunderbolt", "special", "electric", 90);
        // Galvanize: an Electric Body Slam from Pikachu, ×2 on Water/Ice Lapras with STAB.
        assertEquals("33-39", damage(tools, "Pikachu", "-", bodySlam, "Lapras", "-"));
        // Galvanize turns the Normal move Electric, which gives both ×2 against Water/Ice and
        // STAB. Without it the result is 33-39.
        assertEquals("98-116", damage(tools, "Pikachu", "Galvanize", bodySlam, "Lapras", "-"));
        // Normalize: a Normal Thunderbolt, neutral and without STAB.
        assertEquals("34-41", damage(tools, "Pikachu", "Normalize", thunderbolt, "Lapras", "-"));
    }

    @Test
    public void synchronoiseHitsOnlyADefenderThatSharesARealType() {
        ToolsActivity tools = openTools();
        HashMap<String, String> synchronoise = move("Synchronoise", "special", "psychic", 120);
        // Charmander shares no type with Pikachu, so the result is 0-0. It shares Fire with
        // Charizard, so that hit lands.
        assertEquals("0-0", damage(tools, "Charmander", "-", synchronoise, "Pikachu", "-"));
        assertEquals("45-54", damage(tools, "Charmander", "-", synchronoise, "Charizard", "-"));
    }

    @Test
    public void immunitiesAndBlockingAbilitiesLeaveNoDamage() {
        ToolsActivity tools = openTools();
        HashMap<String, String> earthquake = move("Earthquake", "physical", "ground", 100);
        HashMap<String, String> thunderbolt = move("Thunderbolt", "special", "electric", 90);
        HashMap<String, String> flamethrower = move("Flamethrower", "special", "fire", 90);
        // The cases cover a Ground move against a Flying type, Levitate, Water Absorb and
        // Soundproof. Each must give 0-0, and so must Sky Drop against Charizard.
        assertEquals("0-0", damage(tools, "Pikachu", "-", earthquake, "Charizard", "-"));
        assertEquals("0-0", damage(tools, "Lapras", "-", earthquake, "Pikachu", "Levitate"));
        assertEquals("0-0", damage(tools, "Pikachu", "-", move("Water Gun", "special", "water", 40), "Lapras", "Water Absorb"));
        assertEquals("0-0", damage(tools, "Pikachu", "-", move("Hyper Voice", "special", "normal", 90), "Lapras", "Soundproof"));
        assertEquals("0-0", damage(tools, "Pikachu", "-", move("Sky Drop", "physical", "flying", 60), "Charizard", "-"));
        // Wonder Guard lets only super-effective hits through.
        assertEquals("0-0", damage(tools, "Charmander", "-", flamethrower, "Pikachu", "Wonder Guard"));
        // Thunderbolt is ×2 on Charizard, so Wonder Guard lets it through at the same 102-122 as
        // the damage-tab test.
        assertEquals("102-122", damage(tools, "Pikachu", "-", thunderbolt, "Charizard", "Wonder Guard"));
    }

    @Test
    public void fixedDamageAndAbilityModifiers() {
        ToolsActivity tools = openTools();
        HashMap<String, String> flamethrower = move("Flamethrower", "special", "fire", 90);
        HashMap<String, String> seismicToss = move("Seismic Toss", "physical", "fighting", 0);
        // Seismic Toss deals the attacker's level, 50, whatever the defense. Parental Bond doubles
        // it to 100.
        assertEquals("50-50", damage(tools, "Pikachu", "-", seismicToss, "Charizard", "-"));
        assertEquals("100-100", damage(tools, "Pikachu", "Parental Bond", seismicToss, "Charizard", "-"));
        // Flamethrower from Charmander on Pikachu is 51-61 with the usual STAB.
        assertEquals("68-82", damage(tools, "Charmander", "Adaptability", flamethrower, "Pikachu", "-"));
        // Protean makes Pikachu's Fire move match its own type. That gives the same 51-61 as
        // Charmander's STAB, because Raichu takes Fire like Pikachu.
        assertEquals("51-61", damage(tools, "Pikachu", "Protean", flamethrower, "Raichu", "-"));
        // Fire against Fire/Dragon is ×0.25; Tinted Lens doubles it.
        assertEquals("12-15", damage(tools, "Charmander", "-", flamethrower, "Mega Charizard X", "-"));
        assertEquals("24-30", damage(tools, "Charmander", "Tinted Lens", flamethrower, "Mega Charizard X", "-"));
        // Thunderbolt on Lapras is ×2, 102-122 as on Charizard. Filter's ×0.75 gives 76-91.
        assertEquals("76-91", damage(tools, "Pikachu", "-", move("Thunderbolt", "special", "electric", 90), "Lapras", "Filter"));
        // Psyshock is special but counts as physical for Fur Coat.
        assertEquals("15-18", damage(tools, "Pikachu", "-", move("Psyshock", "special", "psychic", 80), "Charizard", "Fur Coat"));
        // The modifiers multiply: Tinted Lens (×2) against Fur Coat (×0.5) changes nothing.
        HashMap<String, String> firePunch = move("Fire Punch", "physical", "fire", 75);
        // If the two modifiers were not combined by multiplying, these two results would differ.
        assertEquals(damage(tools, "Charmander", "-", firePunch, "Mega Charizard X", "-"),
            damage(tools, "Charmander", "Tinted Lens", firePunch, "Mega Charizard X", "Fur Coat"));
    }

    /**
     * Opens the tools screen the way a user does from the home screen, after the database wait.
     */
    private ToolsActivity openTools() {
        MainActivity home = startApp();
        click(home, app.getString(R.string.tools));
        return next(home);
    }

    /**
     * Opens the tab with the given title and returns its fragment's view.
     */
    private View tab(ToolsActivity tools, int title, Class<? extends Fragment> type) {
        // The title click makes the pager create the fragment. Its view is then taken from
        // whichever fragment has the given class, and the test fails if none exists.
        click(tools, app.getString(title));
        for (Fragment fragment : tools.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The stat rows of the stat or IV tab, HP to Speed.
     */
    private static View[] rows(View tab) {
        // The stat and IV tabs share this layout. Each child of LLTBody is one stat row, and
        // exactly six are required.
        LinearLayout body = tab.findViewById(R.id.LLTBody);
        View[] rows = new View[body.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = body.getChildAt(i);
        }
        assertEquals(6, rows.length);
        return rows;
    }

    /**
     * Reads the same view id from each row, keeping the row order HP to Speed.
     */
    private static List<String> column(View[] rows, int id) {
        List<String> values = new ArrayList<>();
        for (View row : rows) {
            values.add(text(row, id));
        }
        return values;
    }

    /**
     * Sorts a copy so the list passed in keeps its order. A null comparator means natural String
     * order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }

    /**
     * Works for any EditText, including autocomplete name fields, since they are EditTexts.
     */
    private static void setText(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Selects the spinner row whose map holds the value under the key.
     */
    private static void select(Spinner spinner, String key, String value) {
        // Spinner items are maps, so the row is found by one key's value. Idling after
        // setSelection lets the selection listener's posted work run before the test continues.
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(((HashMap<?, ?>) adapter.getItem(i)).get(key))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(value);
    }

    /**
     * Opens a searchable spinner's dialog, types the query and taps the row with the name.
     */
    private static void pickBySearch(SearchableSpinner spinner, String query, String name) {
        // The click opens the search dialog. Typing filters its list off the main thread, so the
        // test waits until the list is shorter than the spinner's full list, meaning the filter
        // has run.
        spinner.performClick();
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.EditText)).setText(query);
        ListView list = search.findViewById(R.id.ListView);
        idleUntil(() -> list.getAdapter().getCount() < spinner.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // Tapping a result is expected to close the dialog as well as select the row.
                assertFalse(search.isShowing());
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Builds a move in the map form the calculators read: name, damage class, type identifier and
     * power as a string.
     */
    private static HashMap<String, String> move(String name, String damageClass, String type, int power) {
        HashMap<String, String> move = new HashMap<>();
        move.put("name", name);
        move.put("class", damageClass);
        move.put("type_identifier", type);
        move.put("power", String.valueOf(power));
        return move;
    }

    /**
     * The "min-max" damage at level 50 with Attack and Defense 100.
     */
    private static String damage(ToolsActivity tools, String attacker, String attackerAbility, HashMap<String, String> move,
                                 String defender, String defenderAbility) {
        // The defaults are fixed for every call: level 50, Attack 100 and Defense 100. An ability
        // of "-" is passed for no ability.
        DamageCalculator calculator = new DamageCalculator(tools);
        calculator.setAttackerPokemon(tools.findPokemonDataByName(attacker));
        calculator.setDefenderPokemon(tools.findPokemonDataByName(defender));
        calculator.setAttackerLevel(50);
        calculator.setAttackerAttack(100);
        calculator.setDefenderDefense(100);
        calculator.setMove(move);
        calculator.setAttackerAbility(attackerAbility);
        calculator.setDefenderAbility(defenderAbility);
        // calculate returns the minimum at index 0 and the maximum at index 1.
        int[] damage = calculator.calculate();
        return damage[0] + "-" + damage[1];
    }

    private static View slot(View tab, int position) {
        // Slots sit in rows of three, so slot 4 is row 4/3 = 1, column 4%3 = 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.LLPokemon)).getChildAt(position / 3);
        return row.getChildAt(position % 3);
    }

    /**
     * Reads "name" from the first count items, so count must not exceed the adapter's size.
     */
    private static List<String> names(Adapter adapter, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add((String) ((HashMap<?, ?>) adapter.getItem(i)).get("name"));
        }
        return names;
    }

    /**
     * Pulls one key from each team map, in the order getTeams returns them.
     */
    private static List<String> values(List<HashMap<String, String>> rows, String key) {
        List<String> values = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    private static int indexOf(Adapter adapter, String key, String value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(((HashMap<?, ?>) adapter.getItem(i)).get(key))) return i;
        }
        throw new AssertionError(value);
    }

    /**
     * The EditText in the dialog is found by its hint. String.valueOf makes a missing hint compare
     * as "null" instead of throwing.
     */
    private static TextView findHint(View root, String hint) {
        if (root instanceof TextView && hint.equals(String.valueOf(((TextView) root).getHint()))) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Builds a single event at mid-height of the view with the given x. recycle hands it back
        // to MotionEvent's pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Idles first so a posted dialog is showing, then checks its message. It dismisses the dialog
     * so a later dialog() call does not find it still open.
     */
    private void assertWarning() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = dialog();
        assertTrue(warning.isShowing());
        assertNotNull(findByText(warning.getWindow().getDecorView(), app.getString(R.string.enter_valid_pokemon_name)));
        warning.dismiss();
    }
}
