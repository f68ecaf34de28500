/*
 * Checks that the six saved values survive an Exit and a second start of the MIDlet with the same
 * record store. It also checks that Continue resumes the saved level, that Extras appears once a
 * level is saved, and that the progress bar is drawn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import ZalvoTix.GameView;

/**
 * The record store, Continue, Extras and the progress bar.
 */
public class SavingTest extends EmulatorTest
{

    @Test
    public void exitSavesAndContinueResumesTheSavedLevel() throws Exception {
        this.game.savedLevel = 3;
        this.game.savedScore = 300;
        this.game.bestScore = 500;
        this.game.carCount = 40;
        this.game.ageTicks = 1234;
        this.game.secondsPlayed = 3725;
        EmulatorTest.type("888");
        EmulatorTest.press(53);
        this.game = EmulatorTest.startAgain();
        EmulatorTest.press(51);
        // The six values come back in the order saveGameData writes them.
        assertArrayEquals(new int[] { 3, 300, 500, 40, 1234, 3725 }, new int[] { this.game.savedLevel, this.game.savedScore, this.game.bestScore, this.game.carCount, this.game.ageTicks, this.game.secondsPlayed });
        assertTrue(this.game.menu.hasProgress);
        EmulatorTest.type("55");
        // A saved level puts Continue first in the story list.
        assertEquals("Continue", this.game.menu.items[0]);
        // New game asks first; the left soft key goes back.
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        assertEquals(12, this.game.menu.screen);
        EmulatorTest.press(1);
        EmulatorTest.press(53);
        assertEquals(GameView.STATE_GAME, this.game.state);
        assertEquals(3, this.game.level);
        assertEquals(300, this.game.score);
        // Continue loads level 3, so speed is 3 + 1 and the stage is 3 % 7.
        assertEquals(4, this.game.speed);
        assertEquals(3, this.game.getStage());
    }

    @Test
    public void extrasShowTheirPageOnceALevelIsSaved() throws Exception {
        this.game.savedLevel = 1;
        // Saving level 1 sets hasProgress, so the two moves down reach Extras and do not skip it.
        this.game.saveGameData();
        EmulatorTest.type("88");
        EmulatorTest.press(53);
        assertEquals(5, this.game.menu.screen);
        assertEquals(0, this.game.menu.selected);
        EmulatorTest.press(53);
        assertEquals(13, this.game.menu.screen);
        EmulatorTest.press(1);
        assertEquals(5, this.game.menu.screen);
    }

    @Test
    public void theProgressBarIsDrawnAcrossTheMiddle() {
        final Image image = Image.createImage(this.game.screenWidth, this.game.screenHeight);
        final int[] pixel = new int[1];
        this.game.progress = 100;
        this.game.paint(image.getGraphics());
        this.game.progress = 0;
        image.getRGB(pixel, 0, 1, this.game.halfWidth, this.game.halfHeight, 1, 1);
        // The mask drops the alpha byte and leaves only the colour.
        assertEquals(0x50c850, pixel[0] & 0xffffff);
    }
}
