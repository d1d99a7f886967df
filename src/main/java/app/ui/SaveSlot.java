/*
 * Plain holder the game thread builds for each saved name, with the current level and a score of
 * 0.
 */
package app.ui;

/** One saved game as the save-slot list shows it. */
public final class SaveSlot {

    public String title;
    public String date;
    public int level;
    public int score;

    public SaveSlot(String title, String date, int level, int score) {
		this.title = title;
		this.date = date;
		this.level = level;
		this.score = score;
    }
}
