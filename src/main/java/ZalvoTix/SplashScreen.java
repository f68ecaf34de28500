package ZalvoTix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows /s1.png, /s2.png and onward for displayMillis each, then the icon with either a prompt or
 * the line1/line2 message. A key choice sets the owner's soundOn and moves it to the title.
 */
public final class SplashScreen {

	/* == Attributes == */

	/** The title. */
	String title;

	/** Text on the left. */
	String leftText;

	/** Text on the right. */
	String rightText;
	
	/** Alternative text on the right. */
	String altRightText;

	/** Text variable 1. */
	String line1;

	/** Text variable 2. */
	String line2;

	/** The color of text. */
	int textColor;

	/** Time at which the splash screen was shown first. */
	long startTime = 0;

	/** Flag that indicates if the splash screen is already shown. */
	boolean shown = false;

	/** Time for which the splash screen is to be displayed in milliseconds. */
	long displayMillis = 2000;

	/** Index of the splash screen image. */
	int imageIndex = 0;

	/** Flag set once all splash images have been shown. */
	boolean imageLoaded;
	
	/** Flag to show the splash text of the developer logo. */
	boolean showText;
	
	/** Flag to check if game uses fallback */
	boolean usingFallback = false;

	/** Flag set once a choice has been made on the splash text. */
	boolean finished;

	/** The image for the splash screen. */
	Image image;

	/** The owner of the splash screen. */
	GameView owner;
	
	int stage = 0;

	/* === Constructor === */
	public SplashScreen(final GameView owner, final String title, final String leftText, final String rightText, final String altRightText, final String line1, final String line2, final int textColor) {
		super();

		this.owner = owner;
		this.title = title;
		this.leftText = leftText;
		this.rightText = rightText;
		this.altRightText = altRightText;
		this.line1 = line1;
		this.line2 = line2;
		this.textColor = textColor;
		
		// display options
		imageLoaded = false;
		showText = false;
		finished = false;
		
		// Loads the stage after the current one while the splash is up, wrapping 6 back to 0.
		stage = this.owner.getStage();
		stage = stage == 6 ? 0 : stage + 1;
		this.owner.loadStage(stage);
	}

	/** Updates the splash screens. */
	final void updateSplash() {
		// set it only if the screen is shown (to give longer time of display)

		// If owner (GameView) is null, don't do anything
		if (null == owner) {
			return;
		}

		// shown is set by drawSplash, so timing starts only after the first paint.
		if (!shown) {
			return;
		}

		// startTime is 0 at the start and whenever drawSplash or a key press expires the current
		// image. The index then advances, so the first image read is /s1.png.
		if (startTime == 0) { // show first image
			if (!imageLoaded) {
				++imageIndex; // increment image index
				image = null;
				Runtime.getRuntime().gc();
				// Give some time to the VM for cleanup
				try {
					Thread.sleep(50);
				}
				catch (Exception e) {
				}
			}
			startTime = System.currentTimeMillis();
		}

		if (image == null) { // If the image is not already loaded
			try {
				// A missing image throws, which ends the image sequence.
				image = Image.createImage("/s" + imageIndex + ".png");
				return;
			}
			catch (Exception ex) {
				if (!imageLoaded) {
					// No more splash images, step back and switch to the text
					--imageIndex;
					// The index steps back to the last image that existed, and imageLoaded keeps
					// this branch from running twice.
					imageLoaded = true;
					// release developer logo resources
					owner.releaseAssets();
					// load the icon image
					usingFallback = true;
					image = ResourceLoader.loadImage("/icons/icon.png");
					// The prompt shows for any stage but 0, or when the version is not full;
					// otherwise the fallback message shows first.
					if (stage != 0)
						showText = true;
					
					if(!owner.fullVersion)
						showText = true;
					
					// An empty title comes from construction without saved data, so soundOn
					// is cleared and the title follows at once. title must not be null here.
					if(title.equals("")){
						owner.soundOn = false;
						owner.setState(GameView.STATE_TITLE);
						return;
					}
				}
			}
		}

	}

	/** Draws the splash screens. */
	final void drawSplash(final Graphics g) {
		// If owner (GameView) is null, don't do anything
		if (null == owner) {
			return;
		}

		// Clear the screen to white while a splash image or text is shown
		int[] colorArray = { 57, 31, 255 };
		
		g.setColor(0xffffff);
		// The white clear is skipped only once images are done and none of these flags is set.
		if(imageLoaded == false || showText || finished || usingFallback)
			g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);

