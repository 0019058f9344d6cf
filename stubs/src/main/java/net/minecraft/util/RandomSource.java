// Stand-in for Minecraft 1.21.1 (random numbers): written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Carries only three of Minecraft's methods, each passed straight to java.util.Random.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    boolean nextBoolean();
}
