/*
 * Checks wrapText with the host's default Font, turning each index pair back into a substring so
 * expected lines read as text.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest extends HostTest {

    @BeforeClass
    public static void start() {
        startHost();
    }

    static String[] wrap(String text, int width) {
        short[][] lines = new BitmapFont().wrapText(text.toCharArray(), width);
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            result[i] = text.substring(lines[i][0], lines[i][1]);
        }
        return result;
    }

    @Test
    public void wrapsAtSpacesNewlinesAndInsideWordsWiderThanTheLine() {
        Font font = Font.getDefaultFont();
        // The width fits "one two" exactly, so "three" starts a new line and the space before it
        // is dropped.
        int width = font.stringWidth("one two");
        assertArrayEquals(new String[] {"one two", "three"}, wrap("one two three", width));
        assertArrayEquals(new String[] {"one", "two three"}, wrap("one\ntwo three", 1000));
        // Five 'x' widths: "one" ends at the space, and the ten-letter word, wider than any line,
        // splits into two.
        assertArrayEquals(new String[] {"one", "xxxxx", "xxxxx"}, wrap("one xxxxxxxxxx", 5 * font.charWidth('x')));
    }
}
