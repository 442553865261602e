package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.lang.Preconditions;
import app.rng.RandomSource;

/**
 * Returns the calling thread's ThreadLocalRandom, so each thread gets its own generator and the
 * returned Random should not be handed to another thread.
 */
public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Preconditions.checkExpressionNotNull(current, "current()");
        return current;
    }
}
