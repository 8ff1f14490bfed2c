/*
 * Calls the shared drawing and hit-test helpers directly, using the font and canvas of the MIDlet
 * the harness started. Each test draws on its own off-screen image or checks return values, so no
 * test depends on another.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The drawing and hit rules that every screen rests on, on the running MIDlet's font and canvas. */
public class RulesTest extends GameHarness {

	@Test
	public void wrapTextCutsAtTheWidthAndAtNewlines() {
		String text = "德尔克伦在遭受了猛烈的撞击后慢慢苏醒过来，但眼前的景象却把他惊呆了。";
		// The newline must force a break, leaving the bracketed heading alone on the last line;
		// every earlier line fits in 100 pixels, and joined they give back the text exactly.
		String[] lines = GraphicsUtil.wrapText(text + "\n[操作说明]", 100);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length - 1; i++) {
			assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= 100);
			joined.append(lines[i]);
		}
		assertTrue(lines.length > 3);
		assertEquals(text, joined.toString());
		assertEquals("[操作说明]", lines[lines.length - 1]);
	}

	@Test
	public void drawTextListClampsTheOffset() {
		Graphics g = Image.createImage(240, 320).getGraphics();
		String[] lines = { "a", "b", "c" };
		// With three lines, an offset of -4 comes back as 0, 9 as 2, and 1 unchanged, and
		// maxScroll ends at 2; an empty list gives 0 from both helpers.
		assertEquals(0, GraphicsUtil.drawTextList2(g, lines, 0, 0, -4, 2, GameCanvas.font));
		assertEquals(2, GraphicsUtil.drawTextList2(g, lines, 0, 0, 9, 2, GameCanvas.font));
		assertEquals(1, GraphicsUtil.drawTextList2(g, lines, 0, 0, 1, 2, GameCanvas.font));
		assertEquals(2, GraphicsUtil.maxScroll);
		assertEquals(0, GraphicsUtil.drawTextList2(g, new String[0], 0, 0, 0, 2, GameCanvas.font));
		assertEquals(0, GraphicsUtil.drawTextList(g, new String[0], 0, 0, 1, 2, GameCanvas.font));
	}

	@Test
	public void containsPointIsStrictAtTheEdges() {
		// A box running from 10 to 30 counts its edges as outside: 11 and 29 pass, while 10 or 30
		// on either axis fails.
		assertTrue(canvas.containsPoint(11, 11, 10, 10, 20, 20));
		assertTrue(canvas.containsPoint(29, 29, 10, 10, 20, 20));
		assertFalse(canvas.containsPoint(10, 15, 10, 10, 20, 20));
		assertFalse(canvas.containsPoint(30, 15, 10, 10, 20, 20));
		assertFalse(canvas.containsPoint(15, 10, 10, 10, 20, 20));
		assertFalse(canvas.containsPoint(15, 30, 10, 10, 20, 20));
	}

	@Test
	public void translucentFillsStayInsideTheirRect() {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		GraphicsUtil.fillAlphaRect(g, 0x000000, 10, 10, 40, 40, 128);
		// A 40x40 fill at (10, 10) covers up to (49, 49), leaving column 50 and row 50 untouched.
		assertNotEquals(0xffffff, pixel(image, 49, 49));
		assertEquals(0xffffff, pixel(image, 50, 20));
		assertEquals(0xffffff, pixel(image, 20, 50));
		// After resetState, fadeIn given 5 frames must return true within six calls, and the far
		// corner must then be black.
		GraphicsUtil.resetState();
		for (int frame = 0; !GraphicsUtil.fadeIn(g, 0x000000, true, 5); frame++)
			assertTrue("a fade of 5 frames ends", frame < 6);
		assertEquals(0, pixel(image, 239, 319));
	}
}
