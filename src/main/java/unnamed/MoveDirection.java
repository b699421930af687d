package unnamed;

/**
 * The way a page moves (or is scrolled) on a swipe, a tap or a key.
 */
public enum MoveDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
