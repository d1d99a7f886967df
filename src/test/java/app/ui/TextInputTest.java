/*
 * Checks gameKey's mapping and TextInput's queue together: each device key goes through the
 * screen's callbacks and must come out of nextKey as a press, then a release, with only typed
 * characters collected.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextInputTest extends HostTest {

    @BeforeClass
    public static void createScreen() {
        startHost();
        screen = new GameScreen(null);
    }

    @Test
    public void queuesGameKeysOnPressAndReleaseAndTypesPressedCharacters() throws Exception {
        TextInput input = GameScreen.textInput;
        input.setActive(true);
        int[] deviceKeys = {-6, -7, -8, '8', screen.getKeyCode(Canvas.FIRE), screen.getKeyCode(Canvas.LEFT),
                screen.getKeyCode(Canvas.RIGHT), screen.getKeyCode(Canvas.UP), screen.getKeyCode(Canvas.DOWN), 'a'};
        press(deviceKeys);
        for (int key : new int[] {0, 1, 9, '8', 2, 3, 4, 5, 6, 'a'}) {
            for (int mode = 0; mode < 2; mode++) {
                assertEquals(key, input.nextKey());
                assertEquals(mode, input.mode);
            }
        }
        assertFalse(input.pending);
        // Among the mapped keys only '8' and 'a' are 32 or more, so only they are typed.
        assertEquals("8a", input.buffer.toString());
    }
}
