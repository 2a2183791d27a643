/*
 * Toggles the editor's cursor visibility on each scheduled tick and repaints just the cursor
 * rectangle, cancelling its own repeat through the editor once editing stops or the editor is not
 * showing.
 */
package unnamed;

public final class BlinkCursorTask implements Runnable {

    public final TextFieldEditor owner;

    private BlinkCursorTask(TextFieldEditor owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            tick();
            return;
        }
        catch(Exception e) {
            DebugLog.logErrorWithMessage("Exception in TextField.BlinkCursorTask.run", e);
            return;
        }
    }

    private void tick() {
        // Each tick rechecks both conditions, so the blink ends by itself.
        if(TextFieldEditor.isEditing(owner) && owner.isShowing()) {
            TextFieldEditor.setCursorVisible(owner, !TextFieldEditor.isCursorVisible(owner));
            owner.repaintArea(TextFieldEditor.getCursorRect(owner), true);
            return;
        }
        TextFieldEditor.stopBlinkOf(owner);
    }

    public BlinkCursorTask(TextFieldEditor owner, BlinkCursorTask unused) {
        this(owner);
    }

}
