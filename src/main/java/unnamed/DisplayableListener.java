/*
 * Callback TextFieldEditor passes to showModal to read back its text box.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public interface DisplayableListener {

    void onDisplayableChanged(Displayable displayable);
}
