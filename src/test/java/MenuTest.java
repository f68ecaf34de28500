/*
 * Checks the title menu and its sub-screens by pressing 2 (up, key 50), 8 (down, key 56) and 5
 * (choose, key 53), reading the menu's screen number, selected item and items after each press.
 * Extras, item 2 of the title menu, is skipped while nothing is saved, so a move down from Options
 * lands on Help. The Help and credits tests also wait and compare scroll positions, and the last
 * test checks that Exit ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, the menus, Help and Exit. Keys: 2 up, 8 down, 5 choose.
 */
public class MenuTest extends EmulatorTest
{
    private MenuScreen menu;

    @Before
    public void findTheMenu() {
        this.menu = this.game.menu;
    }

    @Test
    public void startRunsTheSplashIntoTheTitleMenu() {
        assertSame(this.game, Display.getDisplay(MidWrecker.instance).getCurrent());
        assertEquals(0, this.game.getStage());
        assertEquals(0, this.menu.screen);
        assertArrayEquals(new String[] { "Play", "Options", "Extras", "Help", "Exit" }, this.menu.items);
        assertTrue(this.menu.menuImageShown);
    }

    @Test
    public void playListsOpenAndGoBack() throws Exception {
        EmulatorTest.press(56);
        assertEquals(1, this.menu.selected);
        // Extras is hidden while nothing is saved.
        EmulatorTest.press(56);
        assertEquals(3, this.menu.selected);
        // With item 2 hidden, two moves up go from 3 to 1 and then to 0, so Play is chosen.
        EmulatorTest.press(50);
        EmulatorTest.press(50);
        EmulatorTest.press(53);
        assertEquals(1, this.menu.screen);
        EmulatorTest.press(53);
        assertEquals(2, this.menu.screen);
        // With nothing saved, the story list has no Continue.
        assertArrayEquals(new String[] { "New game", "Back" }, this.menu.items);
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        assertEquals(1, this.menu.screen);
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        assertEquals(3, this.menu.screen);
        // The second item of the Play list opens list 3, which has six items.
        assertEquals(6, this.menu.items.length);
        // Five moves down from the first of six items reach the last, which goes back to the Play
        // list.
        EmulatorTest.type("88888");
        EmulatorTest.press(53);
        assertEquals(1, this.menu.screen);
        EmulatorTest.type("88");
        EmulatorTest.press(53);
        assertEquals(0, this.menu.screen);
    }

    @Test
    public void optionsOpenStatisticsAndScrollingCredits() throws Exception {
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        assertEquals(4, this.menu.screen);
        EmulatorTest.press(56);
        EmulatorTest.press(53);
        assertEquals(11, this.menu.screen);
        EmulatorTest.press(53);
        assertEquals(4, this.menu.screen);
        // Item 2 is never shown.
        EmulatorTest.type("88");
        // From Options, two moves down skip item 2 and land on 3, which opens screen 7, whose text
        // scrolls up by itself.
        assertEquals(3, this.menu.selected);
        EmulatorTest.press(53);
        assertEquals(7, this.menu.screen);
        final int y = this.menu.scrollPos;
        Thread.sleep(300);
        assertTrue(this.menu.scrollPos < y);
        EmulatorTest.press(53);
        EmulatorTest.type("888");
        EmulatorTest.press(53);
        assertEquals(0, this.menu.screen);
    }

    @Test
    public void helpWrapsToThePanelAndScrollsWithinItsText() throws Exception {
        EmulatorTest.type("88");
        EmulatorTest.press(53);
        assertEquals(6, this.menu.screen);
        Thread.sleep(100);
        // The widest a Help line may be: the screen width less 4, less twice the height of the
        // frame image, less 2 more.
        final int maxWidth = this.game.screenWidth - 4 - (this.menu.frameImage.getHeight() << 1) - 2;
        for (int i = 0; i < this.menu.wrappedLines.length; ++i) {
            assertTrue(MenuScreen.smallFont.textWidth(this.menu.wrappedLines[i]) <= maxWidth);
        }
        final int bottom = this.game.screenHeight - 2 - MenuScreen.smallFont.rows;
        final int top = this.menu.scrollPos;
        // The text runs past the lowest line it may reach, so it has something to scroll.
        assertTrue(top + this.menu.textHeight > bottom);
        EmulatorTest.hold(56, 4000);
        Thread.sleep(300);
        assertTrue(this.menu.scrollPos < top);
        assertTrue(this.menu.scrollPos + this.menu.textHeight <= bottom);
        // Holding down stops the text with its end at or above the bottom, and less than three
        // rows above it.
        assertTrue(this.menu.scrollPos + this.menu.textHeight > bottom - 3 * MenuScreen.smallFont.rows);
        EmulatorTest.hold(50, 4000);
        Thread.sleep(300);
        // Holding up returns to exactly the starting position and no further.
        assertEquals(top, this.menu.scrollPos);
        EmulatorTest.press(53);
        assertEquals(0, this.menu.screen);
    }

    @Test
    public void exitWithSoundOffEndsTheMidlet() throws Exception {
        // Sound is off, and setState only opens a tune when sound is on, so no player exists.
        assertNull(this.game.soundPlayer);
        EmulatorTest.type("888");
        // Three moves down reach Exit, item 4, because item 2 is skipped.
        assertEquals(4, this.menu.selected);
        EmulatorTest.press(53);
        EmulatorTest.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MidWrecker.instance);
        assertTrue(this.game.stopped);
    }
}
