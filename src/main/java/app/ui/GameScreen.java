/*
 * Loads every string from /texts.txt when built; then, on the game thread, loads the title image
 * behind a loading dialog and loops through a message, a name entry that appends a SaveSlot, the
 * save-slot list and a quit question until the player confirms quitting. The static fields are the
 * state shared between that thread and the dialogs, and the key callbacks feed textInput from the
 * event thread.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// ---------------------------------------------------------------------------
// GameScreen.java – The game's full-screen canvas. It paints the current
// PopupDialog, queues keys into textInput and runs the game thread, which
// shows the dialogs in turn.
// ---------------------------------------------------------------------------
public class GameScreen extends Canvas implements Runnable {

    /** Strings from /texts.txt; the line number is the index. */
    public static String[] texts;
    /** Labels of the confirm soft key; selectedButton picks one. */
    public static String[] buttonLabels;
    public static int selectedButton = 0;
    public static SaveSlot[] saveSlots = new SaveSlot[0];
    /** 1-based number of the highlighted save slot. */
    public static int saveCount = 0;
    public static int screenState = 0;
    public static int subState = 0;
    public static Image titleImage;
    public static int[] backgroundColors = {2105424};
    /** The current level, an index into backgroundColors. */
    public static int levelCount = 0;
    public static TextInput textInput = new TextInput();

    /** The dialog painted while it is set. */
    public PopupDialog dialog;

    private MIDlet midlet;
    private BitmapFont font = new BitmapFont();

    public GameScreen(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		Vector lines = new Vector();
		try {
			Reader in = new InputStreamReader(this.getClass().getResourceAsStream("/texts.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		texts = new String[lines.size()];
		lines.copyInto(texts);
		// texts.txt needs at least ten lines, since indices 8 and 9 are read here and would
		// otherwise throw.
		buttonLabels = new String[] {texts[8], texts[9]};
    }

    protected void paint(Graphics g) {
		// Read once into a local, since the game thread can replace or clear dialog while painting
		// runs.
		PopupDialog shown = this.dialog;
		if (shown != null) {
			shown.paintScreen(g);
		} else {
			drawBackground(g);
		}
    }

    protected void keyPressed(int keyCode) {
		textInput.addKey(this.gameKey(keyCode), 0);
    }

    protected void keyReleased(int keyCode) {
		textInput.addKey(this.gameKey(keyCode), 1);
    }

    /** Turns a device key code into the key PopupDialog tests: 0 confirm, 1 back, 9 clear. */
    private int gameKey(int keyCode) {
		// The fixed codes are tested before getGameAction, so they never become a game action; any
		// other unmatched code, such as a letter, passes through unchanged.
		if (keyCode == -6) {
			return 0;
		} else if (keyCode == -7) {
			return 1;
		} else if (keyCode == -8) {
			return 9;
		} else if (keyCode >= '0' && keyCode <= '9') {
			return keyCode;
		}
		switch (this.getGameAction(keyCode)) {
		case FIRE:
			return 2;
		case LEFT:
			return 3;
		case RIGHT:
			return 4;
		case UP:
			return 5;
		case DOWN:
			return 6;
		default:
			return keyCode;
		}
    }

    public static void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
    }

    public static void drawSelectionBar(Graphics g, int y) {
		g.setColor(2298170);
		g.fillRect(0, y, 240, 30);
		g.setColor(16776960);
		g.drawLine(0, y + 29, 240, y + 29);
    }

    public void run() {
		Thread loader = new Thread() {
			public void run() {
				try {
					// showWhileLoading is given this thread and stays up until it ends, as
					// PopupDialogTest checks.
					titleImage = Image.createImage("/title.png");
				} catch (IOException e) {
					// The dialogs paint the level's colour while there is no title image.
				}
			}
		};
		loader.start();
		try {
			PopupDialog.showWhileLoading(texts[0], this.font, loader, this);
		} catch (Exception e) {
		}

		PopupDialog.choose(texts[2], this.font, 1, 0, this);
		do {
			selectedButton = 0;
			PopupDialog.titleIndex = 3;
			// An empty name adds no slot; PopupDialogTest expects backing out of an empty entry to
			// give "".
			String name = PopupDialog.editText(texts[4], this.font, this, 1, 8);
			if (name.length() > 0) {
				Calendar now = Calendar.getInstance();
				// The array grows by one per save: copy, append, then saveCount points at the new
				// last slot.
				SaveSlot[] slots = new SaveSlot[saveSlots.length + 1];
				System.arraycopy(saveSlots, 0, slots, 0, saveSlots.length);
				slots[saveSlots.length] = new SaveSlot(name, now.get(Calendar.DAY_OF_MONTH) + "."
						+ (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR), levelCount, 0);
				saveSlots = slots;
				saveCount = slots.length;
			}
			// These states hold only while the save-slot list dialog is up and are reset right
			// after it closes.
			screenState = 7;
			subState = 1;
			PopupDialog.choose(null, this.font, 5, 4, this);
			screenState = 0;
			subState = 0;
			selectedButton = 1;
		} while (PopupDialog.choose(texts[7], this.font, 6, 1, this) != 1);
		// Ends the MIDlet once quitting is confirmed; the game thread then returns.
		this.midlet.notifyDestroyed();
    }
}
