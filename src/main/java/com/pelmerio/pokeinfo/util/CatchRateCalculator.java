/*
 * Estimates the chance of catching a target Pokemon from a battle situation that callers build
 * through the setters, then read through calculate. getHPByLevel derives the target's max HP from
 * its base HP and level, getCurrentHP scales that by percentHP, and getPokeballCatchRate turns the
 * target's capture rate and the situation flags into the ball's rate. toString formats calculate's
 * result for display. targetPokemonData must be set before calculate or toString runs, and
 * sourcePokemonData too when the ball is love-ball. statusEffects is a shared static table of
 * status names and their multipliers.
 */
package com.pelmerio.pokeinfo.util;

import com.pelmerio.pokeinfo.ToolsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calculate the pokemon Catch Rate.
 * <p>
 * F = ((3 * maxHP - 2 * currentHP) * pokeballRate * statusEffectMod + 1) / (3 * maxHP), capped at 255.
 * The result is F as a percentage of 255.
 */
public class CatchRateCalculator {
    /**
     * Six entries, each holding a display "name" and its multiplier as text under "value".
     */
    public static ArrayList<HashMap<String, String>> statusEffects = new ArrayList<HashMap<String, String>>() {{
        add(new HashMap<String, String>() {{
            put("name", "None");
            put("value", "1");
        }});
        add(new HashMap<String, String>() {{
            put("name", "Poisoned");
            put("value", "1.5");
        }});
        add(new HashMap<String, String>() {{
            put("name", "Burned");
            put("value", "1.5");
        }});
        add(new HashMap<String, String>() {{
            put("name", "Paralyzed");
            put("value", "1.5");
        }});
        add(new HashMap<String, String>() {{
            put("name", "Asleep");
            put("value", "2");
        }});
        add(new HashMap<String, String>() {{
            put("name", "Frozen");
            put("value", "2");
        }});
    }};

    private ToolsActivity.PokemonData sourcePokemonData;
    private ToolsActivity.PokemonData targetPokemonData;

    private String targetGender = "unknown";
    private String sourceGender = "unknown";

    private int sourceLevel = 1;
    private int targetLevel = 1;

    private boolean caughtPreviously = false;
    private boolean isFishing = false;
    private boolean isWaterBattlefield = false;
    private boolean isInsideCaveOrNight = false;

    private String pokeball = "";
    private int battleTurn = 1;

    /**
     * Left at 0, the numerator of F reduces to 1, so the result is 1/(3*maxHP) of 255.
     */
    private float statusEffectMod = 0;
    /**
     * Holds the target's remaining HP as a whole percentage. The default of 1 is the special case
     * in getCurrentHP.
     */
    private int percentHP = 1;

    /**
     * Example: base HP 45 at level 5 gives maxHP 19. At 100% HP, currentHP is 19 and divisor is
     * 57. With a poke-ball of capture rate 45 and status 1, F = (19*45*1+1)/57 ≈ 15.02, which is
     * about 5.9% of 255.
     */
    public float calculate() {
        int maxHP = getHPByLevel();
        int currentHP = getCurrentHP(maxHP);
        float pokeballRate = getPokeballCatchRate(pokeball);

        // The -1 sentinel marks balls that skip the formula, so the result is a fixed 100%.
        if (pokeballRate == -1) {
            return 100.0F;
        }

        int divisor = 3 * maxHP;
        // F is capped at 255, so the percentage never exceeds 100. A pokeball rate of 0 still
        // leaves the +1, so the result stays above zero.
        float F = Math.min(255, ((divisor - (2 * currentHP)) * pokeballRate * statusEffectMod + 1) / divisor);

        return (F / 255) * 100.0F;
    }

    @Override
    public String toString() {
        // String.format uses the default locale, so a comma decimal separator is turned into a dot
        // before a trailing ".0" is dropped, e.g. "50,0" becomes "50%".
        String catchRateText = String.format("%.1f", calculate());
        return catchRateText.replace(",", ".").replace(".0", "") + "%";
    }

    private int getCurrentHP(int maxHP) {
        // A percentHP of exactly 1 means a single HP left, not 1% of the maximum.
        if (percentHP == 1) {
            return 1;
        }

        // maxHP*percentHP is an int product divided as a float, then rounded, with a floor of 1.
        // For example, 50% of 19 gives 9.5, which rounds to 10, and 10% of 4 gives 0.4, which
        // rounds to 0 and is raised to 1.
        return Math.max(1, Math.round(maxHP * percentHP / 100.0F));
    }

    private int getHPByLevel() {
        // Example: base HP 45 at level 5 gives floor(2*45*0.05 + 5 + 10) = floor(19.5) = 19.
        return (int) Math.floor(2 * (float) targetPokemonData.getBaseHP() * ((float) targetLevel / 100) + (float) targetLevel + 10);
    }

