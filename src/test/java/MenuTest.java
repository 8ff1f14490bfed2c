/*
 * Visits the screens around the game with the music answered no, as five tests run in name order
 * on one MIDlet, each starting on the main menu where the last one left it. The cursor row is read
 * from the highlight colour at x 125, rows 30 pixels apart from y 72.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The screens around the game, with the music answered off at the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

	@Test
	public void t1_startAsksForMusicAndNoLeavesItOff() throws Exception {
		assertEquals(BEIJING, pixel(5, 5));
		toMainMenu(BACK);
		frames(3);
		// Checked a few frames later, so a player started late would still be caught.
		assertEquals(-1, music());
	}

	@Test
	public void t2_mainMenuCursorWrapsOverSixEntries() throws Exception {
		// Up from row 0 of six wraps to row 5, down wraps back, and key 8 moves down like the
		// arrow.
		press(UP);
		assertEquals(HIGHLIGHT, pixel(125, 72 + 5 * 30));
		assertEquals(LABEL, pixel(125, 72));
		press(DOWN);
		assertEquals(HIGHLIGHT, pixel(125, 72));
		press('8');
		assertEquals(HIGHLIGHT, pixel(125, 72 + 30));
	}

	@Test
	public void t3_settingsSwitchTheMusic() throws Exception {
		openEntry(2);
		assertEquals(BEIJING, pixel(5, 5));
		press(RIGHT);
		waitFor("the music plays", () -> music() == Player.STARTED);
		press(LEFT);
		waitFor("the music stops", () -> music() == -1);
		press(BACK);
		waitFor("the main menu", () -> pixel(125, 72 + 2 * 30) == HIGHLIGHT);
	}

	@Test
	public void t4_helpScrollsAndAboutFitsOneScreen() throws Exception {
		openEntry(4);
		Image top = screen();
		press(UP);
		// At the top, up leaves help unchanged; after down, up must return to exactly the first
		// image.
		assertTrue("no scrolling above the top", same(top, screen()));
		press(DOWN);
		assertFalse("help scrolls down", same(top, screen()));
		press(UP);
		assertTrue(same(top, screen()));
		press(BACK);
		openEntry(3);
		Image about = screen();
		press(DOWN);
		assertTrue("about does not scroll", same(about, screen()));
		press(BACK);
		waitFor("the main menu", () -> pixel(125, 72 + 3 * 30) == HIGHLIGHT);
	}

	@Test
	public void t5_exitScreenBacksOutOrLeavesThroughThePortal() throws Exception {
		openEntry(5);
		waitFor("the exit screen", () -> pixel(120, 160) == LAST);
		// The left soft key backs out with the cursor still on exit; the right one goes on to a
		// second exit screen.
		press(YES);
		waitFor("the main menu", () -> pixel(125, 72 + 5 * 30) == HIGHLIGHT);
		press(SELECT);
		waitFor("the exit screen", () -> pixel(120, 160) == LAST);
		press(BACK);
		waitFor("the second exit screen", () -> pixel(120, 160) == OUT);
		// The second screen neither logs the portal link nor ends the MIDlet; only its left soft
		// key does both.
		assertEquals(-1, log.indexOf("http://portal.example/go/game"));
		assertSame(MIDgame.instance, MIDletBridge.getCurrentMIDlet());
		holdUntil(YES, "the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MIDgame.instance);
		waitFor("the portal link is opened", () -> log.indexOf("http://portal.example/go/game") >= 0);
	}
}
