package unnamed;

/**
 * Float arithmetic helpers.
 */
public final class FloatCalc {

	private FloatCalc() {
	}

	/** (a - b) * c + d */
	public static float subMulAdd(float a, float b, float c, float d) {
		return (a - b) * c + d;
	}
}
