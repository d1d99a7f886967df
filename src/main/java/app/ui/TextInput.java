/*
 * addKey runs on the event thread and nextKey on the dialog thread, both under the object's lock;
 * the dialog thread checks pending first and must see it true before calling nextKey, which throws
 * on an empty queue.
 */
package app.ui;

import java.util.Vector;

// ---------------------------------------------------------------------------
// TextInput.java – Queue of key events filled by GameScreen's key callbacks and
// emptied by the dialog thread, and the text typed while it is active.
// ---------------------------------------------------------------------------
public final class TextInput {

    public StringBuffer buffer = new StringBuffer();
    /** True while a key event waits in the queue; the dialog thread reads it without the lock. */
    public volatile boolean pending = false;
    /** Kind of the event last taken: 0 pressed, 1 released. */
    public int mode = 0;

    private boolean active = false;
    // Each event is {key, mode}.
    private Vector events = new Vector();

    public synchronized void addKey(int key, int mode) {
		// Only presses of codes from 32 up are typed, so the mapped keys 0 to 9 never reach buffer
		// while digits and letters do.
		if (this.active && mode == 0 && key >= 32) {
			this.buffer.append((char) key);
		}
		this.events.addElement(new int[] {key, mode});
		this.pending = true;
    }

    public synchronized char nextKey() {
		int[] event = (int[]) this.events.elementAt(0);
		this.events.removeElementAt(0);
		this.mode = event[1];
		this.pending = !this.events.isEmpty();
		return (char) event[0];
    }

    public synchronized void setActive(boolean active) {
		this.active = active;
    }
}
