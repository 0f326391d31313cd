import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

	@Test
	public void logoThenTitle() {
		Host.open();
		Host.frames(1);
		assertEquals(0xF4E8CB, Host.pixel(120, 125));
		Host.frames(20);
		assertEquals(0x1E2A4A, Host.pixel(5, 5));
	}
}