		if (!imageLoaded) {
			if (image != null) {
				g.drawImage(image, (owner.screenWidth - image.getWidth()) >> 1, 
						(owner.screenHeight - image.getHeight()) >> 1,
						Graphics.TOP | Graphics.LEFT);
			}
			// After displayMillis, 2000 ms, the image expires and the next updateSplash loads the
			// following one.
			if (startTime + displayMillis < System.currentTimeMillis()) {
				startTime = 0;
			}
		} else {
			if (showText) {
				if (image != null) {
					g.drawImage(image, (owner.screenWidth - image.getWidth()) >> 1, 
							(owner.screenHeight - image.getHeight()) / 3,
							Graphics.TOP | Graphics.LEFT);
					// Draw the title below the image
					g.setColor(textColor);
					g.drawString(title,
							(owner.screenWidth - g.getFont().stringWidth(title)) >> 1,
							((owner.screenHeight - image.getHeight()) >> 1)
									+ image.getHeight() + 5,
							Graphics.TOP | Graphics.LEFT);
				} else {
					// Draw the title in the middle
					g.drawString(title,
							(owner.screenWidth - g.getFont().stringWidth(title)) >> 1,
							owner.halfHeight,
							Graphics.TOP | Graphics.LEFT);
				}
				g.drawString(leftText, 2, owner.screenHeight - g.getFont().getHeight()- 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(rightText, 
						owner.screenWidth - g.getFont().stringWidth(rightText) - 2,
						owner.screenHeight - g.getFont().getHeight() - 2,
						Graphics.TOP | Graphics.LEFT);
			}
			else if( usingFallback){
				// Gradient that darkens from the middle outwards
				for (int i = 0; i < owner.halfHeight + 2; i++) {
					// Each pass paints row i below and above the middle, then darkens each channel
					// by 2, stopping at 0. Red starting at 57 is black after 29 passes.
					g.setColor(colorArray[0], colorArray[1], colorArray[2]);
					g.drawLine(0, owner.halfHeight + i, owner.screenWidth,
							owner.halfHeight + i);
					g.drawLine(0, owner.halfHeight - i, owner.screenWidth,
					owner.halfHeight - i);
					if(colorArray[0] > 0)
						colorArray[0] -= 2;
					if(colorArray[1] > 0)
						colorArray[1] -= 2;
					if(colorArray[2] > 0)
						colorArray[2] -= 2;
					if(colorArray[0] < 0)
						colorArray[0] = 0;
					if(colorArray[1] < 0)
						colorArray[1] = 0;
					if(colorArray[2] < 0)
						colorArray[2] = 0;
				}
				String text = "";
				String line = "";
				int end = 0;
				int start = 0;
				int yOffset = 15;
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				boolean more = false;
				
				g.setColor(0xffffff);
				// Word-wrap each text line to the screen width
				for (int i = 0; i < (owner.oneLine ? 1 : 2); ++i )
				{
					if (i == 0)
						text = line1;
					if (i == 1)
						text = line2;
					// Words are added while the line stays under screenWidth - 20, 112 pixels on a
					// 132-pixel screen. An overflowing word is cut back off: length - (end -
					// start) - 1 removes the word and its space. Since start is not advanced, that
					// word begins the next line; if it was the last word it is drawn on a line of
					// its own. A word too wide for a line of its own is drawn whole there.
					while (end < text.length()) {
						end = text.indexOf(' ', start);
						if (end == -1)
							end = text.length();
						line = line + text.substring(start, end) + " ";
						if ((g.getFont().stringWidth(line) < owner.screenWidth - 20)
								&& (end != text.length()))
							start = end + 1;
						else {
							if (g.getFont().stringWidth(line) >= owner.screenWidth - 20
									&& line.length() > end - start + 1) {
								line = line.substring(0, line.length()
										- end + start - 1);
								more = true;
							} else
								start = end + 1;
							g.drawString(line, owner.halfWidth, yOffset,
									Graphics.HCENTER | Graphics.TOP);
							yOffset += g.getFont().getHeight();
							if (more && (end == text.length()))
							{
								g.drawString(text.substring(start, text.length()),
										owner.halfWidth,
										yOffset,
										Graphics.HCENTER | Graphics.TOP);
							}
							line = "";
							more = false;
						}
					}
					// Leaves a blank line between line1 and line2.
					yOffset += g.getFont().getHeight();

					end = 0;
					start = 0;
				}
				if (owner.oneLine) {
					g.drawString(leftText, 2, owner.screenHeight -
							g.getFont().getHeight(),
							Graphics.TOP | Graphics.LEFT);
					g.drawString(rightText,
							owner.screenWidth - 2 - g.getFont().stringWidth(rightText),
							owner.screenHeight - g.getFont().getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
				else{
					g.drawString(altRightText,
							owner.screenWidth - 2 - g.getFont().stringWidth(altRightText),
							owner.screenHeight - g.getFont().getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
				
			}
		}

		// Marks the first paint so updateSplash may begin timing.
		shown = true;
	}

	/**
	 * Handles input for the splash screens.
	 */
	final void handleInput() {
		// Before the images are done, any key skips the current one. Afterwards the first screen
		// switches to the prompt on any listed key; case 1 falls through to the same assignments.
		// On the prompt, 1 or '1' sets soundOn and 4 or '3' clears it.
		if (imageLoaded) {
			if (!showText) {
				switch (owner.keyCode) {
					case 1:
					case KEY_NUM1:
						showText = true;
						usingFallback = false;
					case 4:
					case 26:
					case KEY_NUM3:
					case KEY_NUM5:
						showText = true;
						usingFallback = false;
						break;
				}
			} else {
				switch (owner.keyCode) {
					case 1:
					case KEY_NUM1:
						showText = false;
						owner.soundOn = true;
						finished = true;
						owner.setState(GameView.STATE_TITLE);
						break;
					case 4:
					case KEY_NUM3:
						showText = false;
						owner.soundOn = false;
						finished = true;
						owner.setState(GameView.STATE_TITLE);
						break;
				}
			}
		} else {
			startTime = 0;
		}
		// Cleared so a held key acts only once.
		owner.keyCode = 0;
	}

	/** The key code for the keypad number one. Value: 49. */
	public static final int KEY_NUM1 = 49;

	/** The key code for the keypad number three. Value: 51. */
	static final int KEY_NUM3 = 51;

	/** The key code for the keypad number five. Value: 53. */
	static final int KEY_NUM5 = 53;

}
