/*
 * Started on focus of a secure field, it polls every 250 ms and masks the last typed character
 * once 1500 ms have passed since it was shown; it stops when the field leaves secure mode or
 * editing.
 */
package unnamed;

public final class PasswordRevealTimer extends Thread {

    public final TextFieldEditor owner;

    private PasswordRevealTimer(TextFieldEditor owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            while(TextFieldEditor.isSecure(owner)) {
                if(!TextFieldEditor.isEditing(owner)) {
                    return;
                }

                Thread.sleep(250L);
                TextFieldEditor.getSecureLock(owner).lock();

                try {
                    // lastKeyTime 0 means nothing is revealed; resetting it after the commit masks
                    // each character only once.
                    if(TextFieldEditor.getLastKeyTime(owner) > 0L && System.currentTimeMillis() - TextFieldEditor.getLastKeyTime(owner) >= 1500L) {
                        TextFieldEditor.commitSecureCharOf(owner);
                        TextFieldEditor.setLastKeyTime(owner, 0L);
                    }
                } finally {
                    TextFieldEditor.getSecureLock(owner).unlock();
                }
            }
            return;
        } catch(Exception e) {
            return;
        }
    }

    public PasswordRevealTimer(TextFieldEditor owner, PasswordRevealTimer unused) {
        this(owner);
    }
}
