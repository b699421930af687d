/*
 * Hands each calling thread its own Random through RandomThreadLocal, so threads never share one
 * generator.
 */
package unnamed;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {

    public final RandomThreadLocal randoms = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object a = this.randoms.get();
        return (Random) a;
    }
}
