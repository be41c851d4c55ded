package com.pelmerio.pokeinfo.util;

public class StatCalculator {
    public static final int MAX_IV = 31;
    public static final int MAX_EV = 255;
    /**
     * Static, so the nature multiplier also applies to every later calculate call until reset. A
     * nature never changes HP, so calculateHP leaves it out.
     */
    private static float natureValue = 1;

    public static void setNatureValue(float value) {
        natureValue = value;
    }

    public static int calculate(int baseStat, int iv, int ev, int level) {
        // Base 100, IV 31, EV 0, level 50 gives 231 × 50 / 100 = 115.5, plus 5 = 120.5, floored to
        // 120. The nature product stays a float, like the factor, so 100 × 0.9f gives 90 and not
        // the 89.99999… that a double product of 0.9f would floor to 89.
        return (int) Math.floor((float) Math.floor((iv + baseStat * 2 + ev / 4f) * level / 100 + 5) * natureValue);
    }

    public static int calculateHP(int baseStat, int iv, int ev, int level) {
        return (int) Math.floor((iv + baseStat * 2 + ev / 4f + 100) * level / 100 + 10);
    }
}
