/*
 * Drives the emulated game by key presses and checks its sound flag and media player: the splash
 * prompt either starts the menu tune or leaves sound off with no player, and the sound item
 * switches tunes on and off, with the menu tune closed once the game tune takes over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import ZalvoTix.GameView;
import ZalvoTix.SoundPlayer;

/**
 * The sound prompt and the sound items of Options and of the pause menu.
 */
public class SoundTest extends EmulatorTest
{
    /** The state of the media player behind a tune. */
    private static int state(final SoundPlayer sound) throws Exception {
        final Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        // Reading the MIDP player's state lets the tests tell a playing tune (STARTED) from a
        // released one (CLOSED).
        return ((Player) player.get(sound)).getState();
    }

    @Test
    public void theSplashPromptTurnsTheMenuTuneOnOrLeavesItSilent() throws Exception {
        this.game.saveGameData();
        EmulatorTest.stop(this.game);
        // A fresh start lands on the splash prompt, as checked next.
        this.game = EmulatorTest.startAgain();
        assertEquals(GameView.STATE_SPLASH, this.game.state);
        // Key code 51 is the MIDP 3 key; this answer leaves sound off and creates no player.
        EmulatorTest.press(51);
        assertEquals(GameView.STATE_TITLE, this.game.state);
        assertFalse(this.game.soundOn);
        assertNull(this.game.soundPlayer);
        EmulatorTest.stop(this.game);
        this.game = EmulatorTest.startAgain();
        // Key code 49, the 1 key, turns sound on and starts the menu tune.
        EmulatorTest.press(49);
        assertEquals(GameView.STATE_TITLE, this.game.state);
        assertTrue(this.game.soundOn);
        assertEquals(Player.STARTED, SoundTest.state(this.game.soundPlayer));
    }

    @Test
    public void soundItemsToggleTheMenuAndGameTunes() throws Exception {
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        EmulatorTest.press(53);
        assertTrue(this.game.soundOn);
        assertEquals(Player.STARTED, SoundTest.state(this.game.soundPlayer));
        // A third press of 5 turns sound off again, dropping the player.
        EmulatorTest.press(53);
        assertNull(this.game.soundPlayer);
        EmulatorTest.press(53);
        // Kept so the menu tune can still be checked once another player replaces it.
        final SoundPlayer menuTune = this.game.soundPlayer;
        EmulatorTest.type("888");
        EmulatorTest.type("5555");
        // After these keys the kept menu tune is closed while a separate player is started.
        assertEquals(Player.CLOSED, SoundTest.state(menuTune));
        assertEquals(Player.STARTED, SoundTest.state(this.game.soundPlayer));
        EmulatorTest.press(4);
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        // Here one press of 5 turns sound off, and the next press starts a tune again.
        assertFalse(this.game.soundOn);
        assertNull(this.game.soundPlayer);
        EmulatorTest.press(53);
        assertEquals(Player.STARTED, SoundTest.state(this.game.soundPlayer));
    }
}
