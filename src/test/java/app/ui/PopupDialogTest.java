/*
 * Runs PopupDialog's static entry points on their own threads against one GameScreen built without
 * a MIDlet, whose run is never started. It then presses keys and checks the value returned,
 * whether the dialog thread ended, painted pixels and scroll positions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PopupDialogTest extends HostTest {

    /**
     * 600 characters, far more lines than the dialog shows, so it can scroll.
     */
    static final String LONG_TEXT = String.join("", Collections.nCopies(60, "help text "));

    BitmapFont font = new BitmapFont();
    /**
     * Written on the dialog thread and read on the test thread.
     */
    volatile int result;
    volatile String typed;

    @BeforeClass
    public static void createScreen() {
        startHost();
        screen = new GameScreen(null);
    }

    /** Runs a dialog on its own thread, as the game thread does, and waits until it is shown. */
    Thread open(Runnable dialog) throws InterruptedException {
        // Reset so a dialog that never returns leaves -1 instead of an older result.
        result = -1;
        Thread thread = new Thread(dialog);
        thread.start();
        waitFor(() -> screen.dialog != null);
        return thread;
    }

    static void assertClosed(Thread dialog) throws InterruptedException {
        dialog.join(1000);
        assertFalse(dialog.isAlive());
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 16777215;
    }

    /** Opens a dialog of this kind, checks that the ignored key leaves it open and each closing key closes it. */
    void assertClosesOnlyOn(int kind, int ignored, int... closing) throws InterruptedException {
        for (int key : closing) {
            Thread dialog = open(() -> result = PopupDialog.choose("Hello", font, -1, kind, screen));
            press(ignored);
            assertTrue(dialog.isAlive());
            press(key);
            assertClosed(dialog);
            // Kinds 0 and 4 return 0 for every closing key.
            assertEquals(0, result);
        }
    }

    @Test
    public void messageClosesOnConfirmAndBackButNotOnClear() throws Exception {
        assertClosesOnlyOn(0, -8, -6, -7);
    }

    @Test
    public void yesNoAnswersOneOnConfirmAndTwoOnBack() throws Exception {
        // Each pair is the key pressed and the answer expected.
        for (int[] keyAndResult : new int[][] {{-6, 1}, {-7, 2}}) {
            Thread dialog = open(() -> result = PopupDialog.choose("Quit?", font, -1, 1, screen));
            press(keyAndResult[0]);
            assertClosed(dialog);
            assertEquals(keyAndResult[1], result);
        }
    }

    @Test
    public void backOnlyIgnoresConfirmAndClosesOnBackAndClear() throws Exception {
        assertClosesOnlyOn(4, -6, -7, -8);
    }

    @Test
    public void loadingPaintsUntilTheWorkerEnds() throws Exception {
        Thread worker = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        });
        worker.start();
        Thread dialog = open(() -> {
            try {
                PopupDialog.showWhileLoading("Loading", font, worker, screen);
            } catch (Exception e) {
            }
        });
        Image image = Image.createImage(240, 320);
        // Paints on the test thread into an offscreen image while the 500 ms worker still runs.
        screen.paint(image.getGraphics());
        assertTrue(dialog.isAlive());
        assertEquals(2, screen.dialog.kind);
        // A point near the bottom-left must not carry the selection bar's colour, and row 192 must
        // hold drawText's colour somewhere between x 12 and 227.
        assertFalse(pixel(image, 2, 300) == 2298170);
        boolean textPainted = false;
        for (int x = 12; x < 228; x++) {
            textPainted |= pixel(image, x, 192) == 16777215;
        }
        assertTrue(textPainted);
        assertClosed(dialog);
        assertFalse(worker.isAlive());
        // Once the worker ends, the dialog closes and clears screen.dialog.
        assertEquals(null, screen.dialog);
    }

    @Test
    public void textInputTypesDeletesCutsAndConfirmsWithinItsRange() throws Exception {
        Thread dialog = open(() -> typed = PopupDialog.editText("Name", font, screen, 2, 5));
        // With range 2 to 5, confirm after one letter keeps the entry open; b to g stop at five
        // letters, "abcde", back removes the last one and confirm returns "abcd".
        press('a', -6);
        assertTrue(dialog.isAlive());
        press('b', 'c', 'd', 'e', 'f', 'g');
        press(-7, -6);
        assertClosed(dialog);
        assertEquals("abcd", typed);

        dialog = open(() -> typed = PopupDialog.editText("Name", font, screen, 2, 5));
        // Back on an empty entry closes it and returns "".
        press(-7);
        assertClosed(dialog);
        assertEquals("", typed);
    }

    @Test
    public void saveSlotListHighlightsTheCurrentSlot() throws Exception {
        GameScreen.saveSlots = new SaveSlot[] {new SaveSlot("a", "1.1.2026", 0, 0),
                new SaveSlot("b", "2.1.2026", 0, 0), new SaveSlot("c", "3.1.2026", 0, 0)};
        // saveCount is 1-based, so the second slot, index 1, is the highlighted one.
        GameScreen.saveCount = 2;
        GameScreen.screenState = 7;
        GameScreen.subState = 1;
        Thread dialog = open(() -> PopupDialog.choose(null, font, 5, 4, screen));
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        press(-7);
        assertClosed(dialog);
        // Reset so other tests see the default states; the image was painted before closing.
        GameScreen.screenState = 0;
        GameScreen.subState = 0;
        for (int slot = 0; slot < 3; slot++) {
            for (int row = 0; row < 2; row++) {
                // Each slot is 26 pixels high with two 13-pixel rows from y 107, probed 6 pixels
                // into each row, e.g. slot 1, row 1 at 107 + 26 + 13 + 6 = 152; only index 1 must
                // show the highlight colour.
                assertEquals(slot == 1 ? 26112 : 26265, pixel(image, 120, 107 + 26 * slot + 13 * row + 6));
            }
        }
    }

    @Test
    public void scrollsWhileHeldAndStopsAtTheEnds() throws Exception {
        // The host's codes for DOWN and UP, which gameKey maps to 6 and 5.
        int down = screen.getKeyCode(Canvas.DOWN);
        int up = screen.getKeyCode(Canvas.UP);
        int lineHeight = font.ascent + font.descent;
        Thread dialog = open(() -> PopupDialog.choose(LONG_TEXT, font, -1, 0, screen));
        PopupDialog shown = screen.dialog;
        screen.keyPressed(down);
        Thread.sleep(200);
        screen.keyReleased(down);
        Thread.sleep(100);
        int stopped = shown.scrollOffset;
        Thread.sleep(200);
        assertTrue(stopped > 0);
        // After release the offset stays where it stopped.
        assertEquals(stopped, shown.scrollOffset);
        screen.keyPressed(down);
        // The last offset shows the final full screen of lines: with 30 lines, textHeight 200 and
        // line height 16, 12 lines fit and end is (30 − 12) × 16 = 288.
        int end = (shown.lines.length - shown.textHeight / lineHeight) * lineHeight;
        waitFor(() -> shown.scrollOffset == end);
        // Held down past the end, the offset must not grow further.
        Thread.sleep(200);
        assertEquals(end, shown.scrollOffset);
        screen.keyPressed(up);
        waitFor(() -> shown.scrollOffset == 0);
        press(-6);
        assertClosed(dialog);

        dialog = open(() -> PopupDialog.choose("Short", font, -1, 0, screen));
        screen.keyPressed(down);
        Thread.sleep(200);
        // Text that fits never scrolls.
        assertEquals(0, screen.dialog.scrollOffset);
        press(-6);
        assertClosed(dialog);
    }
}
