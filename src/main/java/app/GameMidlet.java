/*
 * Starts the game once and reshows it on every start: the first startApp builds the single
 * GameScreen and runs its run method on a new thread, and every startApp makes that screen
 * current. Pause and destroy do nothing to the game thread.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.ui.GameScreen;

// ---------------------------------------------------------------------------
// GameMidlet.java – The MIDlet the host starts: shows GameScreen and runs its
// game thread.
// ---------------------------------------------------------------------------
public class GameMidlet extends MIDlet {

    private GameScreen screen;

    protected void startApp() {
		// startApp is called again after a pause; the game goes on where it was.
		if (this.screen == null) {
			this.screen = new GameScreen(this);
			new Thread(this.screen).start();
		}
		Display.getDisplay(this).setCurrent(this.screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
