/*
 * Shows modal dialogs over GameScreen and blocks the caller until they close. Each static entry
 * point builds a dialog, publishes it as display.dialog, waits, then clears the field, runs a
 * collection and returns. choose and editText wait inside runLoop, where each 40 ms step reads
 * queued keys in handleKeys and then applies scrolling in update, followed by a repaint.
 * showWhileLoading paints once and waits on a thread instead. The static titleIndex, minLength and
 * maxLength fields and the shared GameScreen.textInput buffer carry state between the entry
 * points, painting and key handling.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// PopupDialog.java – Modal dialogs shown over GameScreen.
//
// The 'kind' field selects which soft keys / input mode are active:
//   0, 1 = message dialogs closed by the soft keys (1 also offers a back key)
//   2 = shown while a worker thread runs, no soft keys
//   3 = text input with a length range
//   4 = dialog with a single back key
// ---------------------------------------------------------------------------
public final class PopupDialog {

    /** Index into GameScreen.texts[] for the title rendered above this dialog. */
    public static int titleIndex = -1;
    /** Result code returned to the caller after the dialog closes.
     *  1 = confirmed, 2 = declined (kind 1); 0 otherwise. */
    public int result = 0;

    /**
     * Set true when runLoop starts; handleKeys clears it to end the loop.
     */
    private boolean running;
    public GameScreen display;
	public BitmapFont textRenderer;
	public String text = "";
    public int kind = 0;
    // Dialog geometry
    public int width = 0;
    public int marginX = 0;
    public int height = 0;
    public int top = 0;
    public int textWidth = 0;
    public int textX = 0;
    public int textHeight = 0;
    public int textTop = 0;
    public short[][] lines;
    public boolean scrollable = false;
    /**
     * These are the values scrollDir takes after key mapping. scrollDir only changes when a key is
     * read, so a scroll keeps going every update step until another key arrives.
     */
    private int noScroll = -1;
    private int scrollUp = 1;
    private int scrollDown = 2;
    private int scrollDir = noScroll;
    /**
     * Pixel offset of the content. update keeps it between 0 and the maxScroll it computes.
     */
    public int scrollOffset = 0;
    public int visibleLines = 0;
    /**
     * Static bounds set by editText before its loop. Painting and key handling read them to allow
     * or refuse a confirm.
     */
    public static int maxLength;
    public static int minLength;

    private PopupDialog(String text, BitmapFont textRenderer, int kind,
			    GameScreen display) {
			this.display = display;
			this.textRenderer = textRenderer;
			this.kind = kind;
			this.text = text;
			this.width = 240;
			this.height = 185;
			this.top = 100;
			// Shift binds looser than subtraction, so this is (240 - width) >> 1, which is 0 for
			// width 240. The text box is then x 12, top 107, width 216 and height 171.
			this.marginX = 240 - this.width >> 1;
			this.textX = this.marginX + 5 + 7;
			this.textTop = this.top + 7;
			this.textWidth = this.width - 10 - 14;
			this.textHeight = this.height - 14;
			int realHeight = 0;
	
			if (text != null) {
				lines = textRenderer.wrapText(text.toCharArray(), this.textWidth);
				realHeight = lines.length * (textRenderer.ascent + textRenderer.descent);
				if (kind == 3) {
					// Reserves one more line for the input row that paintScreen draws under the
					// prompt.
					realHeight += textRenderer.ascent + textRenderer.descent;
				}
			} else {
				// A null text means the save-slot list. The shift doubles the whole product: 8
				// slots with ascent 12 and descent 3 give 8 * 13 << 1 = 208 > 171, so the list
				// scrolls.
				realHeight = GameScreen.saveSlots.length
				* (textRenderer.ascent + (textRenderer.descent >> 1)) << 1;
			}
	
			if (realHeight > this.textHeight) {
				this.scrollable = true;
			}
	
			// Text dialogs count text lines, the save-slot list two-row slots. For example, with
			// ascent 12 and descent 3, 171 / 15 = 11 lines and 171 / ((12 + 1) << 1) = 6 slots.
			this.visibleLines = this.textHeight / (text != null ? textRenderer.ascent + textRenderer.descent
			    : textRenderer.ascent + (textRenderer.descent >> 1) << 1);
	    }

    public final void paintScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		GameScreen.drawBackground(g);
		if (GameScreen.titleImage != null) {
			GameScreen.drawBackground(g);
			g.drawImage(GameScreen.titleImage, 120, 32, 3);
		} else {
			g.setColor(GameScreen.backgroundColors[GameScreen.levelCount]);
			g.fillRect(0, 0, 240, 320);
		}

		if (titleIndex != -1) {
			GameScreen.drawSelectionBar(g, 65);
			this.textRenderer.drawText(g, GameScreen.texts[titleIndex], 0, 65, 240, 30, 3);
		}

		// The save list branch is chosen by GameScreen state, not by kind, so it overrides the
		// text layouts.
		if (GameScreen.screenState == 7 && GameScreen.subState == 1) {
			g.setClip(0, this.textTop, 240, this.textHeight);

			for (int i = 0; i < GameScreen.saveSlots.length; ++i) {
				// Each slot spans two rows of ascent + descent / 2. Slot i starts 2 * i rows down,
				// shifted up by the scroll offset.
				int y = this.textTop - this.scrollOffset
						+ (this.textRenderer.ascent + (this.textRenderer.descent >> 1)) * (i << 1);
				// saveCount is compared 1-based, so slot 0 is highlighted when saveCount is 1.
				g.setColor(GameScreen.saveCount == i + 1 ? 26112 : 26265);
				g.fillRect(0, y, 240, this.textRenderer.ascent + (this.textRenderer.descent >> 1) << 1);
				// The 1-pixel separator is drawn above every slot except the first.
				if (i > 0) {
					g.setColor(16777215);
					g.fillRect(0, y, 240, 1);
				}

				this.textRenderer.drawText(g, GameScreen.saveSlots[i].title, this.textX, y, 20);
				this.textRenderer.drawText(g, GameScreen.saveSlots[i].date, this.textX + this.textWidth, y, 24);
				this.textRenderer.drawText(g, String.valueOf(GameScreen.saveSlots[i].level), this.textX,
						y + (this.textRenderer.ascent + (this.textRenderer.descent >> 1)), 20);
				this.textRenderer.drawText(g, String.valueOf(GameScreen.saveSlots[i].score), this.textX + this.textWidth,
						y + (this.textRenderer.ascent + (this.textRenderer.descent >> 1)), 24);
			}
		} else if (this.kind == 3) {
			g.setClip(0, 0, 240, 320);
			this.textRenderer.drawChars(g, this.text.toCharArray(), this.textX, this.textTop, this.textWidth, this.lines.length * (this.textRenderer.ascent + this.textRenderer.descent), 3);
			// The typed text is centred at x 120, one line below the wrapped prompt, which matches
			// the extra line the constructor reserved.
			this.textRenderer.drawText(g, GameScreen.textInput.buffer.toString(), this.textX + (this.textWidth >> 1), this.textTop + (this.lines.length + 1) * (this.textRenderer.ascent + this.textRenderer.descent), 1);
		} else {
			g.setClip(this.textX, this.textTop, this.textWidth, this.textHeight);
			if (this.scrollable) {
				this.textRenderer.drawWrapped(g, this.text.toCharArray(), this.lines, this.textX, this.textTop - this.scrollOffset % (this.textRenderer.ascent + this.textRenderer.descent),
						this.textWidth, 1, this.scrollOffset / (this.textRenderer.ascent + this.textRenderer.descent),
						this.visibleLines + 4);
			} else {
				this.textRenderer.drawChars(g, this.text.toCharArray(), this.textX, this.textTop, this.textWidth, this.textHeight, 3);
			}
		}

		g.setClip(0, 0, 240, 320);
		if (this.scrollable) {
			int arrowY = titleIndex != -1 ? 104 : 69;
			g.setColor(16776960);

			// The lines have widths 9, 7, 5, 3 and 1, each centred. The bottom arrow narrows
			// downward from y 280 and the top one narrows upward from arrowY, which moves below
			// the title bar when a title is shown.
			for (int i = 0; i < 5; ++i) {
				int halfWidth = 9 - 2 * i;
				int arrowStartX = 240 - halfWidth >> 1;
				g.drawLine(arrowStartX, 280 + i, arrowStartX + halfWidth, 280 + i);
				g.drawLine(arrowStartX, arrowY - i, arrowStartX + halfWidth, arrowY - i);
			}
		}

		if (this.kind != 2) {
			this.paintSoftKeys(g);
		}
    }

    private void paintSoftKeys(Graphics g) {
		g.setColor(2298170);
		g.fillRect(0, 290, 240, 30);
		g.setColor(16776960);
		g.drawLine(0, 290, 240, 290);
		// In text input the confirm label is hidden while the length is outside
		// minLength..maxLength, the same range handleKeys needs before it will close.
		if (this.kind != 3 || GameScreen.textInput.buffer.length() >= minLength
				&& GameScreen.textInput.buffer.length() <= maxLength) {
			if (this.kind == 4) {
				this.textRenderer.drawText(g, GameScreen.texts[49], 5, 290, 230, 30, 10);
			} else {
				this.textRenderer.drawText(g, GameScreen.buttonLabels[GameScreen.selectedButton], 5, 290, 230, 30, 6);
			}
		}

		if (this.kind == 1 || this.kind == 3) {
			// For kind 3 the left label follows the back key: with an empty buffer it closes,
			// otherwise it deletes one character.
			if (this.kind != 3 || GameScreen.textInput.buffer.length() == 0) {
				this.textRenderer.drawText(g, GameScreen.texts[48], 5, 290, 230, 30, 10);
			}

			if (this.kind == 3 && GameScreen.textInput.buffer.length() > 0) {
				this.textRenderer.drawText(g, GameScreen.texts[50], 5, 290, 230, 30, 10);
			}
		}
    }

    public static int choose(String text, BitmapFont textRenderer, int titleIdx,
			 int kind, GameScreen display) {
		PopupDialog dialog = new PopupDialog(text, textRenderer, kind, display);
		display.dialog = dialog;
		// titleIndex is static and set after construction but before the loop, so it stays set for
		// later paints until the next dialog changes it.
		titleIndex = titleIdx;
		dialog.runLoop();
		display.dialog = null;
		System.gc();
		return dialog.result;
    }

    public static void showWhileLoading(String text, BitmapFont textRenderer,
				 Thread thread, GameScreen display) throws Exception {
		PopupDialog dialog = new PopupDialog(text, textRenderer, 2, display);
		display.dialog = dialog;
		display.repaint();
		display.serviceRepaints();
		// The dialog is painted once and then waits; join returns at once if the thread is not
		// alive, so the dialog would only flash.
		thread.join();
		display.dialog = null;
		System.gc();
    }

    public static String editText(String text, BitmapFont textRenderer,
			   GameScreen display, int minLen, int maxLen) {
		PopupDialog dialog = new PopupDialog(text, textRenderer, 3, display);
		display.dialog = dialog;
		maxLength = maxLen;
		minLength = minLen;
		GameScreen.textInput.setActive(true);
		// Clearing first makes the input start empty, so the value returned reflects only this
		// edit.
		if (GameScreen.textInput.buffer.length() > 0) {
			GameScreen.textInput.buffer.delete(0, GameScreen.textInput.buffer.length());
		}
		dialog.runLoop();
		GameScreen.textInput.setActive(false);
		display.dialog = null;
		System.gc();
		// Closing by the back key only happens with an empty buffer, so a cancel returns an empty
		// string.
		return GameScreen.textInput.buffer.toString();
    }

    private void handleKeys() {
		if (this.kind != 2) {
			// Runs each update, so any input past maxLength is cut off before keys are handled.
			if (this.kind == 3 && GameScreen.textInput.buffer.length() >= maxLength) {
				GameScreen.textInput.buffer.delete(maxLength, GameScreen.textInput.buffer.length());
			}

			while(GameScreen.textInput.pending) {
				// Map the number pad onto the direction / select codes
				char key = GameScreen.textInput.nextKey();
				if (key == '2') {
					key = 5;
				} else if (key == '8') {
					key = 6;
				} else if (key == '4') {
					key = 3;
				} else if (key == '6') {
					key = 4;
				} else if (key == '5') {
					key = 2;
				}

				this.scrollDir = key;
				if (GameScreen.textInput.mode == 0) {
					// Parsed as key == 0 || (key == 2 && kind != 3). Kind 4 ignores both, and kind
					// 3 closes only when the length is in range.
					if (key == 0 || key == 2 && this.kind != 3) {

						if (this.kind == 1) {
							this.result = 1;
							this.running = false;
						} else if (this.kind == 0) {
							this.result = 0;
							this.running = false;
						} else if (this.kind == 3 && GameScreen.textInput.buffer.length() >= minLength
								&& GameScreen.textInput.buffer.length() <= maxLength) {
							this.running = false;
						}
					}

					// Key 9 acts only for kinds 3 and 4. For kinds 0 and 1 only key 1 closes the
					// dialog.
					if (key == 1 || key == 9) {
						if (this.kind == 1 && key != 9) {
							this.result = 2;
							this.running = false;
						} else if (this.kind == 3) {
							if (GameScreen.textInput.buffer.length() > 0) {
								GameScreen.textInput.buffer.deleteCharAt(GameScreen.textInput.buffer.length() - 1);
							} else {
								this.running = false;
							}
						} else if (this.kind == 0 && key != 9) {
							this.result = 0;
							this.running = false;
						}

						if (this.kind == 4) {
							this.result = 0;
							this.running = false;
						}
					}

					// With several queued keys, only the last one decides the scroll direction.
					if (this.scrollDir == 5) {
						this.scrollDir = this.scrollUp;
					} else if (this.scrollDir == 6) {
						this.scrollDir = this.scrollDown;
					} else {
						this.scrollDir = this.noScroll;
					}
				} else if (GameScreen.textInput.mode == 1) {
					// In input mode 1 keys are consumed without closing or scrolling.
					this.scrollDir = this.noScroll;
				}
			}
		}
    }

    private void runLoop() {
		this.running = true;
		long droppedTime = 0L;
		long realNow = System.currentTimeMillis();
		long lastSimTime = realNow;

		while(this.running) {
			// Fixed 40 ms update step. If more than one step is owed, the excess is added to
			// droppedTime, so only one update runs after a stall. For example, a 130 ms
			// gap skips 90 ms and runs a single update.
			realNow = System.currentTimeMillis() - droppedTime;
			if (realNow - lastSimTime > 40L) {
				droppedTime += realNow - lastSimTime - 40L;
				realNow -= realNow - lastSimTime - 40L;
			}

			// Also checks running, so no update runs after a key has closed the dialog.
			while(lastSimTime < realNow && this.running) {
				lastSimTime += 40L;
				this.update();
			}

			this.display.repaint();
			this.display.serviceRepaints();
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}
		}
    }

    private void update() {
		this.handleKeys();
		int hiddenRows;
		int maxScroll;
		if (GameScreen.screenState == 7 && GameScreen.subState == 1) {
			// When the content fits, hiddenRows is negative, but scrollable is then false, so
			// maxScroll is never used. For example, 20 lines with 11 visible at height 15 give
			// maxScroll 135.
			hiddenRows = GameScreen.saveSlots.length - this.visibleLines;
			maxScroll = hiddenRows * (this.textRenderer.ascent + (this.textRenderer.descent >> 1) << 1);
		} else {
			hiddenRows = this.lines.length - this.visibleLines;
			maxScroll = hiddenRows * (this.textRenderer.ascent + this.textRenderer.descent);
		}

		if (this.scrollDir == this.scrollUp) {
			if (!this.scrollable) {
				return;
			}

			// Scrolls 5 pixels per 40 ms step, clamped at 0 here and at maxScroll below.
			this.scrollOffset -= 5;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
				return;
			}
		} else if (this.scrollDir == this.scrollDown) {
			if (!this.scrollable) {
				return;
			}

			this.scrollOffset += 5;
			if (this.scrollOffset >= maxScroll) {
				this.scrollOffset = maxScroll;
				return;
			}
		}
    }
}
