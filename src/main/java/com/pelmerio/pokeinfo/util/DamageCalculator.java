/*
 * Estimates a move's minimum and maximum damage. The constructor copies the type effectiveness
 * table from SQLite into a map and closes the database. The setters store the Pokémon, stats,
 * abilities and move. calculate reads and calls methods on every one of them, so all must be set
 * first. calculate retypes the move for abilities and multiplies type effectiveness. It returns
 * early for immunities and level-based moves, and otherwise applies the base formula, STAB and
 * ability modifiers.
 */
package com.pelmerio.pokeinfo.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmerio.globallib.util.StringUtils;
import com.pelmerio.pokeinfo.ToolsActivity;
import com.pelmerio.pokeinfo.database.SQLiteHelper;

import java.util.HashMap;

public class DamageCalculator {
    private ToolsActivity.PokemonData attackerPokemon;
    private ToolsActivity.PokemonData defenderPokemon;
    private int attackerLevel = 0;
    private int attackerAttack;
    private int defenderDefense;
    private HashMap<String, String> move;
    private String defenderAbility;
    private String attackerAbility;
    /**
     * Keyed "attackingType/targetType", as built by the query below, with the database factor
     * divided by 100, so a stored 200 becomes 2.0 and 50 becomes 0.5.
     */
    private final HashMap<String, Float> typeChart = new HashMap<>();

    public DamageCalculator(Context context) {
        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        // The key column joins both type identifiers with a slash to match the lookups in
        // getMoveEffectiveness. Dividing by 100.0 rather than 100 keeps SQLite from truncating the
        // factor to an integer.
        String query = "select t.identifier || '/' || tt.identifier as key, (te.damage_factor / 100.0) as value" +
                " from type_efficacy as te" +
                " inner join types as t on t.type_id = te.damage_type_id" +
                " inner join types as tt on tt.type_id = te.target_type_id" +
                " order by te.damage_type_id, te.target_type_id";

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            typeChart.put(
                cursor.getString(cursor.getColumnIndex("key")),
                cursor.getFloat(cursor.getColumnIndex("value"))
            );
        }

