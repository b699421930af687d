package unnamed;

/**
 * The pinch-to-resize preview on the selection layer (implemented by TopLayerView): the sample
 * character it previews. Its Callback is the sheet that applies the chosen size (SheetView).
 */
public interface SheetPinchFontSize {
	String getDefaultPreviewCIDString();

	int getDefaultPreviewCID();

	interface Callback {
	}
}
