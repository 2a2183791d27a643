package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * shows notifications as native popups when the umx-background-popup property is set
 */
public final class PopupNotifier extends AlertViewManager {
    /**
     * constructor
     */
    public PopupNotifier(int priority) {
        super(priority);
    }

    /**
     * sends a popup request to the platform
     * @param dialogStringId message category identifier
     * @param sender source of notification
     * @param message message to display
     * @param timeoutSecs not used
     */
    public final void onEvent(int dialogStringId, String sender, String message, long timeoutSecs)  {
        if(BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-background-popup"))) {
             try {
                 String instruct = "popup://im";
                 String terminator = ";";
                 String title = BaseApp.errorMessage(dialogStringId);
                 String time = Long.toString(System.currentTimeMillis()/1000l);
                 instruct = new StringBuffer().append(instruct).append(terminator).append(title).append(terminator).append(sender).append(terminator).append(time).append(terminator).append(message).append(terminator).toString();
                 ((MIDlet)Config.midlet).platformRequest(instruct);
             } catch(Exception e) { e.printStackTrace();  }
        }
    }
}
