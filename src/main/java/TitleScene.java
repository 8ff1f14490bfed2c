import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first scene: asks whether to turn the music on. It is built inside GameCanvas's
 * constructor, while MIDgame.gameCanvas is still null, so it uses only GameCanvas's static
 * members. The left soft key (-6) answers yes and the right one (-7) no; either clears running.
 */
public class TitleScene {
	public boolean running = true;
	public boolean musicChoice = false;
	private Image background;

	public TitleScene(MIDgame midlet, GameCanvas canvas) {
		background = GraphicsUtil.loadImage("drawimage/beijing");
	}

	public void paint(Graphics g) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		String message = "是否开启音乐？";
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (background != null) {
			g.drawImage(background, (w - background.getWidth()) / 2, (h - background.getHeight()) / 2, 0);
		}
		GraphicsUtil.drawOutlinedString(g, message, (w - GameCanvas.font.stringWidth(message)) / 2,
				(h - GameCanvas.font.getHeight()) / 2, 0, 0xffffff, 0);
		GraphicsUtil.drawOutlinedString(g, "是", 10, h - GameCanvas.font.getHeight() - 4, 0, 0xffffff, 0);
		GraphicsUtil.drawOutlinedString(g, "否", w - GameCanvas.font.stringWidth("否") - 10,
				h - GameCanvas.font.getHeight() - 4, 0, 0xffffff, 0);
	}

	public void handleKey(int keyCode) {
		if (keyCode == GraphicsUtil.softLeftKey || keyCode == GraphicsUtil.softRightKey) {
			musicChoice = (keyCode == GraphicsUtil.softLeftKey);
			running = false;
		}
	}

	public void release() {
		background = null;
	}
}
