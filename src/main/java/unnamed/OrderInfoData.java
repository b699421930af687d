package unnamed;

/**
 * One orderInfo of a purchase answer: the store's order id and the amount charged.
 */
public final class OrderInfoData {

	public String userOrderId = "";
	public String amount = "";

	public OrderInfoData(int unused) {
	}
}
