/*
 * Wraps one static RandomXS128 shared by the whole game, with helpers that map its ints and floats
 * onto ranges. After synchronizeSeed restarts the sequence from a fixed seed, the same calls in
 * the same order give the same numbers.
 */
package com.ixrefen.scienceengine.core.utils;

import com.badlogic.gdx.math.RandomXS128;

/**
 * Random numbers for the game from one seedable generator, so that two devices that synchronize
 * their seed draw the same sequence (follow-me).
 */
public class Rand {
    private static final long SHARED_SEED = 0x5C1E4CE5EEDL;
    private static final RandomXS128 random = new RandomXS128();

    /** Resets the generator to a seed every device knows. */
    public static void synchronizeSeed() {
        random.setSeed(SHARED_SEED);
    }

    /** @return a float in [0, 1) */
    public static float random() {
        return random.nextFloat();
    }

    /** @return an int in [0, range], both inclusive */
    public static int random(int range) {
        // nextInt(range + 1) makes range itself reachable; e.g. random(3) gives 0, 1, 2 or 3.
        return random.nextInt(range + 1);
    }

    /** @return an int in [start, end], both inclusive */
    public static int random(int start, int end) {
        // The bound is the count of values, so random(2, 5) is 2 + nextInt(4), giving 2 to 5.
        return start + random.nextInt(end - start + 1);
    }

    /** @return a float in [0, range) */
    public static float random(float range) {
        return random.nextFloat() * range;
    }

    /** @return a float in [start, end) */
    public static float random(float start, float end) {
        return start + random.nextFloat() * (end - start);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }
}
