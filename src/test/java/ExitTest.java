import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The second exit screen's right soft key leaves with no portal link. */
public class ExitTest extends GameHarness {
	@Test
	public void secondExitScreenLeavesPlainly() throws Exception {
		toMainMenu(BACK);
		openEntry(5);
		press(BACK);
		waitFor("the second exit screen", () -> pixel(120, 160) == OUT);
		holdUntil(BACK, "the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MIDgame.instance);
		Thread.sleep(1000); // an absence: give a portal request time to show, were there one
		assertEquals(-1, log.indexOf("http://portal.example/go/game"));
	}
}
