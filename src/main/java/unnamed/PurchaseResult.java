package unnamed;

import java.util.ArrayList;

/**
 * The answer of a one-step purchase: its result code and app version, and the orders it made.
 */
public final class PurchaseResult {

	public final String code;
	public final String appVersion;
	public final ArrayList<OrderInfoData> orderInfos;

	public PurchaseResult(String code, String appVersion, ArrayList<OrderInfoData> orderInfos) {
		this.code = code;
		this.appVersion = appVersion;
		this.orderInfos = orderInfos;
	}
}
