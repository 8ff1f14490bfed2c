import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's "more games" entry leaves through the portal link. */
public class MoreGamesTest extends GameHarness {
	@Test
	public void moreGamesLeavesThroughThePortal() throws Exception {
		toMainMenu(BACK);
		press(DOWN);
		holdUntil(SELECT, "the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MIDgame.instance);
		waitFor("the portal link is opened", () -> log.indexOf("http://portal.example/go/game") >= 0);
	}
}
