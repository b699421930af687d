package unnamed;

/**
 * The recent tap times of a continuous-tap check, oldest first.
 */
public final class TapDetector {
    public final long[] tapTimes = new long[5];
}
