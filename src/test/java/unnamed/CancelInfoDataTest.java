package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class CancelInfoDataTest {

	/** An entry whose status is not known yet goes into a set and is found there, as equals allows. */
	@Test
	public void entryWithoutStatusIsHashed() {
		CancelInfoData data = new CancelInfoData();
		data.userOrderId = "order1";
		HashSet<CancelInfoData> set = new HashSet<>();
		set.add(data);
		CancelInfoData same = new CancelInfoData();
		same.userOrderId = "order1";
		assertTrue(set.contains(same));
	}
}
