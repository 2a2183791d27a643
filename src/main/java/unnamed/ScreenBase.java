/*
 * Lazily creates and caches a root app model and a chat client for this screen, wiring the
 * client's presence, roster, optional avatar loader, conversation and message stores from the root
 * before starting it. A static initializing flag makes a nested getRoot or getPayload call, made
 * while one of them is creating its object, return the current field (possibly null) instead of
 * recursing. The selected contact is kept as a username and looked up again through the root's
 * contact store on every read.
 */
package unnamed;

import java.util.Vector;

public abstract class ScreenBase extends BaseItem {
    public BaseChatApp model;
    public ImChatData chatData;
    private String selectedKey;
    public MessageDetails handler;
    public boolean busy2;
    public boolean dirty2;
    public boolean ready;
    public Vector children;
    // Guards against re-entrant creation of the root and the client
    private static boolean initializing = false;

    public ScreenBase() {
        this.model = null;
        this.chatData = null;
        this.selectedKey = null;
        this.handler = null;
        this.busy2 = false;
        this.dirty2 = false;
        this.ready = false;
        this.children = null;
    }

    /**
     * The flag is cleared right after createScreen returns, so the getRoot call below can still
     * create the root. The client is assigned to payload only after it has been wired, started and
     * registered with the root for events, so later callers get a started client.
     */
    public final synchronized ImClient getPayload() {
        if (this.payload == null && !ScreenBase.initializing) {
            ScreenBase.initializing = true;
            final ImClient value = Config.midlet.createScreen(this.index);
            ScreenBase.initializing = false;
            final BaseChatApp root = this.getRoot();
            value.presence = root.createContactStore();
            value.roster = root.buddyList;
            // The avatar loader is wired only when contact icons are enabled.
            if (Config.contactIcons) {
                value.avatarLoader = root.syncTask;
            }
            value.contactStore = root.createConversationList();
            value.messageDao = root.createMessageStore();
            value.start2();
            value.handleEvent((ChatEventListener)this.getRoot());
            this.payload = value;
        }
        return (ImClient)this.payload;
    }

    public final ImClient getTypedModel() {
        return (ImClient)this.getPayload();
    }

    public final void init() {
        this.state = new BasicElement();
    }

    public abstract BaseChatApp createRoot();

    /**
     * A call made while createRoot or createScreen is running returns the current model, which is
     * null if the root was not yet created.
     */
    public final synchronized BaseChatApp getRoot() {
        if (this.model == null && !ScreenBase.initializing) {
            ScreenBase.initializing = true;
            this.model = this.createRoot();
            ScreenBase.initializing = false;
        }
        return this.model;
    }

    public final BaseApp createHandler() {
        return this.getRoot();
    }

    /**
     * Only the username is stored; a null contact clears the selection.
     */
    public final void setSelectedKey(final Contact contact) {
        this.selectedKey = ((contact == null) ? null : contact.getUsername());
    }

    /**
     * Resolves the stored username through a contact store obtained from the root on each call, so
     * the result follows the current store contents; with no selection it returns null.
     */
    public final Contact getSelectedKey() {
        if (this.selectedKey == null) {
            return null;
        }
        return this.getRoot().createContactStore().findContact(this.selectedKey);
    }

    public final ContactIconStore getTemplate() {
        return this.getRoot().syncTask;
    }

    /**
     * Also resets both local flags after the superclass clears its own state.
     */
    public final void clearBusy() {
        super.clearBusy();
        this.busy2 = false;
        this.dirty2 = false;
    }
}
