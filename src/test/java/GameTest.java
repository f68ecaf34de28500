/*
 * Drives story, arcade and pause play through the emulator's key presses and checks the game
 * screen's fields after each one. The keys are the character codes of digits, which are the values
 * of Canvas.KEY_NUM4, KEY_NUM6 and KEY_NUM5 (52 and 54 change lane, 53 hits), and 1 or 4 opens the
 * pause menu. Some tests set the car's lane or the saved scores directly, so the outcome does not
 * depend on the random lane.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import ZalvoTix.GameView;

/**
 * Play: keys 4 and 6 change lane, 5 hits, the soft keys (1 and 4) open the pause menu.
 */
public class GameTest extends EmulatorTest
{
    /** Play, Story, New game. */
    private void startStory() throws Exception {
        EmulatorTest.type("555");
        assertEquals(GameView.STATE_GAME, this.game.state);
    }

    /** Moves the wrecker to the car's lane and hits it twice. */
    private void wreck() throws Exception {
        // Works for any starting lane: from lane 1 to a car in lane 0, one press of 52 moves left,
        // and the other loop does not run.
        while (this.game.lane < this.game.carLane) {
            EmulatorTest.press(54);
        }
        while (this.game.lane > this.game.carLane) {
            EmulatorTest.press(52);
        }
        // Two hits wreck a car unless one-hit kill is on, so the car has to be wrecked before it
        // reaches the wrecker.
        EmulatorTest.type("55");
    }

    @Test
    public void aWreckScoresAndACarThatGetsThroughEndsTheRound() throws Exception {
        this.startStory();
        // loadLevel puts the wrecker in lane 1, so this hit misses and hits stays 0.
        this.game.carLane = 0;
        EmulatorTest.press(53);
        assertEquals(0, this.game.hits);
        EmulatorTest.press(52);
        // The first hit in the car's lane counts, but a car needs two hits, so the score is still
        // 0.
        EmulatorTest.press(53);
        assertEquals(1, this.game.hits);
        assertEquals(0, this.game.score);
        EmulatorTest.press(53);
        assertEquals(10, this.game.score);
        assertEquals(1, this.game.carCount);
        // The wreck called nextCar, which put the new car back at the top.
        assertTrue(this.game.carY < 10);
        EmulatorTest.waitFor(() -> this.game.state == GameView.STATE_RESULT);
        assertTrue(this.game.gameOver);
        // The score of 10 beats the empty best score of 0, and saveGameData writes it as the third
        // int of the record.
        assertEquals(10, this.game.bestScore);
        assertEquals(10, GameScreen.readRecord()[2]);
        // In the result state any key goes back to the title, on the story list 0 because this was
        // not arcade.
        EmulatorTest.press(53);
        assertEquals(GameView.STATE_TITLE, this.game.state);
        assertEquals(0, this.game.menu.screen);
    }

    @Test
    public void tenWrecksBringTheNextLevelFaster() throws Exception {
        this.startStory();
        for (int i = 0; i < 10; ++i) {
            this.wreck();
        }
        // The tenth wreck of a story level raises the level, saves 10 wrecks of 10 points, and
        // reloads at speed level plus 1 and stage 1 % 7.
        assertEquals(1, this.game.level);
        assertEquals(1, this.game.savedLevel);
        assertEquals(100, this.game.savedScore);
        assertEquals(2, this.game.speed);
        assertEquals(1, this.game.getStage());
        assertEquals(1, GameScreen.readRecord()[0]);
        assertTrue(this.game.menu.hasProgress);
    }

    @Test
    public void arcadeEndsOnTheArcadeListAndKeepsTheBestScore() throws Exception {
        this.game.bestScore = 40;
        EmulatorTest.type("58");
        EmulatorTest.press(53);
        EmulatorTest.type("8888");
        EmulatorTest.press(53);
        // Speed 5 and stage 4 match loadLevel(-4): speed |−4| + 1, stage 4.
        assertEquals(5, this.game.speed);
        assertEquals(4, this.game.getStage());
        EmulatorTest.waitFor(() -> this.game.state == GameView.STATE_RESULT);
        // No car was hit, so the score of 0 does not replace the best score.
        assertEquals(40, this.game.bestScore);
        EmulatorTest.press(53);
        assertEquals(3, this.game.menu.screen);
    }

    @Test
    public void pauseMenuCheatsAndQuit() throws Exception {
        this.startStory();
        EmulatorTest.press(4);
        assertEquals(GameView.STATE_PAUSED, this.game.state);
        assertEquals(9, this.game.menu.screen);
        // The cheats are typed in the pause menu; 3647 stops the cars only in story.
        EmulatorTest.type("3647");
        assertTrue(this.game.stopCheat);
        EmulatorTest.type("1777");
        assertTrue(this.game.oneHitKill);
        EmulatorTest.type("9430");
        assertTrue(this.game.menu.secretFound);
        EmulatorTest.press(53);
        assertEquals(GameView.STATE_GAME, this.game.state);
        final int y = this.game.carY;
        Thread.sleep(200);
        assertEquals(y, this.game.carY);
        this.game.carLane = this.game.lane;
        EmulatorTest.press(53);
        // With one-hit kill a single hit is enough to score.
        assertEquals(10, this.game.score);
        EmulatorTest.press(1);
        EmulatorTest.type("88");
        EmulatorTest.press(53);
        assertEquals(GameView.STATE_TITLE, this.game.state);
        assertEquals(0, this.game.menu.screen);
    }

    @Test
    public void arcadeStillCarsStandAndTheStoryCheatDoesNotApply() throws Exception {
        EmulatorTest.type("58");
        EmulatorTest.press(53);
        EmulatorTest.press(53);
        assertTrue(this.game.carsStopped);
        final int y = this.game.carY;
        Thread.sleep(200);
        assertEquals(y, this.game.carY);
        EmulatorTest.press(4);
        EmulatorTest.type("3647");
        // In arcade, carsStopped alone decides whether cars move, and the story cheat stays off.
        assertFalse(this.game.stopCheat);
        EmulatorTest.type("88");
        EmulatorTest.press(53);
        assertEquals(3, this.game.menu.screen);
    }

    @Test
    public void hidingTheScreenPausesAndShowingItRestoresPlay() throws Exception {
        this.startStory();
        Display.getDisplay(MidWrecker.instance).setCurrent(new Canvas() {
            protected void paint(final Graphics g) {
            }
        });
        // Another screen on the display pauses play, and the frozen carY shows that updateGame no
        // longer runs.
        EmulatorTest.waitFor(() -> this.game.state == GameView.STATE_PAUSE);
        final int y = this.game.carY;
        Thread.sleep(200);
        assertEquals(y, this.game.carY);
        Display.getDisplay(MidWrecker.instance).setCurrent(this.game);
        EmulatorTest.waitFor(() -> this.game.state == GameView.STATE_GAME);
        Thread.sleep(100);
        assertTrue(this.game.carY > y);
    }
}
