package unnamed;

/**
 * A width and a height in float pixels.
 */
public final class FloatSize {
    public float width;
    public float height;
}
