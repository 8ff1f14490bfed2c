/*
 * Plays one new game with the music answered yes, as five tests that JUnit runs in name order on
 * the same running MIDlet, so each starts where the last left off. Results are read from painted
 * pixels, from public fields of the canvas and GameScreen, and from the music player's state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game with the music on: the intro, the hand, the in-game menu and pausing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameHarness {
	/**
	 * Set by t1 and read by t2 to t5, which all act on that one game until t5 sends it back to the
	 * main menu.
	 */
	static GameScreen game;

	@Test
	public void t1_newGamePlaysTheIntroThenOpensSceneOne() throws Exception {
		toMainMenu(YES);
		waitFor("the music plays", () -> music() == Player.STARTED);
		press(SELECT);
		waitFor("the game opens", () -> canvas.gameScreen != null);
		game = canvas.gameScreen;
		// A new game opens at chapter 1 with the hand at the middle of the 240x320 screen and an
		// empty item bar.
		assertEquals(1, canvas.chapterNumber);
		assertEquals(120, game.offsetX);
		assertEquals(160, game.offsetY);
		assertEquals(0, GraphicsUtil.list.size());
		waitFor("scene 1 is painted", () -> pixel(5, 300) == 0x3a3c46);
	}

	@Test
	public void t2_keysMoveTheHandOneStepAndKeepItOnScreen() throws Exception {
		// Each row is a key and the step it should give in x and y; the number keys 4 and 2 are
		// expected to move like left and up.
		int[][] moves = { { DOWN, 0, 10 }, { '4', -10, 0 }, { RIGHT, 10, 0 }, { '2', 0, -10 } };
		for (int[] move : moves) {
			int x = game.offsetX, y = game.offsetY;
			holdUntil(move[0], "the hand moves", () -> game.offsetX != x || game.offsetY != y);
			// Holding a key can repeat the step over several frames, so the count is the distance
			// over 10; for example, moving 30 right gives 3 steps and expects dx 30, dy 0.
			int steps = Math.max(Math.abs(game.offsetX - x), Math.abs(game.offsetY - y)) / 10;
			assertEquals(move[1] * steps, game.offsetX - x);
			assertEquals(move[2] * steps, game.offsetY - y);
		}
		// Left is held three frames past the moment x reaches 0, so any step below the edge would
		// show.
		canvas.keyPressed(LEFT);
		waitFor("the hand reaches the left edge", () -> game.offsetX == 0);
		frames(3);
		canvas.keyReleased(LEFT);
		assertEquals(0, game.offsetX);
	}

	@Test
	public void t3_inGameMenuLeadsToEachEntryAndBack() throws Exception {
		Image inGame = screen();
		press(BACK);
		waitFor("the in-game menu", () -> pixel(125, 72) == HIGHLIGHT);
		press(SELECT);
		waitFor("back in the game", () -> pixel(5, 300) == 0x3a3c46);
		press(BACK);
		openEntry(1);
		assertEquals(BEIJING, pixel(5, 5));
		press(LEFT);
		waitFor("the music stops", () -> music() == -1);
		press(RIGHT);
		waitFor("the music plays again", () -> music() == Player.STARTED);
		press(BACK);
		openEntry(2);
		Image help = screen();
		press(DOWN);
		// Help is taller than one screen, so down changes the image, while about fits one screen
		// and stays pixel for pixel the same.
		assertFalse("help scrolls", same(help, screen()));
		press(BACK);
		openEntry(3);
		Image about = screen();
		press(DOWN);
		assertTrue("about is one screen", same(about, screen()));
		press(BACK);
		openEntry(4);
		press(BACK);
		waitFor("the in-game menu again", () -> pixel(125, 72 + 4 * 30) == HIGHLIGHT);
		assertSame(game, canvas.gameScreen);
		openEntry(0);
		waitFor("back in the game", () -> same(inGame, screen()));
	}

	@Test
	public void t4_pauseStopsGameAndMusicUntilFive() throws Exception {
		// hideNotify should set the static paused flag and stop the music; while paused, arrows
		// and key 1 change nothing and only key 5 resumes.
		canvas.hideNotify();
		assertTrue(GameCanvas.paused);
		waitFor("the music stops", () -> music() == -1);
		assertEquals("the pause band", 0, pixel(235, 160));
		int x = game.offsetX;
		press(RIGHT);
		press(KEY1);
		assertEquals(x, game.offsetX);
		assertFalse(game.panelShown);
		press('5');
		assertFalse(GameCanvas.paused);
		waitFor("the music plays again", () -> music() == Player.STARTED);
		holdUntil(RIGHT, "the hand moves again", () -> game.offsetX != x);
		MIDgame.instance.pauseApp();
		assertTrue(GameCanvas.paused);
		press('5');
		assertFalse(GameCanvas.paused);
	}

	@Test
	public void t5_returnToMainMenuReleasesTheGame() throws Exception {
		press(BACK);
		openEntry(4);
		press(YES);
		waitFor("the main menu", () -> pixel(125, 72) == HIGHLIGHT && canvas.gameScreen == null);
	}
}
