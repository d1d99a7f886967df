/*
 * Lays out and draws text in the device's default Font, always in one fixed colour. drawChars
 * wraps with wrapText, shifts the block for VCENTER, then drawWrapped draws each line through the
 * box form of drawText, which turns box and anchor into a point for the point form. Lines are
 * {start, end} index pairs into the caller's char array, so the array and its lines go together.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// BitmapFont.java – Text layout and drawing for the dialogs. No glyph art
// exists, so it draws with the device font. Anchors are the Graphics bits
// (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP), resolved here and drawn
// TOP | LEFT.
// ---------------------------------------------------------------------------
public final class BitmapFont {

    /** Baseline position; a line is ascent + descent high. */
    public int ascent;
    public int descent;

    private Font font = Font.getDefaultFont();

    public BitmapFont() {
		this.ascent = this.font.getBaselinePosition();
		this.descent = this.font.getHeight() - this.ascent;
    }

    /**
     * Breaks text into lines no wider than width: at the last space that fits, inside a word
     * only when the word is wider than the line, and always at '\n'. Each line is {start, end}.
     */
    public short[][] wrapText(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length) {
			int end = start;
			int space = -1;
			int lineWidth = 0;
			// The sum includes the character being tested, so the loop stops with end on the first
			// character that does not fit; with width 10 and 3-pixel characters, "ab cd" stops at
			// 'c' (3, 6, 9, then 12) with space at 2.
			while (end < text.length && text[end] != '\n'
					&& (lineWidth += this.font.charWidth(text[end])) <= width) {
				if (text[end] == ' ') {
					space = end;
				}
				++end;
			}

			// Skips the '\n' or the space the line breaks at.
			int next = end + 1;
			// Here the loop stopped on an overflowing character; in the trace above end becomes 2
			// and next 3, giving the line "ab". A space at start itself is not used, since it
			// would give an empty line.
			if (end < text.length && text[end] != '\n' && text[end] != ' ') {
				if (space > start) {
					end = space;
					next = space + 1;
				} else {
					// A word wider than the line; at least one character goes on each line.
					if (end == start) {
						++end;
					}
					next = end;
				}
			}
			lines.addElement(new short[] {(short) start, (short) end});
			// Past the last character next is text.length + 1, which ends the loop; empty text
			// gives no lines, and a final '\n' adds no empty line.
			start = next;
		}
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & 1) != 0) {
			x -= this.font.stringWidth(s) >> 1;
		} else if ((anchor & 8) != 0) {
			x -= this.font.stringWidth(s);
		}
		if ((anchor & 2) != 0) {
			// + binds tighter than >>, so this moves up by half the line height.
			y -= this.ascent + this.descent >> 1;
		}
		g.setFont(this.font);
		g.setColor(16777215);
		g.drawString(s, x, y, 20);
    }

    /** Places one line in the box x, y, w, h by the anchor. */
    public void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
		this.drawText(g, s, (anchor & 1) != 0 ? x + (w >> 1) : (anchor & 8) != 0 ? x + w : x,
				(anchor & 2) != 0 ? y + (h >> 1) : y, anchor);
    }

    /** Draws lines firstLine up to firstLine + count one under the other, placed across w. */
    public void drawWrapped(Graphics g, char[] text, short[][] lines, int x, int y, int w, int anchor,
			    int firstLine, int count) {
		for (int i = firstLine; i < firstLine + count && i < lines.length; ++i) {
			// anchor & 13 keeps HCENTER, LEFT and RIGHT and drops VCENTER and TOP, and h is 0, so
			// each line is placed only across w while its row sets the height.
			this.drawText(g, new String(text, lines[i][0], lines[i][1] - lines[i][0]), x,
					y + (i - firstLine) * (this.ascent + this.descent), w, 0, anchor & 13);
		}
    }

    /** Wraps text to w and draws it in the box; with VCENTER the lines are centred in h. */
    public void drawChars(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
		short[][] lines = this.wrapText(text, w);
		if ((anchor & 2) != 0) {
			// Again (h − lines × line height) >> 1; when the text is taller than h this goes
			// negative and the block starts above y.
			y += h - lines.length * (this.ascent + this.descent) >> 1;
		}
		this.drawWrapped(g, text, lines, x, y, w, anchor, 0, lines.length);
    }
}