    /**
     * Returns the capture rate adjusted for the ball and the current fields, -1 for balls that
     * always catch, and 0 for an unknown or empty identifier.
     */
    public float getPokeballCatchRate(String identifier) {
        int catchRate = targetPokemonData.captureRate;

        switch (identifier) {
            case "poke-ball":
                return catchRate;

            case "great-ball":
                return catchRate * 1.5F;

            case "ultra-ball":
                return catchRate * 2;

            case "master-ball":
                return -1;

            case "safari-ball":
                return catchRate * 1.5F;

            case "level-ball":
                // Uses the strictest test first: source level 50 against target level 10 gives
                // floor(12.5) = 12 > 10, so ×8 applies before the ×4 and ×2 checks.
                if (Math.floor((float) sourceLevel / 4) > targetLevel) {
                    return catchRate * 8;
                }
                else if (Math.floor((float) sourceLevel / 2) > targetLevel) {
                    return catchRate * 4;
                }
                else if (sourceLevel > targetLevel) {
                    return catchRate * 2;
                }
                else {
                    return catchRate;
                }

            case "lure-ball":
                return isFishing ? catchRate * 3 : catchRate;

            case "moon-ball":
                return targetPokemonData.evolvesWithMoonStone() ? catchRate * 4 : catchRate;

            case "friend-ball":
                // A multiplier of 1: the species' own rate.
                return catchRate;

            case "love-ball":
                if (sourcePokemonData.id.equals(targetPokemonData.id) && !targetGender.equals(sourceGender)) {
                    return catchRate * 8;
                }
                else {
                    return catchRate;
                }

            case "heavy-ball":
                // The thresholds are checked from heaviest down, so only the highest matching
                // bonus applies.
                if (targetPokemonData.weight > 4096) {
                    return catchRate + 40;
                }
                else if (targetPokemonData.weight > 3072) {
                    return catchRate + 30;
                }
                else if (targetPokemonData.weight > 2048) {
                    return catchRate + 20;
                }
                else {
                    // A rate never drops below 1.
                    return Math.max(1, catchRate - 20);
                }

            case "fast-ball":
                return targetPokemonData.getBaseSpeed() >= 100 ? catchRate * 4 : catchRate;

            case "sport-ball":
                return catchRate * 1.5F;

            case "net-ball":
                // The rate is tripled if the target has the bug or the water type.
                return !targetPokemonData.containsType("bug") && !targetPokemonData.containsType("water") ? catchRate : catchRate * 3;

            case "nest-ball":
                // Example: target level 25 gives (40-25)/10 = 1.5. Level 35 gives 0.5, which is
                // raised to 1, so the ball never lowers the rate.
                return catchRate * Math.max(1, (float) (40 - targetLevel) / 10);

            case "repeat-ball":
                return caughtPreviously ? catchRate * 3 : catchRate;

            case "timer-ball":
                // The multiplier grows by 1229/4096 per turn after the first. Turn 1 gives 1, and
                // turn 11 gives about 4.0005, which is capped at 4.
                return catchRate * Math.min(4, 1 + (float) (1229 * (battleTurn - 1)) / 4096);

            case "premier-ball":
            case "luxury-ball":
            case "heal-ball":
            case "cherish-ball":
                return catchRate;

            case "dive-ball":
                return isWaterBattlefield ? catchRate * 3.5F : catchRate;
            case "dusk-ball":
                return isInsideCaveOrNight ? catchRate * 3.5F : catchRate;
            case "quick-ball":
                return battleTurn == 1 ? catchRate * 4 : catchRate;

            // Like master-ball, these balls return the -1 sentinel, so calculate reports 100%.
            case "park-ball":
            case "dream-ball":
                return -1;
            // Any other identifier, including the default empty pokeball, gives a rate of 0.
            default:
                return 0;
        }
    }

    public ToolsActivity.PokemonData getSourcePokemonData() {
        return sourcePokemonData;
    }

    public void setSourcePokemonData(ToolsActivity.PokemonData sourcePokemonData) {
        this.sourcePokemonData = sourcePokemonData;
    }

    public ToolsActivity.PokemonData getTargetPokemonData() {
        return targetPokemonData;
    }

    public void setTargetPokemonData(ToolsActivity.PokemonData targetPokemonData) {
        this.targetPokemonData = targetPokemonData;
    }

    public String getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(String targetGender) {
        this.targetGender = targetGender;
    }

    public String getSourceGender() {
        return sourceGender;
    }

    public void setSourceGender(String sourceGender) {
        this.sourceGender = sourceGender;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public int getTargetLevel() {
        return targetLevel;
    }

    public void setTargetLevel(int targetLevel) {
        this.targetLevel = targetLevel;
    }

    public boolean isCaughtPreviously() {
        return caughtPreviously;
    }

    public void setCaughtPreviously(boolean caughtPreviously) {
        this.caughtPreviously = caughtPreviously;
    }

    public boolean isFishing() {
        return isFishing;
    }

    public void setFishing(boolean fishingRod) {
        isFishing = fishingRod;
    }

    public boolean isWaterBattlefield() {
        return isWaterBattlefield;
    }

    public void setWaterBattlefield(boolean waterBattlefield) {
        isWaterBattlefield = waterBattlefield;
    }

    public boolean isInsideCaveOrNight() {
        return isInsideCaveOrNight;
    }

    public void setInsideCaveOrNight(boolean insideCaveOrNight) {
        this.isInsideCaveOrNight = insideCaveOrNight;
    }

    public String getPokeball() {
        return pokeball;
    }

    public void setPokeball(String pokeball) {
        this.pokeball = pokeball;
    }

    public int getBattleTurn() {
        return battleTurn;
    }

    public void setBattleTurn(int battleTurn) {
        this.battleTurn = battleTurn;
    }

    public float getStatusEffectMod() {
        return statusEffectMod;
    }

    public void setStatusEffectMod(float statusEffect) {
        this.statusEffectMod = statusEffect;
    }

    public int getPercentHP() {
        return percentHP;
    }

    public void setPercentHP(int hPPercent) {
        this.percentHP = hPPercent;
    }
}
