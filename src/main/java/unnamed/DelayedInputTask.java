/*
 * After 500 ms, if its press is still current and undragged, moves the editor's cursor toward the
 * press point and sets touchMoved, so later drag moves steer the cursor.
 */
package unnamed;

public final class DelayedInputTask extends Thread {

    public final TextFieldEditor owner;

    private DelayedInputTask(TextFieldEditor owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            sleep(500L);
            TextFieldEditor.getPressedLock(owner).lock();

            // The identity check makes a task stale once the touch ends or a newer press replaces
            // pendingTask.
            if(TextFieldEditor.getPendingTask(owner) == this && TextFieldEditor.isPendingCommit(owner) && TextFieldEditor.isEditing(owner) && owner.getEventLong(3) < owner.getEventLong(0) && !TextFieldEditor.isDragged(owner)) {
                int offset = owner.pressPoint.x - TextFieldEditor.getCursorX(owner);
                TextFieldEditor.scrollCursorOf(owner, offset, false);
                TextFieldEditor.setTouchMoved(owner, true);
                owner.requestRepaint();
            }
        } catch(Exception e) {
        } finally {
            TextFieldEditor.getPressedLock(owner).unlock();
        }

    }

    public DelayedInputTask(TextFieldEditor owner, DelayedInputTask unused) {
        this(owner);
    }
}
