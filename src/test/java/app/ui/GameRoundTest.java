/*
 * Plays two rounds through the real MIDlet in the headless host, typing a name each round, and
 * checks that both names are saved in order and that the game thread ends after quitting.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameRoundTest extends HostTest {

    @Test
    public void savesEachNameTypedUntilThePlayerQuits() throws Exception {
        startHost("app.GameMidlet");
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        waitFor(() -> display.getCurrent() instanceof GameScreen);
        screen = (GameScreen) display.getCurrent();
        waitFor(() -> screen.dialog != null && screen.dialog.kind == 0);
        // Finds the game thread by a GameScreen.run frame in its stack, so the test can wait for
        // it to end.
        Thread game = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals("app.ui.GameScreen") && f.getMethodName().equals("run")))
                .findFirst().get();
        // Confirm closes the first message, after which the name entry opens.
        press(-6);
        for (String name : new String[] {"ann", "bob"}) {
            waitFor(() -> screen.dialog != null && screen.dialog.kind == 3);
            press(name.chars().toArray());
            press(-6);
            waitFor(() -> screen.dialog != null && screen.dialog.kind == 4);
            press(-7);
            waitFor(() -> screen.dialog != null && screen.dialog.kind == 1);
            // Back on the quit question plays another round; confirm ends the game.
            press(name.equals("ann") ? -7 : -6);
        }
        game.join(2000);
        assertFalse(game.isAlive());
        assertEquals(2, GameScreen.saveSlots.length);
        assertEquals("ann", GameScreen.saveSlots[0].title);
        assertEquals("bob", GameScreen.saveSlots[1].title);
        assertEquals(2, GameScreen.saveCount);
    }
}
