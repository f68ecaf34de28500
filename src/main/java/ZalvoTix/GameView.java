package ZalvoTix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that runs a splash sequence, then a fixed-rate frame loop on its own thread.
 * Drawing and updates for each state are left to subclasses.
 */
public abstract class GameView extends GameCanvas implements Runnable {
	
	/** Whether sound is on: on at the start only with saved data, when the splash asks about it. */
	public boolean soundOn = false;
	public boolean showSplash = true;

	/** The current progress of saving data. */
	public byte progress;

	/** The current state of the application. */
	public byte state;
	
	public static byte phase = 0;
	
	/** The saved value of the state, use (-1) if none. */
	public static byte savedState = -1;
	
	/** The screen width. */
	public int screenWidth;

	/** The screen height. */
	public int screenHeight;

	public int halfWidth;
	
	public int halfHeight;
	
	/** The splash screen to show at startup. */
	SplashScreen screen;
	
	/** Is the game layer stopped. */
	public boolean stopped;
	
	/** The common thread for the game modules. */
	public Thread thread;
	
	/** The value of the key pressed. */
	public int keyCode;
	
	public static int currentStage = -1;
	
	public static String separator = "#";

	/** The image to denote the progress of the save. */
	Image progressImage;
	/** The y of the progress bar's middle. */
	public int progressY;
	public boolean fullVersion = false;
	public boolean oneLine = false;
	
	/**
     * Creates the full screen canvas and starts its thread.
     */
	public GameView(int stage) {
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super(false);
		// A stage of -1 means no saved data, so sound starts off; any other value marks saved data,
		// starts sound on and is passed on to the splash screen.
		currentStage = stage;
		if( currentStage == -1)
			soundOn = false;
		else
			soundOn = true;
		setFullScreenMode(true);
		progressImage = ResourceLoader.loadImage("/progress.png");
		// Fixed size rather than the canvas size; the halves become 66 and 88.
		screenWidth = 132;
		screenHeight = 176;
		halfWidth = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
		progressY = halfHeight;
		phase = 0;
		progress = 0;
		// The thread starts inside this constructor, so run() can begin before a subclass
		// constructor has assigned its own fields.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Sets the progress of the saving sequence.
	 */
	public final void setProgress(final int value) {
		// Narrowed to a byte, so only 0 to 127 keep their value; paint caps anything above 100.
		progress = (byte) value;
		repaint();
		serviceRepaints();

		// At 100 the full bar stays up for 100 ms, then progress drops to 0, which hides the bar
		// on the next paint.
		if (progress == 100) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			progress = 0;
		}

	}

	/**
	 * Makes necessary operations when the screen is shown.
	 */
	protected void showNotify() {
		// savedState stays -1 until hideNotify has stored a state.
		if (savedState >= 0) {
			setState(savedState);
		}
	}

	/**
	 * Makes necessary operations when the screen is hidden.
	 */
	protected void hideNotify() {
		// Stored before pausing so showNotify can restore it. The field is static, so all
		// instances share it.
		savedState = state;
		setState(STATE_PAUSE);
	}

	public void run() {
		stopped = false;
		if(showSplash){
			// Show the splash screens, which also load the next stage
			if( soundOn){
				// The "t" text must hold at least six separator-delimited fields, or indexing
				// throws.
				String[] temp = StringUtil.split( StringUtil.loadText("t", 1 ), separator );
				screen = new SplashScreen(this, temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], currentStage);
			}
			else
				screen = new SplashScreen(this, "","","","","","", 0);
			state = STATE_SPLASH;
			
			// Loops until state becomes STATE_TITLE, which the splash requests through setState.
			// Input is handled only while a key is held.
			while (state != STATE_TITLE) {
				if (keyCode != 0) {
					screen.handleInput();
				}
				screen.updateSplash();
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(50);
				}
				catch (Exception ex) {
				}
			}
			
			state = STATE_TITLE;
			
			// Drops every reference to the splash and its image so the following gc can reclaim
			// them before the game loop.
			screen.image = null;	
			screen.title = null;
			screen.leftText = null;
			screen.rightText = null;
			screen.owner = null;
			screen = null;

			Runtime.getRuntime().gc();
			
