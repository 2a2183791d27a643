package unnamed;

/**
 * The GTalk implementation of {@link ConversationListViewController}.
 */
public final class GtalkConversationViewController extends ConversationListViewController {
    /**
     * The exit dialog currently shown; dismissed when notification 47 arrives.
     */
    public DialogScreen pendingDialog = null;

    /** Menu options in touch mode. */
    private static final int[] MENU_SHORT = { 1016, 1008 };

    /** Menu options used when a conversation is selected. */
    private static final int[] MENU_NO_SELECTION = { 1037, 1173, 1013, 1016, 1008 };

    /** Menu options used when no conversation is selected. */
    private static final int[] MENU_MINIMAL = { 1037, 1013, 1016, 1008 };

    /**
     * Set in onBackPressed(); ignored in touch mode, where MENU_SHORT is returned.
     */
    private int[] menuIds = MENU_MINIMAL;

    /**
     * Returns the array of command layout IDs to be added to the screen's layout, depending on
     * touch mode and the current selection.
     * 
     * @return the array of layout IDs identifying commands to add to the screen
     */
    public final int[] getLayoutIds() {
        if (Config.touchDevice) {
            return GtalkConversationViewController.MENU_SHORT;
        } else {
            return menuIds;
        }
    }

    public final void onBackPressed() {
        if (visible) {
            this.applySelection();
        } else {
            this.updateSelection();
            if (selectedItem == null) {
                menuIds = MENU_MINIMAL;
            } else {
                // Any selection uses the same menu here; no ad hoc attendee case applies.
                menuIds = MENU_NO_SELECTION;
            }
            // The superclass also sets its own activeMenuIds, but this class's getLayoutIds()
            // never reads them.
            super.onBackPressed();
        }
    }

    /**
     * Dismisses the pending dialog when notification 47 is received.
     */
    public final void onNotification(RequestContext pde) {
        System.out.println(" SISO : GtalkConversationsViewController : onNotification hascode="
                + pde.id);
        if (pde == null) {
            return;
        } else if (pde.id == 47) {
            if (pendingDialog != null) {
                // The reference is kept after dismissal; the next showExitDialog() replaces it.
                pendingDialog.dismiss();

            }
        }
        super.onNotification(pde);
    }

    public final void showExitDialog(ItemListener listener) {
        String[] command = new String[1];
        command[0] = StringResources.getString(1008);

        pendingDialog = new DialogScreen(null, StringResources.getString(1009), listener,
                DialogScreen.buttonKeys);
        // Tag 102 marks the exit dialog for listeners that check dialog tags.
        pendingDialog.tag = 102;
        pendingDialog.activateScreen();

    }
}
