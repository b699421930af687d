package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VtmlParamParserTest {

	/** The first data row after the two header lines is what the parser gives back. */
	@Test
	public void firstDataRowIsKept() {
		VtmlParamParser parser = new VtmlParamParser(
				"speed\tpitch\nint\tint\n120\t90\t80\t700\t200\tuser.dic\t2\t1\ttext\n50\t50\t50\t50\t50\tx\t1\t0\ty\n");
		assertEquals(120, parser.item.speed);
		assertEquals(90, parser.item.pitch);
		assertEquals("user.dic", parser.item.userDicFileName);
		assertEquals("text", parser.item.vtmlTextPtr);
	}
}
