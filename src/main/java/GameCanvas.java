/*
 * Runs the game's single full-screen canvas as a scene state machine driven by its own thread.
 * Every 50 ms the loop in run calls updateScene, unless paused, then forces a repaint; both
 * dispatch on sceneId, and on gameSceneId while sceneId is SCENE_GAME. keyPressed and keyReleased
 * only set static flags, which the update handlers read and then wipe with clearKeys. changeScene
 * and setScene load each scene's images and drop cached text, so the paint code relies on them
 * having run first. A static MIDI player is switched on or off each frame to match musicOn, and
 * pausing halts updates and music until the 5 key is pressed.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean inputLocked = false;
	public static Font font;
	/**
	 * Top-level scene ids for sceneId; the in-game ids below are only stored in gameSceneId, which
	 * also reuses SCENE_ABOUT for the in-game about panel.
	 */
	private static final byte SCENE_TITLE = 0;
	private static final byte SCENE_MUSIC_PROMPT = 1;
	private static final byte SCENE_PRESS_ANY_KEY = 2;
	private static final byte SCENE_MAIN_MENU = 3;
	private static final byte SCENE_EXIT = 4;
	private static final byte SCENE_SETTINGS = 5;
	private static final byte SCENE_HELP = 6;
	private static final byte SCENE_INTRO = 7;
	public static final byte SCENE_ENDING = 8;
	private static final byte SCENE_ABOUT = 9;
	private static final byte SCENE_START_GAME = 10;
	private static final byte SCENE_GAME = 11;
	private static final byte SCENE_GAME_PLAY = 12;

	private static final byte SCENE_GAME_MENU = 15;
	private static final byte SCENE_GAME_HELP = 16;

	private static final byte SCENE_SOUND_TOGGLE = 18;
	private static final byte SCENE_CONFIRM_RETURN = 17;
	/**
	 * Both start at -1, which matches no case, until the constructor calls changeScene.
	 */
	private int sceneId = -1, gameSceneId = -1;


	/**
	 * Counts frames for blinking and is reset to 0 on every scene change; it wraps after 600,
	 * which is about 30 seconds at 50 ms per frame.
	 */
	public static int frameCounter = 0;
	/**
	 * Minimum time between frames in the run loop, so updates run at most about 20 times a second.
	 */
	private static int frameDelayMs = 50;// 帧延时

	private MIDgame midlet = null;
	private Thread gameThread = null;
	/**
	 * Key flags are static so other classes can read them; they mean "pressed and not yet
	 * consumed", because handlers clear them after acting.
	 */
	public static boolean keySoftLeft = false, keySoftRight = false, keySelect = false;// 按键
	public static boolean keyUp = false, keyDown = false, keyLeft = false, keyRight = false;// 按键
	public static boolean keyStar = false, keyPound = false, anyKeyHeld = false, key0 = false, key1 = false,
			key3 = false, key7 = false, key9 = false;


	/**
	 * Shared by every instance and guarded by the GameCanvas.class lock in playMusic, resetMusic
	 * and stopMusic; null means a new player must be created from soundIndex.
	 */
	private static Player player = null;
	private InputStream soundStream = null;
	private int soundIndex;

	private boolean musicOn = false;

	/**
	 * menuCursor is not reset by changeScene, so returning to the main menu keeps the last
	 * selected row.
	 */
	private int menuCursor, scrollOffset;
	/**
	 * helpLines caches the wrapped about or help text; changeScene and setScene set it to null so
	 * the next paint rebuilds it for the new panel.
	 */
	private String[] helpLines, storyLines;
	/**
	 * Replaced in the constructor by the number of font lines that fit in the screen height minus
	 * 80.
	 */
	private int visibleLines = 7;

	private int storyProgress = 0;

	public int chapterNumber=1;// 章节
	public GameScreen gameScreen;
	private Image backgroundImage;
	/**
	 * The meaning of each slot depends on the scene that loaded it: for the main menu, 0 is the
	 * background, 1 the highlight strip, 2 the label strip and 3 the side image.
	 */
	private Image[] spriteImages;
	int storyScroll = 0;
	int dialogStep = 0;
	/**
	 * Typewriter state for drawWrappedText: while lineFinished is true, characters are measured
	 * but not drawn, so the rest of a page is laid out in one call.
	 */
	private boolean lineFinished = false;
	private int charIndex = 0;
	/**
	 * Holds, as Strings, the content index where each line of the current page ends; the page's
	 * first line starts at pageStart.
	 */
	private Vector lineBreaks;
	private boolean pageFull = false;
	private boolean textEnd = false;
	private int pageIndex = 0;					
	private int pageStart = 0;
	private int waitTicks = 0;// 文字播放等待时间
	private int pageCount;//文字播放页面
	private int gameMenuCursor;
	private Image logoImage, outImage, exitImage;
	private TitleScene currentScene;
	private boolean logoDone = false;
	public static boolean paused = false;

	/**
	 * The title scene is created and the loop thread started before visibleLines is computed, so
	 * the first frames may use the default of 7. For example, a 16-pixel font gives (320 - 80) /
	 * 16 = 15 lines.
	 */
	public GameCanvas(MIDgame midlet) {

		this.setFullScreenMode(true);
		this.midlet = midlet;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		changeScene(SCENE_TITLE);
		
		
		gameThread=new Thread(this);
		gameThread.start();
		visibleLines = (screenHeight - 80) / font.getHeight();
	}

	private void paintScene(Graphics g) {
		currentScene.paint(g);
	}

	/**
	 * The prompt is drawn only when frameCounter / 4 is even, so it shows for 4 frames and hides
	 * for 4, about 200 ms each at 50 ms per frame.
	 */
	private void paintPressAnyKey(Graphics g) {

		g.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2,
				(screenHeight - backgroundImage.getHeight()) / 2, 0);
		g.setColor(0x000000);
		String msg = "按任意键继续";
		if (frameCounter / 4 % 2 == 0) {
			GraphicsUtil.drawOutlinedString(g, msg, (screenWidth - font.stringWidth(msg)) / 2,
					screenHeight - font.getHeight() - 4, 0,
					0xffffff, 0);

		}

	}

	/**
	 * Builds the help text (showContact false) or the contact text (true) only when helpLines is
	 * null, wraps it to screenWidth - 60 pixels (180 at 240 wide), and resets scrollOffset at that
	 * point. The up and down hint appears only when there are more lines than visibleLines.
	 */
	private void paintTextPanel(Graphics g, int x, int y, Image background, boolean showContact) {

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, (screenWidth - background.getWidth()) / 2,
				(screenHeight - background.getHeight()) / 2, 0);

		if (!showContact) {
			if (helpLines == null) {
				scrollOffset = 0;
				String text = "[应用名称]\n迷镇-逝去的记忆\n[版本号]\n1.0.0\n";

				text += "[内容简介]\n";
				text += "　　德尔克伦在遭受了猛烈的撞击后慢慢苏醒过来，但眼前的景象却把他惊呆了。一滴还在散发着生命气息的鲜血从额头流到眼角模糊了视线，赶忙用手拭去，可眼前的景象并未改变，期望从噩梦中惊醒的他失望了，随之错愕也变成了恐怖，现在他只有一个念头：我要从这个荒凉的地方逃出去";

				text += "\n[操作说明]\n";

				text +="　　2、4、6、8键或导航键控制指针上、左、右、下移动，1键调出/关闭道具栏，5键或确认键确定，右软键调出系统菜单。\n";
				helpLines = GraphicsUtil.wrapText(text, screenWidth - 60);
			}

		} else {

			if (helpLines == null) {
				scrollOffset = 0;
				String text = "[应用名称]\n迷镇-逝去的记忆\n[版本号]\n1.0.0\n";

				text += "[公司信息]\n";
				text += "示例软件工作室";

				text += "\n[客服电话]\n";
				text += "0000-00000000";

				text += "\n[客服邮箱]\n";
				text += "service@studio.example\n";

				helpLines = GraphicsUtil.wrapText(text, screenWidth - 60);
			}

		}
		g.setColor(0, 0, 0);
		GraphicsUtil.drawTextList2(g, helpLines, x, y, scrollOffset, visibleLines, font);
		GraphicsUtil.drawOutlinedString(g, "返回", screenWidth - font.stringWidth("返回") - 10,
				screenHeight - font.getHeight() - 4, 0, 0xffffff,
				0);

		if (helpLines.length > visibleLines) {
			GraphicsUtil.drawOutlinedString(g, "上翻　　　下翻",
					(screenWidth - font.stringWidth("上翻　　　下翻")) / 2,
					screenHeight - font.getHeight() - 4, 0,
					0xffffff, 0);

		}

	}

	private void paintMainMenu(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(spriteImages[0], (screenWidth - spriteImages[0].getWidth()) / 2,
				(screenHeight - spriteImages[0].getHeight()) / 2, 0);
		g.drawImage(spriteImages[3], 15, (screenHeight - spriteImages[3].getHeight()) / 2, 0);

		// Each row is {srcX, srcY, width, height} of a label in the strip image. The row order
		// matches the menuCursor cases in updateMainMenu: 0 intro, 1 exitGame(true), 2 settings, 3
		// about, 4 help, 5 exit.
		int[][] menuItems = { { 0, 0, 105, 19 },
				{ 0, 108, 105, 20 }, { 0, 21, 105, 21 },
				{ 0, 43, 105, 20 }, { 0, 65, 105, 21 },
				{ 0, 88, 105, 19 } };

		// Rows are spaced 30 pixels apart, starting 5 pixels below the top of the vertically
		// centred side image; the selected row is then overdrawn from the highlight strip using
		// the same source rectangle.
		for (int i = 0; i < menuItems.length; ++i) {
			g.drawRegion(spriteImages[2], menuItems[i][0], menuItems[i][1], menuItems[i][2], menuItems[i][3], 0,
					120, (screenHeight - spriteImages[3].getHeight()) / 2 + 5 + i * 30, 0);
		}

		g.drawRegion(spriteImages[1], menuItems[menuCursor][0], menuItems[menuCursor][1], menuItems[menuCursor][2],
				menuItems[menuCursor][3], 0, 120, (screenHeight - spriteImages[3].getHeight()) / 2 + 5 + menuCursor * 30,
				0);
	}

	private void paintSettings(Graphics g, Image background) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, (screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2,
				0);

		// Shows the current musicOn value. Toggling it in updateSettings takes effect on the next
		// frame, when run calls playMusic or stopMusic.
		if (musicOn)
			GraphicsUtil.drawOutlinedString(g, "音乐：<开>", (screenWidth - font.stringWidth("音乐：<开>")) / 2,
					(screenHeight - font.getHeight()) / 2 - 20, 0, 0xffffff, 0);
		else
			GraphicsUtil.drawOutlinedString(g, "音乐：<关>", (screenWidth - font.stringWidth("音乐：<开>")) / 2,
					(screenHeight - font.getHeight()) / 2 - 20, 0, 0xffffff, 0);

		String text = "<按左右键调整>";
		GraphicsUtil.drawOutlinedString(g, text, (screenWidth - font.stringWidth(text)) / 2,
				(screenHeight - font.getHeight()) / 2 + 20, 0, 0xffffff, 0);

		GraphicsUtil.drawOutlinedString(g, "返回", screenWidth - font.stringWidth("返回") - 10,
				screenHeight - font.getHeight() - 4, 0, 0xffffff,
				0);

	}

	private void paintMusicPrompt(Graphics g) {
		String message = "是否开启音乐？";
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2,
					(screenHeight - backgroundImage.getHeight()) / 2, 0);
		}
		g.setColor(0xffffff);
		GraphicsUtil.drawOutlinedString(g, message, (screenWidth - font.stringWidth(message)) / 2,
				(screenHeight - font.getHeight()) / 2, 0, 0xffffff, 0);

		g.setColor(0xffffff);
		GraphicsUtil.drawOutlinedString(g, "是", 10, screenHeight - font.getHeight() - 4, 0, 0xffffff, 0);
		GraphicsUtil.drawOutlinedString(g, "否", screenWidth - font.stringWidth("否") - 10,
				screenHeight - font.getHeight() - 4, 0, 0xffffff,
				0);

	}

	/**
	 * The top-level scene is chosen by sceneId. SCENE_GAME hands off to gameSceneId. The
	 * pause banner is drawn last so it covers any scene.
	 */
	protected void paint(Graphics g) {

		g.setFont(font);

		switch (sceneId) {
		case SCENE_TITLE:
			paintScene(g);
			break;

		case SCENE_MUSIC_PROMPT:
			paintMusicPrompt(g);
			break;
		case SCENE_PRESS_ANY_KEY:
			paintPressAnyKey(g);
			break;

		case SCENE_MAIN_MENU:
			paintMainMenu(g);
			break;

		case SCENE_EXIT:
			paintExit(g);
			break;

		case SCENE_SETTINGS:
			paintSettings(g, backgroundImage);
			break;

		case SCENE_HELP:
			paintTextPanel(g, 30, 10, backgroundImage, false);
			break;
		case SCENE_INTRO:
			paintDialog(g);
			break;
		case SCENE_ENDING:
			paintStory(g, false);
			break;
		case SCENE_ABOUT:
			paintTextPanel(g, 30, 40, backgroundImage, true);
			break;
		case SCENE_GAME:
			paintGameScene(g);
			break;
		}
		// The clip is reset before the pause banner is drawn, so any clip left by a scene cannot
		// cut the banner off.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xff0000);
		g.setColor(0, 0, 0);
		if (paused) {
			g.setColor(0, 0, 0);
			g.fillRect(0, (screenHeight - font.getHeight()) / 2, screenWidth, font.getHeight());
			g.setColor(255, 255, 255);
			g.drawString("按5键继续", (screenWidth - font.stringWidth("按5键继续")) / 2,
					(screenHeight - font.getHeight()) / 2, 0);
		}

	}

	/**
	 * Wraps the ending text once per scene entry to screenWidth - 80 pixels and draws it at y =
	 * screenHeight - storyScroll. As scrollStory raises storyScroll, the block rises from the
	 * bottom edge.
	 */
	private void paintStory(Graphics g, boolean leftPressed) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		try {
			if (storyLines == null) {
				storyScroll = 0;
				storyLines = GraphicsUtil
						.wrapText(
								"　　伴随着沉重而又悠远的钟声和内心极度的恐惧和急切，大脑一片空白的他驾驶着汽车在街道上飞一般的奔驰着，遗憾的是直到他将小镇远远的抛在后面，他还在不断的追问：我是怎么来到这里的？那个小镇是什么地方？前面又是什么地方……\n",
								screenWidth - 80);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		GraphicsUtil.drawTextList2(g, storyLines, 30, screenHeight - storyScroll, 0, 40, font);
	}

	private void paintDialog(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Each step shows one line. Steps 0 to 4 pass 0 as endAction, so paintDialogLine just
		// advances to the next step; step 5 passes 1 and ends the intro.
		switch (dialogStep) {
		case 0:
			paintDialogLine(g, "...........", 0);
			break;
		case 1:
			paintDialogLine(g, "上帝保佑，这是什么地方…", 0);
			break;
		case 2:
			paintDialogLine(g, "这个梦真是太可怕了…", 0);
			break;
		case 3:
			paintDialogLine(g, "噢上帝！我的头…", 0);
			break;
		case 4:
			paintDialogLine(g, "疼得要命。", 0);
			break;
		case 5:
			paintDialogLine(g, "这…这不是梦…", 1);
			break;
		}
	}

	/**
	 * Called once per frame with the same content. The first loop redraws the lines already broken
	 * on the current page, and the second reveals the text one character per call. For a
	 * 3-character line that fits, charIndex runs 0 to 3 over successive calls; when it reaches 4,
	 * a break at index 3 is stored and textEnd is set. Any exception from parsing or substring
	 * indices is swallowed, so a bad index only skips the redraw for that frame.
	 */
	public void drawWrappedText(Graphics g, String content, int x, int y, int maxWidth, int color, int linesPerPage) {
		if (lineBreaks == null) {
			lineBreaks = new Vector();
		}

		int contentLength = content.length();
		int textWidth;
		int height = 0;
		int i;

		// redraw the lines already laid out on this page
		try {
			for (i = 0; i < lineBreaks.size(); i++) {
				int nextIndex;

				if (i == 0) {
					nextIndex = 0;

					if (pageIndex != 0) {
						nextIndex = pageStart;
					}
				} else {
					nextIndex = Integer.parseInt((String) lineBreaks.elementAt(i - 1));
				}

				int lastIndex;

				if (i == 0) {
					lastIndex = Integer.parseInt((String) lineBreaks.elementAt(i));
				} else {
					lastIndex = Integer.parseInt((String) lineBreaks.elementAt(i));
				}

				textWidth = drawCharRun(g, content.substring(nextIndex, lastIndex), x, y, color);
				y += font.getHeight();
			}
		} catch (Exception e) {
		}

		// reveal one more character per call, or the whole page once the line is finished
		while (!textEnd && !pageFull) {
			// The line being revealed starts at the last stored break, or at pageStart when this
			// page has no break yet.
			if (lineBreaks.size() > 0) {
				int prevIndex = Integer.parseInt((String) lineBreaks.elementAt(lineBreaks.size() - 1));
				textWidth = drawCharRun(g, content.substring(prevIndex, charIndex), x, y, color);
				charIndex++;
			} else {
				textWidth = drawCharRun(g, content.substring(pageStart, charIndex), x, y, color);
				charIndex++;
			}

			if (charIndex > contentLength) {
				lineBreaks.addElement("" + (charIndex - 1));
				lineFinished = false;
				textEnd = true;
			}

			// A line breaks once its measured width reaches maxWidth. The page is marked full when a
			// break is added while linesPerPage - 1 breaks already exist, so with linesPerPage = 2 a
			// page holds two lines.
			if (textWidth >= maxWidth) {
				if (lineBreaks.size() >= linesPerPage - 1) {
					lineBreaks.addElement("" + charIndex);
					lineFinished = false;
					pageFull = true;
				} else {
					lineBreaks.addElement("" + charIndex);
				}
			}

			// In typewriter mode this exits after one character per frame. Once lineFinished is
			// true, the loop keeps laying out characters until the page fills or the text ends,
			// and both of those clear lineFinished again.
			if (!lineFinished) {
				break;
			}
		}
	}

	/**
	 * Returns the summed advance width of str. The width is measured even when drawing is
	 * suppressed, so layout stays the same whether characters are shown or skipped.
	 */
	private int drawCharRun(Graphics g, String str, int x, int y, int color) {
		int strLength = str.length();
		int totalWidth = 0;

		for (int i = 0; i < strLength; i++) {
			g.setColor(color);

			if (!lineFinished) {
				g.drawChar(str.charAt(i), x, y, 0);
			}

			// The width grows whether or not the glyph was drawn, so break positions found in skip
			// mode match those found when drawing character by character.
			x += font.charWidth(str.charAt(i));
			totalWidth += font.charWidth(str.charAt(i));
		}

		return totalWidth;
	}

	/**
	 * Meant for a key press during text playback. At the end of the text it resets all reveal
	 * state and counts a page; on a full page it starts the next page at charIndex; otherwise it
	 * sets lineFinished so the next drawWrappedText call skips ahead to the end of the page.
	 */
	public void advanceText() {
		if (textEnd) {
			pageCount++;
			lineBreaks.removeAllElements();
			charIndex = 0;
			pageStart = 0;
			pageIndex = 0;
			pageFull = false;
			textEnd = false;
			waitTicks = 0;
			lineFinished = false;
		} else if (pageFull) {
			waitTicks = 0;
			pageIndex++;
			pageStart = charIndex;
			lineBreaks.removeAllElements();
			pageFull = false;
			textEnd = false;
		} else {
			lineFinished = true;
		}
	}


	/**
	 * Passes maxWidth = screenWidth with x already centred on the message width, so a line that
	 * fits the screen never breaks and only textEnd ends it. After the text ends, it waits 20
	 * frames (about one second) and then runs GraphicsUtil.fadeIn each frame until it returns
	 * true, then moves on to the next step.
	 */
	private void paintDialogLine(Graphics g, String msg, int endAction) {
		GraphicsUtil.fillAlphaRect(g, 0xFFFFFF, 0, 0, screenWidth, screenHeight, 255);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawWrappedText(g, msg, (screenWidth - font.stringWidth(msg)) / 2, (screenHeight - font.getHeight()) / 2, screenWidth, 0xFFFFFF, 2);
		if (textEnd) {
			if (waitTicks < 20) {
				waitTicks++;
			} else {
				if (GraphicsUtil.fadeIn(g, 0, true, 5)) {
					dialogStep++;
					GraphicsUtil.resetState();
					lineBreaks.removeAllElements();
					charIndex = 0;
					pageStart = 0;
					pageIndex = 0;
					pageFull = false;
					textEnd = false;
					waitTicks = 0;
					// endAction 1 marks the last dialog line. The dialog restarts at step 0 and
					// the canvas switches to SCENE_START_GAME, whose next update calls startGame.
					if (endAction == 1) {
						dialogStep = 0;
						GraphicsUtil.resetState();
						changeScene(SCENE_START_GAME);
					}
				}
			}
		} else if (pageFull) {
			if (waitTicks < 20) {
				waitTicks++;
			} else {
				waitTicks = 0;
				pageIndex++;
				pageStart = charIndex;

				lineBreaks.removeAllElements();
				pageFull = false;
				textEnd = false;
			}
		}
	}
	
	/**
	 * Apart from game play and the game menu, these inner panels use spriteImages[2] as their
	 * background. Those images are loaded by setScene(SCENE_GAME_MENU), so each panel must be
	 * entered from the game menu.
	 */
	private void paintGameScene(Graphics g) {
		switch (gameSceneId) {
		case SCENE_ABOUT:
			paintTextPanel(g, 30, 40, spriteImages[2], true);
			break;
		case SCENE_GAME_HELP:
			paintTextPanel(g, 30, 10, spriteImages[2], false);
			break;
		case SCENE_SOUND_TOGGLE:
			paintSettings(g, spriteImages[2]);
			break;
		case SCENE_CONFIRM_RETURN:
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(spriteImages[2], (screenWidth - spriteImages[2].getWidth()) / 2,
					(screenHeight - spriteImages[2].getHeight()) / 2, 0);

			GraphicsUtil.drawOutlinedString(g, "是否返回主菜单？",
					(screenWidth - font.stringWidth("是否返回主菜单？")) / 2,
					(screenHeight - font.getHeight()) / 2, 0,
					0xffffff, 0);
			GraphicsUtil.drawOutlinedString(g, "是", 10, screenHeight - font.getHeight() - 4, 0,
					0xffffff, 0);
			GraphicsUtil.drawOutlinedString(g, "否", screenWidth - font.stringWidth("否") - 10,
					screenHeight - font.getHeight() - 4, 0, 0xffffff, 0);
			break;
		case SCENE_GAME_PLAY:
			if (gameScreen != null) {
				gameScreen.paint(g);
			}
			break;
		case SCENE_GAME_MENU:
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(spriteImages[2], (screenWidth - spriteImages[2].getWidth()) / 2,
					(screenHeight - spriteImages[2].getHeight()) / 2, 0);
			g.drawImage(spriteImages[3], 15, (screenHeight - spriteImages[3].getHeight()) / 2, 0);
			// Source rectangles in the game-menu label strip (spriteImages[0]). Their order
			// matches the gameMenuCursor cases in updateGameMenu: resume, sound, help, about,
			// return to the main menu.
			int[][] rects = { { 0, 0, 104, 20 }, { 0, 21, 104, 21 }, {
					0, 43, 104, 21 },
					{ 0, 66, 104, 19 }, { 0, 87, 104, 21 } };
			for (int i = 0; i < rects.length; ++i) {
				g.drawRegion(spriteImages[0], rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0, 120,
						(screenHeight - spriteImages[3].getHeight()) / 2 + 5 + i * 30, 0);
			}

			g.drawRegion(spriteImages[1], rects[this.gameMenuCursor][0], rects[this.gameMenuCursor][1],
					rects[this.gameMenuCursor][2], rects[this.gameMenuCursor][3], 0, 120,
					(screenHeight - spriteImages[3].getHeight()) / 2 + 5 + this.gameMenuCursor * 30, 0);
		}

	}


	/**
	 * A frame runs only once at least frameDelayMs has passed, and Thread.yield lets other threads
	 * run in between. serviceRepaints blocks until paint finishes, so updates and paints never
	 * overlap. Every exception is swallowed so the loop keeps running.
	 */
	public void run() {
		long lastTime = 0;

		while (true) {
			Thread.yield();
			try {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastTime >= frameDelayMs) {
					lastTime = System.currentTimeMillis();
					// While paused, nothing updates and music is not touched, but repaint still
					// runs so the pause banner stays on screen.
					if (!paused)
						updateScene();
					repaint();
					serviceRepaints();
					frameCounter++;
					if (frameCounter > 600) {
						frameCounter = 0;

					}
					// Music is brought in line with musicOn every frame, so changing that flag is
					// enough to start or stop playback.
					if (!paused) {
						if (!musicOn) {
							stopMusic();
						} else {

							playMusic();
						}
					}
				}

			} catch (Exception e) {
			}

		}
	}


	/**
	 * Switches the inner scene (gameSceneId) shown while sceneId is SCENE_GAME; sceneId is
	 * left unchanged. Both branches replace spriteImages. For the menu panel, index 0 is the label
	 * strip, 1 the highlight strip, 2 the background and 3 the side image, matching paintGameScene.
	 */
	private void setScene(int id) {
		frameCounter = 0;
		helpLines = null;
		switch (id) {
		// Game play loads the current chapter's image and the background into GraphicsUtil image
		// slots 0 and 1, and drops spriteImages. The game menu frees those slots when a game
		// exists, so resuming play reloads them here.
		case SCENE_GAME_PLAY:
			this.spriteImages = null;
			GraphicsUtil.loadImageSlot(0, "drawimage/m" + this.chapterNumber);
			GraphicsUtil.loadImageSlot(1, "drawimage/beijing");

			// Input is accepted again whenever play is entered or resumed.
			inputLocked = false;
			break;

		case SCENE_GAME_MENU:
			if (gameScreen != null) {
				GraphicsUtil.images[0] = null;
				GraphicsUtil.images[1] = null;
			}

			this.spriteImages = null;
			this.spriteImages = new Image[4];
			this.spriteImages[0] = GraphicsUtil.loadImage("drawimage/zi3");
			this.spriteImages[1] = GraphicsUtil.loadImage("drawimage/zi4");
			this.spriteImages[2] = GraphicsUtil.loadImage("drawimage/beijing");
			this.spriteImages[3] = GraphicsUtil.loadImage("drawimage/zi2");
			break;
		}

		this.gameSceneId = id;

	}

	/**
	 * sceneId is set before the images load, because SCENE_GAME calls setScene, which works
	 * against the new state. Keys are cleared so the press that caused the switch is not seen
	 * again by the new scene.
	 */
	public void changeScene(int id) {

		sceneId = id;

		frameCounter = 0;
		clearKeys();

		helpLines = null;
		
		storyLines = null;
		storyScroll = 0;
		currentScene=null;
		storyProgress = 0;

		switch (id) {

		case SCENE_TITLE:
			// A new TitleScene is created on every entry into the title scene; updateTitle
			// releases it when it stops running.
			currentScene = new TitleScene(midlet, midlet.gameCanvas);
			break;
	
		case SCENE_ABOUT:
			this.spriteImages = null;
			this.backgroundImage = null;
			this.backgroundImage = GraphicsUtil.loadImage("drawimage/beijing");
			break;
		case SCENE_MUSIC_PROMPT:
			this.backgroundImage = null;
			this.backgroundImage = GraphicsUtil.loadImage("drawimage/beijing");
			break;
		case SCENE_PRESS_ANY_KEY:
			this.backgroundImage = null;
			this.backgroundImage = GraphicsUtil.loadImage("drawimage/renyi");

			break;
		case SCENE_MAIN_MENU:
			backgroundImage = null;
			spriteImages = null;
			spriteImages = new Image[4];
			this.spriteImages[0] = GraphicsUtil.loadImage("drawimage/beijing");
			this.spriteImages[1] = GraphicsUtil.loadImage("drawimage/zi0");
			this.spriteImages[2] = GraphicsUtil.loadImage("drawimage/zi1");
			this.spriteImages[3] = GraphicsUtil.loadImage("drawimage/zi2");
			
			break;
		case SCENE_SETTINGS:
			spriteImages = null;
			this.backgroundImage = null;
			this.backgroundImage = GraphicsUtil.loadImage("drawimage/beijing");
			 
			break;
		case SCENE_HELP:
			spriteImages = null;
			this.backgroundImage = null;
			this.backgroundImage = GraphicsUtil.loadImage("drawimage/beijing");
			break;
		case SCENE_INTRO:
			spriteImages = null;
			backgroundImage = null;

			break;
		// Leaving the game for the ending frees the GameScreen's images and drops the reference.
		case SCENE_ENDING:
			if (gameScreen != null) {
				gameScreen.releaseImages();
				gameScreen = null;
			}
			break;
		case SCENE_START_GAME:
			this.backgroundImage = null;

			this.spriteImages = null;
			break;
		case SCENE_GAME:
			setScene(SCENE_GAME_PLAY);
			break;
		}
	}

	/**
	 * Exit has two stages chosen by logoDone: first the logo with two buttons and their icons,
	 * then the out image with text labels. Images are loaded only when first needed, and all
	 * source rectangles are cut from the single exitImage strip.
	 */
	private void paintExit(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (exitImage == null) {
			exitImage = GraphicsUtil.loadImage("logo/exit");
		}
		if (!logoDone) {
			if (logoImage == null) {

				logoImage = GraphicsUtil.loadImage("logo/last");
			}
			g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2,
					(screenHeight - logoImage.getHeight()) / 2, 0);
			g.drawRegion(exitImage, 0, 0, 39, 19, 0, 10,
					screenHeight - 40, 0);
			g.drawRegion(exitImage, 39, 0, 39, 19, 0, screenWidth - 49,
					screenHeight - 40, 0);

			g.drawRegion(exitImage, 78, 5, 13, 13, 0, 10 + 13, screenHeight - 40 + 3, 0);
			g.drawRegion(exitImage, 92, 6, 12, 12, 0, screenWidth - 49 + 13, screenHeight - 40 + 3, 0);
		} else {
			if (outImage == null) {

				outImage = GraphicsUtil.loadImage("logo/out");
			}
			g.drawImage(outImage, (screenWidth - outImage.getWidth()) / 2,
					(screenHeight - outImage.getHeight()) / 2, 0);

			g.drawRegion(exitImage, 0, 0, 39, 19, 0, 10,
					screenHeight - 40, 0);
			g.drawRegion(exitImage, 39, 0, 39, 19, 0, screenWidth - 49,
					screenHeight - 40, 0);

			g.drawRegion(exitImage, 104, 4, 29, 14, 0, 10 + 5, screenHeight - 40 + 3, 0);
			g.drawRegion(exitImage, 133, 4, 29, 13, 0, screenWidth - 49 + 5, screenHeight - 40 + 3, 0);

		}

	}

	private void updateTitle() {
		if (keySoftLeft) {
			
			clearKeys();
			// Soft keys are passed on to the title scene as the GraphicsUtil key codes it expects,
			// after the flags are cleared.
			currentScene.handleKey(GraphicsUtil.softLeftKey);
		}
		if (keySoftRight) {
			
			clearKeys();
			currentScene.handleKey(GraphicsUtil.softRightKey);
		}
		// When the title scene finishes, its music choice becomes musicOn. The run loop then
		// starts or stops the player on its next frame.
		if(!currentScene.running) {
			
			keySoftLeft=false;
			musicOn=currentScene.musicChoice;
			currentScene.release();
			currentScene = null;
			changeScene(SCENE_PRESS_ANY_KEY);
		}
	}
	private void updateMainMenu() {
		if (keyUp) {
			clearKeys();
			// The cursor wraps over the 6 rows: up from 0 goes to 5, and down from 5 goes to 0.
			menuCursor--;
			if (menuCursor < 0)
				menuCursor = 5;
		}
		if (keyDown) {
			clearKeys();
			menuCursor++;
			if (menuCursor > 5)
				menuCursor = 0;
		}
		if (keySelect || keySoftLeft) {
			clearKeys();
			switch (menuCursor) {
			case 0:
				changeScene(SCENE_INTRO);
				break;
			case 1:
				exitGame(true);
				break;

			case 2:
				changeScene(SCENE_SETTINGS);
				break;
			case 3:
				changeScene(SCENE_ABOUT);
				break;
			case 4:
				changeScene(SCENE_HELP);
				break;
			case 5:
				changeScene(SCENE_EXIT);

				break;

			}
		}

	}

	private void updateSettings() {
		if (keyLeft || keyRight) {
			clearKeys();
			musicOn = !musicOn;
		}
		if (keySoftRight) {
			clearKeys();
			changeScene(SCENE_MAIN_MENU);
		}

	}


	/**
	 * Down scrolls only while scrollOffset is below GraphicsUtil.maxScroll - visibleLines + 3, and
	 * only once maxScroll is at least visibleLines. For example, maxScroll 20 with 15 visible
	 * lines allows offsets up to 8.
	 */
	private void updateTextPanel() {
		if (keyUp) {
			clearKeys();
			if (scrollOffset > 0)
				scrollOffset--;

		}
		if (keyDown) {
			clearKeys();
			if (GraphicsUtil.maxScroll >= visibleLines) {
				if (scrollOffset < GraphicsUtil.maxScroll - visibleLines + 3) {
					scrollOffset++;
				}
			}
		}
		if (keySoftRight) {
			clearKeys();
			changeScene(SCENE_MAIN_MENU);
		}
	}

	/**
	 * Reached by updating SCENE_START_GAME. The GameScreen must exist before changeScene, because
	 * the inner game-play scene paints and updates through gameScreen.
	 */
	private void startGame(){
	chapterNumber=1;
	gameScreen = new GameScreen(this);
	changeScene(SCENE_GAME);

	}
	/**
	 * Left soft key turns music on and right turns it off; both then move to the press-any-key
	 * screen.
	 */
	private void updateMusicPrompt() {

		if (keySoftLeft) {
			keySoftLeft=false;
			musicOn = true;
			changeScene(SCENE_PRESS_ANY_KEY);
		} 
		if (keySoftRight) {
			keySoftRight=false;
			musicOn = false;
			changeScene(SCENE_PRESS_ANY_KEY);
		}

		resetMusic(0);

	}

	private void updateScene() {
		switch (sceneId) {
		case SCENE_TITLE:
			updateTitle();
			break;

		case SCENE_MUSIC_PROMPT:
			updateMusicPrompt();
			break;

		case SCENE_PRESS_ANY_KEY:
			// Any key, mapped or not, sets anyKeyHeld, so any press leaves this screen.
			if (anyKeyHeld) {
				clearKeys();
				changeScene(SCENE_MAIN_MENU);
			}
			break;
		case SCENE_MAIN_MENU:
			updateMainMenu();
			break;
		case SCENE_EXIT:
			updateExit();
			break;

		case SCENE_SETTINGS:
			updateSettings();
			break;

		case SCENE_HELP:
			updateTextPanel();
			break;
		case SCENE_ENDING:
			scrollStory();
			break;

		case SCENE_ABOUT:
			updateTextPanel();
			break;

		case SCENE_START_GAME:
			startGame();
			break;
			
		case SCENE_GAME:
			updateGameScene();
		}
	}
	/**
	 * In stage one, the right soft key clears keys before setting logoDone. The second block below
	 * runs in this same call, so without the clear the same press would exit at once.
	 */
	private void updateExit() {
		if (!logoDone) {
			if (keySoftLeft) {
				clearKeys();
				changeScene(SCENE_MAIN_MENU);
				// Stage-one images are dropped when going back so the next visit reloads them;
				// changeScene has already cleared the keys.
				exitImage = null;
				outImage = null;
				logoImage = null;
			}
			if (keySoftRight) {
				clearKeys();
				logoDone = true;
				logoImage = null;
			}
		}

		// Second stage: left soft key exits via exitGame(true), right soft key exits without the
		// platform request.
		if (logoDone) {
			if (keySoftLeft) {
				clearKeys();
				exitGame(true);
			}
			if (keySoftRight) {
				clearKeys();
				exitGame(false);
			}
		}
	}
	/**
	 * Music is stopped before leaving. With openUrl set, platformRequest is issued before
	 * destroyApp, which runs even when the request fails.
	 */
	public void exitGame(boolean openUrl) {

		try {
			if (openUrl) {
				if (musicOn) {
					musicOn = false;
					stopMusic();
				}
				try {
					this.midlet.platformRequest("http://portal.example/go/game");
				} catch (Exception ex) {
				}
				midlet.destroyApp(false);
			} else {
				if (musicOn) {
					musicOn = false;
					stopMusic();
				}
				this.midlet.destroyApp(false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Scrolls 2 pixels per frame until the last line has moved 4 lines past the top. For example,
	 * 10 lines at a 16-pixel font stop at (10 + 4) * 18 = 252 pixels, about 6.3 seconds. Nothing
	 * moves until paintStory has built storyLines, because the first update of the scene runs
	 * before its first paint.
	 */
	private void scrollStory() {
		if (this.storyLines != null) {
			if (storyScroll < storyLines.length * (font.getHeight() + 2) + 4 * (font.getHeight() + 2)) {
				storyScroll += 2;
			} else {
				storyScroll = 0;

				changeScene(SCENE_MAIN_MENU);
			}
		}
	}

	/**
	 * The game updates before the soft key is checked, so the frame that opens the menu still
	 * advances the game once.
	 */
	private void updateGamePlay() {
		if (this.gameScreen != null) {
			this.gameScreen.update();
		}
		if (keySoftRight) {
			clearKeys();
			setScene(SCENE_GAME_MENU);
			return;
			
		}

		
	}

	private void updateGameScene() {
		switch (gameSceneId) {
		case SCENE_GAME_MENU:
			updateGameMenu();
			break;
		case SCENE_SOUND_TOGGLE:
			// The in-game sound panel toggles musicOn just as the main settings screen does, but
			// the right soft key returns to the game menu rather than the main menu.
			if(keyLeft||keyRight) {
				clearKeys();
				musicOn=!musicOn;	
				}
				if(keySoftRight) {
					clearKeys();
					setScene(SCENE_GAME_MENU);
				}
			break;
		case SCENE_GAME_PLAY:
			updateGamePlay();
			break;
		case SCENE_ABOUT:
			if (keyUp) {
				clearKeys();
				if (scrollOffset > 0)
					scrollOffset--;

			}
			if (keyDown) {
				clearKeys();
				if (GraphicsUtil.maxScroll >= visibleLines) {
					if (scrollOffset < GraphicsUtil.maxScroll - visibleLines + 3) {
						scrollOffset++;
					}
				}
			}
			if (keySoftRight) {
				clearKeys();
				setScene(SCENE_GAME_MENU);
			}
			
			break;
		case SCENE_GAME_HELP:
			if (keyUp) {
				clearKeys();
				if (scrollOffset > 0)
					scrollOffset--;

			}
			if (keyDown) {
				clearKeys();
				if (GraphicsUtil.maxScroll >= visibleLines) {
					if (scrollOffset < GraphicsUtil.maxScroll - visibleLines + 3) {
						scrollOffset++;
					}
				}
			}
			if (keySoftRight) {
				clearKeys();
				setScene(SCENE_GAME_MENU);
			}
			break;

		// Confirming frees the GameScreen before the main menu reloads its own images; declining
		// returns to the game menu.
		case SCENE_CONFIRM_RETURN:
			if (keySoftLeft) {
				clearKeys();

				if (gameScreen != null) {
					gameScreen.releaseImages();
					gameScreen = null;
				} 
				changeScene(SCENE_MAIN_MENU);
			}
			if (keySoftRight) {
				clearKeys();
				setScene(SCENE_GAME_MENU);
			}
			break;
		}

	}

	private void updateGameMenu() {
		if (keyUp) {
			clearKeys();
			// The cursor wraps over the 5 rows, from 0 to 4; the right soft key resumes play at
			// any row.
			gameMenuCursor--;
			if (gameMenuCursor < 0)
				gameMenuCursor = 4;
		}
		if (keyDown) {
			clearKeys();
			gameMenuCursor++;
			if (gameMenuCursor > 4)
				gameMenuCursor = 0;
		}
		if (keySelect || keySoftLeft) {
			clearKeys();
			switch (gameMenuCursor) {
			case 0:
				setScene(SCENE_GAME_PLAY);
				break;

			case 1:
				setScene(SCENE_SOUND_TOGGLE);
				break;
			case 2:
				setScene(SCENE_GAME_HELP);
				break;
			case 3:
				setScene(SCENE_ABOUT);
				break;
			case 4:
				setScene(SCENE_CONFIRM_RETURN);
				break;

			}
		}
		if (keySoftRight) {
			clearKeys();
			setScene(SCENE_GAME_PLAY);
		}

	}

	/**
	 * Pausing stops music only on the first call, but keys are cleared every time. Only the 5 key,
	 * in keyPressed, clears paused.
	 */
	public static void pauseGame() {
		if (!paused) {
			paused = true;
			stopMusic();
		}
		clearKeys();

	}

	/**
	 * Called by the platform when the canvas is hidden; it pauses exactly as pauseGame does.
	 */
	protected void hideNotify() {

		if (!paused) {
			paused = true;
			stopMusic();
		}
		clearKeys();

	}

	public void keyPressed(int keyCode) {
		// Canvas.KEY_NUM5 equals '5', so while paused this press only resumes the game and does
		// not also count as a select.
		if (keyCode == '5' && paused) {
			paused = false;
			return;
		}
		if (paused) {
			return;
		}
		// Presses are ignored while inputLocked is set, which setScene clears on entering play.
		if(inputLocked) return;
		anyKeyHeld = true;
		switch (keyCode) {
		case Canvas.KEY_NUM2:
		case GraphicsUtil.upKey:
			keyUp = true;
			break;
		case Canvas.KEY_NUM1:
			key1 = true;
			break;
		case Canvas.KEY_NUM3:
			key3 = true;
			break;
		case Canvas.KEY_NUM5:
		case GraphicsUtil.fireKey:
			keySelect = true;
			break;
		case Canvas.KEY_NUM7:
			key7 = true;
			break;
		case Canvas.KEY_NUM9:
			key9 = true;
			break;
		case Canvas.KEY_NUM4:
		case GraphicsUtil.leftKey:
			keyLeft = true;
			break;
		case Canvas.KEY_NUM6:
		case GraphicsUtil.rightKey:
			keyRight = true;
			break;
		case Canvas.KEY_NUM8:
		case GraphicsUtil.downKey:
			keyDown = true;
			break;
		case '#':
			keyPound = true;
			break;
		case Canvas.KEY_STAR:
			keyStar = true;
			break;
		case Canvas.KEY_NUM0:
			key0 = true;
			break;
		// The literal codes 21 and 22 are also treated as the left and right soft keys.
		case GraphicsUtil.softLeftKey:
		case GraphicsUtil.softLeftKey2:
		case 21:
			keySoftLeft = true;
			break;
		case GraphicsUtil.softRightKey:
		case GraphicsUtil.softRightKey2:
		case 22:
		case GraphicsUtil.backKey:
			keySoftRight = true;
			break;

		}
	}

	/**
	 * Releases are not blocked by pause, so letting go of a key during a pause still clears its
	 * flag. anyKeyHeld is cleared by any release, even while another key is still down.
	 */
	public void keyReleased(int keyCode) {
		if(inputLocked) return;
		anyKeyHeld = false;
		switch (keyCode) {
		case Canvas.KEY_NUM2:
		case GraphicsUtil.upKey:
			keyUp = false;
			break;
		case Canvas.KEY_NUM1:
			key1 = false;
			break;
		case Canvas.KEY_NUM3:
			key3 = false;
			break;
		case Canvas.KEY_NUM5:
		case GraphicsUtil.fireKey:
			keySelect = false;
			break;
		case Canvas.KEY_NUM7:
			key7 = false;
			break;
		case Canvas.KEY_NUM9:
			key9 = false;
			break;
		case Canvas.KEY_NUM4:
		case GraphicsUtil.leftKey:
			keyLeft = false;
			break;
		case Canvas.KEY_NUM6:
		case GraphicsUtil.rightKey:
			keyRight = false;
			break;
		case Canvas.KEY_NUM8:
		case GraphicsUtil.downKey:
			keyDown = false;
			break;
		case '#':
			keyPound = false;
			break;
		case Canvas.KEY_STAR:
			keyStar = false;
			break;
		case Canvas.KEY_NUM0:
			key0 = false;
			break;
		case GraphicsUtil.softLeftKey:
		case GraphicsUtil.softLeftKey2:
		case 21:
			keySoftLeft = false;
			break;
		case GraphicsUtil.softRightKey:
		case GraphicsUtil.softRightKey2:
		case 22:
		case GraphicsUtil.backKey:
			keySoftRight = false;
		}
		
	}

	/**
	 * Handlers call this right after acting, so a held key triggers once instead of on every 50 ms
	 * frame.
	 */
	public static void clearKeys() {
		keySoftLeft = false;
		keySoftRight = false;
		keySelect = false;

		keyUp = false;
		keyDown = false;
		keyLeft = false;
		keyRight = false;
		keyStar = false;
		keyPound = false;
		anyKeyHeld = false;
		key0 = false;
		key1 = false;
		key3 = false;
		key7 = false;
		key9 = false;

	}

	/**
	 * setLoopCount(-1) loops playback indefinitely. The track is read from /Sound/<soundIndex>.mid
	 * only when a new player is created. Nothing starts while paused; the lock on GameCanvas.class,
	 * which stopMusic and resetMusic share, keeps them from closing the player meanwhile.
	 */
	private void playMusic() {
		// Loop count, realize, prefetch and start are called again on every frame while music is
		// on; the resource stream is opened only when a new player is made.
		synchronized (GameCanvas.class) {
			try {
				if (paused)
					return;
				if (player == null) {
					soundStream = getClass().getResourceAsStream("/Sound/" + this.soundIndex + ".mid");
					player = Manager.createPlayer(soundStream, "audio/midi");
				}
				player.setLoopCount(-1);
				player.realize();

				player.prefetch();
				player.start();

			} catch (Exception me) {
			}
		}

	}

	/**
	 * Closes the current player under the shared lock and then records the track number, so the
	 * next playMusic call builds a player for track num.
	 */
	private void resetMusic(int num){
	    synchronized (GameCanvas.class) {
	      try {
	        if (player != null) {
	          player.close();
	          player = null;
	        }
	      } catch (Exception e) {
	      }
	    }
	    this.soundIndex =  num;
	  }
	/**
	 * As a static synchronized method it locks GameCanvas.class, the same lock that playMusic and
	 * resetMusic take. It rewinds, closes and drops the player, so later playback starts from a
	 * fresh player.
	 */
	public static synchronized void stopMusic() {
		try {
			if (player != null) {
				player.stop();
				player.setMediaTime(0L);
				player.close();
				player = null;
			}
		} catch (MediaException localException) {
		}
	}
	/**
	 * Uses strict inequalities, so the rectangle's edges count as outside: with x = 10 and w = 20,
	 * only pX from 11 to 29 is inside.
	 */
	public boolean containsPoint(int pX, int pY, int x, int y, int w, int h) {
		if (pX > x && pX < x + w) {
			if (pY > y && pY < y + h) {
				return true;
			}
		}
		return false;
	}
}
