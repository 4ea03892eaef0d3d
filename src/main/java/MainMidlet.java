/*
 * Entry point: the constructor creates the game canvas and starts it at once on its own thread,
 * startApp makes that canvas current, and exitApp uses the static instance to end the application
 * from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	private static MainMidlet instance;
	
	private static Display display;
	
	private GameCanvas gameScreen;
    private Thread gameThread;
	
	public MainMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		gameScreen = new GameCanvas();
        gameThread = new Thread(gameScreen);
        gameThread.start();
	}
	
	public void startApp() {
		display.setCurrent(gameScreen);
	}
	
	public void pauseApp() {
		
	}
	
	public void destroyApp(boolean unconditional) {
		
	}
	
	public static void exitApp() {
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}
	
}
