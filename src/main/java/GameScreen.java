import ZalvoTix.BitmapFont;
import ZalvoTix.GameView;
import ZalvoTix.ResourceLoader;
import ZalvoTix.SoundPlayer;
import ZalvoTix.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game screen: the menus, the three-lane road where the wrecker hits the cars that come down,
 * and the saved data.
 */
public final class GameScreen extends GameView
{
    /** The font of the menu items. */
    static BitmapFont renderer;
    /** The system font of the footers. */
    static Font font;
    /** The record store that keeps the saved data. */
    static final String STORE = "MidWrecker";
    /** The road colour of each of the seven stages. */
    static final int[] ROAD_COLORS = { 0x303030, 0x204020, 0x402818, 0x182840, 0x383818, 0x301830, 0x183838 };
    /** The width of a lane. */
    static final int LANE = 44;
    /** The height of a car and of the wrecker. */
    static final int CAR = 20;
    /** The top of the wrecker. */
    static final int WRECKER_Y = 146;

    MenuScreen menu;
    Image dotImage;
    SoundPlayer soundPlayer;
    /** Seconds played. */
    int secondsPlayed;
    int bestScore;
    /** Cars wrecked. */
    int carCount;
    /** Frames played. */
    int ageTicks;
    /** The saved story level, 0 for none. */
    int savedLevel;
    /** The score of the saved level. */
    int savedScore;
    /** The story level. */
    int level;
    int score;
    /** Playing arcade rather than story. */
    boolean arcade;
    /** The cars stand still in arcade. */
    boolean carsStopped;
    /** The cars stand still in story, after cheat 3647. */
    boolean stopCheat;
    boolean oneHitKill;
    boolean gameOver;
    /** The wrecker's lane, 0 to 2. */
    int lane;
    int carLane;
    int carY;
    /** Hits the car has taken. */
    int hits;
    /** Cars wrecked in this level. */
    int levelCars;
    /** Pixels a car moves a frame. */
    int speed;
    /** When the current second of play began. */
    long secondStart;
    /** The words score, level, game over and best. */
    String[] words;
    Random random = new Random();

    public GameScreen() {
        this(GameScreen.readRecord());
    }

    private GameScreen(final int[] saved) {
        super(saved == null ? -1 : saved[0] % 7);
        if (saved != null) {
            this.savedLevel = saved[0];
            this.savedScore = saved[1];
            this.bestScore = saved[2];
            this.carCount = saved[3];
            this.ageTicks = saved[4];
            this.secondsPlayed = saved[5];
        }
        GameScreen.renderer = new BitmapFont("/f1.png", "/f2.png", 7, 8, 0, 0);
        GameScreen.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.dotImage = ResourceLoader.loadImage("/dot.png");
        this.words = StringUtil.split(StringUtil.getText("t", 14), GameView.separator);
        this.menu = new MenuScreen(this);
        this.menu.hasProgress = this.savedLevel != 0;
    }

    /**
     * Reads the saved data: savedLevel, savedScore, bestScore, carCount, ageTicks and
     * secondsPlayed, or null while nothing is saved.
     */
    static int[] readRecord() {
        try {
            final RecordStore store = RecordStore.openRecordStore(GameScreen.STORE, false);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            final int[] saved = new int[6];
            for (int i = 0; i < saved.length; ++i) {
                saved[i] = in.readInt();
            }
            store.closeRecordStore();
            return saved;
        }
        catch (final Exception e) {
            return null;
        }
    }

