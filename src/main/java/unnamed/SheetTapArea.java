package unnamed;

/**
 * The tap-area overlay of a sheet (implemented by SheetTapAreaRatioView): which kind of tap
 * layout it draws.
 */
public interface SheetTapArea {
	int getType();
}