			try {
				Thread.sleep(50);
			}
			catch (Exception ex) {
			}
		}
		else
			state = STATE_TITLE;

		Runtime.getRuntime().gc();

		try {
			Thread.sleep(50);
		}
		catch (Exception ex) {
		}

		// Each frame targets 30 ms. A frame that took 12 ms sleeps 18 ms; one that took 30 ms or
		// more does not sleep.
		long stop = 0;
		long start = 0;
		long overhead = 0;
		long delay = 0;
		while (!stopped) {
			start = System.currentTimeMillis();

			updateFrame();

			// updateFrame runs in every state, updateGame only during play.
			if (state == STATE_GAME) {
				updateGame();
			}

			repaint();
			serviceRepaints();
			
			stop = System.currentTimeMillis();

			overhead = stop - start;
			delay = 30 - overhead;
			try {
				if (delay > 0) {
					Thread.sleep(delay);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** The splash screen state. */
	public final static byte STATE_SPLASH = 0;

	/** The title screen state. */
	public final static byte STATE_TITLE = 1;

	/** The in-game state. */
	public final static byte STATE_GAME = 2;

	/** The application in pause state. */
	public final static byte STATE_PAUSE = 3;

	/** The options screen state. */
	public final static byte STATE_OPTIONS = 4;

	/** The result screen state. */
	public final static byte STATE_RESULT = 5;

	/** The game in the pause state. */
	public final static byte STATE_PAUSED = 10;

	/**
	 * Handles real time drawing to the game screen.
	 * 
	 * @param g
	 *            The graphics object of the game screen.
	 */
	public void paint(Graphics g) {
		switch (state) {
			case STATE_GAME:
				drawGame(g);
				break;			
			case STATE_SPLASH:
				if (null != screen) {
					screen.drawSplash(g);
				}
				break;
			case STATE_TITLE:
				drawTitle(g);
				break;
			case STATE_PAUSE:
				break;
			case STATE_PAUSED:
				drawPause(g);
				break;
			case STATE_OPTIONS:
				drawOptions(g);
				break;
			case STATE_RESULT:
				drawResult(g);
				break;
		}
		// Resets any clip a state drawer narrowed, so the progress bar can be drawn anywhere on
		// screen.
		g.setClip(0, 0, screenWidth, screenHeight);
		if (progress > 0) {
			if (progress > 100) {
				progress = 100;
			}
			
			g.setColor(220, 220, 220);
			int y = progressImage.getHeight() >> 1;
			// With a 132-pixel width the frame starts at x 31 and is 70 wide; the black track
			// starts at 34 and is 64 wide.
			g.fillRoundRect(((screenWidth - halfWidth) >> 1) - 2, progressY - y - 1 - 2, halfWidth + 4, ((y + 1) << 1) + 4, 4, 4);
			g.setColor(0, 0, 0);
			g.fillRect(((screenWidth - halfWidth) >> 1) + 1, progressY - y, halfWidth - 2, y << 1);
			
			// The clip reveals only the filled part: at 50 on a 64-pixel track, 32 pixels. The
			// image is then tiled across the whole track.
			g.setClip(((screenWidth - halfWidth) >> 1) + 1, progressY - y, progress * (halfWidth - 2) / 100, y << 1);
			for (int i = 0; i <= halfWidth - 2; i += progressImage.getWidth()) {
				g.drawImage(progressImage, ((screenWidth - halfWidth) >> 1) + 1 + i, progressY - y, Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	/** Draws the title screen. */
	public abstract void drawTitle(Graphics g);

	/** Draws the pause screen. */
	public abstract void drawPause(Graphics g);

	/** Draws the in-game graphics. */
	public abstract void drawGame(Graphics g);

	/** Draws the options screen. */
	public abstract void drawOptions(Graphics g);

	/** Draws the result screen. */
	public abstract void drawResult(Graphics g);

	protected void keyPressed(int keyCode) {
		this.keyCode = keyCode;
		// Negative codes are kept as their absolute value, so -5 and 5 act alike.
		if (this.keyCode < 0) {
			this.keyCode = -this.keyCode;
		}
	}

	protected void keyReleased(int keyCode) {
		// Any release clears the code, so only the latest key is tracked.
		this.keyCode = 0;
	}

	/**
	 * Updates the synchronized threads.
	 */
	public abstract void updateFrame();

	/**
	 * Updates the game following a set rate.
	 */
	public abstract void updateGame();

	/** Set the state of the game application. */
	public abstract void setState(int state);
	
	/** Releases the assets when switching level of the game */
	public abstract void releaseAssets();
	
	/** Loads the the stage specified by the value. */
	public abstract void loadStage(int stage);
	
	/** Gets the current stage of the game. */
	public abstract int getStage();

}
