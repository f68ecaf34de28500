/*
 * Loads two glyph sheet images and draws strings by placing a whole sheet at an offset, so that
 * the clip shows one glyph band that is rows pixels tall. A character's offset from '!' picks its
 * band. Indices past the first sheet's band count move to the alternate sheet. textWidth supplies
 * the width used for anchoring and for the clip.
 */
package ZalvoTix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from bitmap font sheets.
 */
public final class BitmapFont {

	public byte[] bytes;
	public byte[] altBytes;
	public Image sheet;
	public Image sheetAlt;
	public byte rows;
	public byte charSpacing;
	byte variants;
	static Random random;
	
	/* === Constructor === */
	public BitmapFont(String imageNumber, String imageAlpha, int space, int row, int offsetX, int offsetY) {
		// Each byte array is dropped right after its Image is built, so only the decoded sheets
		// stay referenced.
		bytes = ResourceLoader.loadBytes(imageNumber);
		sheet = Image.createImage(bytes, 0, bytes.length);
		bytes = null;
		System.gc();
		
		altBytes = ResourceLoader.loadBytes(imageAlpha);
		sheetAlt = Image.createImage(altBytes, 0, altBytes.length);
		altBytes = null;
		System.gc();
		
		rows = (byte) row;
		charSpacing = (byte) space;
		// Integer division, e.g. a 1024-pixel sheet with rows 8 gives 1024/64/8 = 2 variants.
		variants = (byte) (sheet.getHeight() / 64 / rows);
	}
	
	/**
	 * anchor 1 centres on x, 2 right-aligns, anything else left-aligns. Text is upper-cased first.
	 * When steady is false each glyph moves y by a random -2 to 2, and the shifts add up along the
	 * string.
	 */
	public static void drawText(BitmapFont font, String text, Graphics g, int x, int y, boolean steady, int anchor) {
		text = text.toUpperCase();
		Image sheet = null;
		char chars[] = text.toCharArray();
		byte jitter = 0;
		byte dy = 0;
		
		if(anchor == 1){
			x = x - (font.textWidth(text) >> 1);
		} else if(anchor == 2){
			x = x - font.textWidth(text);
		}
		
		// The clip is set once at the starting y, so later jitter shifts move glyphs within this
		// fixed window.
		g.setClip(x, y, font.textWidth(text)+1, font.rows);
		for (int i = 0; i < chars.length; i++) {
			if (!steady) {
				jitter = (byte) (random.nextInt() % 3);
			}
			if (font.variants > 1) {
				// Parsed as (nextInt % variants) * rows, then made non-negative, picking a random
				// variant block.
				dy = (byte) (random.nextInt() % font.variants * font.rows);
				if (dy < 0) {
					dy = (byte) -dy;
				}
			}
			
			char c = chars[i];
			// 'A' (65) gives index 32, drawn at y - dy - rows*32 so its band lands exactly at y.
			int index = c - '!';
			y -= jitter;
			sheet = font.sheet;
			// Glyphs past the first sheet come from the second one
			int offset = 0;
			// E.g. a 400-pixel sheet with rows 8 holds 50 bands, so index 50 draws band 0 of
			// sheetAlt.
			int glyphCount = sheet.getHeight() / font.rows;
			if (index >= glyphCount) {
				sheet = font.sheetAlt;
				offset = glyphCount;
			}
			if (index >= 0 && index < 58) {
				g.drawImage(sheet, x, y - dy - font.rows * (index - offset), 0);
				x += font.charSpacing;
			} else {
				// index + 33 restores the character code; these paired codes share bands 58 to 63
				// counted across both sheets.
				if ((index + 33) == 193 || (index + 33) == 225) {
					g.drawImage(sheet, x, y - dy - font.rows * (58 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 201 || (index + 33) == 233) {
					g.drawImage(sheet, x, y - dy - font.rows * (59 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 205 || (index + 33) == 237) {
					g.drawImage(sheet, x, y - dy - font.rows * (60 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 211 || (index + 33) == 243) {
					g.drawImage(sheet, x, y - dy - font.rows * (61 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 218 || (index + 33) == 250) {
					g.drawImage(sheet, x, y - dy - font.rows * (62 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 209 || (index + 33) == 241) {
					g.drawImage(sheet, x, y - dy - font.rows * (63 - offset), 0);
					x += font.charSpacing;
				} else if ((index + 33) == 191) {
					// Both these codes draw band 4 of the first sheet whatever the offset.
					g.drawImage(font.sheet, x, y - dy - font.rows * 4, 0);
					x += font.charSpacing;
				} else if ((index + 33) == 161) {
					g.drawImage(font.sheet, x, y - dy - font.rows * 4, 0);
					x += font.charSpacing;
				} else {
					// Any other character, space included, draws nothing and advances half the
					// spacing.
					x += font.charSpacing >> 1;
				}
			}
		}
	}

	public final int textWidth(String s) {
		int i = 0;
		int w = 0;
		char c;
		char[] chars = s.toCharArray();
		for (i = 0; i < chars.length; i++) {
			c = chars[i];
			// Only a space (32) counts as half spacing here.
			if (c - '!' == -1) {
				w += charSpacing >> 1;
			} else {
				w += charSpacing;
			}
		}
		return w;
	}

	static{
		random = new Random();
	}

}
