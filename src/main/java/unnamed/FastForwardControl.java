package unnamed;

/**
 * The fast-forward indicator shown while a finger holds the sheet edge (implemented by
 * FastForwardView). Its FastForwardCallback is the sheet it moves through (SheetView).
 */
public interface FastForwardControl {
	int getFastForwardStatus();

	void setPosition(int left, int top, int right, int bottom);

	void setVertical(boolean vertical);

	interface FastForwardCallback {
	}
}
