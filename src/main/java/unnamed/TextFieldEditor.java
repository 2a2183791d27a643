/*
 * Edits text inline or through a TextBox shown modally. While editing, only text[selStart..selEnd]
 * is drawn, shifted by pendingScroll pixels, with lastCharWidth telling how much of its final
 * character shows; insertChar, deleteChar, scrollCursor and the one-step scrolls deleteBackward
 * and deleteForward move cursorPos, cursorX and that window together. Secure mode keeps typed
 * characters in realText and asterisks in text, briefly revealing the newest one until
 * PasswordRevealTimer or commitSecureChar masks it. focus() lays the text out and starts the blink
 * and reveal helpers; clearing editing in unfocus() ends them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextFieldEditor extends ControlItem implements CommandListener, DisplayableListener {

    /**
     * Compared only with 7, in handleKey, where that value keeps action 4 from opening the
     * TextBox.
     */
    public int fieldType = 9;
    /**
     * Insertion point as a character index into text; updateDisplayText pulls it back to
     * text.length() when it falls outside 0..length.
     */
    private int cursorPos = 0;
    /**
     * Pixel x of the one-pixel cursor bar inside this item, moved by character widths alongside
     * cursorPos.
     */
    private int cursorX = 0;
    /**
     * Characters as drawn; in secure mode one '*' per character of realText, except a newly typed
     * character that is still revealed.
     */
    private StringBuffer text = null;
    /**
     * While editing, the visible slice text[selStart..selEnd]; otherwise the wrapped text from
     * TextRenderer.wrapText. Null forces the next paint to rebuild it.
     */
    private String displayText = null;
    /**
     * Text width the cached wrapped displayText was built for; a different width at paint time
     * rewraps.
     */
    private int displayWidth = 0;
    private int fontSize = 1;
    public int maxLength = 250;
    private boolean editing = false;
    /**
     * selStart and selEnd are the inclusive index range drawn while editing; -1 means no range,
     * and updateDisplayText then leaves displayText null.
     */
    private int selStart = -1;
    private int selEnd = -1;
    /**
     * Only width is used: drag pixels gathered in phase 1 that have not yet moved the cursor a
     * whole character.
     */
    private Size dragOffset2 = new Size();
    /**
     * True while a left auto-scroll thread runs; clearing it ends that thread's loop.
     */
    private boolean scrollingLeft = false;
    /**
     * True while a right auto-scroll thread runs; clearing it ends that thread's loop.
     */
    private boolean scrollingRight = false;
    /**
     * Set by the left auto-scroll thread; makes scrollCursor ignore rightward offsets while it
     * runs.
     */
    private boolean autoScrolling = false;
    /**
     * Set by the right auto-scroll thread; makes scrollCursor ignore leftward offsets while it
     * runs.
     */
    private boolean scrollBlocked = false;
    private int selectionOffset = 0;
    /**
     * Pixel shift applied when drawing displayText: negative hides that many pixels of
     * text[selStart] past the left edge, positive is a gap that shrinkSelectionStart fills with
     * earlier characters.
     */
    private int pendingScroll = 0;
    /**
     * Visible pixels of text[selEnd]; smaller than its full width when the right edge cuts it, and
     * at or below zero only until trimSelectionEnd drops that character.
     */
    private int lastCharWidth = 0;
    /**
     * Set by DelayedInputTask after a long press; afterwards phase 1 moves steer the cursor, and
     * phase 3 or 4 clears it.
     */
    private boolean touchMoved = false;
    /**
     * True from touch phase 0 until phase 3 or 4; DelayedInputTask acts only while it is set.
     */
    private boolean pendingCommit = false;
    /**
     * Guards touchMoved, pendingCommit and pendingTask between the touch handlers and
     * DelayedInputTask.
     */
    private Semaphore pressedTimerLock = new Semaphore("TextField.m_pressedTimerThreadEnabledLock");
    /**
     * Held by insertChar, commitSecureChar and PasswordRevealTimer so masking a revealed character
     * does not interleave with typing.
     */
    private Semaphore secureTextLock = new Semaphore("TextField.m_secureTextLock");
    /**
     * Time a secure character was inserted unmasked; 0 means nothing is waiting for
     * PasswordRevealTimer to mask.
     */
    private long lastKeyTime = 0L;
    private boolean dragged = false;
    private boolean secure = false;
    private StringBuffer realText = null;
    public EventHandler listener = null;
    private boolean pendingRedraw = false;
    /**
     * Repeating timer task from startBlink; null when no blink is scheduled.
     */
    private Runnable blinkTask = null;
    /**
     * Flipped by BlinkCursorTask; paintContent skips the cursor bar on a cursor-only repaint while
     * this is false.
     */
    private boolean cursorVisible = true;
    private Rect cursorRect = new Rect();
    /**
     * True while layoutText has not finished; stays true when the text width was not positive, so
     * paintContent retries layoutText.
     */
    private boolean layoutInProgress = false;
    public String title = "";
    /**
     * Passed to the TextBox as its constraints; openNativeTextBox handles the secure case
     * separately.
     */
    public int constraints = 2097152;
    /**
     * When false, focus() does not open the TextBox itself.
     */
    public boolean showNativeBox = true;
    /** Set by the conversation screen when the platform's own input is used; it then skips focus(). */
    public boolean platformInput = false;
    /**
     * Lets onStateChanged focus the field when its state becomes 3.
     */
    public boolean openOnFocus = true;
    /**
     * Lets action 4 focus an unfocused active field in handleKey.
     */
    public boolean fireOnSoftKey = true;
    private boolean vertCentered = true;
    public static final int TEXT_COLOR_LIGHT = ProviderHolder.getProvider().getTextColor(true);
    public static final int TEXT_COLOR_DARK = ProviderHolder.getProvider().getTextColor(false);
    private static TextFieldEditor instance = null;
    /**
     * The DelayedInputTask for the current press; a task acts only if it is still this one, so
     * replacing or clearing it disarms older tasks.
     */
    private DelayedInputTask pendingTask = null;
    private TextBox nativeBox = null;
    /**
     * One-shot request set on touch phase 0; paintContent fills a fixed-width band once and clears
     * it.
     */
    public boolean needsBackgroundFill;
    /**
     * Command that last closed the TextBox, read by onDisplayableChanged.
     */
    private Command lastCommand;

    /**
     * Height becomes twice the top padding plus TextRenderer.textWidthLimit for a single letter at
     * the current font size; the width is left as it was.
     */
    public final void onLayoutPass() {
        Rect bounds;
        (bounds = this.getBounds()).size.height = this.paddingTop * 2 + TextRenderer.textWidthLimit("a", this.fontSize, 1);
        this.setBounds(bounds);
    }

    public TextFieldEditor() {
        this.setSlot(30, 0);
        this.setSlot(30, 1);
        this.setSlot(31, 3);
        this.setSlot(32, 2);
        this.setVerticalPadding(6);
        this.setHorizontalPadding(4);
        // Starts the cursor at 4, the same value given as horizontal padding just above.
        this.cursorX = 4;
        this.text = new StringBuffer();
        this.realText = new StringBuffer();
        this.setAllColors(-16777216);
        this.setColor(-1, 3);
        this.needsBackgroundFill = false;
        this.lastCommand = null;
    }

    public static final TextFieldEditor getInstance() {
        return instance;
    }

    public final void disableCentering() {
        this.vertCentered = false;
    }

    /**
     * Entering state 3 focuses the field when openOnFocus is set, entering state 2 unfocuses a
     * focused one; other states change nothing here.
     */
    public final void onStateChanged(int newState) {
        super.onStateChanged(newState);
        if(super.state == 3) {
            if(this.openOnFocus && !this.focused) {
                this.focus();
            }
        } else if(super.state == 2 && this.focused) {
            this.unfocus();
        }

    }

    /**
     * Re-masks from the current text, or restores the typed text when secure mode is turned off,
     * and lays the text out again if the change happens during editing.
     */
    public final void setSecureMode(boolean secure) {
        if(this.secure != secure) {
            // Read before the flag flips, so leaving secure mode takes realText and entering it
            // takes the plain text.
            String current = this.getText();
            this.secure = secure;
            this.setMaskedText(current);
            // setMaskedText filled text with asterisks; leaving secure mode writes the plain
            // characters back over them.
            if(!secure) {
                this.text.delete(0, this.text.length());
                this.text.append(current);
            }
            if(this.editing) {
                this.layoutText();
            }
        }

    }

    /**
     * Draws the text clipped to the inner area, then the cursor bar while editing. A dirty rect
     * inside cursorRect is a blink repaint, which skips the text unless a layout is pending.
     */
    public final void paintContent(Graphics graphics, Rect dirty) {
        super.paintContent(graphics, dirty);
        Rect bounds = this.getBounds();
        boolean insideCursor = this.cursorRect.contains(dirty);
        if(this.text != null) {
            int left = this.paddingLeft;
            int top = this.paddingTop;
            int textWidth = this.getTextWidth();
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // The clip is narrowed to the text area: x starts one pixel past the left padding,
            // height excludes top and bottom padding, and width is capped at getTextWidth().
            int newClipX = Math.max(clipX, left + 1);
            int newClipY = Math.max(clipY, top);
            int newClipWidth = Math.min(Math.min(clipWidth, clipWidth + clipX), textWidth);
            int newClipHeight = Math.min(Math.min(clipHeight, clipHeight + clipY), bounds.size.height - top * 2);
            if(!insideCursor || this.layoutInProgress) {
                graphics.setClip(newClipX, newClipY, newClipWidth, newClipHeight);
                if(!this.editing) {
                    // Not editing: the wrapped text is cached and rebuilt only when it was cleared
                    // or the width changed.
                    if(this.displayText == null || this.displayWidth != textWidth) {
                        this.displayText = TextRenderer.wrapText(this.text.toString(), textWidth, 1, this.fontSize);
                        this.displayWidth = textWidth;
                    }
                } else {
                    // Editing: a layout that could not finish earlier is retried here, then the
                    // slice is rebuilt if it was cleared.
                    if(this.layoutInProgress) {
                        this.layoutText();
                    }

                    this.updateDisplayText();
                }

                // Editing always uses colour slot 0; an idle state-0 item switches to slot 3 when
                // its parent accepts 3.
                int colorState = this.state;
                if(this.editing) {
                    colorState = 0;
                } else if(colorState == 0 && this.parentAccepts(3)) {
                    colorState = 3;
                }

                // Consumed on this paint only; the band width depends on whether vertical centring
                // is on.
                if (needsBackgroundFill) {
                    needsBackgroundFill = false;
                    graphics.setColor(0x145ec8);
                    if(vertCentered) {
                        graphics.setClip(0, 0, 232, bounds.size.height);
                        graphics.fillRect(0, 0, 232, bounds.size.height);
                    } else {
                        graphics.setClip(0, 0, 194, bounds.size.height);
                        graphics.fillRect(0, 0, 194, bounds.size.height);
                    }
                }
                int color = this.getColorRgb(colorState);
                int alpha = this.getColorAlpha(colorState);
                if(this.displayText != null && alpha != 0) {
                    if(this.editing) {
                        System.out.println("m_editing true");
                        if (Config.rtlLayout) {
                            TextRenderer.drawTextBlock(graphics, this.displayText, this.getWidth(), top, 24, this.fontSize, false, color, -1);
                        } else {
                            // A negative pendingScroll shifts the slice left so a partly hidden
                            // first character is cut at the clip edge.
                            TextRenderer.drawTextBlock(graphics, this.displayText, left + 1 + this.pendingScroll, top, 20, this.fontSize, false, color, -1);
                        }
                    } else {
                        int textY = top;
                        if(this.vertCentered) {
                            // Centring uses the font ascent: with height 40 and ascent 12, textY
                            // is (40 - 12) / 2 + 10 = 24.
                            textY = (bounds.size.height - TextRenderer.ascent) / 2 + 10;
                        }

                        if (Config.rtlLayout) {
                            TextRenderer.drawTextBlock(graphics, this.displayText, this.getWidth() - (left + 1), textY, 24, this.fontSize, false, color, -1);
                        } else {
                            TextRenderer.drawTextBlock(graphics, this.displayText, left + 1 + 4, textY, 20, this.fontSize, false, color, -1);
                        }
                    }
                }

                // The caller's clip is restored before the cursor is drawn, so the bar is not
                // limited to the text clip.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            if(this.editing) {
                // The cursor rect is rebuilt when cursorX moved or on a full repaint; it runs from
                // two pixels above the top padding, never above 0, to one pixel below the glyph
                // height, never below the item.
                if(this.cursorRect.origin.x != this.cursorX || !insideCursor) {
                    int cursorTop = Math.max(0, top - 2);
                    int cursorBottom = Math.min(bounds.size.height, top + TextRenderer.glyphWidth(this.fontSize) + 1);
                    this.cursorRect.origin.x = this.cursorX;
                    this.cursorRect.origin.y = cursorTop;
                    this.cursorRect.size.width = 1;
                    this.cursorRect.size.height = cursorBottom - cursorTop;
                }

                // A blink-off tick repaints only cursorRect with cursorVisible false, so the bar
                // is skipped; any wider repaint draws it regardless.
                if(this.cursorVisible || !insideCursor) {
                    graphics.setColor(255);
                    graphics.fillRect(this.cursorRect.origin.x, this.cursorRect.origin.y, this.cursorRect.size.width, this.cursorRect.size.height);
                }
            }

        }
    }

    /**
     * Null or empty input always fits. Otherwise the combined length must not exceed maxLength:
     * 248 characters plus "abc" gives 251 > 250, so false.
     */
    public final boolean canAppend(String s) {
        if(s != null && s.length() >= 1) {
            return this.text.length() + s.length() > this.maxLength?false:true;
        } else {
            return true;
        }
    }

    public final void appendText(String s) {
        if(s != null && s.length() >= 1) {
            // While editing, each character goes through insertChar masked and without listener
            // notification, so a secure field shows asterisks at once and insertChar's maxLength
            // check stops further additions.
            if(this.editing) {
                int length = s.length();

                for(int index = 0; index < length; ++index) {
                    this.insertChar(s.charAt(index), true, false);
                }
            } else {
                // Not editing: newlines become spaces, secure text is rebuilt from realText plus
                // the new part, and the slice and cursor reset so the next focus lays out from
                // scratch.
                if(this.secure) {
                    this.setMaskedText(this.realText.toString() + s.replace('\n', ' '));
                } else if(this.text != null) {
                    this.text.append(s.replace('\n', ' '));
                }

                this.displayText = null;
                this.selStart = -1;
                this.pendingScroll = 0;
                this.selEnd = -1;
                this.cursorPos = 0;
                this.cursorX = this.getLeftInset();
            }

            this.requestRepaint();
        }

    }

    /**
     * Replaces the whole text, with newlines turned into spaces in plain mode; a null string
     * leaves it empty. The slice is reset and, while editing, layoutText puts the cursor after the
     * last character.
     */
    public final void setText(String s) {
        this.text.delete(0, this.text.length());
        StringBuffer buffer = this.text;
        if(this.secure) {
            this.setMaskedText(s);
        } else if(buffer != null && s != null) {
            buffer.append(s.replace('\n', ' '));
        }

        this.displayText = null;
        this.selStart = -1;
        this.pendingScroll = 0;
        this.selEnd = -1;
        this.cursorPos = 0;
        this.cursorX = this.getLeftInset();
        if(this.editing) {
            this.layoutText();
        }

        this.requestRepaint();
    }

    /**
     * Copies s into realText and fills text with the same number of asterisks: "abc" gives "***".
     * A null s empties both.
     */
    private void setMaskedText(String s) {
        this.realText.delete(0, this.realText.length());
        if(s != null) {
            this.realText.append(s);
        }

        this.text.delete(0, this.text.length());
        int length = this.realText.length();

        for(int index = 0; index < length; ++index) {
            this.text.append('*');
        }

        this.displayText = null;
    }

    /**
     * Secure fields return realText, so callers see the typed characters, not the asterisks.
     */
    public final String getText() {
        Object unused = null;
        String result;
        if(this.secure) {
            result = this.realText.toString();
        } else {
            result = this.text.toString();
        }

        return result;
    }

    /**
     * Clearing displayText and selStart makes the next paint rewrap the text; while editing,
     * updateDisplayText will not rebuild the slice until layoutText sets selStart again.
     */
    public final void invalidateLayout(int value) {
        this.displayText = null;
        this.selStart = -1;
    }

    /**
     * Invalidates the cached text as invalidateLayout does; widths already summed into cursorX,
     * pendingScroll and lastCharWidth are not recomputed here.
     */
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        this.displayText = null;
        this.selStart = -1;
    }

    /**
     * Decides which touch phases this item claims: phase 0 whenever enabled, phases 3 and 4 when
     * hasEventType(0), and phase 1 only once a long press has set touchMoved; the handling itself
     * is in onEvent.
     */
    public final boolean consumeEvent(EventMessage event) {
        boolean consumed = false;
        TouchEvent touch = (TouchEvent) event.items.elementAt(0);
        switch (touch.phase) {
            case 1:

                if (touchMoved && this.hasEventType(0)) {
                    consumed = true;
                }
                break;
            case 0:
                System.out.println("*********************TOuched Phase Began**************************");
                consumed = super.enabled;
                break;
            case 3:
                System.out.println("*********************TOuched Phase Ended**************************");
                if (this.hasEventType(0)) {
                    consumed = true;
                }
                break;
            case 4:
                System.out.println("*********************TOuched Phase Cancelled**************************");
                if (this.hasEventType(0)) {
                    consumed = true;
                }
                break;
        }

        return consumed;
    }

    /**
     * Phase 0 arms the long-press task, 1 steers the cursor in drag mode, 3 focuses or places the
     * cursor, and 4 cancels the press.
     */
    public final void onEvent(EventMessage event) {
        TouchEvent touch = (TouchEvent) event.items.elementAt(0);
        switch (touch.phase) {
            case 3:
                System.out.println("*********************TOuched Phase Ended 1**************************");
                boolean focusedNow = this.focused;
                boolean justFocused = false;
                // A tap on an unfocused field only focuses it; justFocused stops the same tap from
                // also moving the cursor or opening a second TextBox.
                if(!focusedNow) {
                    justFocused = focusedNow = this.focus();
                }

                // The TextBox opens here only for a tap on a field that was already focused;
                // focus() opens it on the first tap.
                if(focusedNow && !justFocused && !ProviderHolder.getProvider().isNativeInputDisabled() && !Config.directEntry) {
                    this.openNativeTextBox();
                }

                this.scrollingLeft = false;
                this.scrollingRight = false;
                // Clearing pendingTask under the lock disarms a sleeping DelayedInputTask, which
                // checks it under the same lock.
                this.pressedTimerLock.lock();
                this.pendingTask = null;
                this.pendingCommit = false;
                if(this.touchMoved) {
                    this.requestRepaint();
                } else if(!justFocused && this.editing && this.getEventLong(3) > this.getEventLong(0) && !this.dragged) {
                    this.scrollCursor(this.pressPoint.x - this.cursorX, false);
                    this.requestRepaint();
                }

                this.touchMoved = false;
                this.dragged = false;
                this.pressedTimerLock.unlock();
                break;
            case 0:
                // Requests the one-shot background band on the next paint; phase 4 withdraws the
                // request.
                this.needsBackgroundFill = true;
                System.out.println("*********************TOuched Phase Began 1**************************");
                this.dragged = false;
                if(this.editing) {
                    this.startDelayedCommit();
                }

                this.dragOffset2.width = 0;
                this.dragOffset2.height = 0;
                break;
            case 1:
                System.out.println("*********************TOuched Phase Moved 1**************************");
                // Any horizontal movement marks the press as a drag, which blocks both the
                // long-press task and the tap cursor move.
                if(this.delta.x != 0) {
                    this.dragged = true;
                }

                if(this.editing && this.touchMoved) {
                    this.dragOffset2.width += this.delta.x;
                    // scrollCursor returns the consumed pixels with opposite sign, so only the
                    // leftover stays: a +13 drag over 6-pixel characters moves two characters,
                    // returns -12, and keeps 1.
                    this.dragOffset2.width += this.scrollCursor(this.dragOffset2.width, true);
                }
                break;
            case 4:
                System.out.println("*********************TOuched Phase Cancelled 1**************************");
                this.dragged = false;
                this.scrollingLeft = false;
                this.scrollingRight = false;
                // Cancel clears the same press state as phase 3 but never moves the cursor.
                this.pressedTimerLock.lock();
                this.pendingTask = null;
                this.pendingCommit = false;
                if(this.touchMoved) {
                    this.requestRepaint();
                }

                this.touchMoved = false;
                this.pressedTimerLock.unlock();
                this.needsBackgroundFill = false;
        }

    }

    /**
     * Moves the cursor by whole characters toward a pixel offset, negative meaning left, within
     * the visible slice. Near a slice edge it instead starts auto-scroll during a drag or takes
     * one scroll step. Returns the consumed pixels with the sign opposite to the offset, for
     * onEvent's drag accumulator.
     */
    private int scrollCursor(int offset, boolean dragged) {
        int drawOffset = 0;
        boolean scrolled = false;
        if (offset < 0) {
            int remaining = Math.abs(offset);
            this.scrollingRight = false;
            // A running right auto-scroll blocks leftward moves, and an already running left one
            // is not started twice.
            if (this.scrollBlocked) {
                return 0;
            } else if (this.cursorPos > 0 && !this.scrollingLeft) {
                // Dragging within two characters of the slice start, with text hidden to the left,
                // hands over to the left auto-scroll thread; returning the whole accumulated drag
                // empties it.
                if (this.selStart > 0 && this.cursorPos - this.selStart <= 2 && dragged) {
                    drawOffset = Math.abs(this.dragOffset2.width);
                    this.startScrollLeft();
                } else if (this.selStart == 0 && this.pendingScroll < 0) {
                    this.deleteBackward();
                } else {
                    // Steps left while each character fits in the remaining offset, stopping at
                    // selStart: offset -15 over 6-pixel characters moves two, leaving 3 unused.
                    for (int index = this.cursorPos - 1; index >= this.selStart; --index) {
                        int charWidth;
                        if ((charWidth = TextRenderer.charWidth2(this.text.charAt(index), this.fontSize)) > remaining) {
                            break;
                        }

                        scrolled = true;
                        --this.cursorPos;
                        remaining -= charWidth;
                        this.cursorX -= charWidth;
                        drawOffset += charWidth;
                    }
                }
            }
        } else if (offset > 0) {
            this.scrollingLeft = false;
            // A running left auto-scroll blocks rightward moves.
            if (this.autoScrolling) {
                return 0;
            } else if (this.cursorPos < this.text.length() && !this.scrollingRight) {
                // Zero or less means the slice fills the text width, so moving past selEnd needs
                // scrolling rather than a cursor step.
                int remainingWidth = this.getRemainingWidth();
                int lastWidth = TextRenderer.charWidth2(this.text.charAt(this.selEnd), this.fontSize);
                // Dragging within two characters of the slice end, with more text after it, starts
                // the right auto-scroll thread.
                if (remainingWidth <= 0 && this.selEnd + 1 < this.text.length() && this.selEnd + 1 - this.cursorPos <= 2 && dragged) {
                    drawOffset = 0 - this.dragOffset2.width;
                    this.startScrollRight();
                } else if (remainingWidth <= 0 && this.selEnd + 1 == this.text.length() && lastWidth - this.lastCharWidth > 0) {
                    this.deleteForward();
                } else {
                    // Steps right while each character fits the remaining offset; the cursor goes
                    // at most to selEnd + 1.
                    for (int index = this.cursorPos; index <= this.selEnd; ++index) {
                        int charWidth;
                        if ((charWidth = TextRenderer.charWidth2(this.text.charAt(index), this.fontSize)) > offset) {
                            break;
                        }

                        scrolled = true;
                        ++this.cursorPos;
                        offset -= charWidth;
                        this.cursorX += charWidth;
                        drawOffset -= charWidth;
                    }
                }
            }
        }

        if (scrolled) {
            this.requestRepaint();
        }

        return drawOffset;
    }

    /**
     * Scrolls the view one step right, bringing hidden text on the left into view, and returns
     * whether anything moved. With characters before selStart the cursor index steps back one
     * while cursorX stays, so text slides under the cursor; at selStart 0 it only reveals the cut
     * part of the first character.
     */
    private boolean deleteBackward() {
        boolean scrolled = false;
        if (this.selStart > 0 || this.pendingScroll < 0) {
            scrolled = true;
            int step;
            // At the start only the hidden part remains: pendingScroll -4 gives a 4-pixel step
            // that brings it to 0.
            if (this.selStart == 0) {
                step = Math.abs(this.pendingScroll);
            } else {
                --this.cursorPos;
                step = TextRenderer.charWidth2(this.text.charAt(this.cursorPos), this.fontSize);
            }

            // A positive pendingScroll is a gap that shrinkSelectionStart fills: gap 6 and a
            // previous character of width 8 leave -2, that character hidden by two pixels.
            this.pendingScroll += step;
            this.shrinkSelectionStart();
            // Once the slice starts at 0 nothing more lies to the left, so any leftover shift
            // moves cursorX instead and pendingScroll becomes 0.
            if (this.selStart == 0) {
                int overshoot = Math.abs(this.pendingScroll);
                if (this.pendingScroll > 0) {
                    this.cursorX -= overshoot;
                    step -= overshoot;
                } else {
                    step += overshoot;
                    this.cursorX += overshoot;
                }

                this.pendingScroll = 0;
                this.selectionOffset = 0;
            }

            // The step pushed text past the right edge: the last visible character loses that many
            // pixels, and trimSelectionEnd drops characters that are wholly hidden.
            if (step > 0 && this.getRemainingWidth() < 0) {
                this.lastCharWidth -= step;
                this.trimSelectionEnd();
            }

            this.displayText = null;
            this.updateDisplayText();
            this.requestRepaint();
        }

        return scrolled;
    }

    /**
     * Scrolls the view one step left, bringing text on the right into view, and returns whether
     * anything moved. With characters after the slice the cursor index advances one while text
     * slides under it; at the text's last character it only reveals the cut part and moves cursorX
     * left to stay on the same character.
     */
    private boolean deleteForward() {
        boolean scrolled = false;
        // -5 makes the range check below fail when text is null.
        int length = -5;
        if (this.text != null) {
            length = this.text.length();
        }

        if (this.selEnd < 0 || this.selEnd >= length) {
            return false;
        } else {
            int lastWidth = TextRenderer.charWidth2(this.text.charAt(this.selEnd), this.fontSize);
            // Nothing to scroll when the slice already ends at the text's last character and it is
            // fully shown.
            if (this.selEnd >= length - 1 && lastWidth - this.lastCharWidth <= 0) {
                return false;
            } else {
                scrolled = true;
                boolean atEnd = false;
                int overflow;
                int step;
                // overflow is the step minus the hidden part of the last visible character: a
                // 6-pixel step with 2 pixels hidden leaves 4 for the characters after selEnd.
                if (this.selEnd < length - 1) {
                    step = TextRenderer.charWidth2(this.text.charAt(this.cursorPos), this.fontSize);
                    overflow = step - (lastWidth - this.lastCharWidth);
                    this.pendingScroll -= step;
                    this.selectionOffset += step;
                    ++this.cursorPos;
                } else {
                    step = lastWidth - this.lastCharWidth;
                    this.pendingScroll -= step;
                    this.selectionOffset += step;
                    this.cursorX -= step;
                    this.lastCharWidth = lastWidth;
                    atEnd = true;
                    overflow = 0;
                }

                if (!atEnd) {
                    // The freed pixels go to adjustSelectionEnd; a positive rest means the text
                    // ran out first, so the surplus is given back by moving cursorX and
                    // pendingScroll right.
                    int rest = this.adjustSelectionEnd(lastWidth, overflow);
                    if (this.selEnd == length - 1) {
                        if (rest > 0) {
                            this.lastCharWidth = lastWidth;
                            this.cursorX += rest;
                            this.pendingScroll += rest;
                            this.selectionOffset += rest;
                        } else if (rest < 0) {
                            int diff = lastWidth - this.lastCharWidth;
                            this.selectionOffset += diff;
                            this.lastCharWidth = lastWidth;
                            this.cursorX -= diff;
                            this.pendingScroll -= diff;
                        }
                    }
                }

                // Characters scrolled wholly past the left edge are then dropped from the slice.
                this.expandSelection();
                this.displayText = null;
                this.updateDisplayText();
                this.requestRepaint();
                return scrolled;
            }
        }
    }

    /**
     * Extends the slice end over overflow pixels and sets lastCharWidth to how much of the new
     * last character shows. A positive overflow first shows text[selEnd] fully, then adds
     * characters: overflow 4 and a next character of 6 gives lastCharWidth 4. A non-positive
     * overflow only widens the cut character: width 8, overflow -3 gives 5. Returns pixels left
     * over when the text ends.
     */
    private int adjustSelectionEnd(int width, int overflow) {
        int length = 0;
        if (this.text != null) {
            length = this.text.length();
        }

        if (overflow > 0) {
            this.lastCharWidth = width;

            while (overflow > 0 && this.selEnd < length - 1) {
                ++this.selEnd;
                int charWidth = TextRenderer.charWidth2(this.text.charAt(this.selEnd), this.fontSize);
                overflow -= charWidth;
                if (overflow < 0) {
                    this.lastCharWidth = charWidth + overflow;
                    overflow = 0;
                } else {
                    this.lastCharWidth = charWidth;
                }
            }
        } else {
            this.lastCharWidth = width + overflow;
            overflow = 0;
        }

        return overflow;
    }

    /**
     * Pulls earlier characters into the slice while pendingScroll is a gap, ending with
     * pendingScroll at or below zero or the slice at index 0.
     */
    private void shrinkSelectionStart() {
        while (this.pendingScroll > 0 && this.selStart > 0) {
            int charWidth = TextRenderer.charWidth2(this.text.charAt(--this.selStart), this.fontSize);
            this.pendingScroll -= charWidth;
            this.selectionOffset -= charWidth;
        }

    }

    /**
     * Drops leading characters whose whole width lies in the hidden left shift, keeping at least
     * one: pendingScroll -14 over 6-pixel characters drops two and leaves -2.
     */
    private void expandSelection() {
        int count = this.selEnd - this.selStart + 1;

        for (int charWidth = TextRenderer.charWidth2(this.text.charAt(this.selStart), this.fontSize); count > 1 && Math.abs(this.pendingScroll) >= charWidth; charWidth = TextRenderer.charWidth2(this.text.charAt(this.selStart), this.fontSize)) {
            this.pendingScroll += charWidth;
            ++this.selStart;
            --count;
        }

    }

    /**
     * Drops trailing characters while the last one has no visible pixels, keeping at least one:
     * lastCharWidth -3 with a 6-pixel previous character leaves 3 and one fewer character.
     */
    private void trimSelectionEnd() {
        for (int count = this.selEnd - this.selStart + 1; this.lastCharWidth <= 0 && count > 1; --count) {
            int charWidth = TextRenderer.charWidth2(this.text.charAt(--this.selEnd), this.fontSize);
            this.lastCharWidth += charWidth;
        }

    }

    /**
     * Arms the long-press check for a new press: the flags are set under pressedTimerLock, a
     * revealed secure character is masked, and a new DelayedInputTask replaces pendingTask so any
     * older one no longer counts.
     */
    private void startDelayedCommit() {
        this.pressedTimerLock.lock();
        this.pendingCommit = true;
        this.touchMoved = false;
        this.pressedTimerLock.unlock();
        this.commitSecureChar();
        this.pendingTask = new DelayedInputTask(this, (DelayedInputTask)null);
        this.pendingTask.start();
    }

    /**
     * Runs a thread that takes a deleteBackward step every 200 ms until scrollingLeft is cleared,
     * editing stops or nothing is hidden on the left; exceptions inside a step are swallowed so
     * the loop continues. autoScrolling stays set for the thread's life.
     */
    private void startScrollLeft() {
        this.scrollingRight = false;
        this.scrollingLeft = true;
        (new Thread() {
            public final void run() {
                TextFieldEditor.setAutoScrolling(TextFieldEditor.this, true);

                while(TextFieldEditor.isScrollingLeft(TextFieldEditor.this) && TextFieldEditor.isEditing(TextFieldEditor.this) && (TextFieldEditor.getSelStart(TextFieldEditor.this) > 0 || TextFieldEditor.getPendingScroll(TextFieldEditor.this) < 0)) {
                    try {
                        Thread.sleep(200L);
                        if(TextFieldEditor.isScrollingLeft(TextFieldEditor.this)) {
                            TextFieldEditor.scrollLeftStep(TextFieldEditor.this);
                        }
                    } catch (Exception e) {
                    }
                }

                TextFieldEditor.setAutoScrolling(TextFieldEditor.this, false);
                TextFieldEditor.setScrollingLeft(TextFieldEditor.this, false);
            }
        }).start();
    }

    /**
     * Mirror of startScrollLeft using deleteForward, stopping when selEnd reaches the last
     * character; scrollBlocked stays set for the thread's life.
     */
    private void startScrollRight() {
        this.scrollingLeft = false;
        this.scrollingRight = true;
        (new Thread() {
            public final void run() {
                TextFieldEditor.setScrollBlocked(TextFieldEditor.this, true);

                while(TextFieldEditor.isScrollingRight(TextFieldEditor.this) && TextFieldEditor.isEditing(TextFieldEditor.this) && TextFieldEditor.getTextBuffer(TextFieldEditor.this) != null && TextFieldEditor.getSelEnd(TextFieldEditor.this) < TextFieldEditor.getTextBuffer(TextFieldEditor.this).length() - 1) {
                    try {
                        Thread.sleep(200L);
                        if(TextFieldEditor.isScrollingRight(TextFieldEditor.this)) {
                            TextFieldEditor.scrollRightStep(TextFieldEditor.this);
                        }
                    } catch (Exception e) {
                    }
                }

                TextFieldEditor.setScrollBlocked(TextFieldEditor.this, false);
                TextFieldEditor.setScrollingRight(TextFieldEditor.this, false);
            }
        }).start();
    }

    /**
     * Width available for text: item width less both horizontal paddings and 2 pixels, e.g. 240 -
     * 8 - 2 = 230 with padding 4.
     */
    private int getTextWidth() {
        Rect bounds;
        return (bounds = this.getBounds()).size.width - this.paddingLeft * 2 - 2;
    }

    /**
     * Starts an editing layout with the cursor after the last character and the slice ending
     * there, scrolled so its end meets the right edge. editing is set last, after cursorRect is
     * placed and shown.
     */
    private void layoutText() {
        super.setBounds((Rect)null);
        // Empty text puts the cursor at the left inset and leaves the slice unset; insertChar sets
        // it up on the first character.
        if(this.text == null || this.text.length() <= 0) {
            this.cursorPos = 0;
            this.cursorX = this.getLeftInset();
            this.layoutInProgress = false;
        } else {
            this.layoutInProgress = true;
            int length = this.text.length();
            int textWidth = this.getTextWidth();
            this.displayText = null;
            // With a non-positive text width the layout is left unfinished and layoutInProgress
            // stays true, so paintContent calls this again.
            if(length > 0 && textWidth > 0) {
                String fullText = this.text.toString();
                this.cursorPos = this.text.length();
                this.selEnd = this.cursorPos - 1;
                // selStart is the index TextRenderer.textWidthStyled gives for the text up to
                // selEnd at this width.
                this.selStart = TextRenderer.textWidthStyled(fullText, this.selEnd + 1, this.fontSize, textWidth, true);
                this.updateDisplayText();
                this.lastCharWidth = TextRenderer.charWidth2(this.text.charAt(this.text.length() - 1), this.fontSize);
                int fullWidth = TextRenderer.textWidth(fullText, this.fontSize);
                int visibleWidth = TextRenderer.textWidth(this.displayText, this.fontSize);
                this.cursorX = this.getLeftInset();
                // A positive selStart means the text is wider than the field. The gap between
                // field width and slice is filled by shrinkSelectionStart: width 230 and slice 226
                // give gap 4, and a 6-pixel earlier character leaves pendingScroll -2.
                if(this.selStart > 0) {
                    this.selectionOffset = Math.max(0, fullWidth - textWidth);
                    if(this.selectionOffset > 0) {
                        this.pendingScroll = textWidth - visibleWidth;
                        this.shrinkSelectionStart();
                        this.displayText = null;
                        this.updateDisplayText();
                    } else {
                        this.pendingScroll = 0;
                    }

                    // paddingLeft + 1 + textWidth equals getRightEdge(), which insertChar tests to
                    // decide that typing must scroll.
                    this.cursorX += 1 + textWidth;
                } else {
                    this.selectionOffset = 0;
                    this.pendingScroll = 0;
                    // Short text: the cursor sits one pixel past the end of the drawn text.
                    this.cursorX += 1 + TextRenderer.textWidth(this.displayText, this.fontSize);
                }

                this.layoutInProgress = false;
            }
        }

        int top = this.paddingTop;
        int cursorTop = Math.max(0, top - 2);
        int cursorBottom = Math.min(this.getHeight(), top + TextRenderer.glyphWidth(this.fontSize) + 1);
        this.cursorRect.origin.x = this.cursorX;
        this.cursorRect.origin.y = cursorTop;
        this.cursorRect.size.width = 1;
        this.cursorRect.size.height = cursorBottom - cursorTop;
        this.cursorVisible = true;
        this.requestRepaint();
        this.editing = true;
    }

    private void repaint() {
        this.requestRepaint();
    }

    private int getLeftInset() {
        return this.paddingLeft;
    }

    /**
     * Rightmost cursor position; equals the position layoutText sets for text wider than the
     * field.
     */
    private int getRightEdge() {
        Rect bounds;
        return (bounds = this.getBounds()).size.width - this.paddingLeft - 1;
    }

    /**
     * Rebuilds displayText from text[selStart..selEnd] only when it was cleared and the range lies
     * inside the text; otherwise it stays null and paintContent draws no text.
     */
    private void updateDisplayText() {
        if(this.text != null && this.displayText == null) {
            int length = this.text.length();
            if(this.selStart > -1 && this.selStart < length && this.selEnd + 1 > this.selStart && this.selEnd < length) {
                char[] chars = new char[this.selEnd + 1 - this.selStart];
                this.text.getChars(this.selStart, this.selEnd + 1, chars, 0);
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(chars);
                this.displayText = buffer.toString();
            }

            // Also pulls an out-of-range cursor index back to the text end.
            if(this.cursorPos < 0 || this.cursorPos > length) {
                this.cursorPos = length;
            }
        }

    }

    /**
     * Succeeds only if FocusManager lets this item take the screen. The focus that starts editing
     * resets the input method, may open the TextBox, lays out the text, starts PasswordRevealTimer
     * for secure fields and starts the blink; refocusing while editing does none of this.
     */
    public final boolean focus() {
        int unused = 0;
        if(FocusManager.getInstance().switchScreen(this)) {
            boolean focusedNow = super.focus();
            if(!this.editing && focusedNow) {
                InputMethod.Reset();
                if(this.showNativeBox && !ProviderHolder.getProvider().isNativeInputDisabled() && !Config.directEntry) {
                    this.openNativeTextBox();
                }

                this.layoutText();
                if(this.secure) {
                    new PasswordRevealTimer(this, (PasswordRevealTimer)null).start();
                }

                this.startBlink();
            }
        }

        return this.focused;
    }

    /**
     * True only when Config.directEntry is set and the native box is not used.
     */
    public final boolean canUseNative() {
        // nativeAllowed can be true only when directEntry is false, and inline is then already
        // false, so the result always equals Config.directEntry.
        boolean nativeAllowed = false;
        boolean inline = Config.directEntry;
        if(this.showNativeBox && !ProviderHolder.getProvider().isNativeInputDisabled() && !Config.directEntry) {
            nativeAllowed = true;
        }

        if(nativeAllowed) {
            inline = false;
        }

        return inline;
    }

    public final boolean canFocus() {
        return super.enabled;
    }

    /**
     * A showing field with a listener stays focused when onConsume returns true.
     */
    public final boolean isInteractive() {
        // unfocus proceeds only when this returns true, so the listener's onConsume can keep a
        // showing field focused.
        if(!this.isShowing() || this.listener == null) {
            return true;
        } else if(this.listener.onConsume(this)) {
            return false;
        }

        return true;
    }

    /**
     * Leaves editing only when focused and isInteractive agrees; returns whether it did.
     */
    public final boolean unfocus() {
        boolean unfocused;
        if(unfocused = this.focused && this.isInteractive()) {
            // Clearing editing ends PasswordRevealTimer's loop and makes the next BlinkCursorTask
            // tick cancel the blink.
            this.editing = false;
            this.displayText = null;
            if(this.secure) {
                this.commitSecureChar();
            }

            this.repaint();
            InputMethod.Reset();
            FocusManager.getInstance().setActiveScreen(null);
            super.unfocus();
            this.deactivate(true);
        }

        return unfocused;
    }

    /**
     * Masks the newest secure character if it is still revealed: with the cursor at the end and a
     * last shown character other than '*', it is deleted and reinserted masked, without listener
     * checks.
     */
    private void commitSecureChar() {
        this.secureTextLock.lock();

        try {
            int length;
            if(this.secure && (length = this.text.length()) > 0 && this.cursorPos >= length) {
                char last;
                if((last = this.text.charAt(this.text.length() - 1)) == '*') {
                    return;
                }

                // A revealed shown character equals the real one, so deleting and reinserting it
                // leaves realText unchanged while text gets '*'.
                this.deleteChar(true);
                this.insertChar(last, true, false);
            }
        } finally {
            this.secureTextLock.unlock();
        }

    }

    public final boolean onKeyPress(int keyChar, int action) {
        return this.handleKey(keyChar, action);
    }

    /**
     * Actions 22 and 10, which unfocus the field in handleKey, are ignored from pointer presses.
     */
    public final boolean onPointerPress(int keyChar, int action) {
        return action != 22 && action != 10?this.handleKey(keyChar, action):false;
    }

    /**
     * Builds a TextBox with the current text, title and maxLength, adds two commands from string
     * resources, and shows it through Config.display with this as its command listener.
     */
    private void openNativeTextBox() {
        Object unused = null;
        this.nativeBox = null;
        String initial;
        if(this.getText() == null) {
            initial = "";
        } else {
            initial = this.getText();
        }

        // For secure fields both branches below end with the constraints set to 65536 alone.
        int boxConstraints = this.constraints;
        if(this.secure) {
            boxConstraints |= 65536;
        }

        if(this.nativeBox == null) {
            String boxTitle;
            // With either hidden-textbox option on and native input enabled, the title is empty
            // or, when the option for this mode is set, the field title prefixed with "__HIDDEN:".
            if((Config.hiddenTextbox || Config.hiddenTextboxSecure) && !ProviderHolder.getProvider().isNativeInputDisabled()) {
                boxTitle = "";
                if(this.secure) {
                    if(Config.hiddenTextboxSecure) {
                        boxTitle = new StringBuffer("__HIDDEN:").append(this.title).toString();
                    }
                } else if(Config.hiddenTextbox) {
                    boxTitle = new StringBuffer("__HIDDEN:").append(this.title).toString();
                }

                if(this.secure) {
                    boxConstraints = 65536;
                }

                this.nativeBox = new TextBox(boxTitle, initial, this.maxLength, boxConstraints);
            } else {
                if(this.secure) {
                    boxConstraints = 65536;
                }

                this.nativeBox = new TextBox(this.title, initial, this.maxLength, boxConstraints);
            }

            this.nativeBox.setCommandListener(this);
            this.nativeBox.addCommand(new Command(StringResources.getString(1010), 4, 1));
            this.nativeBox.addCommand(new Command(StringResources.getString(1012), 3, 1));
        } else {
            this.nativeBox.setTitle(this.title);
            this.nativeBox.setString(initial);
            this.nativeBox.setConstraints(boxConstraints);
        }

        Config.display.setModalDisplayable(this.nativeBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command != null) {
            // Recorded before the box is dismissed: the host may call onDisplayableChanged from
            // its own event thread as soon as the canvas is shown again, and it checks which
            // command closed the box.
            this.lastCommand = command;
            // CANCEL dismisses with no DisplayableListener. ITEM, OK and BACK pass this, so
            // onDisplayableChanged reads the entered string.
            if(command.getCommandType() == Command.CANCEL) {
                Config.display.showModal(this.nativeBox, (DisplayableListener)null);
            } else if(command.getCommandType() == Command.ITEM) {
                Config.display.showModal(this.nativeBox, this);
            } else if(command.getCommandType() == Command.OK || command.getCommandType() == Command.BACK) {
                Config.display.showModal(this.nativeBox, this);
            }
        }

        // Any command, or none, ends editing if the field is still focused.
        if(this.focused) {
            this.unfocus();
        }

    }

    /**
     * Reacts only to this field's own TextBox: a changed string replaces the text and fires
     * onToggle(false); an ITEM command also fires onIndexChanged(this, 1).
     */
    public final void onDisplayableChanged(Displayable displayable) {
        if(displayable == this.nativeBox) {
            String entered = this.nativeBox.getString();
            // setText runs only when the string differs, so an unchanged return fires no onToggle.
            if(!this.getText().equals(entered)) {
                this.setText(entered);
                if(this.listener != null) {
                    this.listener.onToggle(this, false);
                }

                this.requestRepaint();
            }

            if(this.listener != null && this.lastCommand.getCommandType() == Command.ITEM) {
                this.listener.onIndexChanged(this, 1);
            }
        }

    }

    /**
     * Routes a key action while editing and returns whether it was used. An unfocused active field
     * is focused first by action 21, or 4 when fireOnSoftKey, so that key is then handled as
     * editing input.
     */
    private boolean handleKey(int keyChar, int action) {
        if(!this.focused && this.active && (action == 21 || action == 4 && this.fireOnSoftKey)) {
            this.focus();
        }

        boolean handled = false;
        if(this.editing) {
            // Key code 57632 appends ".com" whatever the action.
            if(keyChar == 57632) {
                this.appendText(".com");
                handled = true;
            }

            if(!handled) {
                switch(action) {
                    // Action 2 moves the cursor one character left, after masking any revealed
                    // secure character.
                    case 2:
                        if(this.cursorPos > 0) {
                            this.commitSecureChar();
                            // At the slice start it scrolls instead, unless the cursor lands
                            // exactly on a fully shown first character: with selStart 3, cursorPos
                            // 4 and pendingScroll 0 it just steps left.
                            if(this.cursorPos - 1 <= this.selStart && (this.cursorPos - 1 != this.selStart || this.pendingScroll != 0)) {
                                this.deleteBackward();
                            } else {
                                int charWidth = TextRenderer.charWidth2(this.text.charAt(--this.cursorPos), this.fontSize);
                                this.cursorX -= charWidth;
                            }

                            this.requestRepaint();
                        }

                        handled = true;
                        break;
                    // Action 3 moves right the same way, scrolling when the cursor is at or past
                    // selEnd unless it sits on a fully shown last character.
                    case 3:
                        if(this.cursorPos < this.text.length()) {
                            int lastWidth = TextRenderer.charWidth2(this.text.charAt(this.selEnd), this.fontSize);
                            if(this.cursorPos >= this.selEnd && (this.cursorPos != this.selEnd || lastWidth != this.lastCharWidth)) {
                                this.deleteForward();
                            } else {
                                int charWidth = TextRenderer.charWidth2(this.text.charAt(this.cursorPos++), this.fontSize);
                                this.cursorX += charWidth;
                            }

                            this.requestRepaint();
                        }

                        handled = true;
                        break;
                    // Action 4 opens the TextBox unless fieldType is 7 or direct entry is on;
                    // otherwise it stays unhandled.
                    case 4:
                        if(this.fieldType != 7 && !Config.directEntry) {
                            this.openNativeTextBox();
                            handled = true;
                        }
                        break;

                    // Actions 7 to 9 delete the character before the cursor, subject to the
                    // listener's onSubmit veto.
                    case 7:
                    case 8:
                    case 9:
                        this.deleteChar(false);
                        handled = true;
                        break;
                    // Actions 10 and 22 leave editing when there is no listener or onCheck allows
                    // it; both count as handled either way.
                    case 10:
                    case 22:
                        if(this.listener == null || this.listener.onCheck(this)) {
                            this.unfocus();
                        }

                        handled = true;
                        break;
                    // Action 21 opens the TextBox, or with direct entry inserts keyChar as a
                    // character with listener notification.
                    case 21:
                        if(!Config.directEntry) {
                            this.openNativeTextBox();
                            handled = true;
                        } else {
                            // Secure typing at the end masks the previous character and shows the
                            // new one until PasswordRevealTimer or the next key masks it; in the
                            // middle the character goes in already masked.
                            if(this.secure) {
                                int length;
                                if((length = this.text.length()) > 0 && this.cursorPos >= length) {
                                    this.commitSecureChar();
                                    this.insertChar((char)keyChar, false, true);
                                } else if(length == 0) {
                                    this.insertChar((char)keyChar, false, true);
                                } else {
                                    this.insertChar((char)keyChar, true, true);
                                }
                            } else {
                                this.insertChar((char)keyChar, false, true);
                            }

                            handled = true;
                        }
                        break;
                    case 57632:
                        this.appendText(".com");
                        handled = true;
                        break;
                }
            }
        }

        return handled;
    }

    /**
     * Removes the character before the cursor from text and, when secure, realText, then keeps the
     * slice and cursor consistent. force skips the listener's onSubmit veto; a deletion ends with
     * a repaint and onSelect.
     */
    private void deleteChar(boolean force) {
        boolean deleted = false;
        int length;
        if((length = this.text.length()) > 0 && this.cursorPos > 0 && this.cursorPos <= length) {
            if(!force && this.listener != null && this.listener.onSubmit(this, this.cursorPos - 1, 0, "")) {
                return;
            }

            deleted = true;
            // Removing the only character resets every cursor and slice field to the empty layout.
            if(--length == 0) {
                this.text.deleteCharAt(this.cursorPos - 1);
                if(this.secure) {
                    this.realText.deleteCharAt(this.cursorPos - 1);
                }

                this.displayText = null;
                this.pendingScroll = 0;
                this.selStart = -1;
                this.cursorPos = 0;
                this.cursorX = this.getLeftInset();
                this.selectionOffset = 0;
                this.selEnd = -1;
                this.lastCharWidth = 0;
            } else {
                int savedPos = this.cursorPos;
                boolean adjustCursor = false;
                // The view is first scrolled one step right; if that moved the cursor index, text
                // slides under the cursor, otherwise cursorX itself moves left by the removed
                // width.
                if(!this.deleteBackward() || this.cursorPos == savedPos) {
                    adjustCursor = true;
                }

                this.displayText = null;
                this.cursorPos = savedPos;
                int removedWidth = TextRenderer.charWidth2(this.text.charAt(--this.cursorPos), this.fontSize);
                this.text.deleteCharAt(this.cursorPos);
                if(this.secure) {
                    this.realText.deleteCharAt(this.cursorPos);
                }

                // Characters after the deleted one shift down, so selEnd decrements to keep the
                // same last visible character.
                --this.selEnd;
                int lastWidth = TextRenderer.charWidth2(this.text.charAt(this.selEnd), this.fontSize);
                if(adjustCursor) {
                    this.cursorX -= removedWidth;
                }

                // Room freed by the removed character minus the hidden part of the last visible
                // one: removing 6 pixels with 2 hidden gives 4 spare pixels for following
                // characters.
                int overflow = removedWidth - (lastWidth - this.lastCharWidth);
                if(this.selEnd == length - 1) {
                    if(overflow >= 0) {
                        this.lastCharWidth = lastWidth;
                    } else if(overflow < 0) {
                        this.lastCharWidth = lastWidth + overflow;
                    }
                } else {
                    // More text follows the slice, so the spare pixels extend it through
                    // adjustSelectionEnd.
                    int rest = this.adjustSelectionEnd(lastWidth, overflow);
                    if(this.selEnd == length - 1) {
                        if(rest > 0) {
                            this.lastCharWidth = lastWidth;
                        } else if(rest < 0) {
                            int diff = lastWidth - this.lastCharWidth;
                            this.selectionOffset += diff;
                            this.lastCharWidth = lastWidth;
                            this.cursorX -= diff;
                            this.pendingScroll -= diff;
                        }
                    }
                }
            }
        }

        if(deleted) {
            this.requestRepaint();
            if(this.listener != null) {
                this.listener.onSelect(this);
            }
        }

    }

    /**
     * Inserts ch at the cursor and moves the cursor past it, scrolling when the cursor is at or
     * would pass the right edge. masked stores '*' in text for a secure field; notify lets the
     * listener veto through onSubmit, and a veto returns without repaint or onSelect.
     */
    private void insertChar(char ch, boolean masked, boolean notify) {
        if(this.text.length() >= this.maxLength) {
            return;
        }

        if(this.secure) {
            this.secureTextLock.lock();
        }

        try {
            if(notify && this.listener != null && this.listener.onSubmit(this, this.cursorPos, 0, String.valueOf(ch))) {
                return;
            }

            if(this.secure) {
                char shown = ch;
                // A masked character needs no later masking, so lastKeyTime is cleared; a revealed
                // one records the time for PasswordRevealTimer.
                if(masked) {
                    shown = '*';
                    this.lastKeyTime = 0L;
                } else {
                    this.lastKeyTime = System.currentTimeMillis();
                }

                this.text.insert(this.cursorPos, shown);
                this.realText.insert(this.cursorPos, ch);
                ch = shown;
            } else {
                this.lastKeyTime = 0L;
                this.text.insert(this.cursorPos, ch);
            }

            this.cursorPos = Math.max(0, this.cursorPos);
            int remaining = this.getRemainingWidth();
            this.displayText = null;
            ++this.cursorPos;
            ++this.selEnd;
            int charWidth = TextRenderer.charWidth2(ch, this.fontSize);
            int overflow;
            // Cursor already on the right edge: the view shifts left by the whole character so it
            // shows fully as the new last character.
            if(this.cursorX == this.getRightEdge()) {
                this.pendingScroll -= charWidth;
                this.selectionOffset += charWidth;
                this.lastCharWidth = charWidth;
                this.expandSelection();
            } else if((overflow = this.cursorX + charWidth - this.getRightEdge()) > 0) {
                // If the slice already overran the edge, the part of the new character left of the
                // edge comes out of the last visible character first.
                if(remaining < 0) {
                    this.lastCharWidth -= this.getRightEdge() - this.cursorX;
                    this.trimSelectionEnd();
                }

                this.cursorX = this.getRightEdge();
                this.pendingScroll -= overflow;
                this.selectionOffset += overflow;
                this.lastCharWidth = charWidth;
                this.expandSelection();
            } else if(this.text.length() == 1) {
                this.pendingScroll = 0;
                this.selStart = 0;
                this.cursorPos = 1;
                this.cursorX = this.getLeftInset() + 1 + charWidth;
                this.selEnd = 0;
                this.lastCharWidth = charWidth;
                this.selectionOffset = 0;
            } else {
                this.cursorX += charWidth;
                // When no room was left, the new character pushes that many pixels of the last
                // visible character past the edge; if the cursor now sits just after selEnd, the
                // new character is itself last and fully shown.
                if(remaining < 1 || remaining - charWidth < 0) {
                    this.lastCharWidth -= charWidth;
                    this.trimSelectionEnd();
                } else if(this.cursorPos == this.selEnd + 1) {
                    this.lastCharWidth = charWidth;
                }
            }
        } finally {
            if(this.secure) {
                this.secureTextLock.unlock();
            }

        }

        this.requestRepaint();
        if(this.listener != null) {
            this.listener.onSelect(this);
        }

    }

    /**
     * Sum of character widths across the slice; 0 when the slice is unset or outside the text.
     */
    private int getSelectionWidth() {
        int width = 0;
        int length = 0;
        if(this.text != null) {
            length = this.text.length();
        }

        if(length > 0 && this.selStart >= 0 && this.selStart < length && this.selEnd >= this.selStart && this.selEnd < length) {
            for(int index = this.selStart; index <= this.selEnd; ++index) {
                width += TextRenderer.charWidth2(this.text.charAt(index), this.fontSize);
            }

            return width;
        }

        return width;
    }

    /**
     * Free pixels right of the slice: text width minus slice width and pendingScroll. Width 230,
     * slice 236 and pendingScroll -4 give -2, so 2 pixels of the last character are cut off.
     */
    private int getRemainingWidth() {
        int selectionWidth = this.getSelectionWidth();
        int remaining = this.getTextWidth() - (selectionWidth + this.pendingScroll);
        return remaining;
    }

    /**
     * Cancels the repeating blink and repaints so the cursor is redrawn in its current state.
     */
    private void stopBlink() {
        if(this.blinkTask != null) {
            Config.timer.cancel(this.blinkTask);
            this.blinkTask = null;
            this.requestRepaint();
        }

    }

    /**
     * Replaces any running blink with a new BlinkCursorTask every 500 ms after a 500 ms delay.
     */
    private void startBlink() {
        if(this.blinkTask != null) {
            this.stopBlink();
        }

        this.blinkTask = new BlinkCursorTask(this, (BlinkCursorTask)null);
        Config.timer.scheduleRepeating(this.blinkTask, 500L, 500L);
    }

    /**
     * The static accessors below let BlinkCursorTask, DelayedInputTask, PasswordRevealTimer and
     * the auto-scroll threads reach private state; they take no lock themselves, and
     * DelayedInputTask and PasswordRevealTimer hold the returned locks around their checks.
     */
    public static final Semaphore getPressedLock(TextFieldEditor editor) {
        return editor.pressedTimerLock;
    }

    public static final DelayedInputTask getPendingTask(TextFieldEditor editor) {
        return editor.pendingTask;
    }

    public static final boolean isPendingCommit(TextFieldEditor editor) {
        return editor.pendingCommit;
    }

    public static final boolean isEditing(TextFieldEditor editor) {
        return editor.editing;
    }

    public static final boolean isDragged(TextFieldEditor editor) {
        return editor.dragged;
    }

    public static final int getCursorX(TextFieldEditor editor) {
        return editor.cursorX;
    }

    public static final int scrollCursorOf(TextFieldEditor editor, int offset, boolean dragged) {
        return editor.scrollCursor(offset, dragged);
    }

    public static final void setTouchMoved(TextFieldEditor editor, boolean value) {
        editor.touchMoved = value;
    }

    public static final void setLastKeyTime(TextFieldEditor editor, long value) {
        editor.lastKeyTime = value;
    }

    public static final boolean isSecure(TextFieldEditor editor) {
        return editor.secure;
    }

    public static final Semaphore getSecureLock(TextFieldEditor editor) {
        return editor.secureTextLock;
    }

    public static final long getLastKeyTime(TextFieldEditor editor) {
        return editor.lastKeyTime;
    }

    public static final void commitSecureCharOf(TextFieldEditor editor) {
        editor.commitSecureChar();
    }

    public static final void stopBlinkOf(TextFieldEditor editor) {
        editor.stopBlink();
    }

    public static final boolean isCursorVisible(TextFieldEditor editor) {
        return editor.cursorVisible;
    }

    public static final Rect getCursorRect(TextFieldEditor editor) {
        return editor.cursorRect;
    }

    public static final void setCursorVisible(TextFieldEditor editor, boolean value) {
        editor.cursorVisible = value;
    }

    public static final void setAutoScrolling(TextFieldEditor editor, boolean value) {
        editor.autoScrolling = value;
    }

    public static final void setScrollingLeft(TextFieldEditor editor, boolean value) {
        editor.scrollingLeft = value;
    }

    public static final void setScrollBlocked(TextFieldEditor editor, boolean value) {
        editor.scrollBlocked = value;
    }

    public static final void setScrollingRight(TextFieldEditor editor, boolean value) {
        editor.scrollingRight = value;
    }

    public static final boolean isScrollingLeft(TextFieldEditor editor) {
        return editor.scrollingLeft;
    }

    public static final int getSelStart(TextFieldEditor editor) {
        return editor.selStart;
    }

    public static final int getPendingScroll(TextFieldEditor editor) {
        return editor.pendingScroll;
    }

    /**
     * One auto-scroll step to the left; false once nothing on the left is hidden.
     */
    public static final boolean scrollLeftStep(TextFieldEditor editor) {
        return editor.deleteBackward();
    }

    public static final boolean isScrollingRight(TextFieldEditor editor) {
        return editor.scrollingRight;
    }

    public static final StringBuffer getTextBuffer(TextFieldEditor editor) {
        return editor.text;
    }

    public static final int getSelEnd(TextFieldEditor editor) {
        return editor.selEnd;
    }

    /**
     * One auto-scroll step to the right; false once the last character is fully shown.
     */
    public static final boolean scrollRightStep(TextFieldEditor editor) {
        return editor.deleteForward();
    }
}
