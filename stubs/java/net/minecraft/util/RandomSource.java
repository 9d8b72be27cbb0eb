// Stand-in for Minecraft's RandomSource (host class, not the real game): a seeded pseudo-random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new Simple(seed);
    }

    void setSeed(long seed);

    long nextLong();

    /**
     * Wraps java.util.Random and offers only seeding and nextLong, unlike the game's RandomSource
     * with its own generators.
     */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(long seed) {
            random = new Random(seed);
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }
    }
}
