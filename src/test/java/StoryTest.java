/*
 * Plays the whole story from scene 1 to the ending as eight tests run in name order on one MIDlet,
 * each continuing from the scene and item bar the last one left. Helpers stack: hand moves feed
 * taps, taps feed walks between chapters and item uses, and dialogue is paged until it closes.
 * Held items are checked by typeId in GraphicsUtil.list.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game played from scene 1 to the ending, a job at a time, by the hand and the item bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {
	/**
	 * Set in t1 and used by every later test.
	 */
	static GameScreen game;

	/** Moves the hand by the arrow keys to (x, y). */
	static void moveHand(int x, int y) throws Exception {
		// Moves along x first, then y; a hold can pass the target by a step, so the loop steps
		// back and fails after 20 rounds.
		for (int tries = 0; game.offsetX != x || game.offsetY != y; tries++) {
			assertTrue("the hand reaches " + x + "," + y, tries < 20);
			if (game.offsetX != x) {
				boolean right = game.offsetX < x;
				holdUntil(right ? RIGHT : LEFT, "the hand reaches x " + x,
						() -> right ? game.offsetX >= x : game.offsetX <= x);
			} else {
				boolean down = game.offsetY < y;
				holdUntil(down ? DOWN : UP, "the hand reaches y " + y, () -> down ? game.offsetY >= y : game.offsetY <= y);
			}
		}
	}

	static void tap(int x, int y) throws Exception {
		moveHand(x, y);
		press(SELECT);
	}

	/** Taps an exit and waits for the scene it leads to. */
	static void walk(int x, int y, int scene) throws Exception {
		tap(x, y);
		waitFor("scene " + scene, () -> canvas.chapterNumber == scene);
	}

	/** Turns the pages of the dialogue until it closes. */
	static void read() throws Exception {
		frames(2);
		// Select is pressed only while a page waits in dialogState; while dialogActive alone
		// holds, frames pass instead.
		while (game.dialogActive || game.state == game.dialogState) {
			if (game.state == game.dialogState)
				press(SELECT);
			else
				frames(1);
		}
	}

	static int indexOf(int type) {
		for (int i = 0; i < GraphicsUtil.list.size(); i++)
			if (((Item) GraphicsUtil.list.elementAt(i)).typeId == type)
				return i;
		return -1;
	}

	/**
	 * Holds only if the bar has exactly this many entries and each listed type is among them, in
	 * any order.
	 */
	static boolean holds(int... types) {
		if (GraphicsUtil.list.size() != types.length)
			return false;
		for (int i = 0; i < types.length; i++)
			if (indexOf(types[i]) < 0)
				return false;
		return true;
	}

	/** The item bar's cursor place, 0..4, read from where the hand is painted. */
	static int cursor() throws Exception {
		// The hand is painted white at a fixed point beside each of the five places, so the first
		// white place is the cursor.
		javax.microedition.lcdui.Image image = screen();
		for (int k = 0; k < 5; k++)
			if (pixel(image, game.mapOriginX + game.cursorOffsets[k][0] + 10, game.cursorOffsets[k][1] + 12) == 0xffffff)
				return k;
		throw new AssertionError("no item cursor");
	}

	static void cursorTo(int place) throws Exception {
		while (cursor() != place)
			press(cursor() < place ? RIGHT : LEFT);
	}

	/** Presses an arrow of the item bar (place 0 or 4) and waits for the scroll to end. */
	static void scroll(int place) throws Exception {
		cursorTo(place);
		press(SELECT);
		// Waits for both scroll flags to clear and scrollX to land on a whole spacing, so the
		// index arithmetic that follows sees a settled bar.
		waitFor("the scroll ends", () -> !game.scrollLeft && !game.scrollRight && game.scrollX % game.itemSpacing == 0);
	}

	/** Opens the item bar, picks the entry of that type, scrolling to it as needed, and closes the bar. */
	static void pick(int type) throws Exception {
		assertTrue("holds item " + type, indexOf(type) >= 0);
		press(KEY1);
		// Places 1 to 3 show items from scrollX / itemSpacing on; with scrollX one spacing,
		// indexes 1 to 3 show, index 0 needs place 0 and index 4 needs place 4. Index i then sits
		// at place i - first + 1.
		while (indexOf(type) < game.scrollX / game.itemSpacing)
			scroll(0);
		while (indexOf(type) > game.scrollX / game.itemSpacing + 2)
			scroll(4);
		cursorTo(indexOf(type) - game.scrollX / game.itemSpacing + 1);
		press(SELECT);
		press(KEY1);
	}

	/** Picks the item and taps where it is used. */
	static void use(int type, int x, int y) throws Exception {
		pick(type);
		tap(x, y);
	}

	@Test
	public void t1_walkingChangesScenesAndTheLockedExitStays() throws Exception {
		toMainMenu(BACK);
		press(SELECT);
		waitFor("the game opens", () -> canvas.gameScreen != null);
		game = canvas.gameScreen;
		// In scene 1 this exit is still locked: it shows only the first thought and stays in
		// chapter 1.
		tap(200, 170);
		assertEquals(StoryDialogue.thoughtLines[0], game.message);
		assertEquals(1, canvas.chapterNumber);
		walk(90, 180, 2);
		// The first entry to scene 2 shows a thought that slides out; coming back again shows
		// none.
		assertTrue(game.messageShowing);
		assertEquals(StoryDialogue.thoughtLines[2], game.message);
		waitFor("the thought slides out", () -> !game.messageShowing);
		walk(120, 290, 1);
		walk(90, 180, 2);
		assertFalse("the thought shows once", game.messageShowing);
		waitFor("scene 2 is painted", () -> pixel(5, 5) == 0x423c46);
	}

	@Test
	public void t2_pickingUpGivesTheItemOnce() throws Exception {
		tap(70, 270);
		assertTrue(holds(0));
		// The message is 获得 followed by the item's name, and a second select on the same spot adds
		// nothing.
		assertEquals("获得" + StoryDialogue.itemNames[0][0], game.message);
		press(SELECT);
		assertTrue(holds(0));
	}

	@Test
	public void t3_talkingPagesTwoLinesAtATimeAndMovesTheStoryOn() throws Exception {
		tap(80, 160);
		frames(2);
		assertEquals(game.dialogState, game.state);
		// The first page is the first dialogue line wrapped to 240 - 62 pixels, with the box
		// painted at (120, 195).
		assertArrayEquals(GraphicsUtil.wrapText(StoryDialogue.dialogueScenes[0][0], 240 - 62), game.pageLines);
		assertEquals(BOX, pixel(120, 195));
		// Select pages through the talk until stageTable[0][5] reaches 6, whose line wraps to
		// three rows or more, so one select moves textIndex by 2 before the stage moves to 7.
		while (game.stageTable[0][5] < 6)
			press(SELECT);
		frames(2);
		assertTrue("a line of three rows or more", game.pageLines.length >= 3);
		assertEquals(0, game.textIndex);
		press(SELECT);
		assertEquals(2, game.textIndex);
		assertEquals(6, game.stageTable[0][5]);
		press(SELECT);
		assertEquals(7, game.stageTable[0][5]);
		read();
		assertEquals(9, game.stageTable[0][5]);
		// With nothing picked, tapping the same person at stage 9 opens no dialogue and changes
		// nothing.
		tap(80, 160);
		frames(2);
		assertFalse("nothing picked, nothing used", game.dialogActive);
		assertEquals(9, game.stageTable[0][5]);
		assertTrue(holds(0));
	}

	@Test
	public void t4_itemBarOpensMovesWrapsAndPicks() throws Exception {
		press(KEY1);
		assertTrue(game.panelShown);
		// The cursor starts at place 0; left wraps to place 4, and key 6 moves right like the
		// arrow.
		assertEquals(0, cursor());
		press(LEFT);
		assertEquals(4, cursor());
		press(RIGHT);
		press('6');
		assertEquals(1, cursor());
		// With scrollX 0, place 1 shows index 0, so select marks the first item, which t5 uses on
		// the person.
		press(SELECT);
		assertTrue(((Item) GraphicsUtil.list.elementAt(0)).selected);
		press(KEY1);
		assertFalse(game.panelShown);
		int x = game.offsetX;
		holdUntil(RIGHT, "the hand moves again", () -> game.offsetX != x);
	}

	@Test
	public void t5_usingTheKeyOpensTheChestAndTheWayEast() throws Exception {
		tap(80, 160);
		read();
		// Talking with item 0 selected gives item 1 and sets stage 14, after which the exit at
		// (200, 170) leads to scene 3.
		assertTrue(holds(1));
		assertEquals(14, game.stageTable[0][5]);
		walk(120, 290, 1);
		walk(200, 170, 3);
	}

	@Test
	public void t6_itemsCombineAndTheBarScrolls() throws Exception {
		tap(150, 250);
		walk(40, 130, 4);
		walk(200, 180, 8);
		tap(190, 190);
		tap(100, 120);
		assertTrue(holds(1, 2, 15, 17));
		// With four items the bar sits one spacing in; a right scroll stays there, and left
		// scrolls stop at 0.
		assertEquals(game.itemSpacing, game.scrollX);
		press(KEY1);
		scroll(4);
		assertEquals("no scrolling past the last item", game.itemSpacing, game.scrollX);
		scroll(0);
		assertEquals(0, game.scrollX);
		scroll(0);
		assertEquals(0, game.scrollX);
		press(KEY1);
		// Picking 2 then 15 makes 18 at index 2, where 15 was; 17 and 18 then make 14.
		pick(2);
		pick(15);
		assertTrue(holds(1, 18, 17));
		assertEquals("made at the slot pressed", 2, indexOf(18));
		pick(17);
		pick(18);
		assertTrue(holds(1, 14));
	}

	@Test
	public void t7_anItemWorksOnlyAtItsPlaceInTheStory() throws Exception {
		walk(120, 290, 4);
		walk(40, 180, 6);
		// Used before that talk, 14 is kept and stage 2 stays; after the talk, a second tap there
		// gives 3 and sets stage 4.
		use(14, 60, 100);
		read();
		assertTrue("too early: kept", holds(1, 14));
		assertEquals(2, game.stageTable[1][5]);
		tap(60, 100);
		read();
		assertTrue(holds(1, 3));
		assertEquals(4, game.stageTable[1][5]);
	}

	@Test
	public void t8_theRestOfTheStoryEndsInTheCar() throws Exception {
		tap(120, 190);
		walk(120, 290, 4);
		walk(120, 180, 7);
		tap(150, 130);
		read();
		tap(180, 260);
		use(3, 150, 130);
		read();
		assertTrue(holds(1, 7, 4, 8));
		walk(120, 290, 4);
		walk(120, 290, 3);
		walk(200, 130, 5);
		walk(170, 100, 9);
		tap(50, 160);
		read();
		use(8, 50, 160);
		read();
		tap(170, 160);
		read();
		use(16, 170, 160);
		read();
		assertTrue(holds(1, 7, 4, 13));
		walk(120, 290, 5);
		walk(30, 100, 11);
		tap(120, 160);
		read();
		tap(210, 110);
		use(13, 120, 160);
		read();
		use(1, 120, 160);
		read();
		assertTrue(holds(7, 4, 5, 9));
		walk(120, 290, 5);
		walk(80, 100, 10);
		read();
		tap(100, 200);
		// The tap here leaves only 9 and the newly made 12 in the bar.
		assertTrue("four pieces make one", holds(9, 12));
		for (int i = 0; i < 3; i++) {
			// Each tap sets pulsing; waiting for it to clear lets the next tap count, and after
			// three the scene paints differently at (130, 50).
			tap(190, 90);
			waitFor("the bubble settles", () -> !game.pulsing);
		}
		walk(120, 290, 5);
		walk(80, 100, 10);
		assertEquals(0xdcc8aa, pixel(130, 50));
		walk(120, 290, 5);
		walk(120, 290, 3);
		walk(120, 290, 1);
		walk(20, 160, 12);
		tap(190, 210);
		assertTrue(holds(9, 12, 10));
		walk(120, 290, 1);
		walk(200, 170, 3);
		walk(200, 130, 5);
		walk(80, 100, 10);
		tap(120, 60);
		read();
		use(10, 120, 60);
		read();
		use(12, 120, 60);
		read();
		walk(120, 290, 5);
		walk(80, 100, 10);
		tap(120, 60);
		read();
		assertTrue(holds(9, 11));
		walk(120, 290, 5);
		walk(120, 290, 3);
		walk(120, 290, 1);
		walk(20, 160, 12);
		use(9, 120, 160);
		// Item 9 does nothing here until item 11 sets cartOwned; it then ends the game, dropping
		// gameScreen and painting black before the main menu returns.
		assertEquals("no car, no ride", 12, canvas.chapterNumber);
		assertSame(game, canvas.gameScreen);
		use(11, 120, 160);
		assertTrue(game.cartOwned);
		use(9, 120, 160);
		waitFor("the ending scroll", () -> canvas.gameScreen == null && pixel(5, 5) == 0);
		waitFor("back to the main menu", () -> pixel(125, 72) == HIGHLIGHT);
	}
}