    /**
     * Writes the saved data, showing the progress bar while it does.
     */
    public final void saveGameData() {
        this.setProgress(10);
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.savedLevel);
            out.writeInt(this.savedScore);
            out.writeInt(this.bestScore);
            out.writeInt(this.carCount);
            out.writeInt(this.ageTicks);
            out.writeInt(this.secondsPlayed);
            this.setProgress(40);
            final RecordStore store = RecordStore.openRecordStore(GameScreen.STORE, true);
            final byte[] data = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            this.setProgress(80);
            store.closeRecordStore();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        this.menu.hasProgress = this.savedLevel != 0;
        this.setProgress(100);
    }

    /**
     * Closes the tune that was playing and opens /name.mid.
     */
    public final void playMusic(final String name) {
        if (this.soundPlayer != null) {
            this.soundPlayer.close();
        }
        this.soundPlayer = new SoundPlayer("/" + name + ".mid");
    }

    public final void setState(final int state) {
        if (state == GameView.STATE_TITLE) {
            this.menu.loadMenuImage();
            this.score = 0;
            this.level = 0;
            if (this.soundOn) {
                this.playMusic("m");
                this.soundPlayer.play(0);
            }
        }
        else if (state == GameView.STATE_GAME && this.state == GameView.STATE_TITLE && this.soundOn) {
            this.playMusic("g");
            this.soundPlayer.play(0);
        }
        this.state = (byte) state;
    }

    /**
     * Starts a round: story level n, or arcade mode -k (0 is arcade's first mode).
     */
    public final void loadLevel(final int level) {
        this.loadStage(level < 0 ? -level : level % 7);
        this.releaseAssets();
        this.speed = (level < 0 ? -level : level) + 1;
        this.gameOver = false;
        this.lane = 1;
        this.levelCars = 0;
        this.secondStart = System.currentTimeMillis();
        this.nextCar();
    }

    private void nextCar() {
        this.carLane = this.random.nextInt(3);
        this.carY = 0;
        this.hits = 0;
    }

    public final void updateFrame() {
        if (this.keyCode == 0) {
            return;
        }
        if (this.state == GameView.STATE_TITLE || this.state == GameView.STATE_PAUSED) {
            this.menu.handleInput();
        }
        else if (this.state == GameView.STATE_RESULT) {
            this.keyCode = 0;
            this.menu.setState(this.arcade ? 3 : 0);
            this.setState(GameView.STATE_TITLE);
        }
    }

    public final void updateGame() {
        ++this.ageTicks;
        final long now = System.currentTimeMillis();
        if (now - this.secondStart >= 1000) {
            ++this.secondsPlayed;
            this.secondStart = now;
        }
        switch (this.keyCode) {
            case 1:
            case 4: {
                this.keyCode = 0;
                this.menu.setState(9);
                this.setState(GameView.STATE_PAUSED);
                return;
            }
            case Canvas.KEY_NUM4:
            case 61: {
                if (this.lane > 0) {
                    --this.lane;
                }
                break;
            }
            case Canvas.KEY_NUM6:
            case 62: {
                if (this.lane < 2) {
                    ++this.lane;
                }
                break;
            }
            case 26:
            case Canvas.KEY_NUM5: {
                if (this.carLane == this.lane && ++this.hits >= (this.oneHitKill ? 1 : 2)) {
                    this.score += 10;
                    ++this.carCount;
                    if (!this.arcade && ++this.levelCars == 10) {
                        ++this.level;
                        this.savedLevel = this.level;
                        this.savedScore = this.score;
                        this.saveGameData();
                        this.loadLevel(this.level);
                    }
                    else {
                        this.nextCar();
                    }
                }
                break;
            }
        }
        this.keyCode = 0;
        if (!(this.arcade ? this.carsStopped : this.stopCheat)) {
            this.carY += this.speed;
        }
        if (this.carY + GameScreen.CAR > GameScreen.WRECKER_Y) {
            this.gameOver = true;
            if (this.score > this.bestScore) {
                this.bestScore = this.score;
            }
            this.saveGameData();
            this.setState(GameView.STATE_RESULT);
        }
    }

    public final void drawTitle(final Graphics g) {
        this.menu.paint(g);
    }

    public final void drawOptions(final Graphics g) {
        this.menu.paint(g);
    }

    /**
     * Draws the pause menu over the game, which is drawn again only with the menu's frame.
     */
    public final void drawPause(final Graphics g) {
        if (this.menu.needsRedraw) {
            this.drawGame(g);
        }
        this.menu.paint(g);
    }

    public final void drawGame(final Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(GameScreen.ROAD_COLORS[this.getStage()]);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0xffffff);
        g.drawLine(GameScreen.LANE, 0, GameScreen.LANE, this.screenHeight);
        g.drawLine(GameScreen.LANE << 1, 0, GameScreen.LANE << 1, this.screenHeight);
        g.setColor(this.hits == 0 ? 0xe03030 : 0x802020);
        g.fillRect(this.carLane * GameScreen.LANE + 10, this.carY, GameScreen.LANE - 20, GameScreen.CAR);
        g.setColor(0xf0c020);
        g.fillRect(this.lane * GameScreen.LANE + 6, GameScreen.WRECKER_Y, GameScreen.LANE - 12, GameScreen.CAR);
        BitmapFont.drawText(MenuScreen.smallFont, this.words[0] + " " + this.score, g, 2, 2, true, 0);
        if (!this.arcade) {
            BitmapFont.drawText(MenuScreen.smallFont, this.words[1] + " " + this.level, g, this.screenWidth - 2, 2, true, 2);
        }
    }

    public final void drawResult(final Graphics g) {
        final int rows = GameScreen.renderer.rows;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        BitmapFont.drawText(GameScreen.renderer, this.words[2], g, this.halfWidth, this.halfHeight - (rows << 1), true, 1);
        BitmapFont.drawText(GameScreen.renderer, this.words[0] + " " + this.score, g, this.halfWidth, this.halfHeight, true, 1);
        BitmapFont.drawText(GameScreen.renderer, this.words[3] + " " + this.bestScore, g, this.halfWidth, this.halfHeight + (rows << 1), true, 1);
    }

    /**
     * Drops the menu background.
     */
    public final void releaseAssets() {
        this.menu.releaseMenuImage();
    }

    /**
     * Makes a stage, 0 to 6, the current one.
     */
    public final void loadStage(final int stage) {
        GameView.currentStage = stage;
    }

    public final int getStage() {
        return GameView.currentStage;
    }
}
