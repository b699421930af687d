package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SyncListParamTest {

	/** Two requests with no dates set yet are equal and so hash alike. */
	@Test
	public void requestsWithoutDatesHashAlike() {
		SyncListParam a = new SyncListParam();
		a.count = 1000;
		a.page = 1;
		SyncListParam b = new SyncListParam();
		b.count = 1000;
		b.page = 1;
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}
}
