/*
 * MIDlet entry point: the constructor stores the instance, fetches the Display and builds the
 * GameCanvas, startApp shows that canvas, pauseApp forwards to GameCanvas.pauseGame, and exit ends
 * the MIDlet through the stored instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MIDgame extends MIDlet{
  static Display display;
  public static GameCanvas gameCanvas;
  public static MIDgame instance;
  public MIDgame()  {
       super();
	instance = this;
	display = Display.getDisplay(this);
	gameCanvas = new GameCanvas(this);
  }
  protected void pauseApp()  {
	GameCanvas.pauseGame();
  }
  protected void startApp() throws MIDletStateChangeException  {
	// Run GameCanvas as Current Display
	Display.getDisplay(this).setCurrent(gameCanvas);
  }
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException  {
	notifyDestroyed();
  }
  /**
   * A second call dereferences the instance that the first call set to null.
   */
  public static void exit() {
	instance.notifyDestroyed();
	instance = null;
  }
}
