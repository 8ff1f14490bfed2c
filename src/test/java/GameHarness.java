import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the MIDlet once per test class (Surefire gives each class its own JVM) in MicroEmulator,
 * headless, and drives it as a player does: keys through the canvas, results from what it paints
 * and from its public fields.
 */
public abstract class GameHarness {
	static GameCanvas canvas;
	@Rule
	public Timeout timeout = Timeout.seconds(240);
	static final StringBuffer log = new StringBuffer();

	// Colours of the placeholder art (src/main/resources), as painted.
	static final int BEIJING = 0x282830, RENYI = 0x1e1e3c, LABEL = 0x5a5a6e, HIGHLIGHT = 0xc8a028, LAST = 0x3c3c50,
			OUT = 0x503c3c, BOX = 0x141414;
	static final int SELECT = -5, YES = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, KEY1 = '1';

	interface Check {
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startMidlet() throws Exception {
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				log.append(event.getMessage()).append('\n');
			}
		});
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader",
				"system", "MIDgame" });
		canvas = MIDgame.gameCanvas;
		waitFor("the canvas is shown", () -> canvas.isShown());
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
			Thread.sleep(2);
		}
	}

	/** Waits until the frame thread has run n more frames. */
	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			final int seen = GameCanvas.frameCounter;
			waitFor("a frame passes", () -> GameCanvas.frameCounter != seen);
		}
	}

	/** Holds the key three frames, long enough for the frame thread to see it, then lets go. */
	static void press(int key) throws Exception {
		canvas.keyPressed(key);
		frames(3);
		canvas.keyReleased(key);
		frames(1);
	}

	/** Holds the key until the check holds, then lets go. */
	static void holdUntil(int key, String what, Check check) throws Exception {
		canvas.keyPressed(key);
		try {
			waitFor(what, check);
		} finally {
			canvas.keyReleased(key);
		}
	}

	/** Paints the canvas into an image; tried again a frame later if the game thread was changing scenes under it. */
	static Image screen() throws Exception {
		for (int tries = 0;; tries++) {
			try {
				Image image = Image.createImage(240, 320);
				canvas.paint(image.getGraphics());
				return image;
			} catch (RuntimeException e) {
				if (tries == 3)
					throw e;
				frames(1);
			}
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static int pixel(int x, int y) throws Exception {
		return pixel(screen(), x, y);
	}

	static boolean same(Image a, Image b) {
		int[] pa = new int[240 * 320], pb = new int[240 * 320];
		a.getRGB(pa, 0, 240, 0, 0, 240, 320);
		b.getRGB(pb, 0, 240, 0, 0, 240, 320);
		return java.util.Arrays.equals(pa, pb);
	}

	/** From the music question (answered by the given soft key) to the main menu. */
	static void toMainMenu(int answer) throws Exception {
		press(answer);
		waitFor("the press-any-key screen", () -> pixel(5, 5) == RENYI);
		press('0');
		waitFor("the main menu", () -> pixel(125, 72) == HIGHLIGHT);
	}

	/** Moves the main menu's or the in-game menu's cursor to the row and opens it. */
	static void openEntry(int row) throws Exception {
		while (pixel(125, 72 + row * 30) != HIGHLIGHT)
			press(DOWN);
		press(SELECT);
	}

	/** The state of the game's music player, or -1 while it has none. */
	static int music() throws Exception {
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("player");
		field.setAccessible(true);
		javax.microedition.media.Player player = (javax.microedition.media.Player) field.get(null);
		return player == null ? -1 : player.getState();
	}
}
