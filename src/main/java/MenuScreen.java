/*
 * Runs a numbered set of menu screens. Each screen number chooses which text is loaded and how it
 * is drawn: a centred list with a selection marker, or a framed panel of word-wrapped, scrolling
 * text. setState loads a screen's text and splits it into items. paint is called each frame and
 * draws the background image and list through paintItems, or one or more panels through drawPanel.
 * handleInput reads the shared GameScreen's keyCode to move the selection or scroll speed, switch
 * screens or game state, and mostly clears the key afterwards. drawPanel keeps wrapped lines and
 * scroll position between frames, so markDirty and resetWrapCache decide when that cached state
 * starts over.
 */
import ZalvoTix.BitmapFont;
import ZalvoTix.GameView;
import ZalvoTix.ResourceLoader;
import ZalvoTix.StringUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * Static, so every MenuScreen reads the GameScreen most recently passed to any constructor;
     * paint, setState and handleInput all read and write the game through it.
     */
    static GameScreen game;
    /**
     * Rolling record of the last four digit keys pressed on screen 9, oldest at index 0;
     * handleInput shifts it left before writing each new digit at index 3.
     */
    byte[]     codeBuffer = { 0, 0, 0, 0 };
    /**
     * Each row is matched in order against codeBuffer; handleInput uses the matching row's
     * position to pick the effect.
     */
    byte[][]   cheatCodes = { { 3, 6, 4, 7 }, { 1, 7, 7, 7 }, { 9, 4, 3, 0 } };
    /**
     * Number of paint calls the cheat notice stays up on screen 9; handleInput sets it to 8 or 18
     * and paint counts it down by one per frame.
     */
    int        secretTimer = 0;
    /**
     * Selects the larger panel and longer text for the notice; paint clears it when secretTimer
     * reaches zero.
     */
    boolean    secretFound = false;
    /**
     * The current screen's text pieces. List screens draw them as selectable entries, and panel
     * screens use fixed indices as body text and footers.
     */
    String[]   items;
    /**
     * Appended after the sound entry when soundOn is true; offText is used when it is false.
     */
    String     onText;
    String     offText;
    /**
     * Index into items of the highlighted entry. paintItems compares it with the loop index, so it
     * must name an entry that paintItems does not skip.
     */
    int        selected = 0;
    /**
     * Current screen number, set by setState, which handles 0–7, 9 and 11–14.
     */
    int        screen = 0;
    /**
     * Y of the first list entry on every list screen except 9, which computes its own start in
     * paint.
     */
    int        defaultY = 101;
    /**
     * Vertical step between list entries, recomputed by each paintItems call as 1.5 font rows.
     */
    int        lineHeight = 0;
    /**
     * True while menuImage holds a loaded image, so releaseMenuImage frees it just once.
     */
    boolean    menuImageShown = false;
    /**
     * Starting y handed to drawPanel as startY for screens 6, 7, 13 and 14; setState sets it per
     * screen.
     */
    int        scrollTop = 0;
    /**
     * Pixels per frame added to scrollPos on manually scrolled panels; scrollUp and scrollDown
     * change it by 2, and drawPanel moves it 1 toward zero on frames with no key.
     */
    int        scrollSpeed = 0;
    /**
     * One eighth of the screen height, set in the constructor; setState uses it as screen 6's
     * first text position.
     */
    int        margin = 0;
    public Image menuImage;
    public Image frameImage;
    public Image closeImage;
    /**
     * Extra offset applied only to the selected entry and its two marker images in paintItems.
     */
    int        textOffsetX = 0;
    int        textOffsetY = 0;
    boolean    blink = false;
    /**
     * locked and hasProgress decide which entries of screens 0 and 5 paintItems hides and how
     * handleInput moves the selection there.
     */
    boolean    locked = false;
    /**
     * On screen 14 this picks which items are shown and whether confirming with key code 1 saves
     * game data.
     */
    boolean    compactMode = false;
    boolean    hasProgress = false;
    /**
     * Y of the first wrapped line in the current panel. scrollLimit is the largest y it may scroll
     * down to, reset to startY by needsRedraw and to scrollPos when new text is wrapped.
     */
    int        scrollPos = 0;
    int        scrollLimit = 0;
    /**
     * While true, the next drawPanel resets scrollPos and scrollLimit to startY and, when fill is
     * set, repaints the frame; the frame block then clears it.
     */
    boolean    needsRedraw = true;
    /**
     * Wrapped lines of lastText, rebuilt only when drawPanel gets different text. textHeight is
     * their line count times two font rows.
     */
    String[]   wrappedLines = null;
    String     lastText = null;
    int        textHeight = 0;
    /**
     * Colour of the panel interior and of the strips drawPanel lays over the text's top and bottom
     * rows.
     */
    static int borderColor = 2108221;

    /**
     * Static, so it is loaded once when the class initialises and shared by every instance; panel
     * text, footers and screen 12's corner labels use it.
     */
    static BitmapFont smallFont = new BitmapFont("/mf1.png", "/mf2.png", 5, 5, 94, 2);

    public MenuScreen(final GameScreen game) {
        // Assigned first because setState and later paint calls read game's fields.
        MenuScreen.game = game;
        this.onText = StringUtil.getText("t", 11);
        this.offText = StringUtil.getText("t", 12);
        // frameImage's height is used as the panel border thickness throughout drawPanel, so it
        // must load before any panel is drawn.
        this.frameImage = ResourceLoader.loadImage("/marco.png");
        this.closeImage = ResourceLoader.loadImage("/aspa.png");
        // For a 160-pixel screen this gives 20.
        this.margin = game.screenHeight >> 3;
        // menuImage is not loaded here; paint's background draw needs loadMenuImage to have run
        // before the first list screen is painted.
        this.setState(0);
    }

    public final void paint(final Graphics graphics) {
        this.blink = !this.blink;
        // Earlier drawPanel and paintItems calls leave narrow clips behind, so each frame starts
        // from a full-screen clip.
        graphics.setClip(0, 0, MenuScreen.game.screenWidth, MenuScreen.game.screenHeight);
        // Screen 9 draws an empty filled panel as its backdrop in place of the background image;
        // its list is then drawn by paintItems below. width and height hold the right and bottom
        // edges passed to drawPanel. With halfWidth 88, screenWidth 176 and halfHeight 104 the
        // panel runs from x 11 to 165 and from y 58 to 149.
        if (this.screen == 9) {
            final int marginX = MenuScreen.game.halfWidth >> 3;
            final int width = MenuScreen.game.screenWidth - marginX;
            final int marginY = (MenuScreen.game.halfHeight >> 1) + (MenuScreen.game.halfHeight >> 4);
            final int height = marginY + MenuScreen.game.halfHeight - (MenuScreen.game.halfHeight >> 3);
            // While a cheat notice is up, this forces the backdrop's frame to be repainted each
            // frame as well.
            if (this.secretTimer > 0) {
                this.markDirty();
            }
            this.drawPanel(graphics, null, null, null, marginX, marginY, width, height, 0, 0, true, false, false, false, false);
        }
        else if (this.screen != 6 && this.screen != 7 && this.screen != 10 && this.screen != 11) {
            graphics.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Screen 6 scrolls by key with scroll arrows and a close image, starting at margin.
        if (this.screen == 6) {
            this.drawPanel(graphics, this.items[0], null, null, 2, 2, MenuScreen.game.screenWidth - 2, MenuScreen.game.screenHeight - 2, this.scrollTop, 1, true, false, true, true, false);
        }
        else if (this.screen == 7) {
            // Screen 7 has autoScroll set: the text starts at screenHeight and climbs by one pixel
            // per frame, wrapping back to the bottom.
            this.drawPanel(graphics, this.items[0], null, null, 2, 2, MenuScreen.game.screenWidth - 2, MenuScreen.game.screenHeight - 2, this.scrollTop, 1, true, false, false, true, true);
        }
        else if (this.screen == 13) {
            // Marking dirty every frame makes drawPanel reset scrollPos to scrollTop each time, so
            // this text stays still and its frame is redrawn every frame.
            this.markDirty();
            this.drawPanel(graphics, this.items[0], this.items[1], this.items[2], 2, 2, MenuScreen.game.screenWidth - 2, MenuScreen.game.screenHeight - 2, this.scrollTop, 1, true, false, false, false, false);
        }
        else if (this.screen == 14) {
            this.markDirty();
            // In compactMode the panel shows items[4] with items[1] and items[2] as left and right
            // footers. Otherwise items[4] and items[5] become two '#'-separated paragraphs with
            // items[3] as the only footer, on the right.
            final String text = this.compactMode ? this.items[4] : new StringBuffer().append(this.items[4]).append("#").append(this.items[5]).toString();
            final String footerLeft = this.compactMode ? this.items[1] : null;
            String footerRight;
            if (this.compactMode) {
                footerRight = this.items[2];
            }
            else {
                footerRight = this.items[3];
            }
            this.drawPanel(graphics, text, footerLeft, footerRight, 2, 2, MenuScreen.game.screenWidth - 2, MenuScreen.game.screenHeight - 2, this.scrollTop, 1, true, false, false, false, false);
        }
        else if (this.screen == 11) {
            // secondsPlayed is split into hours, minutes and seconds; 3725 gives 1, 2 and 5.
            final int hours = MenuScreen.game.secondsPlayed / 3600;
            final int minutes = (MenuScreen.game.secondsPlayed - hours * 3600) / 60;
            final int seconds = MenuScreen.game.secondsPlayed - hours * 3600 - minutes * 60;
            // The "##" puts an empty paragraph after the score line, which drawPanel turns into a
            // blank row. startY is 2 plus two frame heights plus 5, for example 23 with an 8-pixel
            // frame. This branch does not mark dirty, so scrollPos is only reset on the first
            // frame after setState(11).
            this.drawPanel(graphics, new StringBuffer().append(this.items[0]).append(" ").append(MenuScreen.game.bestScore).append("##").append(this.items[1]).append("#").append(this.items[2]).append(MenuScreen.game.carCount).append("#").append(this.items[3]).append(MenuScreen.game.ageTicks).append("#").append(this.items[4]).append(hours).append(this.items[5]).append(minutes).append(this.items[6]).append(seconds).append(this.items[7]).toString(), null, null, 2, 2, MenuScreen.game.screenWidth - 2, MenuScreen.game.screenHeight - 2, 2 + (this.frameImage.getHeight() << 1) + 5, 1, true, false, false, true, false);
        }
        else if (this.screen == 12) {
            // Three lines centred on the screen in the renderer font: items[0] 1.5 rows above the
            // centre line, items[1] on it, and items[2] 1.5 rows below. With 10-pixel rows they
            // sit at halfHeight minus 15, halfHeight and halfHeight plus 15.
            BitmapFont.drawText(GameScreen.renderer, this.items[0], graphics, MenuScreen.game.halfWidth - (GameScreen.renderer.textWidth(this.items[0]) >> 1), MenuScreen.game.halfHeight - GameScreen.renderer.rows - (GameScreen.renderer.rows >> 1), true, 0);
            BitmapFont.drawText(GameScreen.renderer, this.items[1], graphics, MenuScreen.game.halfWidth - (GameScreen.renderer.textWidth(this.items[1]) >> 1), MenuScreen.game.halfHeight, true, 0);
            BitmapFont.drawText(GameScreen.renderer, this.items[2], graphics, MenuScreen.game.halfWidth - (GameScreen.renderer.textWidth(this.items[2]) >> 1), MenuScreen.game.halfHeight + GameScreen.renderer.rows + (GameScreen.renderer.rows >> 1), true, 0);
            // The clip is narrowed to the lower half before the two small-font labels go into the
            // bottom corners: items[3] on the left and items[4] on the right, each 2 pixels from
            // the edges.
            graphics.setClip(0, MenuScreen.game.halfHeight, MenuScreen.game.screenWidth, MenuScreen.game.halfHeight);
            graphics.setFont(GameScreen.font);
            graphics.setColor(16777215);
            BitmapFont.drawText(MenuScreen.smallFont, this.items[4], graphics, MenuScreen.game.screenWidth - MenuScreen.smallFont.textWidth(this.items[4]) - 2, MenuScreen.game.screenHeight - MenuScreen.smallFont.rows - 2, true, 0);
            BitmapFont.drawText(MenuScreen.smallFont, this.items[3], graphics, 2, MenuScreen.game.screenHeight - MenuScreen.smallFont.rows - 2, true, 0);
        }
        else {
            int startY;
            if (this.screen == 9) {
                // Screen 9's list starts higher than defaultY. With halfHeight 104 and 10-pixel
                // rows it starts at 104 - 10 - 5 - 3 = 86.
                startY = MenuScreen.game.halfHeight - GameScreen.renderer.rows - (GameScreen.renderer.rows >> 1) - GameScreen.renderer.rows / 3;
            }
            else {
                startY = this.defaultY;
            }
            this.paintItems(graphics, startY);
        }
        // The cheat notice is drawn over the menu after the list, and one frame is spent per paint
        // call.
        if (this.screen == 9 && this.secretTimer > 0) {
            --this.secretTimer;
            this.markDirty();
            int panelLeft;
            int panelRight;
            int panelTop;
            int panelBottom;
            int shift;
            // A found code gets a wider, taller panel than the short notice. With halfWidth 88,
            // halfHeight 104 and screenWidth 176, the found panel spans x 11–165 and y 58–149,
            // while the other spans x 22–154 and y 78–130.
            if (this.secretFound) {
                panelLeft = MenuScreen.game.halfWidth >> 3;
                panelRight = MenuScreen.game.screenWidth - panelLeft;
                panelTop = (MenuScreen.game.halfHeight >> 1) + (MenuScreen.game.halfHeight >> 4);
                panelBottom = panelTop + MenuScreen.game.halfHeight;
                shift = 3;
            }
            else {
                panelLeft = MenuScreen.game.halfWidth >> 2;
                panelRight = MenuScreen.game.screenWidth - panelLeft;
                panelTop = (MenuScreen.game.halfHeight >> 1) + (MenuScreen.game.halfHeight >> 2);
                panelBottom = panelTop + MenuScreen.game.halfHeight;
                shift = 1;
            }
            // Passing halfHeight as startY while markDirty runs every frame keeps the text at that
            // y. In the found message, the '#' sends the second part to its own line.
            this.drawPanel(graphics, this.secretFound ? "You found secret code#MARIO" : "Cheat", null, null, panelLeft, panelTop, panelRight, panelBottom - (MenuScreen.game.halfHeight >> shift), MenuScreen.game.halfHeight, 1, true, false, false, false, false);
            // When the notice ends, its wrapped lines are dropped and the flag cleared, so the
            // next notice starts from the short form and is wrapped afresh.
            if (this.secretTimer == 0) {
                this.resetWrapCache();
                this.secretFound = false;
            }
        }
    }

    public final void setState(final int screen) {
        String text = "";
        this.screen = screen;
        // Every screen change starts at the first entry; screen 5 overrides this below.
        this.selected = 0;
        switch (screen) {
            case 0: {
                text = StringUtil.getText("t", 2);
                break;
            }
            case 1: {
                text = StringUtil.getText("t", 3);
                break;
            }
            case 2: {
                text = StringUtil.getText("t", 4);
                if (MenuScreen.game.savedLevel == 0) {
                    // When savedLevel is 0 the first separator-delimited entry is dropped and later
                    // items move down one index; handleInput's screen-2 cases also test savedLevel.
                    text = text.substring(text.indexOf(GameView.separator) + 1);
                    break;
                }
                break;
            }
            case 3: {
                text = StringUtil.getText("t", 5);
                break;
            }
            case 4: {
                text = StringUtil.getText("t", 6);
                break;
            }
            case 5: {
                // Without progress, paintItems hides screen 5's entry 0, so the selection starts
                // on entry 1.
                if (!this.hasProgress) {
                    this.selected = 1;
                }
                text = StringUtil.getText("t", 7);
                break;
            }
            case 6: {
                // Screen 6 text starts one margin down and at rest; handleInput then adjusts
                // scrollSpeed.
                this.scrollTop = this.margin;
                this.scrollSpeed = 0;
                text = StringUtil.getText("t", 9);
                this.markDirty();
                break;
            }
            case 7: {
                // Starting at the bottom edge lets screen 7's auto-scroll bring the text up from
                // below.
                this.scrollTop = MenuScreen.game.screenHeight;
                text = StringUtil.getText("t", 10);
                this.markDirty();
                break;
            }
            case 9: {
                text = StringUtil.getText("t", 13);
                this.markDirty();
                break;
            }
            case 11: {
                text = StringUtil.getText("t", 8);
                this.markDirty();
                break;
            }
            case 12: {
                this.scrollTop = MenuScreen.game.halfHeight;
                text = StringUtil.getText("t", 27);
                this.markDirty();
                break;
            }
            case 13: {
                this.scrollTop = MenuScreen.game.screenHeight >> 2;
                text = StringUtil.getText("t", 29);
                this.markDirty();
                break;
            }
            case 14: {
                this.scrollTop = MenuScreen.game.screenHeight >> 2;
                text = StringUtil.getText("t", 1);
                this.markDirty();
                break;
            }
        }
        // Screens 6 and 7 keep the current items array and write the whole text into slot 0
        // without splitting on GameView.separator, so drawPanel receives it intact. This relies on
        // items already holding an array from an earlier setState.
        if (screen != 7 && screen != 6) {
            this.items = StringUtil.split(text, GameView.separator);
        }
        else {
            this.items[0] = text;
        }
        // Requests collection of the text and array just replaced.
        System.gc();
    }

    /**
     * Draws the entries centred and one lineHeight apart. Hidden entries are skipped by advancing
     * i before drawing, so they leave no gap. With 10-pixel rows and startY 101, three visible
     * entries land at 101, 116 and 131.
     */
    private void paintItems(final Graphics graphics, final int startY) {
        int y = startY;
        this.lineHeight = GameScreen.renderer.rows + (GameScreen.renderer.rows >> 1);
        final byte rows = GameScreen.renderer.rows;
        for (int i = 0; i < this.items.length; ++i) {
            // Skip entries that are hidden in the current state
            if (this.screen == 4 && i == 2) {
                // Screen 4's entry 2 is never drawn; handleInput also steps over selected value 2
                // on that screen.
                ++i;
            }
            // On screen 0, entry 2 is hidden while neither locked nor hasProgress is set.
            if (!this.locked && !this.hasProgress && this.screen == 0 && i == 2) {
                ++i;
            }
            if (!this.locked && !this.hasProgress && this.screen == 0 && i == 2) {
                ++i;
            }
            // On screen 5, entry 0 is hidden without progress and entry 1 is hidden unless locked;
            // handleInput jumps straight to the remaining entries.
            if (!this.hasProgress && this.screen == 5 && i == 0) {
                ++i;
            }
            if (!this.locked && this.screen == 5 && i == 1) {
                ++i;
            }
            String s = this.items[i];
            // These entries show onText or offText from soundOn; they are the same entries
            // handleInput toggles (screen 4 item 0, screen 9 item 1).
            if ((this.screen == 4 && i == 0) || (this.screen == 9 && i == 1)) {
                if (MenuScreen.game.soundOn) {
                    s = new StringBuffer().append(s).append(" ").append(this.onText).toString();
                }
                else {
                    s = new StringBuffer().append(s).append(" ").append(this.offText).toString();
                }
            }
            final int textWidth = GameScreen.renderer.textWidth(s);
            // The selected entry gets the offsets, plus a marker image on each side. The right
            // marker sits 2 pixels past the text and the left one touches it. Both are vertically
            // centred on the row, so with 10-pixel rows and a 6-pixel marker they start 2 pixels
            // below y.
            if (this.selected == i) {
                BitmapFont.drawText(GameScreen.renderer, s, graphics, MenuScreen.game.halfWidth - (textWidth >> 1) + this.textOffsetX, y + this.textOffsetY, true, 0);
                graphics.setClip(0, y + (rows >> 1) - (MenuScreen.game.dotImage.getHeight() >> 1) + this.textOffsetY, MenuScreen.game.screenWidth, MenuScreen.game.dotImage.getHeight());
                graphics.drawImage(MenuScreen.game.dotImage, MenuScreen.game.halfWidth + (textWidth >> 1) + 2 + this.textOffsetX, y + (rows >> 1) - (MenuScreen.game.dotImage.getHeight() >> 1) + this.textOffsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(MenuScreen.game.dotImage, MenuScreen.game.halfWidth - (textWidth >> 1) - MenuScreen.game.dotImage.getWidth() + this.textOffsetX, y + (rows >> 1) - (MenuScreen.game.dotImage.getHeight() >> 1) + this.textOffsetY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                // Entries that are not selected are plainly centred and ignore textOffsetX and
                // textOffsetY.
                BitmapFont.drawText(GameScreen.renderer, s, graphics, MenuScreen.game.halfWidth - (textWidth >> 1), y, true, 0);
            }
            y += this.lineHeight;
        }
    }

    /**
     * Makes the next drawPanel call restart scrolling at its startY and repaint the frame.
     */
    public final void markDirty() {
        this.needsRedraw = true;
    }

    /**
     * Draws a panel whose outer edges are left, top, right and bottom. It fills the interior,
     * draws the cached wrapped text at scrollPos, then lays strips over the top and bottom text
     * rows with optional arrows. The frame is drawn only when needsRedraw is set; footers and the
     * close image follow. align is 0 for left, 1 for centre and 2 for right. The return value is
     * the y just past the last line, minus one step if underline is set, or 0 when text is null.
     */
    public final int drawPanel(final Graphics graphics, final String text, final String footerLeft, final String footerRight, final int left, final int top, final int right, final int bottom, final int startY, final int align, final boolean fill, final boolean underline, final boolean arrows, final boolean closeButton, final boolean autoScroll) {
        // Resetting both positions here means a caller who marks dirty every frame gets text that
        // never moves.
        if (this.needsRedraw) {
            this.scrollPos = startY;
            this.scrollLimit = startY;
        }
        // Border thickness and tile size of the frame strip. The interior is inset by this on
        // every side, so with left 2, right 174 and an 8-pixel frame the fill spans x 10 to 166.
        final int height = this.frameImage.getHeight();
        int y = 0;
        if (fill) {
            graphics.setColor(MenuScreen.borderColor);
            graphics.setClip(left + height, top + height, right - left - (height << 1), bottom - top - (height << 1));
            graphics.fillRect(left + height, top + height, right - left - (height << 1), bottom - top - (height << 1));
        }
        if (text != null) {
            // Text must fit the interior minus 2 pixels, for example 174 - 2 - 16 - 2 = 154.
            final int maxWidth = right - left - (height << 1) - 2;
            final int rows = MenuScreen.smallFont.rows;
            // Wrapping is redone only when the text differs by string equality. New text also sets
            // the scroll-down limit to the current position.
            if (this.lastText == null || !this.lastText.equals(text)) {
                this.scrollLimit = this.scrollPos;
                this.lastText = text;
                // Drops references to the old lines before the array is rebuilt.
                if (this.wrappedLines != null) {
                    for (int j = 0; j < this.wrappedLines.length; ++j) {
                        this.wrappedLines[j] = null;
                    }
                    this.wrappedLines = null;
                    System.gc();
                }
                // Word-wrap each '#'-separated paragraph to the panel width
                final String[] paragraphs = StringUtil.split(text, "#");
                for (int k = 0; k < paragraphs.length; ++k) {
                    // An empty paragraph, such as the one between the two '#' of "##", becomes a
                    // single-space line so it still takes a row.
                    if (paragraphs[k].equals("")) {
                        this.wrappedLines = StringUtil.append(this.wrappedLines, " ");
                    }
                    else {
                        final String[] words = StringUtil.split(paragraphs[k], " ");
                        String line = "";
                        for (int l = 0; l < words.length; ++l) {
                            // Greedy wrap: each word is added with a trailing space. When adding
                            // it would pass maxWidth, the current line is flushed and the word
                            // starts the next one. The last word is appended if it fits, otherwise
                            // it goes on a line of its own. With 5-pixel glyphs and spaces, "aa bb
                            // cc" is 45 pixels wide, so it stays on one line at maxWidth 50 but
                            // splits into "aa bb " and "cc " at 40. Every stored line ends in a
                            // space, which the underline code relies on.
                            if (MenuScreen.smallFont.textWidth(new StringBuffer().append(line).append(words[l]).append(" ").toString()) > maxWidth || l == words.length - 1) {
                                if (l == words.length - 1) {
                                    if (MenuScreen.smallFont.textWidth(new StringBuffer().append(line).append(words[l]).append(" ").toString()) <= maxWidth) {
                                        line = new StringBuffer().append(line).append(words[l]).append(" ").toString();
                                    }
                                    else {
                                        this.wrappedLines = StringUtil.append(this.wrappedLines, line);
                                        line = new StringBuffer().append("").append(words[l]).append(" ").toString();
                                    }
                                }
                                this.wrappedLines = StringUtil.append(this.wrappedLines, line);
                                line = "";
                            }
                            if (l != words.length - 1) {
                                line = new StringBuffer().append(line).append(words[l]).append(" ").toString();
                            }
                        }
                    }
                }
                // Each line is two font rows apart; 3 lines with 5-pixel rows give 30.
                this.textHeight = this.wrappedLines.length * (rows * 2);
            }
            if (autoScroll) {
                // Auto-scroll moves up one pixel per frame. Once the text's bottom plus one row is
                // above the panel top, it jumps back to the bottom edge.
                if (this.scrollPos + this.textHeight + rows < top) {
                    this.scrollPos = bottom;
                }
                else {
                    --this.scrollPos;
                }
            }
            else {
                // Manual scrolling stops moving down at scrollLimit and stops moving up once the
                // text's bottom reaches one row above the panel bottom. After the move, the speed
                // drifts 1 toward zero on each frame where keyCode is 0.
                if (this.scrollSpeed > 0 && this.scrollPos >= this.scrollLimit) {
                    this.scrollSpeed = 0;
                }
                if (this.scrollSpeed < 0 && this.scrollPos + this.textHeight <= bottom - rows) {
                    this.scrollSpeed = 0;
                }
                this.scrollPos += this.scrollSpeed;
                if (MenuScreen.game.keyCode == 0) {
                    if (this.scrollSpeed < 0) {
                        ++this.scrollSpeed;
                    }
                    else if (this.scrollSpeed > 0) {
                        --this.scrollSpeed;
                    }
                }
            }
            y = this.scrollPos;
            // Only lines whose y lies strictly inside the interior are drawn, keeping clear of the
            // bottom reserve (the close image height, or one row without it); y still advances for
            // every line so the return value counts all lines.
            for (int n = 0; n < this.wrappedLines.length; ++n) {
                if (y > top + height && y < bottom - height - (closeButton ? this.closeImage.getHeight() : rows)) {
                    if (align == 0) {
                        BitmapFont.drawText(MenuScreen.smallFont, this.wrappedLines[n], graphics, left + height, y, true, 0);
                    }
                    else if (align == 1) {
                        BitmapFont.drawText(MenuScreen.smallFont, this.wrappedLines[n], graphics, right + left >> 1, y, true, 1);
                    }
                    else if (align == 2) {
                        BitmapFont.drawText(MenuScreen.smallFont, this.wrappedLines[n], graphics, right - height - 2, y, true, 2);
                    }
                }
                y += rows * 2;
            }
            // Underlines the last character before the trailing space of the last line. It
            // measures the line minus its last two characters and minus its last one, so for "go "
            // the line runs from the width of "g" to the width of "go". A white line is drawn with
            // a black line under it, in a 2-pixel clip.
            if (underline) {
                y -= rows * 2;
                final int lastLine = this.wrappedLines.length - 1;
                final int textWidth = MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine].substring(0, this.wrappedLines[lastLine].length() - 2));
                final int textWidth2 = MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine].substring(0, this.wrappedLines[lastLine].length() - 1));
                graphics.setClip(left, y + 2 + rows, right - left, 2);
                graphics.setColor(16777215);
                if (align == 0) {
                    graphics.drawLine(left + textWidth + height, y + 2 + rows, left + textWidth2 + height, y + 2 + rows);
                    graphics.setColor(0);
                    graphics.drawLine(left + textWidth + height, y + 2 + rows + 1, left + textWidth2 + height, y + 2 + rows + 1);
                }
                else if (align == 1) {
                    graphics.drawLine((right + left >> 1) - (MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) >> 1) + textWidth, y + 2 + rows, (right + left >> 1) - (MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) >> 1) + textWidth2, y + 2 + rows);
                    graphics.setColor(0);
                    graphics.drawLine((right + left >> 1) - (MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) >> 1) + textWidth, y + 2 + rows + 1, (right + left >> 1) - (MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) >> 1) + textWidth2, y + 2 + rows + 1);
                }
                else if (align == 2) {
                    graphics.drawLine(right - MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) + textWidth - height - 2, y + 2 + rows, right - MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) + textWidth2 - height - 2, y + 2 + rows);
                    graphics.setColor(0);
                    graphics.drawLine(right - MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) + textWidth - height - 2, y + 2 + rows + 1, right - MenuScreen.smallFont.textWidth(this.wrappedLines[lastLine]) + textWidth2 - height - 2, y + 2 + rows + 1);
                }
            }
            // Covers the top interior row so text entering it is hidden. The up arrow, a short
            // stem with two widening bars, shows whenever the text has moved above its scroll
            // limit.
            if (fill) {
                graphics.setColor(MenuScreen.borderColor);
                graphics.setClip(left + height, top + height, right - left - (height << 1), bottom - top - (height << 1));
                graphics.fillRect(left + height, top + height, right - left - (height << 1), rows);
                if (arrows && this.scrollPos < this.scrollLimit) {
                    graphics.setColor(16578076);
                    graphics.drawLine(right - height - 3, top + height + rows, right - height - 3, top + height + rows + 6);
                    graphics.drawLine(right - height - 3 - 1, top + height + rows + 1, right - height - 3 + 1, top + height + rows + 1);
                    graphics.drawLine(right - height - 3 - 2, top + height + rows + 2, right - height - 3 + 2, top + height + rows + 2);
                }
                graphics.setColor(MenuScreen.borderColor);
                // The bottom strip is one row high, or one row plus the close image height when a
                // close button is shown. The down arrow appears while text extends below the
                // strip.
                if (!closeButton) {
                    graphics.fillRect(left + height, bottom - height - rows, right - left - (height << 1), rows);
                    if (arrows && this.scrollPos + this.textHeight > bottom - rows) {
                        graphics.setColor(16578076);
                        graphics.drawLine(right - height - 3, bottom - height - rows, right - height - 3, bottom - height - rows - 6);
                        graphics.drawLine(right - height - 3 - 1, bottom - height - rows - 1, right - height - 3 + 1, bottom - height - rows - 1);
                        graphics.drawLine(right - height - 3 - 2, bottom - height - rows - 2, right - height - 3 + 2, bottom - height - rows - 2);
                    }
                }
                else {
                    graphics.fillRect(left + height, bottom - height - rows - this.closeImage.getHeight(), right - left - (height << 1), rows + this.closeImage.getHeight());
                    if (arrows && this.scrollPos + this.textHeight > bottom - rows) {
                        graphics.setColor(16578076);
                        graphics.drawLine(right - height - 3, bottom - height - rows - this.closeImage.getHeight(), right - height - 3, bottom - height - rows - this.closeImage.getHeight() - 6);
                        graphics.drawLine(right - height - 3 - 1, bottom - height - rows - this.closeImage.getHeight() - 1, right - height - 3 + 1, bottom - height - rows - this.closeImage.getHeight() - 1);
                        graphics.drawLine(right - height - 3 - 2, bottom - height - rows - this.closeImage.getHeight() - 2, right - height - 3 + 2, bottom - height - rows - this.closeImage.getHeight() - 2);
                    }
                }
            }
        }
        // The fill and text stay inside the inset rectangle, so frames that skip this block do not
        // paint over the border.
        if (fill && this.needsRedraw) {
            this.needsRedraw = false;
            // Tile the frame image along the edges, then draw the corners
            for (int x = left + height; x < right - (height << 1); x += height) {
                graphics.setClip(x, top, height, height);
                graphics.drawImage(this.frameImage, x - height, top, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(x, bottom - height, height, height);
                graphics.drawImage(this.frameImage, x - 6 * height, bottom - height, Graphics.TOP | Graphics.LEFT);
            }
            // The left edge uses tile 3 and the right edge tile 4, each shifted by that many tile
            // widths.
            for (int edgeY = top + height; edgeY < bottom - (height << 1); edgeY += height) {
                graphics.setClip(left, edgeY, height, height);
                graphics.drawImage(this.frameImage, left - 3 * height, edgeY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(right - height, edgeY, height, height);
                graphics.drawImage(this.frameImage, right - height - (height << 2), edgeY, Graphics.TOP | Graphics.LEFT);
            }
            // Corner and end pieces, traced from the shifts: tile 0 top-left, tiles 1 and 2 at the
            // top right, tile 3 above tile 5 at the bottom left, tile 6 and then tile 7 along the
            // bottom right, and tile 4 above tile 7 at the right edge.
            graphics.setClip(left, top, height, height);
            graphics.drawImage(this.frameImage, left, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(right - (height << 1), top, height, height);
            graphics.drawImage(this.frameImage, right - (height << 1) - height, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(right - height, top, height, height);
            graphics.drawImage(this.frameImage, right - height - (height << 1), top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left, bottom - (height << 1), height, height);
            graphics.drawImage(this.frameImage, left - 3 * height, bottom - (height << 1), Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left, bottom - height, height, height);
            graphics.drawImage(this.frameImage, left - 5 * height, bottom - height, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(right - (height << 1), bottom - height, height, height);
            graphics.drawImage(this.frameImage, right - (height << 3), bottom - height, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(right - height, bottom - (height << 1), height, height);
            graphics.drawImage(this.frameImage, right - height - (height << 2), bottom - (height << 1), Graphics.TOP | Graphics.LEFT);
            graphics.setClip(right - height, bottom - height, height, height);
            graphics.drawImage(this.frameImage, right - height - 7 * height, bottom - height, Graphics.TOP | Graphics.LEFT);
        }
        // Footers share the bottom interior row: the left one starts one border in, and the right
        // one ends one border in.
        if (footerLeft != null) {
            BitmapFont.drawText(MenuScreen.smallFont, footerLeft, graphics, left + height, bottom - height - MenuScreen.smallFont.rows, true, 0);
        }
        if (footerRight != null) {
            BitmapFont.drawText(MenuScreen.smallFont, footerRight, graphics, right - height - MenuScreen.smallFont.textWidth(footerRight), bottom - height - MenuScreen.smallFont.rows, true, 0);
        }
        if (closeButton) {
            // The close image is centred horizontally, with its bottom half a border thickness
            // above the panel bottom.
            graphics.setClip((right + left >> 1) - (this.closeImage.getWidth() >> 1), bottom - (height >> 1) - this.closeImage.getHeight(), this.closeImage.getWidth(), this.closeImage.getHeight());
            graphics.drawImage(this.closeImage, (right + left >> 1) - (this.closeImage.getWidth() >> 1), bottom - (height >> 1) - this.closeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        return y;
    }

    /**
     * Makes scrollSpeed more negative, which moves text up, by 2 while it is above minus one row.
     * With 5-pixel rows it goes 0, -2, -4, -6 and then holds.
     */
    private void scrollUp() {
        if (this.scrollSpeed > -MenuScreen.smallFont.rows) {
            this.scrollSpeed -= 2;
        }
    }

    /**
     * Mirror of scrollUp: text moves down, and with 5-pixel rows the speed climbs to 6 and holds.
     */
    private void scrollDown() {
        if (this.scrollSpeed < MenuScreen.smallFont.rows) {
            this.scrollSpeed += 2;
        }
    }

    /**
     * Drops the wrapped lines and lastText, so the next drawPanel with any text wraps it again and
     * takes its scroll limit from scrollPos.
     */
    public final void resetWrapCache() {
        if (this.wrappedLines != null) {
            for (int i = 0; i < this.wrappedLines.length; ++i) {
                this.wrappedLines[i] = null;
            }
            this.wrappedLines = null;
        }
        this.lastText = null;
        System.gc();
    }

    /**
     * Acts on game.keyCode for the current screen. Most branches set keyCode to 0 so one press
     * acts once; the early returns that skip this leave the key in place for the next call.
     */
    public final void handleInput() {
        switch (MenuScreen.game.keyCode) {
            // Key code 59 is handled the same as KEY_NUM2. On screen 6 this calls scrollDown and
            // returns without clearing keyCode, so each call while the code stays set adds more
            // speed.
            case Canvas.KEY_NUM2:
            case 59: {
                if (this.screen == 6) {
                    this.scrollDown();
                    return;
                }
                // On an unlocked screen 5 only entries 0 and 2 are drawn, so the selection jumps
                // straight between them.
                if (this.screen == 5 && !this.locked) {
                    this.selected = 0;
                    return;
                }
                // Steps up past hidden entry 2: from 3 it goes to 2 and then on to 1.
                if (this.screen == 4) {
                    if (this.selected > 0) {
                        --this.selected;
                    }
                    if (this.selected == 2) {
                        --this.selected;
                    }
                    MenuScreen.game.keyCode = 0;
                    return;
                }
                // Screen 0 hides entry 2 in this state and gets the same step-over.
                if (this.screen == 0 && !this.locked && !this.hasProgress) {
                    if (this.selected > 0) {
                        --this.selected;
                    }
                    if (this.selected == 2) {
                        --this.selected;
                    }
                    MenuScreen.game.keyCode = 0;
                    return;
                }
                // A locked screen 5 without progress shows entries 1 and 2, so up lands on 1.
                if (!this.hasProgress && this.screen == 5) {
                    this.selected = 1;
                    return;
                }
                // A plain move clears the key through the break; at the top entry, return leaves
                // keyCode set.
                if (this.selected > 0) {
                    --this.selected;
                    break;
                }
                return;
            }
            // Key code 60 is handled the same as KEY_NUM8. On screen 6 this calls scrollUp, which
            // moves the text up; the other branches mirror the up case, stepping over entry 2 from
            // 1 to 3.
            case Canvas.KEY_NUM8:
            case 60: {
                if (this.screen == 6) {
                    this.scrollUp();
                    return;
                }
                if (this.screen == 5 && !this.locked) {
                    this.selected = 2;
                    return;
                }
                if (this.screen == 4) {
                    if (this.selected < this.items.length - 1) {
                        ++this.selected;
                    }
                    if (this.selected == 2) {
                        ++this.selected;
                    }
                    MenuScreen.game.keyCode = 0;
                    return;
                }
                if (this.screen == 0 && !this.locked && !this.hasProgress) {
                    if (this.selected < this.items.length - 1) {
                        ++this.selected;
                    }
                    if (this.selected == 2) {
                        ++this.selected;
                    }
                    MenuScreen.game.keyCode = 0;
                    return;
                }
                if (!this.hasProgress && this.screen == 5) {
                    this.selected = 2;
                    return;
                }
                if (this.selected < this.items.length - 1) {
                    ++this.selected;
                    break;
                }
                break;
            }
            // Key code 1 leaves screens 12, 13 and 14. Screen 14 saves game data first when in
            // compactMode.
            case 1: {
                if (this.screen == 12) {
                    this.setState(2);
                }
                else if (this.screen == 13) {
                    this.setState(5);
                }
                else if (this.screen == 14) {
                    if (this.compactMode) {
                        MenuScreen.game.saveGameData();
                    }
                    this.setState(5);
                }
                break;
            }
            // Key code 4 on screen 12 starts the current level outside arcade mode; on screens 13
            // and 14 it returns to screen 5.
            case 4: {
                if (this.screen == 12) {
                    MenuScreen.game.arcade = false;
                    MenuScreen.game.setState(2);
                    MenuScreen.game.loadLevel(MenuScreen.game.level);
                }
                else if (this.screen == 13 || this.screen == 14) {
                    this.setState(5);
                }
                break;
            }
            // Key code 26 is handled the same as KEY_NUM5 and activates the selected entry of the
            // current screen.
            case 26:
            case Canvas.KEY_NUM5: {
                switch (this.screen) {
                    case 6: {
                        // The cache is cleared before leaving, so the next panel text is wrapped
                        // fresh.
                        this.resetWrapCache();
                        this.setState(0);
                        break;
                    }
                    case 7: {
                        this.resetWrapCache();
                        this.setState(4);
                        break;
                    }
                    case 9: {
                        // Screen 9's entries: 0 sets game state 2, 1 toggles sound, and 2 returns
                        // to menu 0, or menu 3 in arcade mode, while setting game state 1.
                        switch (this.selected) {
                            case 0: {
                                MenuScreen.game.setState(2);
                                break;
                            }
                            case 1: {
                                MenuScreen.game.soundOn = !MenuScreen.game.soundOn;
                                // Turning sound on starts playback unless the game is over.
                                // Turning it off stops the player, closes it and drops the
                                // reference.
                                if (MenuScreen.game.soundOn) {
                                    MenuScreen.game.playMusic("g");
                                    if (!MenuScreen.game.gameOver) {
                                        MenuScreen.game.soundPlayer.play(0);
                                    }
                                    break;
                                }
                                MenuScreen.game.soundPlayer.stop();
                                MenuScreen.game.soundPlayer.close();
                                MenuScreen.game.soundPlayer = null;
                                System.gc();
                                break;
                            }
                            case 2: {
                                if (!MenuScreen.game.arcade) {
                                    this.setState(0);
                                }
                                else {
                                    this.setState(3);
                                }
                                MenuScreen.game.setState(1);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 2: {
                        // Screen 2's entries depend on savedLevel: when it is 0, setState removed
                        // the first entry, so index 1 here is the one that was index 2 and leads
                        // back to screen 1.
                        switch (this.selected) {
                            case 0: {
                                // With no saved level, the game starts at whatever game.level
                                // already holds.
                                if (MenuScreen.game.savedLevel == 0) {
                                    MenuScreen.game.arcade = false;
                                    MenuScreen.game.setState(2);
                                    MenuScreen.game.loadLevel(MenuScreen.game.level);
                                    break;
                                }
                                // A nonzero savedLevel becomes the level index, and savedScore
                                // becomes the score, before the level loads.
                                MenuScreen.game.level = MenuScreen.game.savedLevel;
                                MenuScreen.game.score = MenuScreen.game.savedScore;
                                MenuScreen.game.arcade = false;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(MenuScreen.game.level);
                                break;
                            }
                            case 1: {
                                // With a saved level, entry 1 opens screen 12, whose key codes 1
                                // and 4 lead back to screen 2 or start the level.
                                if (MenuScreen.game.savedLevel == 0) {
                                    this.setState(1);
                                    break;
                                }
                                this.setState(12);
                                break;
                            }
                            case 2: {
                                this.setState(1);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 1: {
                        // Screen 1 leads to screens 2 and 3, or back to 0.
                        switch (this.selected) {
                            case 0: {
                                this.setState(2);
                                break;
                            }
                            case 1: {
                                this.setState(3);
                                break;
                            }
                            case 2: {
                                this.setState(0);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 5: {
                        // Screen 5 leads to screens 13 and 14, or back to 0.
                        switch (this.selected) {
                            case 0: {
                                this.setState(13);
                                break;
                            }
                            case 1: {
                                this.setState(14);
                                break;
                            }
                            case 2: {
                                this.setState(0);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 4: {
                        // Screen 4 has no case for entry 2, which paintItems hides; entry 0
                        // toggles sound as on screen 9, without the gameOver check.
                        switch (this.selected) {
                            case 0: {
                                MenuScreen.game.soundOn = !MenuScreen.game.soundOn;
                                if (MenuScreen.game.soundOn) {
                                    MenuScreen.game.playMusic("m");
                                    MenuScreen.game.soundPlayer.play(0);
                                    break;
                                }
                                MenuScreen.game.soundPlayer.stop();
                                MenuScreen.game.soundPlayer.close();
                                MenuScreen.game.soundPlayer = null;
                                System.gc();
                                break;
                            }
                            case 1: {
                                this.setState(11);
                                break;
                            }
                            case 3: {
                                this.setState(7);
                                break;
                            }
                            case 4: {
                                this.setState(0);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 0: {
                        // Screen 0 opens screens 1, 4, 5 and 6. Entry 4 stops any playing sound,
                        // saves, marks the game stopped and calls MidWrecker.quit, in that order.
                        switch (this.selected) {
                            case 0: {
                                this.setState(1);
                                break;
                            }
                            case 1: {
                                this.setState(4);
                                break;
                            }
                            case 2: {
                                this.setState(5);
                                break;
                            }
                            case 3: {
                                this.setState(6);
                                break;
                            }
                            case 4: {
                                if (MenuScreen.game.soundPlayer != null) MenuScreen.game.soundPlayer.stop();
                                MenuScreen.game.saveGameData();
                                MenuScreen.game.stopped = true;
                                MidWrecker.quit();
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 3: {
                        // Screen 3 starts arcade mode: entry 0 loads level 0 with carsStopped set,
                        // and entries 1 to 4 load levels -1 to -4 with it cleared. Entry 5 returns
                        // to screen 1.
                        switch (this.selected) {
                            case 0: {
                                MenuScreen.game.arcade = true;
                                MenuScreen.game.carsStopped = true;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(0);
                                break;
                            }
                            case 1: {
                                MenuScreen.game.arcade = true;
                                MenuScreen.game.carsStopped = false;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(-1);
                                break;
                            }
                            case 2: {
                                MenuScreen.game.arcade = true;
                                MenuScreen.game.carsStopped = false;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(-2);
                                break;
                            }
                            case 3: {
                                MenuScreen.game.arcade = true;
                                MenuScreen.game.carsStopped = false;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(-3);
                                break;
                            }
                            case 4: {
                                MenuScreen.game.arcade = true;
                                MenuScreen.game.carsStopped = false;
                                MenuScreen.game.setState(2);
                                MenuScreen.game.loadLevel(-4);
                                break;
                            }
                            case 5: {
                                this.setState(1);
                                break;
                            }
                        }
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                    case 11: {
                        // Clears the stats text's wrapped lines before returning to screen 4; the
                        // break reaches the keyCode reset below.
                        this.resetWrapCache();
                        this.setState(4);
                        break;
                    }
                    case 14: {
                        this.setState(5);
                        MenuScreen.game.keyCode = 0;
                        return;
                    }
                }
                // Reached by screens 6, 7 and 11 after their break, and by screens with no case
                // here, such as 12 and 13.
                MenuScreen.game.keyCode = 0;
                return;
            }
            // Digit keys other than 2, 5 and 8, which serve as navigation, feed the code buffer,
            // but only on screen 9; elsewhere they return with keyCode left set.
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_NUM0: {
                if (this.screen != 9) {
                    return;
                }
                // Shift out the oldest digit so the newest can go at index 3: buffer a, b, c, d
                // followed by a press of 7 becomes b, c, d, 7.
                this.codeBuffer[0] = this.codeBuffer[1];
                this.codeBuffer[1] = this.codeBuffer[2];
                this.codeBuffer[2] = this.codeBuffer[3];
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM1) {
                    this.codeBuffer[3] = 1;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM3) {
                    this.codeBuffer[3] = 3;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM4) {
                    this.codeBuffer[3] = 4;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM6) {
                    this.codeBuffer[3] = 6;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM7) {
                    this.codeBuffer[3] = 7;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM9) {
                    this.codeBuffer[3] = 9;
                }
                if (MenuScreen.game.keyCode == Canvas.KEY_NUM0) {
                    this.codeBuffer[3] = 0;
                }
                // Compare the last four digits entered with each cheat code
                int codeIndex = 0;
                boolean matched;
                // Stops at the first full match. codeIndex ends one past the matching row, so
                // values 1, 2 and 3 stand for rows 0, 1 and 2; with no match it ends at the row
                // count with matched false.
                do {
                    matched = true;
                    for (int k = 0; k < 4; ++k) {
                        if (this.codeBuffer[k] != this.cheatCodes[codeIndex][k]) {
                            matched = false;
                        }
                    }
                    ++codeIndex;
                } while (codeIndex < this.cheatCodes.length && !matched);
                // Any match shows the notice for 8 frames. Row 0 sets stopCheat outside arcade
                // mode only, row 1 sets oneHitKill, and row 2 shows the longer found notice for 18
                // frames.
                if (codeIndex <= this.cheatCodes.length && matched) {
                    this.secretTimer = 8;
                    if (codeIndex == 1 && !MenuScreen.game.arcade) {
                        MenuScreen.game.stopCheat = true;
                    }
                    if (codeIndex == 2) {
                        MenuScreen.game.oneHitKill = true;
                    }
                    if (codeIndex == 3) {
                        this.secretTimer = 18;
                        this.secretFound = true;
                    }
                }
                // Falls through to the shared keyCode reset so each digit is recorded once.
                break;
            }
            default: {
                // Unhandled keys return without clearing keyCode.
                return;
            }
        }
        MenuScreen.game.keyCode = 0;
    }

    /**
     * Must run before paint draws a list screen, since that draws menuImage unchecked.
     */
    public final void loadMenuImage() {
        this.menuImageShown = true;
        this.menuImage = ResourceLoader.loadImage("/menu.png");
    }

    /**
     * Frees the background image only if it was loaded and reports whether it did; a second call
     * in a row returns false.
     */
    public final boolean releaseMenuImage() {
        if (this.menuImageShown) {
            this.menuImageShown = false;
            this.menuImage = null;
            System.gc();
            return true;
        }
        return false;
    }
}