        cursor.close();
        db.close();
    }

    public void setAttackerPokemon(ToolsActivity.PokemonData pokemon) {
        attackerPokemon = pokemon;
    }

    public void setDefenderPokemon(ToolsActivity.PokemonData pokemon) {
        defenderPokemon = pokemon;
    }

    public void setAttackerLevel(int level) {
        attackerLevel = level;
    }

    public void setAttackerAttack(int attack) {
        attackerAttack = attack;
    }

    public void setDefenderDefense(int defense) {
        defenderDefense = defense;
    }

    public void setMove(HashMap<String, String> move) {
        // Copies the map, so later changes to the caller's map do not alter this calculator's
        // move.
        this.move = new HashMap<>(move);
    }

    public void setDefenderAbility(String ability) {
        defenderAbility = ability;
    }

    public void setAttackerAbility(String ability) {
        attackerAbility = ability;
    }

    public boolean isSoundMove() {
        // The name guards keep equals and StringUtils.contains from getting a null or empty name;
        // the move itself must already be set.
        return move.get("name") != null && !move.get("name").equals("")
            && StringUtils.contains(move.get("name"), "Hyper Voice", "Bug Buzz", "Chatter",
                "Relic Song", "Snarl", "Boomburst");
    }

    public boolean isBulletMove() {
        return move.get("name") != null && !move.get("name").equals("")
            && StringUtils.contains(move.get("name"), "Shadow Ball", "Sludge Bomb", "Weather Ball",
                "Aura Sphere", "Energy Ball", "Focus Blast", "Gyro Ball", "Seed Bomb", "Acid Spray",
                "Bullet Seed", "Electro Ball");
    }

    public boolean isMoveDealsPhysicalDamage() {
        return move.get("name") != null && !move.get("name").equals("")
            && StringUtils.contains(move.get("name"), "Psyshock", "Psystrike", "Secret Sword");
    }

    // Rounds to the nearest integer; an exact .5 rounds down.
    private float round(double q) {
        return (float) ((q % 1) > 0.5f ? Math.ceil(q) : Math.floor(q));
    }

    /**
     * Returns the current move's multiplier, as the given (possibly converted) move type, against
     * one defender type. The type pair must exist in the chart, or unboxing the missing Float throws.
     */
    public float getMoveEffectiveness(String moveType, String type, boolean ignoreImmunity) {
        // Scrappy makes normal and fighting moves neutral (1) against a ghost type, for this one
        // defender type only; the other type still comes from the chart.
        if (ignoreImmunity && type.equals("ghost") && (moveType.equals("normal") ||
                moveType.equals("fighting"))) return 1;

        if (move.get("name").equals("Freeze-Dry") && type.equals("water")) return 2;

        if (move.get("name").equals("Flying Press")) {
            // Flying Press multiplies its fighting and flying factors against this type, e.g. 2
            // and 0.5 give 1. moveType is not consulted, so type-changing abilities don't alter
            // its result.
            return typeChart.get("fighting/" + type) * typeChart.get("flying/" + type);
        }

        return typeChart.get(moveType + "/" + type);
    }

    /**
     * Returns {minimum, maximum}, both 0 when the move cannot affect the defender. The move map
     * must hold name, power, type_identifier and class, and power must parse as an integer or
     * parseInt throws.
     */
    public int[] calculate() {
        int[] damage = {0, 0};
        int power = Integer.parseInt(move.get("power"));
        String[] attackerTypes = attackerPokemon.getTypes();
        String[] defenderTypes = defenderPokemon.getTypes();
        String moveType = move.get("type_identifier");
        // These abilities retype only normal moves. The chain below retypes at most once:
        // Normalize turns any move normal, and Liquid Voice turns only sound moves to water.
        boolean fromAerialSkin = attackerAbility.equals("Aerilate") && moveType.equals("normal");
        boolean fromPixelSkin = attackerAbility.equals("Pixilate") && moveType.equals("normal");
        boolean fromRefrigerateSkin = attackerAbility.equals("Refrigerate") && moveType.equals("normal");
        boolean fromGalvanizeSkin = attackerAbility.equals("Galvanize") && moveType.equals("normal");

        if (fromAerialSkin) {
            moveType = "flying";
        } else if (fromPixelSkin) {
            moveType = "fairy";
        } else if (fromRefrigerateSkin) {
            moveType = "ice";
        } else if (fromGalvanizeSkin) {
            moveType = "electric";
        } else if (attackerAbility.equals("Normalize")) {
            moveType = "normal";
        } else if (attackerAbility.equals("Liquid Voice") && isSoundMove()) {
            moveType = "water";
        }

        // Multiplies the factors for both defender types, and an empty second type counts as 1.
        // E.g. 2 against each type gives 4, while 2 against one and 0.5 against the other gives 1.
        float effectiveness = getMoveEffectiveness(moveType, defenderTypes[0], attackerAbility.equals("Scrappy")) *
            (!defenderTypes[1].equals("") ? getMoveEffectiveness(moveType, defenderTypes[1], attackerAbility.equals("Scrappy")) : 1);

        // Each of these yields {0, 0}: a zero multiplier, Wonder Guard unless the hit is super
        // effective, or an ability that absorbs or blocks the move's final type or its sound or
        // bullet kind.
        if (effectiveness == 0 || (defenderAbility.equals("Wonder Guard") && effectiveness <= 1) ||
            (moveType.equals("grass") && defenderAbility.equals("Sap Sipper")) ||
            (moveType.equals("fire") && defenderAbility.equals("Flash Fire")) ||
            (moveType.equals("water") && StringUtils.contains(defenderAbility, "Dry Skin", "Storm Drain", "Water Absorb")) ||
            (moveType.equals("electric") && StringUtils.contains(defenderAbility, "Lightning Rod", "Lightning Rod", "Motor Drive", "Volt Absorb")) ||
            (moveType.equals("ground") && defenderAbility.equals("Levitate")) ||
            (isBulletMove() && defenderAbility.equals("Bulletproof")) ||
            (isSoundMove() && defenderAbility.equals("Soundproof"))) {
            return damage;
        }

        if (move.get("name").equals("Sky Drop")) {
            // Sky Drop returns zero when StringUtils.contains reports a match between flying and
            // the defender's two types.
            if (StringUtils.contains("flying", defenderTypes[0], defenderTypes[1])) return damage;
        }

        if (move.get("name").equals("Synchronoise")) {
            // Synchronoise returns zero unless an attacker type matches a defender type; the
            // second attacker type is tested only when it isn't empty.
            if (!StringUtils.contains(attackerTypes[0], defenderTypes[0], defenderTypes[1]) &&
                (attackerTypes[1].equals("") || !StringUtils.contains(attackerTypes[1], defenderTypes[0], defenderTypes[1]))) {

                return damage;
            }
        }

        // Seismic Toss and Night Shade deal the attacker's level. They are checked after the
        // immunity tests, so level 50 gives {50, 50}, or {100, 100} with Parental Bond.
        if (move.get("name").equals("Seismic Toss") || move.get("name").equals("Night Shade")) {
            int absDamage = attackerLevel;

            if (attackerAbility.equals("Parental Bond")) {
                absDamage = absDamage * 2;
            }

            return new int[] { absDamage, absDamage };
        }

        // Level 50, power 80, attack 100, defense 100: 2 + 100 / 5 = 22, 22 × 80 × 100 / 100 =
        // 1760, and 1760 / 50 + 2 = 37.2, which floors to a base of 37.
        int base = (int) Math.floor(Math.floor(Math.floor(2 + attackerLevel * 2 / 5f) * power *
            attackerAttack / defenderDefense) / 50 + 2);

        float stab = 1;

        // STAB is 1.5 when the final move type matches either attacker type, or 2 with
        // Adaptability; Protean grants 1.5 only when neither type matches.
        if (attackerTypes[0].equals(moveType) || attackerTypes[1].equals(moveType)) {
            stab = 1.5f;

            if (attackerAbility.equals("Adaptability")) {
                stab = 2;
            }
        } else if (attackerAbility.equals("Protean")) {
            stab = 1.5f;
        }

        // Psyshock, Psystrike and Secret Sword count as physical here, so Fur Coat halves them
        // too.
        boolean dealsPhysicalDamage = move.get("class").equals("physical") || isMoveDealsPhysicalDamage();
        // One means no ability applies. Modifiers multiply, so Tinted Lens against Fur Coat gives
        // 2 × 0.5 = 1.
        float abilityMod = 1;

        if (attackerAbility.equals("Tinted Lens") && effectiveness < 1) {
            abilityMod = 2;
        }

        if (defenderAbility.equals("Solid Rock") || defenderAbility.equals("Filter") ||
            defenderAbility.equals("Prism Armor")) {

            if (effectiveness > 1) {
                abilityMod *= 0.75f;
            }
        }

        if (defenderAbility.equals("Fur Coat") && dealsPhysicalDamage) {
            abilityMod *= 0.5f;
        }

        // The minimum uses 85% of base. With base 37, STAB 1.5 and effectiveness 2: floor(31.45) =
        // 31, and 31 × 1.5 = 46.5 rounds to 46, × 2 = 92. The maximum gives 37 × 1.5 = 55.5, which
        // rounds to 55, × 2 = 110, so {92, 110} before abilityMod.
        double min = round(Math.floor(base * 0.85f) * stab) * effectiveness;
        damage[0] = (int) round(Math.floor(min) * abilityMod);

        double max = round(base * stab) * effectiveness;
        damage[1] = (int) round(Math.floor(max) * abilityMod);

        return damage;
    }
}
