import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game screen and ends when the game asks.
 */
public final class MidWrecker extends MIDlet
{
    /** The running MIDlet. */
    static MidWrecker instance;
    /** The game screen, made on the first start. */
    GameScreen game;

    public MidWrecker() {
        MidWrecker.instance = this;
    }

    /**
     * Makes the game screen on the first start and shows it.
     */
    protected final void startApp() {
        if (this.game == null) {
            this.game = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(final boolean unconditional) {
    }

    /**
     * Ends the MIDlet.
     */
    public static void quit() {
        MidWrecker.instance.notifyDestroyed();
    }
}
