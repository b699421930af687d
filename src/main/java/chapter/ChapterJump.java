package chapter;

/**
 * A chapter button press: 17 goes back (to the chapter start, or the previous chapter), 18 goes
 * to the next chapter.
 */
public final class ChapterJump {
	public static final int PREV = 17;
	public static final int NEXT = 18;

	public final int direction;

	public ChapterJump(int direction) {
		this.direction = direction;
	}
}
